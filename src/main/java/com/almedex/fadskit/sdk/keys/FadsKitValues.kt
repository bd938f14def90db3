/*
 * Sets default and minimum numbers for timeouts, delays, banner sizes and statistics limits, plus
 * a config file name and an API version string. The constants mix Int, Long, Float and Double, so
 * the code that uses them must match each type.
 */
package com.almedex.fadskit.sdk.keys

const val KEY_ADS_REVENUE_DEFAULT = 0.0
const val KEY_ADS_REVENUE_ORDER_DEFAULT = 0.0
const val KEY_ADS_LIID_DEFAULT = 0
const val KEY_ADS_USE_BIDDING_DEFAULT = false
const val KEY_ADS_BIDDING_PRICE_DEFAULT = 0.0

/**
 * 320x50 and 728x90 are the standard IAB banner and leaderboard sizes.
 */
const val KEY_BANNER_MAX_PHONE_WIDTH = 320
const val KEY_BANNER_MAX_PHONE_HEIGHT = 50
const val KEY_BANNER_MAX_TABLET_WIDTH = 728
const val KEY_BANNER_MAX_TABLET_HEIGHT = 90

const val KEY_DELAY_FAILED_ALL_NETWORKS_DEFAULT = 10000f

const val KEY_REWARDED_REQUEST_TIMEOUT_MIN_VALUE = 5.0

/**
 * Each banner default sits above its minimum: load delay 3 against 1, show delay 15 against 5, and
 * request timeout 10 against 5.
 */
const val KEY_BANNER_DELAY_LOAD_DEFAULT = 3
const val KEY_BANNER_DELAY_LOAD_MIN_VALUE = 1

const val KEY_BANNER_DELAY_SHOW_DEFAULT = 15
const val KEY_BANNER_DELAY_SHOW_MIN_VALUE = 5

const val KEY_BANNER_REQUEST_TIMEOUT_DEFAULT = 10
const val KEY_BANNER_REQUEST_TIMEOUT_MIN_VALUE = 5

const val KEY_FAKE_PAUSE_REQUEST_TIME_OUT = 450L
const val KEY_FAKE_PAUSE_RESTART_WF = 70L

// interstitial
const val KEY_INTERSTITIAL_REQUEST_TIMEOUT_MIN_VALUE = 5.0

const val KEY_TIME_OUT_FOR_REQUEST_TO_SHOW_ACTIVITY = 6L

// delay after onResume
const val KEY_TIME_DELAY_EXECUTE_AFTER_ON_RESUME = 1000L
const val KEY_NETWORK_DELAY_EXPIRED_DEFAULT = 0.0
const val KEY_NETWORK_DELAY_EXPIRED_MIN = 10.0

const val KEY_WAIT_BIDS_DEFAULT = 5000f

const val FILE_CONFIG = "FAdsKitConfig"

/**
 * Under ==, -0.0 equals 0.0, and value < 0 is false for it, so it does not test as negative. Only
 * boxed equals and compareTo tell it apart from 0.0.
 */
const val KEY_DOUBLE_NEGATIVE_VALUE = -0.0
const val KEY_INTEGER_NEGATIVE_VALUE = -1
const val KEY_NEGATIVE_STUB_VALUE = -1L

const val KEY_SECONDS = 1000

const val KEY_TIME_DELAY_WF_PAUSE = 20L

/**
 * These evaluate to 1800 (60 × 30), 14400 (60 × 60 × 4) and 15000 (15 × KEY_SECONDS). The last one
 * changes if KEY_SECONDS changes.
 */
const val KEY_DELAY_NEXT_MIN_REQUEST = (60 * 30).toLong()
const val KEY_DELAY_NEXT_DEFAULT_REQUEST = (60 * 60 * 4).toLong()
const val KEY_DELAY_NEXT_START_WATER_FLOW_DEFAULT = (KEY_SECONDS * 15).toLong()

const val KEY_DELAY_INTERSTITIAL_INTERSTITIAL = 30f
const val KEY_DELAY_REWARDED_INTERSTITIAL = 5f

const val DELAY_IF_CLOSED_NOT_RECEIVED = 3000L

const val DELAY_IF_ERROR_TO_SHOW_BANNER: Long = 800L

const val KEY_STAT_LIMIT_COUNT_DEFAULT = 1000
/**
 * The statistics count default of 1000 is ten times this minimum of 100.
 */
const val KEY_STAT_MIN_LIMIT_COUNT_DEFAULT = 100

const val KEY_CONFIG_API_VERSION = "1.0.0"

const val KEY_MISSCLICK_MAX_WAIT_DEFAULT = 5.0f
