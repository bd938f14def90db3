/*
 * Turns each AnalyticsDataModel into a JSONObject with ten fields and collects them, in list
 * order, into the JSONArray that RequestAnalyticsFactory places under "items".
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.common.convertDateToString
import org.json.JSONArray
import org.json.JSONObject

private const val KEY_ANALYTICS_COUNT = "count"
private const val KEY_ANALYTICS_SUM = "sum"
private const val KEY_ANALYTICS_SDATE = "sdate"
private const val KEY_ANALYTICS_RECID = "recid"
private const val KEY_ANALYTICS_NETWORK = "network"
private const val KEY_ANALYTICS_OID = "oid"
private const val KEY_ANALYTICS_WATERFALL = "waterfall"
private const val KEY_ANALYTICS_TYPE = "type"
private const val KEY_ANALYTICS_APPVER = "appver"
private const val KEY_ANALYTICS_REVENUE = "revenue"

object RequestAnalyticsMapper {
    @Synchronized
    fun modelToJsonObjects(models: List<AnalyticsDataModel>): JSONArray {
        val analytics = JSONArray()
        models.forEach { model ->
            JSONObject().run {
                put(KEY_ANALYTICS_COUNT, model.count)
                put(KEY_ANALYTICS_SUM, model.sum)
                // Only the date is transformed, into a string using KEY_ANALYTICS_DATE_FORMAT;
                // every other value is put as stored. An empty model list yields an empty array.
                put(KEY_ANALYTICS_SDATE, convertDateToString(KEY_ANALYTICS_DATE_FORMAT, model.date))
                put(KEY_ANALYTICS_RECID, model.recid)
                put(KEY_ANALYTICS_NETWORK, model.network)
                put(KEY_ANALYTICS_OID, model.oid)
                put(KEY_ANALYTICS_WATERFALL, model.waterfall)
                put(KEY_ANALYTICS_TYPE, model.type)
                put(KEY_ANALYTICS_APPVER, model.appVer)
                put(KEY_ANALYTICS_REVENUE, model.revenue)
                analytics.put(this)
            }
        }
        return analytics
    }
}
