/*
 * Holds string keys grouped by ad network and bidding source as compile-time constants. Several
 * constants share one string value, so renaming the value of one leaves its twins with the old
 * spelling.
 */
package com.almedex.fadskit.sdk.keys

/**
 * This has the same value "adm" as KEY_PREBID_ADM.
 */
const val FADS_ADM_KEY = "adm"

const val FADS_AD_WIDTH = "ad_width"
const val FADS_AD_HEIGHT = "ad_height"

const val KEY_ALL_ZONE_IDS = "all_zone_ids"
const val KEY_ZONE_ID_KEY = "zone_id"
const val KEY_DASH = "-"

const val KEY_EXTRA_SPOT_ID = "spotId"
const val KEY_EXTRA_APP_ID = "app_id"

// Unity
const val KEY_UNITY_PLACEMENT_ID = "placementId"
const val KEY_UNITY_AD_FORMAT = "adunit_format"
const val KEY_UNITY_BANNER = "bannerads"
const val KEY_UNITY_MEDIUM_RECTANGLE = "medium_rectangle"
const val KEY_UNITY_INTERSTITIAL = "video"

// Prebid
const val KEY_PREBID_PRICE = "price"
const val KEY_PREBID_IMPID = "impid"
const val KEY_PREBID_BID_ID = "id"
const val KEY_PREBID_ADM = "adm"

/**
 * KEY_BID_APPLICATION_ID, KEY_VNG_APPLICATION_ID and KEY_EXTRA_APPLICATION_ID all hold the string
 * "appId".
 */
const val KEY_BID_APPLICATION_ID = "appId"
const val KEY_BID_TEST = "isTest"
/**
 * KEY_BID_TEST, KEY_IS_TEST and KEY_AMAZON_TEST all hold the string "isTest".
 */
const val KEY_IS_TEST = "isTest"
const val KEY_BID_TOKEN_PREBID = "buyeruid"
const val KEY_PREBID_BIDDERS_TOKEN = "bid_token"
const val KEY_BID_CASHED_TIME = "bid_cashed_time"

const val KEY_GAME_ID_KEY = "gameId"
const val KEY_SMA_UB_ID = "sma_ub_unique_id"

const val KEY_USER_ID_CLIENT = "user_id_client"

const val KEY_REWARDED_AD_CUSTOMER_ID_KEY = "rewarded-ad-customer-id"

const val KEY_CUSTOM_DATA = "adid"
const val KEY_SELLER_ID = "sellerID"

const val KEY_AMAZON_BID_CONFIG_KEY = "pricemap"
const val KEY_AMAZON_BID_LIVE = "bid_live"
const val KEY_AMAZON_APP_KEY = "appKey"
const val KEY_AMAZON_SLOT_UUID = "slotUUID"
const val KEY_AMAZON_IS_VIDEO = "isVideo"
const val KEY_AMAZON_TEST = "isTest"

const val KEY_FB_CUSTOM_BID_NAME = "bid_name"
const val KEY_FB_CUSTOM_BID_CURRENCY = "bid_currency"
const val KEY_FB_CUSTOM_BID_PRICE = "bid_price"

/**
 * KEY_ADS_PLACEMENT_ID, KEY_UNITY_PLACEMENT_ID and KEY_VNG_NETWORK_ID_DEFAULT all hold the string
 * "placementId".
 */
const val KEY_ADS_PLACEMENT_ID = "placementId"
const val KEY_CLIENT_OPTIONS_KEY = "clientoptions"

const val KEY_PUBLISHER_ID = "publisherId"

const val KEY_CUSTOM_TEST_MODE = "fads_is_test_mode"

const val KEY_LOCATION_KEY = "location_key"

const val FADS_INSTANCE_ID = "instanceId"
const val FADS_APPLICATION_KEY = "applicationKey"

const val KEY_SITE_ID = "siteId"
const val KEY_AD_SPACE_ID = "adSpaceId"
/**
 * adUnitID and the next constant's adUnitId differ only in the case of the final letter, so
 * case-sensitive map lookups treat them as different keys.
 */
const val KEY_ADS_PARAMS_AD_UNIT_ID = "adUnitID"

const val KEY_ADS_PARAMS_MOPUB_AD_UNIT_ID = "adUnitId"

const val KEY_CUSTOM_BID_SDK = "custom_bid_sdk"
const val KEY_CUSTOM_BID_PRICE = "custom_bid_price"
const val KEY_CUSTOM_BID_DATA_MODEL = "bid_data_model"

const val KEY_CONFIG_KEY_APPLOVIN_SDK_KEY = "app_key"

const val KEY_VNG_NETWORK_ID_DEFAULT = "placementId"
const val KEY_VNG_APPLICATION_ID = "appId"
/**
 * pids and pid are distinct keys that differ by one trailing letter.
 */
const val KEY_VNG_PIDS = "pids"
const val KEY_VNG_PID = "pid"
const val KEY_VNG_MIN_SPACE_LOAD_AD = "vng_min_space_load_ad"
const val KEY_VNG_MIN_SPACE_INIT = "vng_min_space_init"
const val KEY_VNG_DEVICE_ID_OPT_OUT = "vng_device_id_opt_out"

const val KEY_EXTRA_APPLICATION_ID = "appId"

const val FADS_NETWORK_LIID = "liid_network"

/**
 * These constant names start with HH_, but their values start with hb_.
 */
const val HH_PRICE_NETWORK_VALUE = "hb_price"
const val HH_BIDDER_NETWORK_NAME = "hb_bidder"
