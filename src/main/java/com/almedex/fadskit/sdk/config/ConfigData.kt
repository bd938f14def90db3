/*
 * Defines the JSON key names used to read the ads config, plus a few fixed defaults and a date
 * pattern. Most settings come as a pair: a long name and a short name for the same field. The
 * mappers and the repository check for both forms. For example, checkIsAllowReuseConfig in
 * FadsKitConfigRepository reads KEY_CAN_REUSE first and then KEY_CAN_REUSE_SHORT. Constants
 * without a short form, such as KEY_STAT_RESPONSE_RESULT, KEY_ROOT_ADS and KEY_CUSTOM_EVENTS, are
 * only looked up under one name.
 */
package com.almedex.fadskit.sdk.config

/**
 * Each long key below is followed by its short alias, and code reading the config may meet either
 * spelling of the same field.
 */
internal const val KEY_WATER_FLOW_ID = "waterfallid"
internal const val KEY_WATER_FLOW_ID_SHORT = "wid"
/**
 * The long and short forms of this key are the same text, so checking both finds the same field
 * twice.
 */
internal const val KEY_ADS_LIID = "liid"
internal const val KEY_ADS_LIID_SHORT = "liid"
internal const val KEY_ADS_PARAMS = "params"
internal const val KEY_ADS_PARAMS_SHORT = "p"
internal const val KEY_ADS_USE_BIDDING = "use_bidding"
internal const val KEY_ADS_USE_BIDDING_SHORT = "ub"
internal const val KEY_ADS_NETWORKS = "networks"
internal const val KEY_ADS_NETWORKS_SHORT = "ns"
internal const val KEY_ADS_NETWORK = "network"
internal const val KEY_ADS_NETWORK_SHORT = "n"
internal const val KEY_ADS_REVENUE = "revenue"
internal const val KEY_ADS_REVENUE_SHORT = "r"
internal const val KEY_ADS_ORDER_REVENUE = "order_revenue"
internal const val KEY_ADS_ORDER_REVENUE_SHORT = "or"
internal const val KEY_ADS_DELAY_EXPIRED = "delay_expired"
internal const val KEY_ADS_DELAY_EXPIRED_SHORT = "de"
internal const val KEY_SERVER_DATE = "server_date"
internal const val KEY_SERVER_DATE_SHORT = "sd"
/**
 * This is a date-time pattern, not a lookup key: four-digit year, month and day, then hour
 * (24-hour clock), minutes and seconds, separated by a space.
 */
internal const val KEY_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
internal const val KEY_BANNER = "banner"
/**
 * Banner keys come in two groups: "b" names the banner settings block and "wb" names the banner
 * waterfall block. Interstitial ("i"/"wi") and rewarded ("r"/"wr") follow the same scheme.
 */
internal const val KEY_BANNER_SETTINGS_SHORT = "b"
internal const val KEY_BANNER_SHORT = "wb"
internal const val KEY_BANNER_REQUEST_TIMEOUT = "banner_request_timeout"
internal const val KEY_BANNER_REQUEST_TIMEOUT_SHORT = "brt"
internal const val KEY_BANNER_DELAY_LOAD = "banner_delay_load"
internal const val KEY_BANNER_DELAY_LOAD_SHORT = "bdl"
internal const val KEY_BANNER_DELAY_SHOW = "banner_delay_show"
internal const val KEY_BANNER_DELAY_SHOW_SHORT = "bds"
internal const val KEY_INTERSTITIAL = "interstitial"
internal const val KEY_INTERSTITIAL_SHORT = "wi"
internal const val KEY_INTERSTITIAL_SETTINGS_SHORT = "i"
/**
 * FadsKitConfigRepository.checkIsAllowReuseConfig reads this flag; a value of 1 means true and any
 * other number means false.
 */
internal const val KEY_CAN_REUSE = "can_reuse"
internal const val KEY_CAN_REUSE_SHORT = "cr"
internal const val KEY_DELAY_NEXT_REQUEST = "delay_next_request"
internal const val KEY_DELAY_NEXT_REQUEST_SHORT = "dnr"
internal const val KEY_DELAY_FAILED = "delay_failed"
internal const val KEY_DELAY_FAILED_SHORT = "df"
/**
 * This is a numeric default, not a key. It is a Double, so it is used where a value for the
 * interstitial request delay is missing.
 */
