/*
 * Builds an analytics request body: the records, mapped to a JSON array under "items", plus the
 * caller's config object under "id".
 */
package com.almedex.fadskit.sdk.analytics

import org.json.JSONObject

private const val KEY_ID_ANALYTICS = "id"
private const val KEY_ITEMS_ANALYTICS = "items"

class RequestAnalyticsFactory private constructor() {
    companion object {
        @Synchronized
        fun createRequestAnalytics(
            models: List<AnalyticsDataModel>,
            creteRequestConfig: JSONObject
        ): JSONObject {
            val dataModel = RequestAnalyticsMapper.modelToJsonObjects(models)
            val config = JSONObject()
            config.put(KEY_ITEMS_ANALYTICS, dataModel)
            config.put(KEY_ID_ANALYTICS, creteRequestConfig)
            return config
        }
    }
}
