package com.moloco.sdk.acm

/**
 * This class contains what's configured to control the behavior of the eventing library.
 */
data class ACMConfig(
    val appId: String,
    var postAnalyticsUrl: String,
    var requestPeriodSeconds: Long,
    val clientOptions: Map<String, String>,
)
