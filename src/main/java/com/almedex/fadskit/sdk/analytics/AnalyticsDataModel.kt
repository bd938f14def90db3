/*
 * Holds one stored analytics row: a count and sum for a date, waterfall, network and event type,
 * plus send status and revenue.
 */
package com.almedex.fadskit.sdk.analytics

import java.util.Date

data class AnalyticsDataModel(
    val id: Int = 0,
    val count: Int,
    val sum: Double,
    val date: Date,
    val recid: Int,
    val network: String,
    val oid: Int,
    val waterfall: String,
    val type: String,
    val sendStatus: Int,
    val appVer: String,
    val revenue: String
)
