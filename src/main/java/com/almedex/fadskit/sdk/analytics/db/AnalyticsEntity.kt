/*
 * Room row for one aggregated analytics record. It holds an event count and time sum for a date,
 * waterfall, object id, event type and app version, plus its sync status, network and revenue
 * text.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

const val KEY_TABLE_NAME = "analytics_item"

/**
 * id is generated when it is left at 0 on insert.
 */
@Entity(tableName = KEY_TABLE_NAME)
data class AnalyticsEntity(
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var id: Int = 0,
    @ColumnInfo(name = "count") var count: Int = 0,
    @ColumnInfo(name = "sum") var sum: Double,
    @ColumnInfo(name = "date") var date: Date,
    @ColumnInfo(name = "network") var network: String,
    @ColumnInfo(name = "oid") var oid: Int,
    @ColumnInfo(name = "waterfall") var waterfall: String,
    @ColumnInfo(name = "type") var type: String,
    @ColumnInfo(name = "sendStatus") var sendStatus: Int,
    @ColumnInfo(name = "appver") var appVer: String,
    @ColumnInfo(name = "revenue") var revenue: String
)
