/*
 * Defines the names of analytics events and their parameters for banner, interstitial and rewarded
 * ads, plus a set of integer mask values. All of them are top-level compile-time constants in this
 * package. Kotlin inlines const val values into the code that uses them, so code in other modules
 * sends a changed string only after it is recompiled. Most event names follow an
 * ad_<format>_<action> pattern, and the parameter keys are short lowercase words shared by every
 * format.
 */
package com.almedex.fadskit.sdk.keys

/**
 * Read bitwise, 3 (IMPORTANT) is DEBUG (1) OR Firebase (2), and 4 (AdjustToken) shares no bit with
 * either. Default equals Firebase at 2, so a bit test cannot tell those two apart.
 */
const val KEY_MASK_AdjustToken = 4
const val KEY_MASK_Firebase = 2
const val KEY_MASK_DEBUG = 1
const val KEY_MASK_IMPORTANT = 3
const val KEY_MASK_Default = 2

/**
 * These are parameter keys, separate from the event names further down. KEY_AD_FADS_ID has the
 * value "id", the same as KEY_PREBID_BID_ID in FadsKitKeys.kt in this package.
 */
const val KEY_AD_FADS_ID: String = "id"
const val KEY_AD_FADS_SUCCESS: String = "success"
const val KEY_AD_FADS_REVENUE: String = "revenue"
const val KEY_AD_FADS_REASON: String = "reason"
const val KEY_AD_FADS_TIME: String = "time"
const val KEY_AD_FADS_TIME_1S: String = "time_1s"

const val KEY_AD_MEDIATION: String = "mediation"

/**
 * The banner constant spells TIME_OUT in its name, but its value ends in _timeout like the other
 * two, so search by the string value, not the name.
 */
const val KEY_AD_BANNER_REQUEST_TIME_OUT: String = "ad_banner_request_timeout"
const val KEY_AD_INTERSTITIAL_REQUEST_TIMEOUT: String = "ad_interstitial_request_timeout"
const val KEY_AD_REWARDED_REQUEST_TIMEOUT: String = "ad_rewarded_request_timeout"

/**
 * The value "numorder" does not echo the constant's name, so tracing it in event data needs the
 * string itself.
 */
const val KEY_REQ_TIME_OUT_INDEX: String = "numorder"

const val KEY_CLIENT_USER_ID: String = "user_id"

const val KEY_AD_FADS_WIDTH: String = "width"
const val KEY_AD_FADS_HEIGHT: String = "height"
const val KEY_AD_FADS_MODE: String = "mode"
const val KEY_AD_FADS_NETWORK: String = "network"
const val KEY_AD_FADS_AD_UNIT: String = "adUnit"

const val KEY_AD_FADS_AD_LINE_ITEM: String = "lineitem"
const val KEY_AD_FADS_LIID: String = "liid"
const val KEY_AD_FADS_CREATIVE_ID: String = "creative_id"
const val KEY_AD_FADS_PLACEMENT: String = "placement"
const val KEY_AD_FADS_USER_REQUEST_ID: String = "user_request_id"

const val KEY_AD_INITIALIZED: String = "ad_initialized"
const val KEY_AD_INITIALIZED_STATE: String = "state"
const val KEY_STATE_INIT_OK_DOWNLOADED: String = "ok_downloaded"
const val KEY_STATE_INIT_OK_CACHE: String = "ok_cache"

const val KEY_STATE_ERROR_INTERNET: String = "error_noconnection"
const val KEY_STATE_ERROR_PARSING: String = "error_json_parse"
/**
 * Unlike the other KEY_STATE_ strings, this one ends in an underscore. If an HTTP code such as 404
 * is appended, the result reads error_http_404.
 */
const val KEY_STATE_ERROR_CODE: String = "error_http_"

const val KEY_AB_GROUP_NAME: String = "ab_group_name"
const val KEY_WATERFALL_ID: String = "waterfall_id"

//BANNER
const val KEY_AD_BANNER_VIEW_CLICK: String = "ad_banner_viewclick"
/**
 * The click variants join their words without an underscore (viewclick, dummyclick, missclick),
 * while skip_cached keeps its underscore. Exact-match filters must use these spellings.
 */
