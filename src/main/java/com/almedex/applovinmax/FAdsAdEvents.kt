/*
 * Defines the event names, child-event keys and type values used in analytics events for ad
 * errors, asserts, post-bid state and each rewarded, interstitial and banner step. Most constants
 * carry @VisibleForTesting with PACKAGE_PRIVATE. They still compile as public, but lint accepts
 * them only from this package and from tests and flags any other caller. The unannotated ones have
 * no such restriction: the top group, the interstitial post-bid request, fail-to-show and the bare
 * type values.
 */
package com.almedex.applovinmax

import androidx.annotation.VisibleForTesting

const val AD_CONCATINATION_PREFIX = "_"
const val AD_MAX_PREFIX = "MAX_"
const val KEY_EVENT_ADS_ERROR = "ads_error"
const val KEY_EVENT_AD_ASSERT = "ad_assert"
const val KEY_EVENT_APP_ASSERT = "app_assert"
const val KEY_EVENT_AD_ASSERT_ERROR_TYPE = "type"
const val AD_POST_BID_STATE_ERROR = "postbid_error"
const val KEY_CHILD_EVENT_ERROR = "error"
const val AD_POST_BID_STATE = "postbid_state"
const val VALUE_CHILD_EVENT_ERROR = "error parsing revenue value"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_REQUEST = "ad_rewarded_request"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_SHOW = "ad_rewarded_show"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_IMPRESSION = "ad_rewarded_impression"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_CACHED = "ad_rewarded_cached"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_FAILED = "ad_rewarded_failed"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_FAILTOPLAY = "ad_rewarded_failtoplay"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_CLICKED = "ad_rewarded_click"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_REWARDED_CLOSE = "ad_rewarded_close"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_REQUEST = "ad_interstitial_request"
const val AD_INTERSTITIAL_POSTBID_REQUEST = "ad_interstitial_postbid_request"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_SHOW = "ad_interstitial_show"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_IMPRESSION = "ad_interstitial_impression"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_CACHED = "ad_interstitial_cached"
/**
 * As with the rewarded click, the value is "ad_interstitial_click" even though the name ends in
 * CLICKED.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_CLICKED = "ad_interstitial_click"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_CLOSE = "ad_interstitial_close"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_FAILED = "ad_interstitial_failed"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_INTERSTITIAL_FAILTOPLAY = "ad_interstitial_failtoplay"
/**
 * Separate from AD_INTERSTITIAL_FAILTOPLAY above, and not lint-restricted.
 */
const val AD_INTERSTITIAL_FAILTOSHOW = "ad_interstitial_failtoshow"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_BANNER_FAILED = "ad_banner_failed"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_BANNER_CACHED = "ad_banner_cached"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_BANNER_CLICK = "ad_banner_click"
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
const val AD_BANNER_IMPRESSION = "ad_banner_impression"
/**
 * These are bare suffix values without the "ad_interstitial_" prefix. AD_INTERSTITIAL_TYPE_TYPE
 * below holds the same "type" string as KEY_EVENT_AD_ASSERT_ERROR_TYPE.
 */
const val AD_INTERSTITIAL_TYPE_FAILED = "failed"
const val AD_INTERSTITIAL_TYPE_FAILTOPLAY = "failtoplay"
const val AD_INTERSTITIAL_TYPE_CACHED = "cached"
const val AD_INTERSTITIAL_TYPE_FAILTOSHOW = "failtoshow"
const val AD_INTERSTITIAL_TYPE_CLOSED = "closed"
const val AD_INTERSTITIAL_TYPE_EXPIRED = "expired"
const val AD_INTERSTITIAL_TYPE_TIMEOUT = "timeout"
const val AD_INTERSTITIAL_TYPE_TYPE = "type"
