/*
 * Runs the interstitial ad waterfall: it takes the highest-priced line item from a sorted queue,
 * may first collect bids, initializes the network SDK if needed, and then builds an adapter
 * through the factory and loads it under a request-timeout timer. Network results come back as
 * InterstitialState values through a listener on the repository. Each state updates flags shared
 * in baseWaterFlowUseCase (waterfall state, ad ready, creative visible, show clicked), sends
 * analytics, and usually ends in restartWaterFlow, which starts the next attempt or waits after
 * all networks failed. The enabled listener must subscribe to loading states before
 * startWaterFlow. prepareWaterFlowInterstitial must report success before
 * startWaterFlowInterstitial picks a network.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.bidding.IBiddingUseCase
import com.almedex.fadskit.sdk.common.InterstitialEnabledStateListener
import com.almedex.fadskit.sdk.common.InterstitialLoadingsStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.factories.FadsCustomEventInterstitialAdapterFactory
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.waterflows.maxnetworks.IFindModelWithMaxPriceUseCase

import java.util.concurrent.LinkedBlockingDeque

internal class InterstitialWaterFlowImpl(
    private val taskExecutor: TaskExecutor,
    private val baseWaterFlowUseCase: BaseWaterFlowUseCase,
    private val analyticsUseCase: IAnalyticsUseCase,
    private val biddingUseCase: IBiddingUseCase,
    private val findModelWithMaxPriceUseCase: IFindModelWithMaxPriceUseCase,
    private val fadsKitRepository: FadsKitRepository,
    private val timersManagerWaterFlow: ITimersManagerWaterFlow,
    private val localParamsFactory: LocalParamsFactoryForLineItem
) : InterstitialWaterFlow {

    /**
     * Listener for the enabled flag. It is built in init and reused by both subscribe and
     * unsubscribe, so the same instance that was registered is the one removed.
     */
    private var enabledStateListener: InterstitialEnabledStateListener? = null
    /**
     * Adapter of the current request. Adapters created for bidding are stored here too, because
     * both paths go through createInterstitialAdapter. It is reset to null only by
     * clearFadsAdapter.
     */
    private var interstitialAdapter: FadsCustomEventInterstitialAdapter? = null

    /**
     * Lazy, so one instance is created and kept. unsubscribeInterstitialLoadingState can then
     * remove exactly the listener that subscribe added.
     */
    private val loadingsStateListener by lazy { createInterstitialLoadingsStatListener() }
    /**
     * Kept as one lambda instance so the expiry timer is stopped with the same callback object it
     * was started with in loadedState.
     */
    private val callbackCacheExpired: () -> Unit = { advertisingCacheExpired() }

    init {
        // createInterstitialEnabledStateListener also assigns the field itself, so this assignment
        // stores the same object a second time.
        enabledStateListener = createInterstitialEnabledStateListener()
    }

    /**
     * Runs when the expiry timer started in loadedState fires. It marks the state EXPIRED, clears
     * the ready and visible flags and any pending restart timer, sends the didexpire event when a
     * winning model exists, and then restarts so a fresh ad is requested.
     */
    private fun advertisingCacheExpired() {
        setCurrentLoadingState(InterstitialLoadingState.EXPIRED)
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.resetOnAdReady()
        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        val model = fadsKitRepository.getInterstitialMaxNetworksModel()
        model?.let { currentModel ->
            val placement = fadsKitRepository.getInterstitialModel()?.interPlacement
            val fadsEventItem = analyticsUseCase.fadsEventExpiredAdvertising(
                "interstitial",
                currentModel,
                placement
            )
            baseWaterFlowUseCase.sendFadsEvent("ad_interstitial_didexpire", fadsEventItem)
        }
        restartWaterFlow()
    }

    private fun checkIfNeedWaitEndOfLoading() {
        // Records whether a load is in flight, so that disabling interstitials does not clear the
        // queue in the middle of a request.
        LogManager.log(LogMessages.INTERSTITIAL_IF_NEED_WAIT_END_OF_LOADING.text, currentWaterFlowState())

        // Only PREPARING and STARTED count as in flight. Any other state, for example LOADED or
        // NONE, clears the flag, and a disable then resets the waterfall at once.
        if (currentWaterFlowState() == WaterFlowState.PREPARING ||
            currentWaterFlowState() == WaterFlowState.STARTED
        ) {
            baseWaterFlowUseCase.isNeedWaitEndOfLoading(true)
        } else {
            baseWaterFlowUseCase.isNeedWaitEndOfLoading(false)
        }
    }

    private fun clearFadsAdapter(callbackReady: () -> Unit) {
        // All adapter teardown happens inside the UI-thread task. The callback therefore runs
        // after the invalidation, not at the moment this method is called.
        taskExecutor.runOnUiThreadInter {
            interstitialAdapter?.let {
                // The cached ad is being dropped, so its expiry timer has to stop before the
                // adapter goes away. Otherwise advertisingCacheExpired could fire later for an
                // adapter that no longer exists.
                baseWaterFlowUseCase.stopTimerAdvertisingExpired(
                    key = "interstitial",
                    callback = callbackCacheExpired
                )
                it.onInvalidate()
                interstitialAdapter = null
                // The callback runs before the log call, so the log always records null for the
                // adapter.
                callbackReady.invoke()
                LogManager.log(
                    LogMessages.INTERSTITIAL_CLEAR_LISTENER_SERVICE_LOCATOR.text,
                    interstitialAdapter
                )
            } ?: run {
                // With no adapter there is nothing to invalidate. The callback still runs, so
                // callers such as failedState always go on.
                callbackReady.invoke()
            }
        }
    }

    private fun clickedState(state: InterstitialState) {
        // Click only updates the loading state and analytics. The waterfall state and the ready or
        // visible flags stay unchanged.
        setCurrentLoadingState(state.loadingState)
        val model = fadsKitRepository.getInterstitialMaxNetworksModel()
        model?.let { currentModel ->
            val fadsEventItem = analyticsUseCase.fadsEventInterClickData(
                currentModel,
                fadsKitRepository.getInterstitialModel()?.interPlacement
            )
            // The trailing 3 is passed the same way on the impression and show events.
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_interstitial_click", fadsEventItem, 3
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "interstitial",
                "click", currentModel
            )
        }
    }

    internal fun createInterstitialAdapter(
        networkAdapterClassName: String,
        biddingDataModel: BiddingDataModel?,
        lineItemParams: LineItemNetworksModel?
    ): FadsCustomEventInterstitialAdapter? {
        // Custom bidder tokens are built only when line-item params exist. For a null line item,
        // null tokens reach the local params.
        val tokens = lineItemParams?.let {
            biddingUseCase.createCustomBiddersToken(lineItemParams)
        }

        val localParams = localParamsFactory.createInterstitialLocalParams(
            fadsKitRepository.getFadsKitSetUserIdFromClient(),
            fadsKitRepository.isTablet(),
            tokens,
            biddingDataModel,
            lineItemParams
        )

        // Server params come from the line item. A missing line item gives an empty map to the
        // factory instead of null.
        val mapWithServerLineItemParams: Map<String, String>? =
            lineItemParams?.readServerLineItemParams()

        // Replaces whatever adapter the field held before. The factory may return null, and every
        // caller handles a null adapter by loading nothing.
        interstitialAdapter = FadsCustomEventInterstitialAdapterFactory.create(
            networkAdapterClassName,
            mapWithServerLineItemParams ?: mapOf(),
            localParams,
            taskExecutor
        )
        return interstitialAdapter
    }

    private fun createInterstitialEnabledStateListener(): InterstitialEnabledStateListener {
        enabledStateListener = object : InterstitialEnabledStateListener {
            override fun onInterstitialEnabled(isEnabled: Boolean) {
                // On enable, the loading listener is subscribed before the waterfall starts, so
                // the first network result finds a listener.
                if (isEnabled) {
                    subscribeInterstitialLoadingState()
                    startWaterFlow()
                } else {
                    // On disable during a load, the reset is deferred. stopWaterFlowIfNeed
                    // performs it once the load ends in LOADED, FAILED, DISMISSED or TIMER_FAILED.
                    if (!baseWaterFlowUseCase.isNeedWaitEndOfLoading()) {
                        resetPrepareWaterFlowInterstitial()
                    }
                }
            }
        }
        return enabledStateListener!!
    }

    private fun createInterstitialLoadingsStatListener(): InterstitialLoadingsStateListener {
        return object : InterstitialLoadingsStateListener {
            override fun onInterstitialState(state: InterstitialState) {
                // Any state from the network means the request answered, so the request-timeout
                // timer is cancelled before dispatch. This keeps a TIMER_FAILED from following a
                // real result.
                timersManagerWaterFlow.cancelTimerRequestTimeOutDelayTask(
                    "interstitial",
                    LogMessages.INTERSTITIAL_NETWORK_CALLBACK
                )
                when (state.loadingState) {
                    InterstitialLoadingState.TIMER_FAILED -> timerTimeOutFailedState(state)
                    InterstitialLoadingState.FAILED -> failedState(state)
                    InterstitialLoadingState.LOADED -> loadedState(state)
                    InterstitialLoadingState.CLICKED -> clickedState(state)
                    InterstitialLoadingState.DISMISSED -> dismissedState(state)
                    InterstitialLoadingState.IMPRESSION -> impressionState(state)
                    InterstitialLoadingState.SHOWN -> showState(state)
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Time allowed for bids, as a Long. The interstitial waitBids setting is used when present,
     * otherwise 5000.
     */
    private fun createInterstitialWaitBids() =
        fadsKitRepository.getFadsSettings()?.interstitialFads?.waitBids?.toLong()
            ?: 5000L

    /**
     * Closing the ad ends the cycle. The state returns to NONE, the close time is stored as the
     * ad-ready time, the show, visible and ready flags are cleared along with the close-watch
     * timer, and a new waterfall is requested.
     */
    private fun dismissedState(state: InterstitialState) {
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        setCurrentLoadingState(state.loadingState)
        baseWaterFlowUseCase.onAdReadyTime(
            fadsKitRepository.dateTimeManager().getTimeInMillis()
        )
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.resetOnAdReady()
        // Runs before the restart so that a disable deferred during loading clears the queue
        // first.
        stopWaterFlowIfNeed()
        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
        timersManagerWaterFlow.releaseTimerIfCallbackClosedDoNotReceived()
        baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        restartWaterFlow()
    }

    private fun failedState(state: InterstitialState) {
        // The time is taken here, before clearFadsAdapter posts its task, so the request_fail
        // analytics carry the moment the failure arrived.
        val cachedTimeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        setCurrentLoadingState(state.loadingState)
        clearFadsAdapter {
            val model = fadsKitRepository.getInterstitialMaxNetworksModel()
            baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
            baseWaterFlowUseCase.resetOnAdReady()

            // ALL_NETWORKS_FAILED is kept rather than replaced by ERROR, because restartWaterFlow
            // relies on it to wait before retrying.
            if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
            }

            stopWaterFlowIfNeed()
            model?.let { currentModel ->
                currentModel.analytics.cachedTimeRequestFailInMillis.set(cachedTimeInMillis)
                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "interstitial",
                    "request_fail", currentModel
                )
            }

            // When the failed model is the last one in the queue, the waterfall as a whole has
            // failed. The failed event is sent, the next request event is re-armed, pause mode is
            // enabled with the value from enableStateAllNetworksFailed, and then the restart runs.
            if (baseWaterFlowUseCase.isModelLastInQueue(
                    "interstitial",
                    model
                )
            ) {
                findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                    {
                        sendFailedEvent()
                        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                        baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(it)
                        restartWaterFlow()
                    },
                    baseWaterFlowUseCase.sortedNetworksModel("interstitial")
                )
            } else {
                // Other networks remain, so the restart goes straight to the next highest-priced
                // line item in the same queue.
                restartWaterFlow()
            }
        }
    }

    /**
     * Reads from the queue prepared by prepareWaterFlowInterstitial. It returns null when the use
     * case finds no candidate.
     */
    private fun findModelWithMaxPrice(): LineItemNetworksModel? {
        return findModelWithMaxPriceUseCase.getNextNetworkWithMaxPrice(
            baseWaterFlowUseCase.sortedNetworksModel("interstitial")
        )
    }

    /**
     * The configured interstitial timeout is multiplied by 1000, so a setting of 10 gives 10000
     * and no settings give 30_000. The result is whatever getRequestTimeOutSec returns for that
     * value.
     */
    internal fun getRequestTimeoutSec(): Long {
        val requestTimeOut = fadsKitRepository.getFadsSettings()?.let { settings ->
            settings.interstitialRequestTimeOut * 1000
        } ?: 30_000
        return baseWaterFlowUseCase.getRequestTimeOutSec(requestTimeOut.toLong())
    }

    private fun getTimeOutForRequestToShowActivity(): Long {
        // Defaults to 6 when the setting is absent, so the show timeout is 6 * 1000 = 6000. A
        // setting of 4 gives 4000.
        return (fadsKitRepository.getFadsSettings()?.interTimeOutForRequestToShowActivity?.get()
            ?: 6) * 1000
    }

    private fun impressionState(state: InterstitialState) {
        setCurrentLoadingState(state.loadingState)
        baseWaterFlowUseCase.onAdReadyTime(
            fadsKitRepository.dateTimeManager().getTimeInMillis()
        )
        // A real impression stops the show timer started in showInterstitial, so no failtoshow is
        // reported for this show.
        timersManagerWaterFlow.cancelTimerRequestToShowAdvertising()
        baseWaterFlowUseCase.onAdCreativeVisible()
        val model = fadsKitRepository.getInterstitialMaxNetworksModel()
        model?.let { currentModel ->
            currentModel.setUpCreativeIdFromNetwork(state.creativeIdFromNetwork)
            currentModel.setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            val fadsEventItem = analyticsUseCase.fadsEventInterImpressionData(
                currentModel,
                fadsKitRepository.getInterstitialModel()?.interPlacement
            )
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_interstitial_impression", fadsEventItem, 3
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "interstitial",
                "impression", currentModel
            )
        }
    }

    private fun initializeInterstitialBeforeLoad(
        modelWithMaxPriceLineItem: LineItemNetworksModel?,
        inter: NetworksDataNames?,
        loadAdvertising: () -> Unit
    ) {
        // The finished listener and the trailing lambda are both handed to the use case. The load
        // runs only from that lambda, after SDK initialization.
        baseWaterFlowUseCase.initializeSdkBeforeLoad(
            modelWithMaxPriceLineItem,
            baseWaterFlowUseCase.onInitializationFinishedListener(
                inter,
                modelWithMaxPriceLineItem
            )
        ) {
            loadAdvertising.invoke()
        }
    }

    private fun loadAdvertisingInterstitial(
        interModel: NetworksDataNames?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ) {
        // The bidder win is reported first. Everything after it runs in the callback with the
        // returned bidding data, which may be null.
        biddingUseCase.notifyBidderWin(modelWithMaxPriceLineItem) { biddingDataModel ->
            modelWithMaxPriceLineItem?.addNewLocalLineItemParams(
                biddingUseCase.createLineItemParamsFromBiddingModel(
                    modelWithMaxPriceLineItem,
                    interModel
                )
            )
            // Two nested UI-thread posts wrap the load, so it runs inside the inner posted task.
            taskExecutor.runOnUiThreadInter {
                taskExecutor.runOnUiThreadInter {
                    // Resets the request-timeout event index to 1 for this line item.
                    baseWaterFlowUseCase.setUpIndexOfEventRequestTimeOut(1)
                    val interstitialAdapter =
                        createInterstitialAdapter(
                            interModel?.interstitialAdapterName
                                ?: "", biddingDataModel, modelWithMaxPriceLineItem
                        )
                    baseWaterFlowUseCase.setUpStartRequestTimeLineItem(
                        key = "interstitial",
                        modelWithMaxPriceLineItem = modelWithMaxPriceLineItem,
                        time = fadsKitRepository.dateTimeManager().getTimeInMillis()
                    )
                    // The timeout timer starts before the load call. A network that never reports
                    // back then still ends in TIMER_FAILED.
                    startInterstitialTimeRequestOutTimer(modelWithMaxPriceLineItem)
                    loadAdvertisingInterstitial(
                        interstitialAdapter = interstitialAdapter
                    )
                }
            }
        }
    }

    internal fun loadBiddingData(
        callbackBiddingReady: () -> Unit,
        inter: NetworksDataNames?,
        modelLineItem: LineItemNetworksModel,
        networksQueue: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Bidding for one line item runs on the UI thread. Its adapter is built with no bidding
        // data yet, because the bid is what this step collects.
        taskExecutor.runOnUiThreadInter {
            var fadsAdapter: FadsCustomEventInterstitialAdapter? =
                createInterstitialAdapter(
                    inter?.interstitialAdapterName
                        ?: "", null, modelLineItem
                )

            val startRequestTimeMillis = fadsKitRepository
                .dateTimeManager()
                .getTimeInMillis()

            baseWaterFlowUseCase.setUpstartTimeRequestBidTime(
                time = startRequestTimeMillis,
                modelLineItem = modelLineItem,
                networkModelLineItems = networksQueue
            )

            // A timer bounds the wait for bids. With the 5000 default, callbackBiddingReady runs 5
            // seconds after the start, after this bidding adapter is invalidated and the
            // create-ads listener is removed.
            biddingUseCase.startTimerRequestWaitBiddingTimeOutDelayTask(
                {
                    taskExecutor.runOnUiThreadInter {
                        biddingUseCase.setUpTimeRequestBidTimeOut(networksQueue)
                        biddingUseCase.cancelTimerRequestWaitBiddingTimeOutDelayTask()
                        biddingUseCase.unsubscribeCreateAdsLoadingStateListener()
                        fadsAdapter
                            ?.onInvalidateBidding()
                        // Clears only the local variable captured here. The interstitialAdapter
                        // field still holds the adapter that createInterstitialAdapter assigned.
                        fadsAdapter = null
                        callbackBiddingReady.invoke()
                    }
                }, createInterstitialWaitBids()
            )

            // The timer is started before loadBidding, so an adapter that never answers is still
            // bounded. A null adapter starts no bidding, and only the timer ends the wait.
            fadsAdapter?.let { adapter ->
                adapter.setServiceLocator(fadsKitRepository.observableManager())
                biddingUseCase.storeBiddingAdapter(
                    modelLineItem = modelLineItem,
                    adapter = adapter
                )
                adapter.loadBidding()
            }
        }
    }

    /**
     * The time is captured once and reused for the cached-time setting, the request_cache
     * analytics and the waterfall success time, so all three match.
     */
    private fun loadedState(state: InterstitialState) {
        val cachedTimeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.onAdReady()
        setCurrentLoadingState(state.loadingState)
        // A successful load resets the failure delay and re-arms the request event, so the next
        // waterfall starts a new request cycle with bidding.
        baseWaterFlowUseCase.resetWaterFlowDelayFailed()
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.LOADED)
        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
        stopWaterFlowIfNeed()
        baseWaterFlowUseCase.saveCachedTimeWf(
            type = "interstitial",
            time = cachedTimeInMillis
        )
        val model = fadsKitRepository.getInterstitialMaxNetworksModel()
        model?.let { currentModel ->
            currentModel.setUpCreativeIdFromNetwork(state.creativeIdFromNetwork)
            currentModel.setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            currentModel.analytics.cachedTimeRequestInMillis.set(cachedTimeInMillis)
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "interstitial",
                "request_cache", currentModel
            )
            currentModel.analytics.cachedTimeWaterFallSuccessInMillis.set(cachedTimeInMillis)
            val fadsEventItem = analyticsUseCase.fadsEventInterCachedData(currentModel)
            baseWaterFlowUseCase.sendFadsEvent("ad_interstitial_cached", fadsEventItem)
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "interstitial",
                "waterfall_success", null
            )

            // Cache lifetime comes from the winning network. When it runs out,
            // callbackCacheExpired marks the ad EXPIRED and requests a new one.
            val cachedTimeLimitInSeconds =
                baseWaterFlowUseCase.extractDelayFromNetwork(currentModel)
            // The expiry timer starts only when a winning model exists. If
            // getInterstitialMaxNetworksModel returns null, a loaded ad has no expiry.
            baseWaterFlowUseCase.startTimerAdvertisingExpired(
                key = "interstitial",
                callback = callbackCacheExpired,
                delay = cachedTimeLimitInSeconds
            )

            // Bidders are told of the loss with the winning model as the reference.
            biddingUseCase.notifyBidderLoss(
                currentModel
            )
        }
    }

    /**
     * Reports a failed show by first removing pending main-thread tasks and then pushing a FAILED
     * state into the observable manager. This is the same channel the timeout path uses to publish
     * TIMER_FAILED.
     */
    internal fun loadingStateError() {
        taskExecutor.removeMainThreadInter()
        fadsKitRepository.observableManager().interstitialLoadingState = InterstitialState(
                loadingState =
                InterstitialLoadingState.FAILED
            )
        LogManager.log(
            LogMessages.INTERSTITIAL_CUSTOM_LOADING_ERROR.text,
            LoadingState.FAILED
        )
    }

    private fun resetPrepareWaterFlowInterstitial() {
        // Clearing the sorted queue means the next prepare builds it again from the line items.
        baseWaterFlowUseCase.sortedNetworksModel("interstitial").clear()
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        LogManager.log(
            LogMessages.INTERSTITIAL_DISABLED.text,
            baseWaterFlowUseCase.waterFlowState()
        )
    }

    internal fun restartWaterFlow() {
        // After a total failure the next attempt is delayed by the same value as the request
        // timeout. The timer callback sets NONE before the start check. In every other state the
        // check runs at once.
        when (baseWaterFlowUseCase.waterFlowState()) {
            WaterFlowState.ALL_NETWORKS_FAILED -> {
                timersManagerWaterFlow.restartWaterFlowTimer(
                    {
                        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
                        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
                        startWaterFlowIfAllowed()
                    },
                    getRequestTimeoutSec(),
                    LogMessages.INTERSTITIAL_ALL_NETWORKS_FAILED_IN_WATER_FLOW
                )
            }
            else -> startWaterFlowIfAllowed()
        }
    }

    private fun restoreStateFromAdapterState() {
        // A loaded ad that already sits in the adapter survives an enable toggle. Listeners are
        // resubscribed and the ready and LOADED state are set again, so startWaterFlowIfAllowed
        // sees a loaded ad and does not request another.
        if (interstitialAdapter?.interstitialLoadedStateLoaded() == true) {
            subscribeInterstitialLoadingState()
            baseWaterFlowUseCase.onAdReady()
            baseWaterFlowUseCase.waterFlowState(WaterFlowState.LOADED)
            LogManager.log(LogMessages.INTERSTITIAL_CHECK_LOADING_CACHE.text, true)
        } else {
            LogManager.log(LogMessages.INTERSTITIAL_CHECK_LOADING_CACHE.text, false)
        }
    }

    /**
     * Called when every network in a waterfall has failed. It records the failure time and sends
     * the failed event and the waterfall_failed analytics without a model.
     */
    internal fun sendFailedEvent() {
        val time = fadsKitRepository.dateTimeManager().getTimeInMillis()
        baseWaterFlowUseCase.setUpWaterFallFailed("interstitial", time)
        val fadsEventItem = analyticsUseCase.fadsEventInterFailedData()
        baseWaterFlowUseCase.sendFadsEvent("ad_interstitial_failed", fadsEventItem)
        baseWaterFlowUseCase.saveAnalyticsEvent(
            "interstitial",
            "waterfall_failed", null
        )
    }

    private fun sendWaterfallRequestEvent(callback: () -> Unit) {
        // The request event is sent once per waterfall cycle. The flag is cleared here and set
        // again only after LOADED or a total failure, so retries on the next network skip this
        // branch and call back at once.
        if (baseWaterFlowUseCase.isNeedSendRequestEvent()) {
            baseWaterFlowUseCase.isNeedSendRequestEvent(false)
            // Arms bidding for this cycle. prepareWaterFlowInterstitial consumes the flag, so bids
            // are fetched once per request and not on each retry.
            baseWaterFlowUseCase.isNeedStartBidding(true)
            baseWaterFlowUseCase.incrementUserRequestId(key = "inter_user_request_id")
            val fadsEventItem = analyticsUseCase.fadsEventInterRequestData()
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_interstitial_request",
                fadsEventItem
            )

            baseWaterFlowUseCase.setUpStartRequestTimeWaterFall(
                "interstitial",
                fadsKitRepository.dateTimeManager()
                    .getTimeInMillis()
            )
            baseWaterFlowUseCase.clearIndexOfEventRequestTimeOut()

            // Line-item state is cleared before the waterfall goes on. The callback is passed
            // along, so it runs when the clearing finishes, not in this method.
            baseWaterFlowUseCase.clearStateForLineItemModels(
                type = "interstitial",
                callbackReady = callback,
                networkModelLineItems = fadsKitRepository
                    .getInterstitialModel()
                    ?.networkModelLineItems
            )
        } else {
            callback.invoke()
        }
    }

    /**
     * Synchronized because state callbacks, timers and background tasks all write the loading
     * state.
     */
    @Synchronized
    private fun setCurrentLoadingState(state: InterstitialLoadingState) {
        fadsKitRepository.setInterstitialLoadingState(state)
    }

    private fun showState(state: InterstitialState) {
        setCurrentLoadingState(state.loadingState)
        // The show callback marks the creative visible, which blocks startWaterFlowIfAllowed until
        // it is reset on dismiss, failure or the close-watch timeout.
        baseWaterFlowUseCase.onAdCreativeVisible()
    }

    internal fun startInterstitialTimeRequestOutTimer(
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ) {

        // When the request times out, the line item is marked with the current time and timeout
        // events are sent. The listener is removed while the adapter is invalidated and
        // resubscribed only to receive TIMER_FAILED, which routes to timerTimeOutFailedState.
        timersManagerWaterFlow.startTimerRequestTimeOutDelayTask(
            modelLineItem = modelWithMaxPriceLineItem,
            callbackRequestTimeOut = {

                baseWaterFlowUseCase.setUpRequestTimeOutLineItem(
                    modelWithMaxPriceLineItem = modelWithMaxPriceLineItem,
                    msTimeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
                )
                val fadsEventItem = analyticsUseCase.fadsEventInterRequestTimeOut(
                    modelWithMaxPriceLineItem,
                    baseWaterFlowUseCase.getIndexOfEventRequestTimeOut()
                )
                baseWaterFlowUseCase.sendFadsEvent(
                    "ad_interstitial_request_timeout",
                    fadsEventItem
                )

                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "interstitial",
                    "request_timeout", modelWithMaxPriceLineItem
                )

                unsubscribeInterstitialLoadingState()
                baseWaterFlowUseCase.resetStateCallbackSDKReady()
                clearFadsAdapter {
                    // The listener is resubscribed before TIMER_FAILED is published so that the
                    // state reaches timerTimeOutFailedState.
                    subscribeInterstitialLoadingState()
                    fadsKitRepository.observableManager().interstitialLoadingState = InterstitialState(
                            loadingState =
                            InterstitialLoadingState.TIMER_FAILED,
                            error =
                            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED
                        )
                }
            }, cacheTimeLimitInSec = baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )

        LogManager.log(
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_INTERSTITIAL.text,
            modelWithMaxPriceLineItem,
            baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )
    }

    private fun startWaterFlowIfAllowed() {
        // False only when the app is in background and a new request event is pending. In
        // background with the flag already cleared, for example during retries within one cycle,
        // the waterfall still runs.
        val canStartWaterFlow =
            !(baseWaterFlowUseCase.isApplicationInBackgroundMode() &&
                    baseWaterFlowUseCase.isNeedSendRequestEvent())

        if (isFAdsKitInterstitialEnable()) {
            // In background with interstitials enabled, a flag is set so a request can go out
            // without the timer. The flag is cleared again when a waterfall starts.
            if (baseWaterFlowUseCase.isApplicationInBackgroundMode()) {
                baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(true)
                LogManager.log(
                    LogMessages.INTERSTITIAL_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text,
                    baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()
                )
            }
        }

        LogManager.log(
            LogMessages.INTERSTITIAL_WATER_FLOW_START_IF_ALLOWED.text,
            !isInterstitialLoaded(),
            timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning(),
            canStartWaterFlow
        )

        // A waterfall starts only if no ad is ready, no restart timer is pending, the background
        // rule allows it and no creative is on screen. A true false from the prepare callback
        // stops before any network is picked.
        if (!isInterstitialLoaded() &&
            timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning() &&
            canStartWaterFlow &&
            !isInterstitialVisible()
        ) {
            baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(false)
            prepareWaterFlowInterstitial { isCreated ->
                if (isCreated) {
                    startWaterFlowInterstitial()
                }
            }
        }
    }

    private fun stopWaterFlowIfNeed() {
        // Performs a disable that was deferred during loading. It runs only when a load was in
        // flight and interstitials are now off, and clears the wait flag so the reset happens
        // once.
        if (baseWaterFlowUseCase.isNeedWaitEndOfLoading() && !isFAdsKitInterstitialEnable()) {
            baseWaterFlowUseCase.isNeedWaitEndOfLoading(false)
            resetPrepareWaterFlowInterstitial()
        }
    }

    /**
     * Handles a request timeout. The adapter was already cleared in the timer path, so unlike
     * failedState this method neither clears it nor saves request_fail analytics, and it only
     * decides between a total failure and a retry.
     */
    private fun timerTimeOutFailedState(state: InterstitialState) {
        setCurrentLoadingState(state.loadingState)
        val currentModel = fadsKitRepository.getInterstitialMaxNetworksModel()

        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.resetOnAdReady()

        if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED) {
            baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
        }

        if (baseWaterFlowUseCase.isModelLastInQueue("interstitial", currentModel)) {
            findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                {
                    sendFailedEvent()
                    baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                    baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(it)
                    // The deferred disable is applied before the restart in both branches, so a
                    // disabled kit resets the queue instead of retrying.
                    stopWaterFlowIfNeed()
                    restartWaterFlow()
                },
                baseWaterFlowUseCase.sortedNetworksModel("interstitial")
            )
        } else {
            stopWaterFlowIfNeed()
            restartWaterFlow()
        }
    }

    override fun currentWaterFlowState(): WaterFlowState {
        return baseWaterFlowUseCase.waterFlowState()
    }

    override fun fAdsKitInterstitialEnable(enable: Boolean) {
        // A cached ad is restored first, and the wait flag is computed before the new value is
        // stored, so both reflect the current waterfall when the enabled state changes.
        restoreStateFromAdapterState()
        checkIfNeedWaitEndOfLoading()
        fadsKitRepository.fAdsKitInterstitialEnable(enable)
        LogManager.log(LogMessages.INTERSTITIAL_ENABLE_WATER_FLOW_USE_CASE.text, enable)
    }

    override fun isFAdsKitInterstitialEnable(): Boolean {
        return fadsKitRepository.configModel().fAdsKitInterstitialEnable.get()
    }

    override fun isInterstitialLoaded(): Boolean {
        return baseWaterFlowUseCase.isOnAdReady()
    }

    override fun isInterstitialShowClicked(): Boolean {
        LogManager.log(
            LogMessages.IS_INTERSTITIAL_SHOW_CLICKED.text,
            baseWaterFlowUseCase.isOnAdCreativeShowClicked()
        )

        return baseWaterFlowUseCase.isOnAdCreativeShowClicked()
    }

    override fun isInterstitialVisible(): Boolean {
        LogManager.log(
            LogMessages.IS_INTERSTITIAL_VISIBLE.text,
            baseWaterFlowUseCase.isOnAdCreativeVisible()
        )
        return baseWaterFlowUseCase.isOnAdCreativeVisible()
    }

    override fun isReadyStateSkipByDelay(): Boolean {
        // Passes the delay setting, or 30 when it is absent, to the use case's time check.
        return baseWaterFlowUseCase.chekIsAdSkippedByTime(
            fadsKitRepository.getFadsSettings()?.delayInterstitialInterstitial ?: 30f
        )
    }

    override fun needSendRequestWithoutTimer(): Boolean {
        return baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()
    }

    @Synchronized
    override fun prepareWaterFlowInterstitial(callbackIsWaterFlowReady: (Boolean) -> Unit) {
        // When interstitials are off and no load is waiting, the queue is reset and false is
        // reported. When they are off but a load is waiting, the prepare still goes on.
        if (!isFAdsKitInterstitialEnable() && !baseWaterFlowUseCase.isNeedWaitEndOfLoading()) {
            resetPrepareWaterFlowInterstitial()
            callbackIsWaterFlowReady.invoke(false)
        } else {
            LogManager.log(LogMessages.INTERSTITIAL_ENABLE.text)
            // The request event, line-item clearing and bidding start on a background thread. The
            // outcome reaches the caller only through callbackIsWaterFlowReady.
            taskExecutor.runOnBackgroundThread {
                sendWaterfallRequestEvent {

                    val networksQueue =
                        fadsKitRepository.getInterstitialModel()?.networkModelLineItems
                    // A missing or empty line-item queue sends the failed state and reports false,
                    // so startWaterFlowIfAllowed picks no network.
                    if (networksQueue.isNullOrEmpty()) {

                        baseWaterFlowUseCase.sendFailedState("interstitial")
                        callbackIsWaterFlowReady.invoke(false)
                    } else {
                        // The timeout is stored before STARTED, so the timer in
                        // startInterstitialTimeRequestOutTimer reads the value for this waterfall.
                        baseWaterFlowUseCase.setUpRequestTimeoutSec(getRequestTimeoutSec())

                        baseWaterFlowUseCase.waterFlowState(WaterFlowState.STARTED)
                        val callbackBiddingReady =
                            baseWaterFlowUseCase.createCallbackBiddingReadyForSortNetworksByMaxPrice(
                                type = "interstitial",
                                callbackIsWaterFlowReady = callbackIsWaterFlowReady,
                                networkModelLineItems = networksQueue
                            )

                        // Bids are fetched only on the first prepare of a request cycle. Later
                        // prepares in the same cycle go straight to callbackBiddingReady, which
                        // sorts the existing queue by price.
                        if (baseWaterFlowUseCase.isNeedStartBidding()) {
                            baseWaterFlowUseCase.isNeedStartBidding(false)
                            val callbackToLoadBiddingData = { inter: NetworksDataNames?,
                                                              lineItem: LineItemNetworksModel ->
                                loadBiddingData(
                                    callbackBiddingReady = callbackBiddingReady,
                                    inter = inter,
                                    modelLineItem = lineItem,
                                    networksQueue = networksQueue
                                )
                            }
                            biddingUseCase.fetchBiddingPrice(
                                callbackBiddingReady = callbackBiddingReady,
                                callbackToLoadBiddingData = callbackToLoadBiddingData,
                                networksQueue = networksQueue
                            )
                        } else {
                            callbackBiddingReady.invoke()
                        }
                    }
                }
            }
        }
    }

    override fun showInterstitial() {
        // The show-clicked flag ignores repeated calls until dismiss, the show timeout or the
        // close-watch timer resets it.
        if (!baseWaterFlowUseCase.isOnAdCreativeShowClicked()) {
            baseWaterFlowUseCase.onAdCreativeShowClicked()
            fadsKitRepository.fullAdVisibilityStateChanged(true)
            timersManagerWaterFlow.releaseTimerIfCallbackClosedDoNotReceived()

            val placement = fadsKitRepository.getInterstitialModel()?.interPlacement
            val currentModel = fadsKitRepository.getInterstitialMaxNetworksModel()

            taskExecutor.runOnUiThreadInter {
                // The show timer starts before the adapter is asked to show. If no impression
                // stops it in time, for example after 6000 ms by default, the show is reported as
                // failed, the flags are reset and fullscreen is ended. It also starts when there
                // is no adapter, so a missing adapter ends the same way.
                timersManagerWaterFlow.startTimerRequestToShowAdvertising({
                    stopTimerCheckIsRealImpressionReceived()
                    this.loadingStateError()
                    baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
                    baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
                    baseWaterFlowUseCase.resetOnAdReady()
                    currentModel?.let {
                        val fadsEventItem = analyticsUseCase.fadsEventInterFailedToShow(
                            currentModel,
                            placement
                        )
                        baseWaterFlowUseCase.sendFadsEvent(
                            "ad_interstitial_failtoshow",
                            fadsEventItem
                        )
                    }
                    baseWaterFlowUseCase.fAdsKitListener?.FAdsKitEndedFullscreen()
                }, getTimeOutForRequestToShowActivity())
                interstitialAdapter?.let {
                    baseWaterFlowUseCase.fAdsKitListener?.FAdsKitStartedFullscreen()
                    // The ad is now being shown, so the expiry timer stops. Otherwise the ad could
                    // expire and restart the waterfall while it is on screen.
                    baseWaterFlowUseCase.stopTimerAdvertisingExpired(
                        key = "interstitial",
                        callback = callbackCacheExpired
                    )

                    currentModel?.let {
                        val fadsEventItem = analyticsUseCase.fadsEventLoadedInterShowData(
                            currentModel,
                            placement
                        )
                        baseWaterFlowUseCase.sendFadsEvent(
                            "ad_interstitial_show", fadsEventItem,
                            3
                        )
                    }
                    it.setServiceLocator(fadsKitRepository.observableManager())
                    it.showInterstitial()
                }
            }
        }
    }

    override fun startTimerIfCallbackClosedDoNotReceived() {
        // The close watch is armed only after a show call. If the timer fires, the adapter is
        // cleared, the show flags are reset and a new waterfall starts.
        if (baseWaterFlowUseCase.isOnAdCreativeShowClicked()) {
            timersManagerWaterFlow.startTimerIfCallbackClosedDoNotReceived {
                clearFadsAdapter {
                    baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
                    baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
                    baseWaterFlowUseCase.resetOnAdReady()
                    restartWaterFlow()

                    LogManager.log(
                        LogMessages.STOP_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text,
                        "interstitial"
                    )
                }
            }
        }
    }

    override fun startWaterFlow() {
        // The use case receives restartWaterFlow as the action to run after its own state check.
        baseWaterFlowUseCase.checkIsWaterFlowStateIsNoneOrColdStart {
            restartWaterFlow()
        }
    }

    @Synchronized
    override fun startWaterFlowInterstitial() {
        LogManager.log(LogMessages.INTERSTITIAL_WATER_FLOW_START.text)
        // The network class entry is looked up by the chosen line item's network, with an empty
        // name when nothing was chosen.
        val modelWithMaxPriceLineItem = findModelWithMaxPrice()
        val inter = fadsKitRepository
            .getInterstitialClassNameByNetworkType(className = modelWithMaxPriceLineItem?.network ?: "")
        LogManager.log(LogMessages.INTERSTITIAL_WATER_FLOW_MAX_NETWORKS.text, modelWithMaxPriceLineItem)

        // The SDK initialization step is skipped when this adapter configuration name was already
        // invoked for init.
        val shouldInitializeAdapter = baseWaterFlowUseCase.isAdapterWasInvokedForInit(
            inter?.adapterConfigurationName ?: ""
        ).not()
        if (shouldInitializeAdapter) {
            initializeInterstitialBeforeLoad(modelWithMaxPriceLineItem, inter) {
                loadAdvertisingInterstitial(inter, modelWithMaxPriceLineItem)
            }
        } else {
            loadAdvertisingInterstitial(inter, modelWithMaxPriceLineItem)
        }
    }

    override fun stopTimerCheckIsRealImpressionReceived() {
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        timersManagerWaterFlow.cancelTimerRequestToShowAdvertising()
    }

    override fun subscribeInterstitialEnabledState(listener: InterstitialEnabledStateListener) {
        fadsKitRepository.subscribeInterstitialState(listener = listener)
    }

    override fun subscribeInterstitialEnabledState() {
        // Subscribes the listener built in init, so the enable and disable handling in
        // createInterstitialEnabledStateListener receives changes.
        enabledStateListener?.let { subscribeInterstitialEnabledState(it) }
    }

    override fun subscribeInterstitialLoadingState() {
        fadsKitRepository.subscribeInterstitialLoadingState(loadingsStateListener)
    }

    override fun unsubscribeInterstitialLoadingState() {
        fadsKitRepository.unsubscribeInterstitialLoadingState(loadingsStateListener)
    }

    override fun unsubscribeInterstitialState() {
        enabledStateListener?.let { fadsKitRepository.unsubscribeInterstitialState(it) }
    }

    /**
     * With a null adapter nothing loads. The request-timeout timer started earlier then ends the
     * attempt as TIMER_FAILED.
     */
    internal fun loadAdvertisingInterstitial(interstitialAdapter: FadsCustomEventInterstitialAdapter?) {
        interstitialAdapter?.let {
            it.setServiceLocator(fadsKitRepository.observableManager())
            it.loadInterstitial(fadsKitRepository.getObjectActivity())
        }
    }
}
