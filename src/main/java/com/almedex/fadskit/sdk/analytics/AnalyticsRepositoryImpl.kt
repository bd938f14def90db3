/*
 * Serves as the analytics repository by forwarding each call to one backing store. Waterfall
 * timestamps, ad models, network line items, tags and settings come from FadsKitCache, while the
 * unique id, per-ad-type request counters and the clock delta come from SystemStorage. Event rows
 * go through DataBaseAnalyticsAgent, with MappersDb converting them in both directions, and
 * outgoing batches go through NetworkManager to the statistics URL in the config. Rows are written
 * only while the data directory has more than 100 MB free, and rows read for sending get their
 * sums formatted to two decimals. insert, updateFieldsSumAndCount and
 * getSizeAnalyticsEntitiesForSend lock this instance, so they never overlap one another.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.analytics.db.AnalyticsEntity
import com.almedex.fadskit.sdk.analytics.db.DataBaseAnalyticsAgent
import com.almedex.fadskit.sdk.analytics.db.MappersDb
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.common.formatValueAfterDotDouble
import com.almedex.fadskit.sdk.common.system.DeviceManager
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.FadsSettings
import com.almedex.fadskit.sdk.models.InterstitialModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.RewardedModel
import com.almedex.fadskit.sdk.network.NetworkManager
import com.almedex.fadskit.sdk.network.Result
import com.almedex.fadskit.sdk.storage.FadsKitCache
import com.almedex.fadskit.sdk.storage.SystemStorage
import java.util.Date
import org.json.JSONObject

/**
 * @suppress
 *
 */
