/*
 * Builds event parameter maps for banner, interstitial and rewarded ads by pulling per-type
 * request ids, tags, placements and waterfall ids from AnalyticsRepository and passing them to
 * AnalyticsFactoryEvents. It also records analytics events: saveAnalyticsEvent copies the line
 * item and schedules a background task that either adds to an existing record's sum and count or
 * inserts a new record with sync status 1. Waterfall success and failure events then select
 * records over the limits, mark them status 2 and send them; a positive server answer moves them
 * to status 3. Date stamps come from server time, or from the device clock shifted by a stored
 * delta.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.formatValueAfterDotDouble
import com.almedex.fadskit.sdk.common.getValueOrDefault
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.network.Result
import java.util.Date

const val KEY_ANALYTICS_INCREASE_ON_VALUE = 1

/**
 * Pattern RequestAnalyticsMapper uses to render each record's date as the sdate field.
 */
const val KEY_ANALYTICS_DATE_FORMAT = "yyyy-MM-dd"
const val KEY_ANALYTICS_DATE_FORMAT_SECONDS = 1000
private const val KEY_ANALYTICS_EMPTY_NETWORK = "unknown"

internal class IAnalyticsUseCaseImpl(
    private val taskExecutor: TaskExecutor,
    private val dateTimeManager: DateTimeManager,
    private val analyticsTimeCalculation: AnalyticsTimeCalculation,
    private val analyticsRepository: AnalyticsRepository,
) : IAnalyticsUseCase {

    /**
     * Every value is read from the repository at call time, so two calls can return different maps
     * if the repository changed in between.
     */
    override fun fadsAdInitializationParams(state: String): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsAdInitializationParams(
            abGroupName = analyticsRepository.getAbTestGroupName(),
            state = state,
            udGuid = analyticsRepository.getUniqueID(),
            clientUserId = analyticsRepository.getFadsKitSetUserIdFromClient(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * The waterfall id is 0 when no interstitial model is stored yet; see getWaterFallId.
     */
    override fun fadsEventInterRequestData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventInterRequestData(
            waterfallId = getWaterFallId("interstitial"),
            userRequestId = analyticsRepository.getInterstitialUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventInterFailedData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventInterFailedData(
            userRequestId = analyticsRepository.getInterstitialUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName(),
            waterFallId = getWaterFallId("interstitial")
        )

    /**
     * Uses the generic network timeout factory, as the banner variant does; only the request id
     * source differs. Rewarded timeouts use their own factory.
     */
    override fun fadsEventInterRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int,
    ): HashMap<String, String> = AnalyticsFactoryEvents.fadsEventNetworkRequestTimeOut(
        modelLineItem = modelLineItem,
        userRequestId = analyticsRepository.getInterstitialUserRequestId(),
        internetConnectionName = analyticsRepository.getInternetConnectionName(),
        indexOfEventRequestTimeOut = indexOfEventRequestTimeOut
    )

    /**
     * Cached events carry neither placement nor tag. The creative id comes from the line item
     * itself.
     */
    override fun fadsEventInterCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventInterCachedData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getInterstitialUserRequestId(),
            creativeId = modelLineItem.creativeIdFromNetwork,
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * Same inputs as the click and failed-to-show builders. The tag comes from readInterstitialTag
     * and may be null here, unlike in getAdTagByType, which substitutes an empty string.
     */
    override fun fadsEventInterImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ) = AnalyticsFactoryEvents.fadsEventInterImpressionData(
        modelLineItem = modelLineItem,
        placement = placement,
        userRequestId = analyticsRepository.getInterstitialUserRequestId(),
        creativeId = modelLineItem.creativeIdFromNetwork,
        tag = analyticsRepository.readInterstitialTag(),
        internetConnectionName = analyticsRepository.getInternetConnectionName()
    )

    override fun fadsEventInterClickData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventInterClickData(
            modelLineItem = modelLineItem,
            placement = placement,
            userRequestId = analyticsRepository.getInterstitialUserRequestId(),
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readInterstitialTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventInterFailedToShow(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventInterFailedToShow(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getInterstitialUserRequestId(),
            placement = placement,
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readInterstitialTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * The waterfall id is 0 when no rewarded model is stored; see getWaterFallId.
     */
    override fun fadsEventRewardRequestData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardRequestData(
            waterfallId = getWaterFallId("rewarded"),
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventRewardedShowData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ) = AnalyticsFactoryEvents.fadsEventRewardedShowData(
        modelLineItem = modelLineItem,
        userRequestId = analyticsRepository.getRewardedUserRequestId(),
        placement = placement,
        creativeId = modelLineItem.creativeIdFromNetwork,
        tag = analyticsRepository.readRewardedTag(),
        internetConnectionName = analyticsRepository.getInternetConnectionName()
    )

    override fun fadsEventRewardedShouldReward(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedClickedData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            placement = placement,
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readRewardedTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventRewardedCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedCachedData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            creativeId = modelLineItem.creativeIdFromNetwork,
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventRewardedClickedData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedClickedData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            placement = placement,
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readRewardedTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventSkipCachedAd(
        key: String,
        idNetwork: Int,
        creativeId: String?,
    ): HashMap<String, String> {
        // Looks up the line item in the model chosen by key, comparing the caller's idNetwork with
        // liid.get().
        getNetworkModelByType(key, idNetwork)?.let { model ->
            return AnalyticsFactoryEvents.fadsEventSkipCachedAd(
                userRequestId = getUserRequestId(key),
                placement = getPlacementAdByType(key),
                tag = getAdTagByType(key),
                creativeId = creativeId,
                modelLineItem = model,
                internetConnectionName = analyticsRepository.getInternetConnectionName()
            )
        }
        // Reached when key is unknown, the model is not stored, or no line item has that liid.
        // Callers get an empty map rather than null.
        return HashMap()
    }

    override fun fadsEventRewardedFailedToShow(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedFailedToShow(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            placement = placement,
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readRewardedTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventLoadedInterShowData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ) = AnalyticsFactoryEvents.fadsEventLoadedInterShowData(
        modelLineItem = modelLineItem,
        userRequestId = analyticsRepository.getInterstitialUserRequestId(),
        placement = placement,
        creativeId = modelLineItem.creativeIdFromNetwork,
        tag = analyticsRepository.readInterstitialTag(),
        internetConnectionName = analyticsRepository.getInternetConnectionName()
    )

    override fun fadsEventRewardedFailedData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedFailedData(
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName(),
            waterFallId = getWaterFallId("rewarded")
        )

    override fun fadsEventRewardedRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedRequestTimeOut(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            indexOfEventRequestTimeOut = indexOfEventRequestTimeOut,
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventRewardedImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventRewardedImpressionData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getRewardedUserRequestId(),
            placement = placement,
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readRewardedTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * The waterfall id is 0 when no banner model is stored; see getWaterFallId.
     */
    override fun fadsEventBannerRequestData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventBannerRequestData(
            waterfallId = getWaterFallId("banner"),
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventBannerFailedData(): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventBannerFailedData(
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName(),
            waterFallId = getWaterFallId("banner")
        )

    /**
     * Unlike the other banner builders that take a placement, this one passes no creative id.
     */
    override fun fadsEventBannerImpressionData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventBannerImpressionData(
            modelLineItem = modelLineItem,
            placement = placement,
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            tag = analyticsRepository.readBannerTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * Not part of the interface; createFadsEventMissClickParams calls it with time in whole
     * seconds since the saved click.
     */
    fun fadsEventBannerMissClickData(
        modelLineItem: LineItemNetworksModel,
        time: Long,
    ): HashMap<String, String> = AnalyticsFactoryEvents.fadsEventBannerMissClickData(
        modelLineItem = modelLineItem,
        time = time,
        userRequestId = analyticsRepository.getBannerUserRequestId()
    )

    override fun fadsEventBannerClickData(
        modelLineItem: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventBannerClickData(
            modelLineItem = modelLineItem,
            placement = placement,
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            creativeId = modelLineItem.creativeIdFromNetwork,
            tag = analyticsRepository.readBannerTag(),
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    override fun fadsEventBannerCachedData(modelLineItem: LineItemNetworksModel): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventBannerCachedData(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            creativeId = modelLineItem.creativeIdFromNetwork,
            internetConnectionName = analyticsRepository.getInternetConnectionName()
        )

    /**
     * Same factory as the interstitial timeout, fed with the banner request id. A null line item
     * is passed through as is.
     */
    override fun fadsEventBannerRequestTimeOut(
        modelLineItem: LineItemNetworksModel?,
        indexOfEventRequestTimeOut: Int,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventNetworkRequestTimeOut(
            modelLineItem = modelLineItem,
            userRequestId = analyticsRepository.getBannerUserRequestId(),
            internetConnectionName = analyticsRepository.getInternetConnectionName(),
            indexOfEventRequestTimeOut = indexOfEventRequestTimeOut
        )

    /**
     * Pure pass-through: unlike the other builders, it adds no repository data.
     */
    override fun fadsEventApAssertError(
        key: String,
        modelLineItem: LineItemNetworksModel?,
        error: String,
    ): HashMap<String, String> =
        AnalyticsFactoryEvents.fadsEventApAssertError(key, modelLineItem, error)

    /**
     * Create expired advertising params for interstitial or rewarded ad
     * @param  key ad type.
     * @param  lineItemNetworksModel model.
     * @param  placement ad placement.
     * @return [HashMap] of parameters.
     */
    @Synchronized
    override fun fadsEventExpiredAdvertising(
        key: String,
        lineItemNetworksModel: LineItemNetworksModel,
        placement: String?,
    ): HashMap<String, String> {
        // "banner" or any other key leaves the request id empty.
        val userRequestId = when (key) {
            "interstitial" -> analyticsRepository.getInterstitialUserRequestId()
            "rewarded" -> analyticsRepository.getRewardedUserRequestId()
            else -> ""
        }
        // Arguments are positional: line item, request id, placement, an empty string, and then
        // the line item's creative id.
        return AnalyticsFactoryEvents.fadsEventExpiredAdvertising(
            lineItemNetworksModel,
            userRequestId,
            placement,
            "",
            lineItemNetworksModel.creativeIdFromNetwork
        )
    }

    /**
     * Set up start request waterfall time
     * @param  timeInMillis time.
     * @return None.
     */
    override fun setUpStartRequestTimeWaterFallReward(timeInMillis: Long) {
        analyticsRepository.setUpStartRequestTimeWaterFallReward(timeInMillis)
    }

    override fun setUpStartRequestTimeWaterFallInter(timeInMillis: Long) {
        analyticsRepository.setUpStartRequestTimeWaterFallInter(timeInMillis)
    }

    override fun setUpStartRequestTimeWaterFallBanner(timeInMillis: Long) {
        analyticsRepository.setUpStartRequestTimeWaterFallBanner(timeInMillis)
    }

    /**
     * Set up end time of the waterfall
     * @param  timeInMillis time.
     * @return None.
     *
     */

    override fun setUpEndTimeWaterFallReward(timeInMillis: Long) {
        analyticsRepository.setUpEndTimeWaterFallReward(timeInMillis)
    }

    override fun setUpEndTimeWaterFallInter(timeInMillis: Long) {
        analyticsRepository.setUpEndTimeWaterFallInter(timeInMillis)
    }

    override fun setUpEndTimeWaterFallBanner(timeInMillis: Long) {
        analyticsRepository.setUpEndTimeWaterFallBanner(timeInMillis)
    }

    /**
     * Set up failed waterfall time for the given ad type
     * @param  key ad type.
     * @param  timeInMillis timestamp in ms.
     * @return None.
     */

    override fun setUpWaterFallFailed(
        key: String,
        timeInMillis: Long,
    ) {
        // There is no else branch, so unknown keys record nothing.
        when (key) {
            "rewarded" -> analyticsRepository.setUpWaterFallFailedReward(timeInMillis)
            "interstitial" -> analyticsRepository.setUpWaterFallFailedInter(timeInMillis)
            "banner" -> analyticsRepository.setUpWaterFallFailedBanner(timeInMillis)
        }
    }

    /**
     * Launch fads event analytics
     * @param  event event
     * @param  values event parameters
     * @param  service target service
     * @return None.
     */
    override fun sendFadsEvent(
        event: String,
        values: HashMap<String, String>,
        service: Int,
    ) {
        // service is forwarded unchanged, so its meaning is defined by FadsKitEventsManager.
        FadsKitEventsManager.sendFadsEvent(event, values, service)
    }

    /**
     * Create ad missClick params
     * @param  key key of the saved miss click events.
     * @return [HashMap] of parameters.
     */
    override fun createFadsEventMissClickParams(key: String): HashMap<String, String> {
        // Read once, so every line item is measured against the same moment.
        val timeNow: Long = dateTimeManager.getTimeInMillis()
        val resultMap = hashMapOf<String, String>()
        // Falls back to 5 seconds when no settings object is stored; a stored value is used
        // unchanged.
        val missClickIntervalDurationInSeconds = analyticsRepository.getFadsSettings()?.missclickMaxwait ?: 5.0f
        // Maps line item id to the saved click time in milliseconds. An empty map skips all work
        // and returns an empty result.
        val rewardData = readMissClickEventsData(key)
        if (rewardData.isNotEmpty()) {
            val modelBanner: BannerModel? = analyticsRepository.getBannerModel()
            // Without a banner model there are no line items to match, so the result stays empty.
            if (modelBanner != null) {
                val lineItems = modelBanner.networkModelLineItems
                // Every banner line item is checked. Because putAll is used, a later match
                // overwrites any keys an earlier match wrote.
                lineItems.forEach { lineItemNetworksModel ->
                    if (rewardData.containsKey(lineItemNetworksModel.liid.toInt())) {
                        // containsKey has just passed, so the saved time is used rather than the 0
                        // default. Example: saved at 1,000 ms and now 4,000 ms gives a difference
                        // of 3,000 ms.
                        val difTime: Long = timeNow - rewardData.getValueOrDefault(lineItemNetworksModel.liid.toInt(), 0L)
                        val timeSeconds = dateTimeManager.millisecondsToSeconds(difTime)

                        LogManager.log(
                            LogMessages.KEY_AD_BANNER_MISS_CLICK.text,
                            timeSeconds,
                            missClickIntervalDurationInSeconds,
                            lineItemNetworksModel,
                            rewardData
                        )
                        // The bound is inclusive. With the 5-second default, a difference that
                        // converts to 5 seconds still counts as a miss-click, while 6 seconds does
                        // not.
                        if (timeSeconds <= missClickIntervalDurationInSeconds) {
                            // Clears the saved time under the fixed banner miss-click key,
                            // whichever key was read above.
                            removeEventTime("ad_banner_missclick")
                            resultMap.putAll(
                                fadsEventBannerMissClickData(lineItemNetworksModel, timeSeconds.toLong())
                            )
                            LogManager.log(
                                LogMessages.KEY_AD_BANNER_MISS_CLICK.text,
                                timeSeconds,
                                missClickIntervalDurationInSeconds,
                                lineItemNetworksModel,
                                resultMap
                            )
                        } else {
                            // Too-old entries are cleared as well, through the same fixed key.
                            removeEventTime("ad_banner_missclick")
                        }
                    }
                    LogManager.log(
                        LogMessages.KEY_AD_BANNER_MISS_CLICK_PARAMS.text,
                        missClickIntervalDurationInSeconds,
                        rewardData
                    )
                }
            }
        }
        return resultMap
    }

    /**
     * Save miss click event times
     * @param  params updated params
     * @return None.
     */
    override fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>) {
        analyticsRepository.saveMissClickEventsData(params)
    }

    /**
     * Read miss click event times
     * @param  key events key
     * @return [HashMap] of line item id to time.
     */
    private fun readMissClickEventsData(key: String): HashMap<Int, Long> = analyticsRepository.readMissClickEventsData(key)

    /**
     * Remove saved event time by key
     * @param  key events key
     * @return None.
     */
    private fun removeEventTime(key: String) {
        analyticsRepository.removeEventTime(key)
    }

    fun fadsEventBannerViewClick(modelLineItem: LineItemNetworksModel) {
        val params = hashMapOf<String, String>()
        params["network"] = modelLineItem.network
        params["liid"] = modelLineItem.liid.toString()
        params["revenue"] = modelLineItem.revenue.toString()
        params["user_request_id"] = analyticsRepository.readAdvertisingIdClient()
    }

    fun fadsEventBannerDummyClick(modelLineItem: LineItemNetworksModel) {
        val params = hashMapOf<String, String>()
        params["mode"] = ""
        params["network"] = modelLineItem.network
        params["liid"] = modelLineItem.liid.toString()
        params["revenue"] = modelLineItem.revenue.toString()
        params["user_request_id"] = analyticsRepository.readAdvertisingIdClient()
    }

    /**
     * Save analytics event to DB using a copy of the line item
     * @param  waterfall  algorithm type.
     * @param  eventType type.
     * @param  modelLineItem  network object
     * @return None.
     */
    @Synchronized
    override fun saveAnalyticsEvent(
        waterfall: String,
        eventType: String,
        modelLineItem: LineItemNetworksModel?,
    ) {
        // Exceptions thrown in this call are logged, not rethrown.
        try {
            // The background task receives the object deepCopy returns rather than the caller's
            // instance.
            val analyticsModel = modelLineItem?.deepCopy()
            // A null line item skips the copy and the lock, and still saves the event with no
            // model.
            analyticsModel?.let { copyModel ->
                synchronized(analyticsModel) {
                    saveEventInDB(eventType, waterfall, copyModel)
                }
            } ?: saveEventInDB(eventType, waterfall, analyticsModel)
        } catch (e: Exception) {
            LogManager.log(
                AnalyticsMessages.ANALYTICS_SAVE_RECORD_IN_DB_ERROR.text,
                e.localizedMessage
            )
        }
    }

    /**
     * Save analytics event to DB
     * @param  eventType type.
     * @param  waterfall  algorithm type.
     * @param  modelLineItem  network object
     * @return None.
     */
    private fun saveEventInDB(
        eventType: String,
        waterfall: String,
        modelLineItem: LineItemNetworksModel?,
    ) {
        // All database and network work happens off the caller's thread; the caller gets no result
        // or error back.
        taskExecutor.runOnBackgroundThread {
            val dateFormat = getFormatDate()
            val sum = analyticsTimeCalculation.sumOfStartEndTime(
                algorithmType = waterfall,
                eventType = eventType,
                lineItemNetworksModel = modelLineItem
            )
            // The sum passes through formatValueAfterDotDouble with precision 2 before it is used
            // by both the update and the insert.
            val resultSum = formatValueAfterDotDouble(sum, 2)
            LogManager.log(
                AnalyticsMessages.ANALYTICS_FIELDS_SUM_RESULT.text,
                eventType,
                resultSum,
                modelLineItem?.analytics
            )
            LogManager.log(AnalyticsMessages.ANALYTICS_DATE_TO_SAVE_DB.text, dateFormat)
            // Waterfall events are keyed by the waterfall id and other events by the line item's
            // liid; see extractLineItemId.
            val oid = extractLineItemId(eventType, waterfall, modelLineItem)
            val network: String = extractLineItemNetworkName(eventType, modelLineItem)
            val revenue = AnalyticsRevenueManager.getRealRevenue(modelLineItem)
            // Negative sums are sent to the update as 0.0. The returned Int is tested against 0 by
            // checkIfNothingUpdated to decide whether to insert.
            val recordExistInBase =
                analyticsRepository.updateFieldsSumAndCount(
                    sum = if (resultSum > 0) resultSum else 0.0,
                    date = dateFormat,
                    waterfall = waterfall,
                    oid = oid,
                    type = eventType,
                    statLimitCount = analyticsRepository.statLimitCount()
                )
            // insert a new record when no existing one was updated
            if (checkIfNothingUpdated(recordExistInBase)) {
                // New rows start with count 1 and sync status 1, the status that the DAO's update
                // and send queries select by default.
                analyticsRepository.insert(
                    waterfall = waterfall,
                    eventType = eventType,
                    sum = resultSum,
                    date = dateFormat,
                    count = 1,
                    oid = oid,
                    sendStatus = 1,
                    network = network,
                    revenue = revenue
                )
            }
            // Only waterfall_success and waterfall_failed events return records here, so other
            // events never trigger a send.
            val savedInDbModels =
                selectRecordsInBaseForSent(eventType)
            LogManager.log(
                AnalyticsMessages.ANALYTICS_GET_ALL_RECORDS_WITH_SENT_STATUS.text,
                savedInDbModels.size
            )
            if (savedInDbModels.isNotEmpty()) {
                sentToServer(analyticsData = savedInDbModels)
            }
        }
    }

    /**
     * Send data to server
     * @param  analyticsData  records to send.
     * @return None.
     *
     */
    @Synchronized private fun sentToServer(analyticsData: List<AnalyticsDataModel>) {
        // Both the callback and the outer catch route failures to status 2. A record is marked 3
        // only when the server returns a positive success value.
        try {
            analyticsRepository.sentToServer(analyticsData) { result ->
                when (result) {
                    is Result.Success -> {
                        // A null data object or a missing key counts as failure. Example:
                        // {"success": 1} marks every record 3, while {"success": 0} or no success
                        // key sets them to 2.
                        if (result.data?.has("success") == true) {
                            if (result.data.optInt("success", -1) > 0) {
                                // updateSyncStatus builds new copies and leaves the list passed in
                                // unchanged.
                                analyticsRepository.update(updateSyncStatus(analyticsData, 3))
                            } else {
                                setUpBlockedStatusForRecords(analyticsData)
                            }
                        } else {
                            setUpBlockedStatusForRecords(analyticsData)
                        }
                    }
                    is Result.Error -> {
                        setUpBlockedStatusForRecords(analyticsData)
                        LogManager.log(
                            AnalyticsMessages.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                            result.exception,
                            analyticsData.size
                        )
                    }
                    is Result.ErrorMessage -> {
                        setUpBlockedStatusForRecords(analyticsData)
                        LogManager.log(
                            AnalyticsMessages.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                            result.exception,
                            analyticsData.size
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by the repository call get the same status 2 as a failed response.
            setUpBlockedStatusForRecords(analyticsData)
            LogManager.log(
                AnalyticsMessages.ANALYTICS_UPDATED_RECORD_IN_DB.text,
                analyticsData.size,
                e.localizedMessage ?: ""
            )
        }
    }

    /**
     * Set up blocked sync status for records
     * @param  analyticsData records to update
     * @return None.
     *
     */
    @Synchronized private fun setUpBlockedStatusForRecords(analyticsData: List<AnalyticsDataModel>) = trySafety {
        // trySafety wraps the body. An empty list skips the update but is still logged.
        if (analyticsData.isNotEmpty()) {
            analyticsRepository.update(updateSyncStatus(analyticsData, 2))
        }
        LogManager.log(
            AnalyticsMessages.ANALYTICS_UPDATED_STATUS_FOR_BLOCKED.text,
            analyticsData.size
        )
    }

    /**
     * Update status in object
     * @param  list all records
     * @param  status new sync status
     * @return [List] of items.
     */
    private fun updateSyncStatus(
        list: List<AnalyticsDataModel>,
        status: Int,
    ): List<AnalyticsDataModel> {
        // Copies every field except sendStatus into a new AnalyticsDataModel, one per input and in
        // the same order.
        val result = arrayListOf<AnalyticsDataModel>()
        list.forEach {
            val update = AnalyticsDataModel(
                id = it.id,
                recid = it.recid,
                oid = it.oid,
                waterfall = it.waterfall,
                type = it.type,
                sendStatus = status,
                revenue = it.revenue,
                network = it.network,
                count = it.count,
                sum = it.sum,
                date = it.date,
                appVer = it.appVer
            )
            result.add(update)
        }
        return result
    }

    /**
     * Sends all records with status in progress
     * @return None.
     */
    override fun sentAllRecordWithStatusInProgress() {
        try {
            // Deletion runs before the read, and both happen inside the background task.
            taskExecutor.runOnBackgroundThread {
                analyticsRepository.deleteAllSendRecords()
                val records = analyticsRepository.getAllRecordWithStatusInProgress()
                if (records.isNotEmpty()) {
                    // Resent records go through sentToServer, so a failed attempt leaves them at
                    // status 2 for the next call.
                    sentToServer(records)
                }
                LogManager.log(
                    AnalyticsMessages.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS_COUNT.text,
                    records.size
                )
            }
        } catch (e: Exception) {
            LogManager.log(
                AnalyticsMessages.ANALYTICS_GET_ALL_RECORDS_STATUS_IN_PROGRESS.text,
                e.localizedMessage
            )
        }
    }

    /**
     * Select all records in DB with sent status
     * @param  event event typ
     * @return All records with status send
     */
    private fun selectRecordsInBaseForSent(event: String): List<AnalyticsDataModel> {
        // Uses exact string matches; any other event type returns an empty list.
        val isWaterfallEvent = event == "waterfall_success" || event == "waterfall_failed"
        LogManager.log(
            AnalyticsMessages.ANALYTICS_CHECK_IS_NEED_SELECT_RECORDS.text, isWaterfallEvent
        )
        val result = arrayListOf<AnalyticsDataModel>()
        if (isWaterfallEvent) {
            // There are two thresholds: the count check below uses statLimitCount, while the fetch
            // uses statMinLimitCount, both against the same date.
            val statMinLimitCount = analyticsRepository.statMinLimitCount()
            val format = getFormatDate()
            val recordInDbCount =
                getSizeAnalyticsEntitiesForSend(
                    analyticsRepository.statLimitCount(),
                    format
                )
            // Example: if the count check finds even one qualifying record, every record the
            // repository returns for the minimum limit is marked and sent together.
            if (recordInDbCount > 0) {
                val models =
                    analyticsRepository.getAnalyticsEntitiesForSend(statMinLimitCount, format)
                // Marking them status 2 before sending moves them off status 1, the status the
                // DAO's update and send queries match by default. This stops new events from
                // adding to them.
                setUpBlockedStatusForRecords(models)
                result.addAll(models)
            }
        }
        return result
    }

    /**
     * Get current date shifted by the stored delta
     * @return Date.
     *
     */
    private fun getTimeWithDeltaDifferenceFromStorage(): Date {
        // Fallback used when the repository has no server date. It shifts the device time by the
        // repository's stored delta, which getFormatDate rewrites on every call through
        // saveDeltaBetwenDate.
        val currentDateTimeInMilliSeconds = dateTimeManager.currentDate().time
        return dateTimeManager.getTimeWithDeltaDifference(
            currentDateTimeInMilliSeconds,
            analyticsRepository.getDeltaBetwenDate()
        )
    }

    /**
     * Uses the same key set as getPlacementAdByType, getAdTagByType and getNetworkModelByType;
     * unknown keys give an empty string.
     */
    private fun getUserRequestId(key: String): String =
        when (key) {
            "rewarded" -> analyticsRepository.getRewardedUserRequestId()
            "interstitial" -> analyticsRepository.getInterstitialUserRequestId()
            "banner" -> analyticsRepository.getBannerUserRequestId()
            else -> ""
        }

    /**
     * A missing model or placement gives an empty string, never null.
     */
    private fun getPlacementAdByType(key: String): String =
        when (key) {
            "rewarded" -> analyticsRepository.getRewardedModel()?.rewardPlacement ?: ""
            "interstitial" -> analyticsRepository.getInterstitialModel()?.interPlacement ?: ""
            "banner" -> analyticsRepository.getBannerModel()?.bannerPlacement ?: ""
            else -> ""
        }

    private fun getAdTagByType(key: String): String =
        when (key) {
            "rewarded" -> analyticsRepository.readRewardedTag() ?: ""
            "interstitial" -> analyticsRepository.readInterstitialTag() ?: ""
            "banner" -> analyticsRepository.readBannerTag() ?: ""
            else -> ""
        }

    private fun getNetworkModelByType(
        key: String,
        idNetwork: Int,
    ): LineItemNetworksModel? =
        when (key) {
            "rewarded" -> analyticsRepository.getRewardedModel()?.networkModelLineItems?.find { it.liid.get() == idNetwork }
            "interstitial" -> analyticsRepository.getInterstitialModel()?.networkModelLineItems?.find { it.liid.get() == idNetwork }
            "banner" -> analyticsRepository.getBannerModel()?.networkModelLineItems?.find { it.liid.get() == idNetwork }
            else -> null
        }

    /**
     * The trailing ?: 0 turns a missing model or waterfall id into 0, so callers always get a
     * number.
     */
    private fun getWaterFallId(type: String): Int =
        when (type) {
            "rewarded" -> analyticsRepository.getRewardedModel()?.waterFallId?.get()?.toInt()
            "interstitial" -> analyticsRepository.getInterstitialModel()?.waterFallId?.get()?.toInt()
            "banner" -> analyticsRepository.getBannerModel()?.waterFallId?.get()?.toInt()
            else -> 0
        } ?: 0

    /**
     * Get current date shifted by the delta to the server time and store that delta
     * @return Date.
     *
     */
    private fun getFormatDate(): Date {
        // Prefers the repository's server date; otherwise it uses the device time shifted by the
        // stored delta.
        val serverTime: Date =
            analyticsRepository.getServerDate() ?: getTimeWithDeltaDifferenceFromStorage()
        LogManager.log(
            AnalyticsMessages.ANALYTICS_TIME_FROM_SERVER.text,
            serverTime.toString()
        )
        val currentDateTimeInMilliSeconds = dateTimeManager.currentDate().time
        // The pair's first value becomes the date stamp, and its second value is stored as the new
        // delta.
        val pairTimeWithDeltaDifference = dateTimeManager.getTimeWithDeltaDifference(
            currentDateTimeInMilliSeconds,
            serverTime
        )
        LogManager.log(
            AnalyticsMessages.ANALYTICS_TIME_WITH_DELTA.text,
            pairTimeWithDeltaDifference
        )
        LogManager.log(
            AnalyticsMessages.ANALYTICS_TIME_WITH_DELTA_IN_SECONDS.text,
            pairTimeWithDeltaDifference.second
        )
        // Because the delta is saved on every call, the next fallback uses the latest delta, even
        // when serverTime itself came from the fallback.
        analyticsRepository.saveDeltaBetwenDate(pairTimeWithDeltaDifference.second.toLong())
        return pairTimeWithDeltaDifference.first
    }

    private fun extractLineItemId(eventType: String, waterfall: String, modelLineItem: LineItemNetworksModel?): Int {
        // Example: a "waterfall_success" event on "banner" gets the banner waterfall id, while any
        // other event with a null line item gets 0.
        return if (eventType == "waterfall_success" || eventType == "waterfall_failed") {
            getWaterFallId(waterfall)
        } else {
            modelLineItem?.liid?.get() ?: 0
        }
    }

    private fun extractLineItemNetworkName(eventType: String, modelLineItem: LineItemNetworksModel?): String {
        // Waterfall events are always stored under "unknown", as are events with no line item.
        return if (eventType == "waterfall_success" || eventType == "waterfall_failed") {
            "unknown"
        } else {
            modelLineItem?.network ?: "unknown"
        }
    }

    /**
     * True only when the update reported 0, meaning no matching row was changed.
     */
    private fun checkIfNothingUpdated(recordExistInBase: Int) = !(recordExistInBase != 0)

    private fun getSizeAnalyticsEntitiesForSend(statLimitCount: Int, format: Date): Int {
        return analyticsRepository.getSizeAnalyticsEntitiesForSend(statLimitCount, format)
    }
}
