/*
 * Room queries over analytics_item. Their status defaults mirror what IAnalyticsUseCaseImpl
 * writes: 1 for new rows, 2 for rows being sent or blocked, and 3 for accepted rows.
 */
package com.almedex.fadskit.sdk.analytics.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.util.Date

@Dao
interface AnalyticsDao {
    @Transaction
    @Query("DELETE FROM analytics_item WHERE analytics_item.sendStatus IN (SELECT analytics_item.sendStatus FROM analytics_item WHERE analytics_item.sendStatus = :sendingStatus)")
    fun deleteAllSendRecords(
        sendingStatus: Int = 3
    )

    @Transaction
    @Query("SELECT * FROM analytics_item WHERE analytics_item.sendStatus = :sendingStatus")
    fun getAllRecordWithStatusInProgress(
        sendingStatus: Int = 2
    ): List<AnalyticsEntity>

    /**
     * A row qualifies when its count has reached limitCount or its date is older than date, and it
     * still has status 1.
     */
    @Transaction
    @Query("SELECT * FROM analytics_item WHERE (analytics_item.count >= :limitCount OR analytics_item.date < :date) AND analytics_item.sendStatus = :sendingStatus")
    fun getAnalyticsEntitiesForSend(
        limitCount: Int,
        date: Date,
        sendingStatus: Int = 1
    ): List<AnalyticsEntity>

    /**
     * With IGNORE, a conflicting insert returns -1 instead of throwing.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(data: AnalyticsEntity): Long

    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(models: List<AnalyticsEntity>): Int

    /**
     * appver must match, so each app version accumulates separately. Example: with statLimitCount
     * 5, a row at count 4 becomes 5; at count 5 the check 6 <= 5 fails, 0 is returned, and a new
     * row is started.
     */
    @Transaction
    @Query("UPDATE analytics_item SET sum = (round(sum + :sum, 2)), count = count + 1 WHERE count + 1 <= :statLimitCount AND date = :date  AND waterfall = :waterfall AND oid = :oid AND type = :type AND sendStatus = :sentStatus AND appver = :versionApp")
    fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        waterfall: String,
        oid: Int,
        type: String,
        versionApp: String,
        statLimitCount: Int,
        sentStatus: Int = 1
    ): Int
}
