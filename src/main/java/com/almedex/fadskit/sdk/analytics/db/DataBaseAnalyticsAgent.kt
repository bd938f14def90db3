/*
 * Storage operations for analytics rows; DataBaseAnalyticsAgentImpl implements each one by
 * delegating to AnalyticsDao.
 */
package com.almedex.fadskit.sdk.analytics.db

import java.util.Date

interface DataBaseAnalyticsAgent {
    fun insert(data: AnalyticsEntity): Long
    fun update(models: List<AnalyticsEntity>) : Int
    /**
     * Returns the DAO's int result; versionApp and statLimitCount are passed to the query
     * unchanged.
     */
    fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        waterfall: String,
        oid: Int,
        type: String,
        versionApp: String,
        statLimitCount: Int
    ) : Int
    fun getAnalyticsEntitiesForSend(statMinLimitCount: Int, date: Date) : List<AnalyticsEntity>
    fun getSizeAnalyticsEntitiesForSend(statLimitCount: Int, date: Date) : Int

    fun deleteAllSendRecords()
    fun getAllRecordWithStatusInProgress() : List<AnalyticsEntity>
}
