/*
 * Network contract: build POST requests for configuration and analytics, install a TLS provider,
 * and send a request whose outcome reaches a callback as a Result.
 */
package com.almedex.fadskit.sdk.network

import com.almedex.fadskit.sdk.analytics.AnalyticsDataModel
import okhttp3.Request
import org.json.JSONObject

interface NetworkManager {
    fun createRequestAnalyticsBuilder(
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean,
        fadsUrlStatistics: String,
        models: List<AnalyticsDataModel>
    ): Request

    fun createRequestConfigBuilder(
        urlConfig: String,
        uniqueID: String,
        wfId: String?,
        appVersion: String,
        isTabletScreen: Boolean
    ): Request


    fun initCertificate()
    fun makeNewRequest(request: Request, lambda: (Result<JSONObject?>) -> Unit)
    /**
     * Hands the callback an error outcome without sending any request.
     */
    fun createErrorReason(lambda: (Result<JSONObject?>) -> Unit)
    fun createErrorRequest(): Request?
}