internal class AnalyticsRepositoryImpl(private val cache: FadsKitCache,
                                       private val systemStorage: SystemStorage,
                                       private val networkManager: NetworkManager,
                                       private val dBAnalyticsAgent: DataBaseAnalyticsAgent,
                                       private val deviceManager: DeviceManager
) : AnalyticsRepository {

    /**
     * Counting under the same instance lock as insert and updateFieldsSumAndCount keeps the size
     * from being read while one of those writes runs through this repository.
     */
    @Synchronized
    override fun getSizeAnalyticsEntitiesForSend(statLimitCount: Int, date: Date): Int {
        return dBAnalyticsAgent.getSizeAnalyticsEntitiesForSend(statLimitCount, date)
    }

    override fun update(models: List<AnalyticsDataModel>) {
        // The lock is taken on the caller's list, not on this repository, so it does not exclude
        // insert or updateFieldsSumAndCount; it only stops two callers sharing the same list
        // object from mapping and updating at once.
        synchronized(models) {
            val entities = ArrayList<AnalyticsEntity>()
            // Each domain model becomes one entity in the same order; an empty list still reaches
            // the agent as an empty update.
            models.forEach {
                entities.add(MappersDb.domainToEntity(it))
            }
            dBAnalyticsAgent.update(entities)
        }
    }

    override fun statMinLimitCount(): Int {
        // The settings give 100 unless the config sets another value.
        return cache.fadsSettings.statMinLimitCount.get() ?: 100
    }

    override fun statLimitCount(): Int {
        // The settings give 1000 unless the config sets another value.
        return cache.fadsSettings.statLimitCount.get() ?: 1000
    }

    /**
     * The start-request, end and failed waterfall timestamps for each ad type (inter, banner,
     * reward) live in the cache; these setters and the matching getters below pass values through
     * unchanged.
     */
    override fun setUpEndTimeWaterFallInter(timeInMillis: Long) {
        cache.setUpEndTimeWaterFallInter(timeInMillis)
    }

    override fun setUpEndTimeWaterFallBanner(timeInMillis: Long) {
        cache.setUpEndTimeWaterFallBanner(timeInMillis)
    }

    override fun setUpEndTimeWaterFallReward(timeInMillis: Long) {
        cache.setUpEndTimeWaterFallReward(timeInMillis)
    }

    override fun getEndTimeWaterFallInter(): Long {
        return cache.getEndTimeWaterFallInter()
    }

    override fun getEndTimeWaterFallBanner(): Long {
        return cache.getEndTimeWaterFallBanner()
    }

    override fun getEndTimeWaterFallReward(): Long {
        return cache.getEndTimeWaterFallReward()
    }

    override fun setUpStartRequestTimeWaterFallInter(timeInMillis: Long) {
        cache.setUpStartRequestTimeWaterFallInter(timeInMillis)
    }

    override fun setUpStartRequestTimeWaterFallBanner(timeInMillis: Long) {
        cache.setUpStartRequestTimeWaterFallBanner(timeInMillis)
    }

    override fun setUpStartRequestTimeWaterFallReward(timeInMillis: Long) {
        cache.setUpStartRequestTimeWaterFallReward(timeInMillis)
    }

    override fun setUpWaterFallFailedInter(timeInMillis: Long) {
        cache.setUpWaterFallFailedInter(timeInMillis)
    }

    override fun setUpWaterFallFailedBanner(timeInMillis: Long) {
        cache.setUpWaterFallFailedBanner(timeInMillis)
    }

    override fun setUpWaterFallFailedReward(timeInMillis: Long) {
        cache.setUpWaterFallFailedReward(timeInMillis)
    }

    override fun getRequestTimeWaterFallInter(): Long {
        return cache.getRequestTimeWaterFallInter()
    }

    override fun getRequestTimeWaterFallBanner(): Long {
        return cache.getRequestTimeWaterFallBanner()
    }

    override fun getRequestTimeWaterFallReward(): Long {
        return cache.getRequestTimeWaterFallReward()
    }

    override fun readSetUpWaterFallFailedInter(): Long {
        return cache.readSetUpWaterFallFailedInter()
    }

    override fun readSetUpWaterFallFailedBanner(): Long {
        return cache.readSetUpWaterFallFailedBanner()
    }

    override fun readSetUpWaterFallFailedReward(): Long {
        return cache.readSetUpWaterFallFailedReward()
    }

    override fun removeEventTime(key: String) {
        cache.removeEventTime(key)
    }

    override fun getFadsSettings(): FadsSettings? {
        return cache.fadsSettings
    }

    override fun getFadsKitSetUserIdFromClient(): String? {
        return cache.getFadsKitSetUserIdFromClient()
    }

    override fun readAdvertisingIdClient(): String {
        return cache.readAdvertisingIdClient()
    }

    /**
     * The listener is looked up through the global service locator on every call rather than
     * injected, so it is null while the locator is unset or has no delegate.
     */
    override fun fadsKitDelegate(): FAdsKitListener? {
        return FadsKitServiceLocator.serviceLocator?.fAdsKitSetDelegate()
    }

    override fun getServerDate(): Date? {
        return cache.fadsSettings.serverDate
    }

    override fun getBannerMaxNetworksModel(): LineItemNetworksModel? {
        return cache.getBannerMaxNetworksModel()
    }

    override fun getBannerModel(): BannerModel? {
        return cache.bannerModel
    }

    override fun readBannerTag(): String? {
        return cache.readBannerTag()
    }

    override fun getInterstitialModel(): InterstitialModel? {
        return cache.interstitialModel
    }

    override fun getInterstitialMaxNetworksModel(): LineItemNetworksModel? {
        return cache.getInterstitialMaxNetworksModel()
    }

    override fun readInterstitialTag(): String? {
        return cache.readInterstitialTag()
    }

    override fun getRewardedModel(): RewardedModel? {
        return cache.rewardedModel
    }

    override fun getRewardedMaxNetworksModel(): LineItemNetworksModel? {
        return cache.getRewardedMaxNetworksModel()
    }

    override fun readRewardedTag(): String? {
        return cache.readRewardedTag()
    }

    override fun getUniqueID(): String {
        return systemStorage.getUniqueID()
    }

    /**
     * Each ad type keeps its user request counter as an Int in SystemStorage under its own key and
     * returns it as a decimal string, so a stored 7 comes back as "7".
     */
    override fun getBannerUserRequestId(): String {
        return systemStorage.getInt("banner_user_request_id").toString()
    }

    override fun getInterstitialUserRequestId(): String {
        return systemStorage.getInt("inter_user_request_id").toString()
    }

    override fun getRewardedUserRequestId(): String {
        return systemStorage.getInt("rewarded_user_request_id").toString()
    }

    override fun getInternetConnectionName(): String {
        return deviceManager.getInternetConnectionName()
    }

    override fun getAbTestGroupName(): String? {
        return cache.aAbGroupName()
    }

    /**
     * The key has a leading space, and saveDeltaBetwenDate writes under the very same string;
     * changing one without the other would make reads miss the stored delta.
     */
    override fun getDeltaBetwenDate(): Long {
        return systemStorage.getLong(" delta_time")
    }

    override fun saveDeltaBetwenDate(second: Long) {
        systemStorage.saveLong(" delta_time", second)
    }

    @Synchronized
    override fun insert(waterfall: String,
                        eventType: String,
                        sum: Double,
                        date: Date,
                        sendStatus: Int,
                        oid: Int,
                        count: Int,
                        network: String,
                        revenue: String
    ): Long {
        // Writes need strictly more than 100 MB free: at exactly 100 MB the row is skipped, the
        // free space is logged and -1 is returned instead of the agent's insert result. The app
        // client version comes from the device, not from the caller.
        return if (deviceManager.getAvailableDataDirSpaceInMB() > 100){
            dBAnalyticsAgent.insert(MappersDb.creteAnalyticsDataModel(waterfall, eventType, sum, date,
                sendStatus, oid, count, network, deviceManager.getAppClientVersion(), revenue))
        }else{
            LogManager.log(AnalyticsMessages.ANALYTICS_INSERT_RECORD_ERROR.text, deviceManager.getAvailableDataDirSpaceInMB())
            -1
        }
    }

    override fun getAnalyticsEntitiesForSend(statMinLimitCount: Int, date: Date): List<AnalyticsDataModel> {
        val listEntity = dBAnalyticsAgent.getAnalyticsEntitiesForSend(statMinLimitCount, date)
        val listModels = ArrayList<AnalyticsDataModel>(listEntity.size)
        listEntity.forEach {
            // The sum is formatted on a copy of the entity, so the entity the agent returned keeps
            // its full value and only the returned models carry two decimals.
            val sum = formatValueAfterDotDouble(it.sum, 2)
            listModels.add(MappersDb.entityToDomain(it.copy(sum = sum)))
        }
        return listModels
    }

    override fun getAllRecordWithStatusInProgress(sendingStatus: Int): List<AnalyticsDataModel> {
        // The rows come from the agent's own in-progress query, each mapped with entityToDomain.
        val allRecordWithStatusInProgress = dBAnalyticsAgent.getAllRecordWithStatusInProgress()
        return allRecordWithStatusInProgress.map { MappersDb.entityToDomain(it) }
    }

    @Synchronized
    override fun updateFieldsSumAndCount(sum: Double, date: Date, waterfall: String, oid: Int, type: String,
        statLimitCount: Int
    ): Int {
        // Runs under the instance lock and passes the device's current app client version along
        // with the caller's values; the Int result comes straight from the agent.
        return dBAnalyticsAgent
            .updateFieldsSumAndCount(sum, date, waterfall, oid, type, deviceManager.getAppClientVersion(), statLimitCount)
    }

    override fun deleteAllSendRecords() {
        dBAnalyticsAgent.deleteAllSendRecords()
    }

    override fun sentToServer(models: List<AnalyticsDataModel>, lambda: (Result<JSONObject?>) -> Unit) {
        // A batch is sent only when the config holds a statistics URL. The request carries the
        // unique id, the A/B group name, the app version, the stored "isSetPad" flag, that URL and
        // the models. With no URL, no request is made and the callback goes to createErrorReason.
        cache.configModel.fadsUrlStatistics?.let {
            networkManager.makeNewRequest(networkManager
                        .createRequestAnalyticsBuilder(getUniqueID(),
                            getAbTestGroupName(),
                            systemStorage.appVersion(),
                            systemStorage.getBoolean("isSetPad"),
                            it, models),
                lambda)
        } ?: networkManager.createErrorReason(lambda)
    }

    override fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>) {
        cache.saveMissClickEventsData(params)
    }

    override fun readMissClickEventsData(key: String): HashMap<Int, Long> {
        // A key with nothing cached yields a new empty map, so callers never receive null.
        return cache.readMissClickEventsData(key) ?: HashMap()
    }
}
