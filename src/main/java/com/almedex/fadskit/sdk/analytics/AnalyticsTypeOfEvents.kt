/*
 * Defines string keys that name analytics event types: cache, fail and timeout outcomes, each in a
 * bid and a request form, plus waterfall success and failure, impression and click.
 */
package com.almedex.fadskit.sdk.analytics

/**
 * @suppress
 *
 */
internal const val KEY_ANALYTICS_BID_CACHE = "bid_cache"

internal const val KEY_ANALYTICS_REQUEST_CACHE = "request_cache"

internal const val KEY_ANALYTICS_BID_FAIL = "bid_fail"

internal const val KEY_ANALYTICS_REQUEST_FAIL = "request_fail"

internal const val KEY_ANALYTICS_BID_TIMEOUT = "bid_timeout"

internal const val KEY_ANALYTICS_REQUEST_TIMEOUT = "request_timeout"

internal const val KEY_ANALYTICS_WATERFALL_SUCCESS = "waterfall_success"

internal const val KEY_ANALYTICS_WATERFALL_FAILED = "waterfall_failed"

internal const val KEY_ANALYTICS_IMPRESSION = "impression"

internal const val KEY_ANALYTICS_ANALYTICS_CLICK = "click"
