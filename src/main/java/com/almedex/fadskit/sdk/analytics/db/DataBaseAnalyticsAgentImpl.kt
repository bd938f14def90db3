/*
 * Wraps AnalyticsDao so that database errors are logged and turned into default return values
 * instead of being thrown. Each method except deleteAllSendRecords calls one DAO method inside a
 * try block. On any Exception, it logs the message and returns 0, 0L or an empty list. Callers
 * therefore cannot tell a failure from an empty result or a zero-row change.
 */
package com.almedex.fadskit.sdk.analytics.db

import com.almedex.fadskit.sdk.analytics.AnalyticsMessages
import com.almedex.fadskit.sdk.logs.LogManager
import java.util.Date

internal class DataBaseAnalyticsAgentImpl(private val analyticsDao: AnalyticsDao) :
    DataBaseAnalyticsAgent {

    /**
     * Returns the DAO's insert result, or 0L if the insert throws; the entity is logged before the
     * attempt either way.
     */
    override fun insert(data: AnalyticsEntity): Long {
        val result = AnalyticsMessages.ANALYTICS_INSERT_RECORD_IN_DB.text
        var state = 0L
        LogManager.log(result, data)
        try {
            state = analyticsDao.insert(data)
        } catch (e: Exception) {
            LogManager.log(result, data.toString(), e.localizedMessage ?: "")
        }
        return state
    }

    /**
     * Returns the DAO's count of updated rows, or 0 when the update throws.
     */
    override fun update(models: List<AnalyticsEntity>): Int {
        var updatedState = 0
        try {
            updatedState = analyticsDao.update(models)
        } catch (e: Exception) {
            LogManager.log(AnalyticsMessages.ANALYTICS_UPDATED_RECORD_IN_DB.text, models.toString(), e.localizedMessage ?: "")
        }
        return updatedState
    }

    override fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        waterfall: String,
        oid: Int,
        type: String,
        versionApp: String,
        statLimitCount: Int
    ): Int {
        var updatedState = 0
        try {
            // Logged before the query runs, so the entry appears even when the update then fails.
            LogManager.log(AnalyticsMessages.ANALYTICS_UPDATE_FIELDS_DB.text,  AnalyticsMessages.ANALYTICS_FIELDS_SUM.text, sum, DateConverters.transformDateToString(date),  waterfall, oid, AnalyticsMessages.ANALYTICS_FIELDS_EVENT_TYPE.text, type, )
            updatedState  = analyticsDao.updateFieldsSumAndCount(sum, date, waterfall, oid, type, versionApp, statLimitCount)
        } catch (e: Exception) {
            LogManager.log(e.localizedMessage ?: "")
        }
        return updatedState
    }

    override fun getAnalyticsEntitiesForSend(statMinLimitCount: Int, date: Date): List<AnalyticsEntity> {
        var analyticsDataModels = listOf<AnalyticsEntity>()
        try {
            analyticsDataModels = analyticsDao.getAnalyticsEntitiesForSend(statMinLimitCount, date)
        } catch (e: Exception) {
            LogManager.log(AnalyticsMessages.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text, toString(), e.localizedMessage ?: "")
        }
        return analyticsDataModels
    }

    override fun getSizeAnalyticsEntitiesForSend(statLimitCount: Int, date: Date): Int {
        var size = 0
        try {
            // Counts by loading the full matching list and taking its size, so the cost grows with
            // the number of matching rows.
            val analyticsDataModels = analyticsDao.getAnalyticsEntitiesForSend(statLimitCount, date).size
            LogManager.log(AnalyticsMessages.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text, statLimitCount,analyticsDataModels)
            size =  analyticsDataModels
        } catch (e: Exception) {
            LogManager.log(AnalyticsMessages.ANALYTICS_SELECTED_RECORDS_FOR_SEND_DB.text, toString(), e.localizedMessage ?: "")

        }
        return size
    }

    /**
     * There is no try block here, so any exception from the DAO reaches the caller.
     */
    override fun deleteAllSendRecords() {
        analyticsDao.deleteAllSendRecords()
    }

    override fun getAllRecordWithStatusInProgress(): List<AnalyticsEntity> {
        var allRecordWithSendStatus = listOf<AnalyticsEntity>()
        try {
            allRecordWithSendStatus = analyticsDao.getAllRecordWithStatusInProgress()
        }catch (e: Exception) {
            LogManager.log(AnalyticsMessages.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS.text, e.localizedMessage ?: "")

        }

        return allRecordWithSendStatus
    }

}
