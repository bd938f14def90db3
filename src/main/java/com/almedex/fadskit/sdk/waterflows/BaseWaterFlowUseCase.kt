/*
 * Coordinates waterfall ad loading for three ad formats, keyed by the plain strings "banner",
 * "rewarded" and "interstitial"; any other key is ignored, treated as last or given an empty
 * queue. Before a waterfall, per-line-item state is reset and line items are sorted by effective
 * price into format-specific queues held by FadsKitRepository, and an empty result publishes a
 * failed loading state. SDK initialization is wrapped in a 5000 ms timer that shares one finish
 * listener with the initializer, so a stored ready callback is run and then cleared. Waterfall
 * state and the failure pause delay are kept here behind synchronized accessors. Ad ready, visible
 * and click flags live in IWaterFlowManagerState, and timing and events go to IAnalyticsUseCase.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames
import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.api.FAdsKitListener
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfigSdkInitializationListener
import com.almedex.fadskit.sdk.baseadapters.FadsAdapterConfiguration
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.removeAllCharsAfterKey
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.models.SortingState
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * State here is read and written from several threads, so scalar flags are atomics, the two
 * enum/float fields are volatile with synchronized accessors, and the sorted queues are
 * LinkedBlockingDeque instances owned by the repository.
 */
@Suppress("TooManyFunctions")
class BaseWaterFlowUseCase(
    private val taskExecutor: TaskExecutor,
    private val waterFlowManagerState: IWaterFlowManagerState,
    private val fadsInitializationSdkUseCase: IFadsInitializationSDKUseCase,
    private val timersManagerWaterFlow: ITimersManagerWaterFlow,
    private val analyticsUseCase: IAnalyticsUseCase,
    private val fadsKitRepository: FadsKitRepository
) {

    /**
     * SDK Ready callback
     */
    @Volatile
    private var callbackSDKReady: (() -> Unit)? = null

    /**
     * Request timeout stored by setUpRequestTimeoutSec and returned by getSetUpRequestTimeoutSec;
     * it starts at 0 and is separate from getRequestTimeOutSec, which works only on its argument.
     */
    private var requestTimeoutSec: AtomicLong = AtomicLong(0L)

    /**
     * Starts true, so request events are sent until a caller turns this off through the setter.
     */
    private val isNeedSendRequestEvent: AtomicBoolean = AtomicBoolean(true)

    /**
     * Starts false; only the isNeedStartBidding setter changes it.
     */
    private val isNeedStartBidding: AtomicBoolean = AtomicBoolean(false)

    /**
     * Created lazily, so the timer and the initializer get the same instance. Whichever path
     * finishes first cancels the init timer, runs the stored ready callback and clears it, so a
     * later call finds the callback null and only logs.
     */
    private val fadsOnNetworkInitializationFinishedListener: FadsOnNetworkInitializationFinishedListener by lazy {
        FadsOnNetworkInitializationFinishedListener { clazz, message ->
            timersManagerWaterFlow.cancelTimerRequestTimeOutToInitSdk()
            // Safe call is needed because the callback may already have been cleared by an earlier
            // finish.
            callbackSDKReady?.invoke()
            resetStateCallbackSDKReady()
            LogManager.log(
                LogMessages.NETWORK_FINISHED_LISTENER.text,
                clazz,
                message
            )
        }
    }

    /**
     * Check is last model in queue
     */
    private fun isModelLast(lastModel: LineItemNetworksModel?, currentModel: LineItemNetworksModel?): Boolean = if (lastModel != null &&
        (lastModel.network.isNotEmpty() || lastModel.liid.get() != 0)
    ) {
        // Returns true when there is no usable last model (null, or empty network name with liid
        // 0), so an empty queue counts as "last". Otherwise the result depends on the equals of
        // LineItemNetworksModel.
        lastModel == currentModel
    } else true

    /**
     * Add model to the end of sorted queue
     */
    private fun sortedNetworksModelAddLast(key: String, model: LineItemNetworksModel) {
        // An unrecognised key writes nothing, so the model is dropped from the sorted queue.
        when (key) {
            "banner" -> fadsKitRepository.writeSortedNetworkModelBanner(model)
            "rewarded" -> fadsKitRepository.writeSortedNetworkModelReward(model)
            "interstitial" -> fadsKitRepository.writeSortedNetworkModelInter(model)
        }
    }

    /**
     * From NONE the state moves to PREPARING before the callback runs, so a second call sees
     * PREPARING. From any other state the callback runs only when the send-without-timer flag is
     * set.
     */
    fun checkIsWaterFlowStateIsNoneOrColdStart(callback: () -> Unit) {
        when (waterFlowState()) {
            WaterFlowState.NONE -> {
                waterFlowState(WaterFlowState.PREPARING)
                callback()
            }
            else -> {
                if (isNeedSendRequestWithoutTimer()) {
                    callback()
                }
            }
        }
    }

    /**
     * Returns true when the time since the ad became ready is shorter than newTimerInterval. For
     * example, an elapsed time that converts to 3 seconds against an interval of 5.0 gives true; 6
     * seconds gives false.
     */
    fun chekIsAdSkippedByTime(newTimerInterval: Float): Boolean {
        var isNoNeedShow = false
        val timeInterval = (fadsKitRepository.dateTimeManager().getTimeInMillis() - this.onAdReadyTime()).let { timeInMillis ->
            fadsKitRepository.dateTimeManager().millisecondsToSeconds(timeInMillis).toFloat()
        }
        if (timeInterval < newTimerInterval) {
            isNoNeedShow = true
        }
        return isNoNeedShow
    }

    /**
     * Resets the counter that setUpIndexOfEventRequestTimeOut adds to.
     */
    fun clearIndexOfEventRequestTimeOut() {
        indexOfEventRequestTimeOut.set(0)
    }

    /**
     * Clear sorted adapters
     * Remove current models
     */
    fun clearSortedNetworksModel(type: String) {
        // Clears the repository deque in place. An unknown type does nothing.
        when (type) {
            "banner" -> fadsKitRepository.sortedNetworkModelsBanner().clear()
            "rewarded" -> fadsKitRepository.sortedNetworkModelsReward().clear()
            "interstitial" -> fadsKitRepository.sortedNetworkModelsInter().clear()
        }
    }

    /**
     * Clear state for line item model list
     */
    fun clearStateForLineItemModels(
        type: String,
        callbackReady: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>?
    ) {
        // Resets each line item for a new waterfall: bidding price goes to zero and analytics are
        // cleared. A prebid network name containing "-" is replaced by the result of
        // removeAllCharsAfterKey, but only when that result is non-empty.
        networkModelLineItems?.iterator()?.forEach {
            it.biddingPrice = 0.0
            if (it.network.contains(FadsMediationNetworkFullNames.PREBID_NETWORK.text) &&
                it.network.contains("-")
            ) {
                val newNetworkName: String = it.network.removeAllCharsAfterKey("-")
                if (newNetworkName.isNotEmpty()) {
                    it.network = newNetworkName
                }
                LogManager.log(LogMessages.CHANGE_NAME_MODEL.text, it.network)
            }
            it.clearAnalyticsDomainModel()
            // Every key in the local params is removed from the server params before the local
            // params are cleared. The order matters, because clearing first would leave nothing to
            // remove.
            if (it.readLocalLineItemParams().isNotEmpty()) {
                it.readLocalLineItemParams().forEach { (k: String, _: Any?) ->
                    it.removeModelFromServerLineItemParams(k)
                    LogManager.log(LogMessages.CLEAR_MODEL_BEFORE_WF.text, type)
                }
            }
            it.clearLocalLineItemParams()
        }
        // The max-price model for the format is cleared even when the list is null, and
        // callbackReady then runs synchronously on the caller's thread.
        when (type) {
            "banner" -> fadsKitRepository.setBannerMaxNetworksModel(null)
            "rewarded" -> fadsKitRepository.setRewardedMaxNetworksModel(null)
            "interstitial" -> fadsKitRepository.setInterstitialMaxNetworksModel(null)
        }
        callbackReady()
    }

    /**
     * Returns a lambda and sorts nothing yet. When the lambda is invoked, EMPTY_DATA publishes the
     * failed state and reports false, and every other sorting result reports true.
     */
    fun createCallbackBiddingReadyForSortNetworksByMaxPrice(
        type: String,
        callbackIsWaterFlowReady: (isReady: Boolean) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) = {
        sortNetworksByMaxPrice(
            type = type,
            callback = { sortingState ->
                when (sortingState) {
                    SortingState.EMPTY_DATA -> {
                        sendFailedState(type = type)
                        callbackIsWaterFlowReady(false)
                    }

                    else -> {
                        callbackIsWaterFlowReady(true)
                    }
                }
            },
            networkModelLineItems = networkModelLineItems
        )
    }

    /**
     * Moves to ALL_NETWORKS_FAILED and steps the pause delay through delayFailedList. With [10,
     * 30, 60], calls go from -1 to 10, then 30, then 60, and the delay stays at 60. An empty list
     * gives 10000 on the first call. A current delay not found in the list is left unchanged.
     */
    fun enablePauseModeBeforeNewWfStart(delayFailedList: ArrayList<Float>) {
        waterFlowState(WaterFlowState.ALL_NETWORKS_FAILED)
        when (delayFailed()) {
            -1f -> {
                delayFailed(delayFailedList.firstOrNull() ?: 10000f)
            }
            else -> {
                val index = delayFailedList.indexOfFirst { delay -> delay == delayFailed() }
                if (index == -1) return
                delayFailed = delayFailedList.getOrNull(index + 1) ?: delayFailed
            }
        }
    }

    /**
     * A delayExpired of exactly 0.0 means the repository default for the network name is used
     * instead.
     */
    fun extractDelayFromNetwork(model: LineItemNetworksModel): Double = when (model.delayExpired) {
        0.0 -> fadsKitRepository.getExpiredDelayByNetworkType(network = model.network)
        else -> model.delayExpired
    }

    /**
     * Returns the first banner in the sorted queue whose liid matches, or null if none does.
     */
    fun getBannerNetworkModelByLineItemId(liidNetworkId: Int): LineItemNetworksModel? {
        return fadsKitRepository.sortedNetworkModelsBanner().firstOrNull { it.liid.get() == liidNetworkId }
    }

    /**
     * -1f means no failure pause is set yet. enablePauseModeBeforeNewWfStart checks for this
     * value, and resetWaterFlowDelayFailed restores it.
     */
    @Volatile
    private var delayFailed: Float = -1f

    @Volatile
    private var waterFlowState: WaterFlowState = WaterFlowState.NONE

    @Synchronized
    fun delayFailed(): Float = delayFailed

    @Synchronized
    fun delayFailed(delayFailed: Float) {
        this.delayFailed = delayFailed
    }

    @Synchronized
    fun waterFlowState(): WaterFlowState = waterFlowState

    @Synchronized
    fun waterFlowState(waterFlowState: WaterFlowState) {
        this.waterFlowState = waterFlowState
    }

    /**
     * Read from the repository on each access and may be null.
     */
    @get:Synchronized
    val fAdsKitListener: FAdsKitListener?
        get() = fadsKitRepository.fadsKitDelegate()

    private var needWaitEndOfLoading = AtomicBoolean(false)

    private var isNeedSendRequestWithoutTimer = AtomicBoolean(false)

    /**
     * Running counter that is changed by getAndAdd and reset to 0 by
     * clearIndexOfEventRequestTimeOut.
     */
    private var indexOfEventRequestTimeOut: AtomicInteger = AtomicInteger(0)

    fun getIndexOfEventRequestTimeOut(): Int {
        return indexOfEventRequestTimeOut.get()
    }

    /**
     * In ALL_NETWORKS_FAILED the failure delay replaces the argument, truncated to Long (30.7f
     * gives 30). In any other state the argument is returned unchanged.
     */
    fun getRequestTimeOutSec(requestTimeOutSec: Long) = when (waterFlowState()) {
        WaterFlowState.ALL_NETWORKS_FAILED -> delayFailed().toLong()
        else -> requestTimeOutSec
    }

    fun getSetUpRequestTimeoutSec(): Long = requestTimeoutSec.get()

    /**
     * An unknown key increments nothing but still logs all three counters.
     */
    fun incrementUserRequestId(key: String) {
        when (key) {
            "banner_user_request_id" -> fadsKitRepository.incrementBannerUserRequestId()
            "rewarded_user_request_id" -> fadsKitRepository.incrementRewardedUserRequestId()
            "inter_user_request_id" -> fadsKitRepository.incrementInterstitialUserRequestId()
        }
        LogManager.log(
            LogMessages.INCREMENT_USER_REQUEST_ID.text,
            fadsKitRepository.getInt("banner_user_request_id"),
            fadsKitRepository.getInt("inter_user_request_id"),
            fadsKitRepository.getInt("rewarded_user_request_id")
        )
    }

    @Suppress("InconsistentComment")
    /**
     * initializeSdkBeforeLoad
     * start timer before init sdk, callback from networks
     */
    fun initializeSdkBeforeLoad(
        maxSortedNetworksModel: LineItemNetworksModel?,
        fadsAdapterConfigSdkInitializationListener: FadsAdapterConfigSdkInitializationListener,
        callbackReady: () -> Unit
    ) {
        // The callback is stored before the timer and the initializer start, because the shared
        // listener reads it. A pending callback from an earlier call is overwritten.
        this.callbackSDKReady = callbackReady
        // The listener goes both to the timer and to the initializer, so completion from either
        // path runs the same ready logic once.
        timersManagerWaterFlow.startTimerRequestTimeOutToInitSdk(
            fadsOnNetworkInitializationFinishedListener,
            5000L
        )
        fadsInitializationSdkUseCase.initializeSDKbyNetworksType(
            fadsKitRepository.getObjectActivity(),
            modelLineItem = maxSortedNetworksModel,
            fadsAdapterConfigSdkInitializationListener,
            fadsOnNetworkInitializationFinishedListener
        )
    }

    fun isAdapterWasInvokedForInit(key: String): Boolean {
        return fadsInitializationSdkUseCase.isAdapterWasInvokedForInit(key)
    }

    fun isApplicationInBackgroundMode(): Boolean {
        return fadsKitRepository.isApplicationBackground()
    }

    /**
     * Check is model the last one in sorted queue
     */
    fun isModelLastInQueue(type: String, modelLineItem: LineItemNetworksModel?): Boolean {
        // Unknown types count as last in queue.
        return when (type) {
            "banner" -> isModelLast(fadsKitRepository.sortedNetworkModelsBanner().lastOrNull(), modelLineItem)
            "rewarded" -> isModelLast(fadsKitRepository.sortedNetworkModelsReward().lastOrNull(), modelLineItem)
            "interstitial" -> isModelLast(fadsKitRepository.sortedNetworkModelsInter().lastOrNull(), modelLineItem)
            else -> true
        }
    }

    fun isNeedSendRequestEvent(isNeedSendRequestEvent: Boolean) {
        this.isNeedSendRequestEvent.set(isNeedSendRequestEvent)
    }

    /**
     * Try again to load water flow without delay
     */
    fun isNeedSendRequestWithoutTimer(isNeedSend: Boolean) {
        isNeedSendRequestWithoutTimer.set(isNeedSend)
    }

    fun isNeedStartBidding(): Boolean {
        return isNeedStartBidding.get()
    }

    fun isNeedWaitEndOfLoading(isWait: Boolean) {
        needWaitEndOfLoading.set(isWait)
    }

    fun isNeedWaitEndOfLoading(): Boolean {
        return needWaitEndOfLoading.get()
    }

    fun isOnAdCreativeShowClicked(): Boolean {
        return waterFlowManagerState.isOnAdCreativeShowClicked()
    }

    fun isOnAdCreativeVisible(): Boolean {
        return waterFlowManagerState.isOnAdCreativeVisible()
    }

    fun isOnAdReady(): Boolean {
        return waterFlowManagerState.isOnAdReady()
    }

    fun onAdCreativeShowClicked() {
        waterFlowManagerState.onAdCreativeShowClicked()
    }

    fun onAdCreativeVisible() {
        waterFlowManagerState.onAdCreativeVisible()
    }

    fun onAdReady() {
        this.waterFlowManagerState.onAdReady()
    }

    fun onAdReadyTime(): Long {
        return waterFlowManagerState.onAdReadyTime()
    }

    fun onAdReadyTime(time: Long) {
        waterFlowManagerState.onAdReadyTime(time)
    }

    /**
     * The returned listener only logs the adapter configurations together with the networks and
     * model it captured.
     */
    fun onInitializationFinishedListener(
        networks: NetworksDataNames?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ): FadsAdapterConfigSdkInitializationListener = object : FadsAdapterConfigSdkInitializationListener {

        override fun onInitializationFinished(adapterConfigurations: Map<String, FadsAdapterConfiguration>) {
            LogManager.log(
                LogMessages.INIT_FINISHED_LISTENER.text,
                adapterConfigurations,
                networks,
                modelWithMaxPriceLineItem
            )
        }
    }

    fun resetOnAdReady() {
        waterFlowManagerState.resetOnAdReady()
    }

    fun resetStateCallbackSDKReady() {
        this.callbackSDKReady = null
    }

    fun resetStateOnAdCreativeShowClicked() {
        waterFlowManagerState.resetStateOnAdCreativeShowClicked()
    }

    fun resetStateOnAdCreativeVisible() {
        waterFlowManagerState.resetStateOnAdCreativeVisible()
    }

    fun resetWaterFlowDelayFailed() {
        delayFailed(-1f)
    }

    fun saveAnalyticsEvent(waterfall: String, eventType: String, modelLineItem: LineItemNetworksModel?) {
        analyticsUseCase.saveAnalyticsEvent(waterfall, eventType, modelLineItem)
    }

    /**
     * Finish Time measure for Waterfall request
     * cached
     */
    fun saveCachedTimeWf(type: String, time: Long) {
        when (type) {
            "banner" -> analyticsUseCase.setUpEndTimeWaterFallBanner(time)
            "rewarded" -> analyticsUseCase.setUpEndTimeWaterFallReward(time)
            "interstitial" -> analyticsUseCase.setUpEndTimeWaterFallInter(time)
        }
    }

    fun saveMissClickEventsData(params: HashMap<String, HashMap<Int, Long>>) {
        analyticsUseCase.saveMissClickEventsData(params)
    }

    fun sendFadsEvent(event: String, values: HashMap<String, String>, service: Int = 2) {
        analyticsUseCase.sendFadsEvent(event, values, service)
    }

    /**
     * Set fail state for the given ad format
     */
    fun sendFailedState(type: String) {
        // Publishes a FAILED loading state for the format through the observable manager. Unknown
        // types publish nothing.
        when (type) {
            "banner" -> {
                fadsKitRepository.observableManager().bannerLoadingState = BannerState(
                        null,
                        LogMessages.BANNER_ALL_NETWORKS_FAILED_IN_WATER_FLOW,
                        LoadingState.FAILED,
                        null,
                        "",
                        -1
                    )
            }
            "rewarded" -> {
                fadsKitRepository.observableManager().rewardedLoadingState = RewardedState(
                        loadingState = RewardedLoadingState.FAILED,
                        error = LogMessages.REWARDED_ALL_NETWORKS_FAILED_IN_WATER_FLOW,
                    )
            }
            "interstitial" -> {
                fadsKitRepository.observableManager().interstitialLoadingState = InterstitialState(
                        loadingState = InterstitialLoadingState.FAILED,
                        error = LogMessages.INTERSTITIAL_ALL_NETWORKS_FAILED_IN_WATER_FLOW,
                    )
            }
        }
    }

    /**
     * Returns the value before adding. From 0, a call with 1 returns 0 and leaves the counter at
     * 1.
     */
    fun setUpIndexOfEventRequestTimeOut(index: Int): Int {
        return indexOfEventRequestTimeOut.getAndAdd(index)
    }

    fun setUpRequestTimeOutLineItem(modelWithMaxPriceLineItem: LineItemNetworksModel?, msTimeInMillis: Long) {
        // Nothing is stored when the model or its analytics is null.
        modelWithMaxPriceLineItem?.analytics?.apply {
            cachedTimeRequestTimeOutInMillis.set(msTimeInMillis)
        }
    }

    fun setUpRequestTimeoutSec(timeoutSec: Long) {
        requestTimeoutSec.set(timeoutSec)
    }

    /**
     * Save start request time for line item and its sorted copy
     */
    fun setUpStartRequestTimeLineItem(key: String, modelWithMaxPriceLineItem: LineItemNetworksModel?, time: Long) {
        // The time is set on the given model and also on its copy in the sorted queue, matched by
        // liid.
        modelWithMaxPriceLineItem?.analytics?.apply {
            startTimeRequestLineItemInMillis.set(time)
        }
        when (key) {
            "interstitial", "rewarded" -> {
                // The elvis operator binds tighter than ==, so a null model is compared as liid 0.
                val model = sortedNetworksModel(key).find { it.liid.get() == modelWithMaxPriceLineItem?.liid?.get() ?: 0 }
                model?.let { modelWithNewSettings ->
                    modelWithNewSettings.analytics.apply {
                        startTimeRequestLineItemInMillis.set(time)
                    }
                }
                LogManager.log(LogMessages.SET_UP_START_REQUEST_TIME_LINE_ITEM.text, key, time)
            }
            "banner" -> {
                val model = getBannerNetworkModelByLineItemId(liidNetworkId = modelWithMaxPriceLineItem?.liid?.get() ?: 0)
                model?.let { modelWithNewSettings ->
                    modelWithNewSettings.analytics.apply {
                        startTimeRequestLineItemInMillis.set(time)
                    }
                }
                LogManager.log(LogMessages.SET_UP_START_REQUEST_TIME_LINE_ITEM.text, key, time)
            }
        }
    }

    fun setUpStartRequestTimeWaterFall(key: String, time: Long) {
        when (key) {
            "banner" -> {
                analyticsUseCase.setUpStartRequestTimeWaterFallBanner(time)
            }
            "rewarded" -> {
                analyticsUseCase.setUpStartRequestTimeWaterFallReward(time)
            }
            "interstitial" -> {
                analyticsUseCase.setUpStartRequestTimeWaterFallInter(time)
            }
        }
    }

    /**
     * Save metric time when WaterFall loading failed, all waterdrops in queue failed
     */
    fun setUpWaterFallFailed(key: String, time: Long) {
        analyticsUseCase.setUpWaterFallFailed(key, time)
    }

    fun setUpstartTimeRequestBidTime(
        time: Long,
        modelLineItem: LineItemNetworksModel,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Updates the given model and the first deque entry with the same liid; a missing entry is
        // skipped.
        modelLineItem.analytics.startTimeRequestBidInMillis.set(time)
        networkModelLineItems.find { it.liid.get() == modelLineItem.liid.get() }
            ?.analytics?.startTimeRequestBidInMillis?.set(time)
    }

    /**
     * Sort all line items by price
     * Update sorted queue
     *
     * Report empty data if line items skipped or empty
     */
    fun sortNetworksByMaxPrice(
        type: String,
        callback: (sortingState: SortingState) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Any exception during sorting is reported as ERROR through the callback and logged.
        try {
            if (networkModelLineItems.isNotEmpty()) {
                // The old sorted queue is cleared before refilling. sortedWith returns a new list,
                // so the source deque keeps its order.
                clearSortedNetworksModel(type)
                // Effective price is the bidding price if it beats orderRevenue, else orderRevenue
                // if positive, else revenue, sorted in descending order. For example, bid 1.2 over
                // order 0.8 gives 1.2, bid 0 with order 0.5 gives 0.5, and bid 0, order 0 and
                // revenue 0.3 gives 0.3. Equal prices keep their input order.
                networkModelLineItems.sortedWith { model1, model2 ->
                    val price1: Double =
                        when {
                            model1.biddingPrice > model1.orderRevenue -> model1.biddingPrice
                            model1.orderRevenue > 0 -> model1.orderRevenue
                            else -> model1.revenue
                        }

                    val price2: Double =
                        when {
                            model2.biddingPrice > model2.orderRevenue -> model2.biddingPrice
                            model2.orderRevenue > 0 -> model2.orderRevenue
                            else -> model2.revenue
                        }
                    when {
                        price1 > price2 -> -1
                        price1 < price2 -> 1
                        else -> 0
                    }
                }.also { models ->
                    LogManager.log(LogMessages.WATER_FALL_SORTED_NETWORKS.text, type)
                    // Non-bidding items are always queued. Bidding items with a price of exactly
                    // 0.0 are treated as having no bid and are skipped.
                    models.forEach { modelRaw ->
                        if (!modelRaw.useBidding.get() || modelRaw.biddingPrice != 0.0) {
                            LogManager.log(LogMessages.WATER_FALL_SORTED_NETWORK.text, modelRaw)
                            sortedNetworksModelAddLast(key = type, model = modelRaw)
                        } else {
                            LogManager.log(LogMessages.BIDDING_SKIPPED_ITEM_MODEL.text, modelRaw)
                        }
                    }
                    LogManager.log(LogMessages.WATER_FALL_SORTED_NETWORKS_END.text)
                    // If every item was skipped, EMPTY_DATA is reported even though the input was
                    // not empty.
                    if (sortedNetworksModel(type).isEmpty()) {
                        callback(SortingState.EMPTY_DATA)
                    } else {
                        callback(SortingState.SORTED)
                    }
                }
            } else {
                callback(SortingState.EMPTY_DATA)
            }
        } catch (e: Exception) {
            callback(SortingState.ERROR)
            LogManager.log(LogMessages.WATER_FALL_SORTED_NETWORKS_ERROR.text, e.localizedMessage)
        }
    }

    /**
     * An unknown type gets a fresh empty deque, so anything written to it is lost.
     */
    @Synchronized
    fun sortedNetworksModel(type: String): LinkedBlockingDeque<LineItemNetworksModel> {
        fun createNewIterator() = LinkedBlockingDeque<LineItemNetworksModel>()
        return when (type) {
            "banner" -> fadsKitRepository.sortedNetworkModelsBanner()
            "rewarded" -> fadsKitRepository.sortedNetworkModelsReward()
            "interstitial" -> fadsKitRepository.sortedNetworkModelsInter()
            else -> createNewIterator()
        }
    }

    /**
     * Start timer for ad expired
     */
    fun startTimerAdvertisingExpired(key: String, callback: () -> Unit, delay: Double) {
        // No timer starts for delays under 10.0. The delay is truncated to Long before
        // minutesToMillisec, so 12.9 becomes 12.
        if (delay >= 10.0) {
            taskExecutor.runOnUiThread(
                block = callback,
                delay = fadsKitRepository.dateTimeManager().minutesToMillisec(delay.toLong())
            )
            when (key) {
                "interstitial" -> LogManager.log(LogMessages.START_TIMER_IF_AD_EXPIRED.text, "interstitial")
                "rewarded" -> LogManager.log(LogMessages.START_TIMER_IF_AD_EXPIRED.text, "rewarded")
            }
        }
    }

    /**
     * Stop timer for ad expired
     */
    fun stopTimerAdvertisingExpired(key: String, callback: () -> Unit) {
        // Removal is by callback reference, so the same lambda instance passed to
        // startTimerAdvertisingExpired must be given here.
        taskExecutor.removeFromOnUiThread(callback)
        when (key) {
            "interstitial" -> LogManager.log(LogMessages.STOP_TIMER_IF_AD_EXPIRED.text, "interstitial")
            "rewarded" -> LogManager.log(LogMessages.STOP_TIMER_IF_AD_EXPIRED.text, "rewarded")
        }
    }

    fun isNeedSendRequestEvent(): Boolean {
        return isNeedSendRequestEvent.get()
    }

    fun isNeedSendRequestWithoutTimer(): Boolean {
        return isNeedSendRequestWithoutTimer.get()
    }

    fun isNeedStartBidding(isNeed: Boolean) {
        this.isNeedStartBidding.set(isNeed)
    }
}
