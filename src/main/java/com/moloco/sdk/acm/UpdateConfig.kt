/*
 * Both fields default to null, so either one may be given alone.
 */
package com.moloco.sdk.acm

data class UpdateConfig(
    val postAnalyticsUrl: String? = null,
    val requestPeriodSeconds: Long? = null,
)
