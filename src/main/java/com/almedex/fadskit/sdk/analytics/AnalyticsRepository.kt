/*
 * Defines the storage, settings and network access the analytics code relies on. Event rows are
 * added with insert or merged with updateFieldsSumAndCount, picked for sending by limit count and
 * date, and passed to sentToServer. They are changed with update and later removed with
 * deleteAllSendRecords. The remaining methods read and write per-format waterfall times,
 * miss-click event times, ad models, tags, ids and the server time delta.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.network.Result
import org.json.JSONObject
import java.util.Date
import java.util.HashMap

interface AnalyticsRepository {

    /**
     * Without an argument, rows with sending status 1 are returned; any other status must be
     * passed explicitly.
     */
    fun getAllRecordWithStatusInProgress(sendingStatus: Int = 1): List<AnalyticsDataModel>
    fun fadsKitDelegate(): FAdsKitListener?
    fun insert(
        waterfall: String,
        eventType: String,
        sum: Double,
        date: Date,
        sendStatus: Int,
        oid: Int,
        count: Int,
        network: String,
        revenue: String
    ): Long

    fun update(models: List<AnalyticsDataModel>)

    fun getAnalyticsEntitiesForSend(
        statMinLimitCount: Int,
        date: Date
    ): List<AnalyticsDataModel>

    fun getSizeAnalyticsEntitiesForSend(
        statLimitCount: Int,
        date: Date
    ): Int

    fun deleteAllSendRecords()

    fun updateFieldsSumAndCount(
        sum: Double,
        date: Date,
        waterfall: String,
        oid: Int,
        type: String,
        statLimitCount: Int
    ): Int

    /**
     * The server's answer arrives through the callback as a Result wrapping a nullable JSONObject,
     * not as a return value.
     */
    fun sentToServer(
        models: List<AnalyticsDataModel>,
        callback: (Result<JSONObject?>) -> Unit
    )

    fun statLimitCount(): Int
    /**
     * There are two separate limits: getAnalyticsEntitiesForSend takes statMinLimitCount, while
     * getSizeAnalyticsEntitiesForSend and updateFieldsSumAndCount take statLimitCount, so callers
     * should pass the matching one.
     */
    fun statMinLimitCount(): Int

    //MISS click
    fun readInterstitialTag(): String?
    fun readRewardedTag(): String?
    fun setUpWaterFallFailedInter(timeInMillis: Long)
    /**
     * Each waterfall failed, start and end time setter has a matching getter for its format; the
     * setters take milliseconds, as their parameter name says.
     */
    fun readSetUpWaterFallFailedInter(): Long
    fun setUpWaterFallFailedReward(timeInMillis: Long)
    fun setUpStartRequestTimeWaterFallInter(timeInMillis: Long)
    fun setUpEndTimeWaterFallInter(timeInMillis: Long)
    fun readSetUpWaterFallFailedReward(): Long
    fun setUpStartRequestTimeWaterFallReward(timeInMillis: Long)
    fun setUpEndTimeWaterFallReward(timeInMillis: Long)
    fun setUpEndTimeWaterFallBanner(timeInMillis: Long)
    fun setUpStartRequestTimeWaterFallBanner(timeInMillis: Long)
    fun getRequestTimeWaterFallInter(): Long
    fun getEndTimeWaterFallInter(): Long
    fun getRequestTimeWaterFallReward(): Long
    fun getEndTimeWaterFallReward(): Long
    fun getRequestTimeWaterFallBanner(): Long
    fun getEndTimeWaterFallBanner(): Long
    fun getBannerModel(): BannerModel?
    fun getInterstitialModel(): InterstitialModel?
    fun getRewardedModel(): RewardedModel?
    fun readBannerTag(): String?
    fun readAdvertisingIdClient(): String
    fun setUpWaterFallFailedBanner(timeInMillis: Long)
    fun readSetUpWaterFallFailedBanner(): Long
    /**
     * Miss-click times are kept per string key as an Int-to-Long map; saveMissClickEventsData
     * takes several such keyed maps at once, and removeEventTime drops one key.
     */
    fun readMissClickEventsData(key: String): HashMap<Int, Long>
    fun removeEventTime(key: String)
    fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>)
    fun getBannerMaxNetworksModel(): LineItemNetworksModel?
    fun getInterstitialMaxNetworksModel(): LineItemNetworksModel?
    fun getRewardedMaxNetworksModel(): LineItemNetworksModel?
    fun getAbTestGroupName(): String?
    fun getUniqueID(): String
    fun getFadsKitSetUserIdFromClient(): String?
    fun getServerDate(): Date?
    fun saveDeltaBetwenDate(second: Long)
    fun getDeltaBetwenDate(): Long
    fun getInternetConnectionName(): String
    fun getFadsSettings(): FadsSettings?

    fun getBannerUserRequestId(): String
    /**
     * Each ad format has one non-null user request id; the event builders take such an id as
     * userRequestId.
     */
    fun getInterstitialUserRequestId(): String
    fun getRewardedUserRequestId(): String
}
