/*
 * Copies every InitConfig field except context into a new ACMConfig.
 */
package com.moloco.sdk.acm

fun InitConfig.toAcmConfig(): ACMConfig {
    return ACMConfig(
        appId = appId,
        postAnalyticsUrl = postAnalyticsUrl,
        requestPeriodSeconds = requestPeriodSeconds,
        clientOptions = clientOptions,
    )
}