internal const val KEY_INTERSTITIAL_DELAY_REQUEST_DEFAULT = 30.0
internal const val KEY_DELAY_INTER_INTER = "delay_interstitial_interstitial"
internal const val KEY_DELAY_INTER_INTER_SHORT = "dii"
internal const val KEY_EVENTS_FILTER_INTERNAL = "events_filter_internal"
internal const val KEY_EVENTS_FILTER_INTERNAL_SHORT = "efi"
/**
 * Mask and name are nested fields inside each entry of the events_filter_internal block.
 */
internal const val KEY_EVENTS_FILTER_INTERNAL_MASK = "mask"
internal const val KEY_EVENTS_FILTER_INTERNAL_MASK_SHORT = "m"
internal const val KEY_EVENTS_FILTER_INTERNAL_NAME = "name"
internal const val KEY_EVENTS_FILTER_INTERNAL_NAME_SHORT = "n"
internal const val KEY_REWARDED = "rewarded"
internal const val KEY_REWARDED_SHORT = "wr"
internal const val KEY_REWARDED_SETTINGS_SHORT = "r"
internal const val KEY_REWARDED_REQUEST_TIMEOUT = "rewarded_request_timeout"
internal const val KEY_REWARDED_REQUEST_TIMEOUT_SHORT = "rrt"
/**
 * This is the rewarded counterpart of the interstitial default above: a Double fallback, not a
 * key.
 */
internal const val KEY_REWARDED_DELAY_REQUEST_DEFAULT = 30.0
internal const val KEY_DELAY_REWARDED_INTER = "delay_rewarded_interstitial"
internal const val KEY_DELAY_REWARDED_INTER_SHORT = "dri"
internal const val KEY_LOG_ENABLE = "log_enable"
internal const val KEY_LOG_ENABLE_SHORT = "le"
internal const val KEY_HW_ACCELERATION = "hw_acceleration"
internal const val KEY_HW_ACCELERATION_SHORT = "hw_ac"
internal const val KEY_MISSCLICK_MAX_WAIT = "missclick_maxwait"
internal const val KEY_MISSCLICK_MAX_WAIT_SHORT = "mmw"
internal const val KEY_INTERSTITIAL_REQUEST_TIMEOUT = "interstitial_request_timeout"
internal const val KEY_INTERSTITIAL_REQUEST_TIMEOUT_SHORT = "irt"
internal const val KEY_SETTINGS = "settings"
internal const val KEY_SETTINGS_SHORT = "s"
internal const val KEY_WAIT_BIDS = "wait_bids"
internal const val KEY_WAIT_BIDS_SHORT = "wb"
internal const val KEY_SDK_INIT = "initialize_sdks"
internal const val KEY_SDK_INIT_SHORT = "is"
internal const val KEY_STAT_LIMIT_COUNT = "stat_limit_count"
internal const val KEY_STAT_LIMIT_COUNT_SHORT = "slc"
internal const val KEY_STAT_MIN_LIMIT_COUNT = "stat_min_limit_count"
internal const val KEY_STAT_MIN_LIMIT_COUNT_SHORT = "smlc"
/**
 * This is the field name in a statistics response that carries the success result; it has no short
 * form.
 */
internal const val KEY_STAT_RESPONSE_RESULT = "success"
internal const val KEY_CUSTOM_EVENTS = "custom_events"
internal const val KEY_CUSTOM_EVENTS_MASK_SHORT = "m"
internal const val KEY_CUSTOM_EVENTS_MASK = "mask"
internal const val KEY_CUSTOM_EVENTS_PARAMS_SHORT = "p"
internal const val KEY_CUSTOM_EVENTS_PARAMS = "params"
internal const val KEY_CUSTOM_EVENTS_PARAMS_KEY_SHORT = "k"
/**
 * These dotted names address fields nested under params in each custom event entry, with "k" and
 * "v" as their short forms.
 */
internal const val KEY_CUSTOM_EVENTS_PARAMS_KEY = "params.key"
internal const val KEY_CUSTOM_EVENTS_PARAMS_VALUE_SHORT = "v"
internal const val KEY_CUSTOM_EVENTS_PARAMS_VALUE = "params.value"
internal const val KEY_CUSTOM_EVENTS_NAME_SHORT = "n"
internal const val KEY_CUSTOM_EVENTS_NAME = "name"
/**
 * This names the top-level block that holds the ads settings; it has no short alias.
 */
internal const val KEY_ROOT_ADS = "ads"