const val KEY_AD_BANNER_DUMMY_CLICK: String = "ad_banner_dummyclick"
const val KEY_AD_BANNER_MISS_CLICK: String = "ad_banner_missclick"
const val KEY_AD_BANNER_REQUEST: String = "ad_banner_request"
const val KEY_AD_BANNER_CACHED: String = "ad_banner_cached"
const val KEY_AD_BANNER_IMPRESSION: String = "ad_banner_impression"
const val KEY_AD_BANNER_CLICK: String = "ad_banner_click"
const val KEY_AD_BANNER_FAILED: String = "ad_banner_failed"
const val KEY_AD_BANNER_SKIP_CACHED: String = "ad_banner_skip_cached"

//INTERSTITIAL
const val KEY_AD_INTERSTITIAL_SHOW: String = "ad_interstitial_show"
/**
 * Every interstitial value starts with ad_interstitial_ except KEY_AD_INTERSTITIAL_DISMISSED,
 * whose value is interstitial_closed. A prefix filter on ad_interstitial_ therefore leaves that
 * event out.
 */
const val KEY_AD_INTERSTITIAL_CACHED: String = "ad_interstitial_cached"
const val KEY_AD_INTERSTITIAL_REQUEST: String = "ad_interstitial_request"
const val KEY_AD_INTERSTITIAL_IMPRESSION: String = "ad_interstitial_impression"
const val KEY_AD_INTERSTITIAL_CLICK: String = "ad_interstitial_click"
const val KEY_AD_INTERSTITIAL_DISMISSED: String = "interstitial_closed"
const val KEY_AD_INTERSTITIAL_FAILED: String = "ad_interstitial_failed"
const val KEY_AD_INTERSTITIAL_EXPIRED: String = "ad_interstitial_didexpire"
const val KEY_AD_INTERSTITIAL_FIX_WAIMP: String = "ad_interstitial_fix_waimp"
const val KEY_AD_INTERSTITIAL_FAIL_TO_SHOW: String = "ad_interstitial_failtoshow"
const val KEY_AD_INTERSTITIAL_SKIP_CACHED: String = "ad_interstitial_skip_cached"
const val KEY_AD_INTERSTITIAL_DUMMY_CLICK: String = "ad_interstitial_dummyclick"
const val KEY_AD_INTERSTITIAL_MISS_CLICK: String = "ad_interstitial_missclick"
const val KEY_AD_INTERSTITIAL_WRONG_IMPRESSION: String = "ad_interstitial_wrong_impression"

//REWARDED
const val KEY_AD_REWARDED_SHOW: String = "ad_rewarded_show"
/**
 * The rewarded set uses the same suffixes as the interstitial set. It adds shouldreward and has no
 * closed, dummyclick or missclick event.
 */
const val KEY_AD_REWARDED_CACHED: String = "ad_rewarded_cached"
const val KEY_AD_REWARDED_REQUEST: String = "ad_rewarded_request"
const val KEY_AD_REWARDED_IMPRESSION: String = "ad_rewarded_impression"
const val KEY_AD_REWARDED_CLICK: String = "ad_rewarded_click"
const val KEY_AD_REWARDED_SHOULD_REWARDED: String = "ad_rewarded_shouldreward"
const val KEY_AD_REWARDED_FAILED: String = "ad_rewarded_failed"
const val KEY_AD_REWARDED_SKIP_CACHED: String = "ad_rewarded_skip_cached"
const val KEY_AD_REWARDED_EXPIRED: String = "ad_rewarded_didexpire"
const val KEY_AD_REWARDED_FIX_WAIMP: String = "ad_rewarded_fix_waimp"
const val KEY_AD_REWARDED_FAIL_TO_SHOW: String = "ad_rewarded_failtoshow"
const val KEY_AD_REWARDED_WRONG_IMPRESSION: String = "ad_rewarded_wrong_impression"

const val KEY_APP_ASSERT_ERROR: String = "error"
/**
 * ad_session and ad_assert have no format segment, unlike the banner, interstitial and rewarded
 * names above.
 */
const val KEY_AD_SESSION: String = "ad_session"
const val KEY_AD_ASSERT_SESSION: String = "ad_assert"

const val KEY_AD_EVENT_TAG: String = "tag"
const val KEY_AD_EVENT_CONNECTION: String = "connection"

/**
 * This value starts with fads_ rather than ad_, so it falls outside any ad_ prefix match.
 */
const val KEY_AD_FADS_ERROR_ACTIVITY: String = "fads_error_activity_null"
