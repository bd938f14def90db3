/*
 * Runs the rewarded-video waterfall: it picks the highest-priced line item, can run a bidding
 * round first, builds an adapter for that network, loads it and then reacts to each loading-state
 * event the repository delivers. Waterfall flags (state, ready, visible, show-clicked,
 * wait-end-of-loading, request-event and bidding flags) live in baseWaterFlowUseCase, while the
 * loading state and the network models live in fadsKitRepository, so every handler both reads and
 * resets them there. Adapter creation, loading, showing and release run inside
 * taskExecutor.runOnUiThreadReward, and preparation runs on the background thread. Each load,
 * failure, close, expiry or timeout ends by calling restartWaterFlow, which begins the next cycle
 * or arms a restart timer.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.bidding.IBiddingUseCase
import com.almedex.fadskit.sdk.common.RewardedEnabledStateListener
import com.almedex.fadskit.sdk.common.RewardedLoadingsStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.factories.FadsCustomEventRewardedAdapterFactory
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.waterflows.maxnetworks.IFindModelWithMaxPriceUseCase

import java.util.concurrent.LinkedBlockingDeque

/**
 * The instance itself holds only the current adapter and two listeners; all other state is reached
 * through the injected collaborators.
 */
internal class RewardedWaterFlowImpl(
    private val baseWaterFlowUseCase: BaseWaterFlowUseCase,
    private val taskExecutor: TaskExecutor,
    private val analyticsUseCase: IAnalyticsUseCase,
    private val biddingUseCase: IBiddingUseCase,
    private val findModelWithMaxPriceUseCase: IFindModelWithMaxPriceUseCase,
    private val fadsKitRepository: FadsKitRepository,
    private val timersManagerWaterFlow: ITimersManagerWaterFlow,
    private val localParamsFactory: LocalParamsFactoryForLineItem
) : RewardedWaterFlow {
    /**
     * Built once at construction and registered only through the no-argument
     * subscribeRewardedEnabledState; unsubscribeRewardedState removes this same object.
     */
    private var enabledStateListener: RewardedEnabledStateListener? =
        createRewardedEnabledStateListener()
    /**
     * Adapter for the line item now loading or loaded; it is assigned and set back to null only
     * inside runOnUiThreadReward blocks (loadAdvertisingForRewarded, clearFadsAdapter).
     */
    private var rewardedAdapter: FadsCustomEventRewardedAdapter? = null
    /**
     * Lazy, so subscribeRewardedLoadingState and unsubscribeRewardedLoadingState always pass the
     * identical listener object, which the repository needs to find the one to remove.
     */
    private val loadingsStateListener by lazy {
        createRewardedLoadingsStatListener()
    }
    /**
     * Kept as one lambda value so the same reference is handed to startTimerAdvertisingExpired and
     * later to stopTimerAdvertisingExpired.
     */
    private val callbackCacheExpired = {
        advertisingCacheExpired()
    }

    /**
     * Метод очистки реворд видео при окончании кеша
     */
    private fun advertisingCacheExpired() {
        // Runs when the cached ad's lifetime timer fires; the ad can no longer be shown, so the
        // ready state is cleared and a new load is begun.
        setCurrentLoadingState(RewardedLoadingState.EXPIRED)
        // Setting NONE before the final restartWaterFlow keeps it out of the ALL_NETWORKS_FAILED
        // timer branch, so a new load is tried at once.
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        // Clearing the ready flag is needed for startWaterFlowIfAllowed, which refuses to start
        // while isRewardedReady() is true.
        baseWaterFlowUseCase.resetOnAdReady()
        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        // The expiry event is sent only when a max-price network model is stored.
        fadsKitRepository.getRewardedMaxNetworksModel()?.also { networksDataNames ->
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_didexpire", analyticsUseCase.fadsEventExpiredAdvertising(
                    "rewarded",
                    networksDataNames,
                    fadsKitRepository.getRewardedModel()?.rewardPlacement
                )
            )
        }
        restartWaterFlow()
    }

    /**
     * While a waterfall is PREPARING or STARTED the wait flag is raised, so a disable does not
     * reset it mid-load; stopWaterFlowIfNeed resets it once the load ends. Any other state lowers
     * the flag.
     */
    private fun checkIfNeedWaitEndOfLoading() {
        LogManager.log(
            LogMessages.REWARDED_IF_NEED_WAIT_END_OF_LOADING.text,
            currentWaterFlowState()
        )
        when (currentWaterFlowState()) {
            WaterFlowState.PREPARING,
            WaterFlowState.STARTED -> {
                baseWaterFlowUseCase.isNeedWaitEndOfLoading(true)
            }
            else -> {
                baseWaterFlowUseCase.isNeedWaitEndOfLoading(false)
            }
        }
    }

    /**
     * Освобождает текущий адаптер на UI потоке и вызывает callback
     */
    private fun clearFadsAdapter(callback: () -> Unit) {
        // The callback runs inside the UI task in both branches, so callers continue only after
        // the old adapter is invalidated and dropped; the expiry timer is stopped first so it
        // cannot fire for a released adapter.
        taskExecutor.runOnUiThreadReward {
            if (rewardedAdapter != null) {
                baseWaterFlowUseCase.stopTimerAdvertisingExpired(
                    "rewarded",
                    callbackCacheExpired
                )
                rewardedAdapter?.onInvalidate()
                rewardedAdapter = null
                callback()
            } else {
                callback()
            }
        }
        LogManager.log(
            LogMessages.REWARDED_CLEAR_LISTENER_SERVICE_LOCATOR.text,
            fadsKitRepository.getRewardedLoadingState(),
            baseWaterFlowUseCase.waterFlowState(),
            rewardedAdapter
        )
    }

    /**
     * The click is reported to the event sender and to stored analytics only when a max-price
     * network model exists; the loading state is stored in every case.
     */
    private fun clickedState(state: RewardedState) {
        setCurrentLoadingState(state.loadingState)
        fadsKitRepository.getRewardedMaxNetworksModel()?.also { rewardData ->
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_click",
                analyticsUseCase.fadsEventRewardedClickedData(
                    rewardData,
                    fadsKitRepository.getRewardedModel()?.rewardPlacement
                ), 3
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "rewarded",
                "click",
                rewardData
            )
        }
    }

    /**
     * Order matters: state goes to NONE and the ready, visible and show-clicked flags are cleared
     * before restartWaterFlow, so it takes the immediate branch and startWaterFlowIfAllowed's
     * ready and visible checks pass.
     */
    private fun closedState(state: RewardedState) {
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        setCurrentLoadingState(state.loadingState)
        // The close time is stored as the ad-ready time.
        baseWaterFlowUseCase.onAdReadyTime(fadsKitRepository.dateTimeManager().getTimeInMillis())
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.resetOnAdReady()
        stopWaterFlowIfNeed()
        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
        // The closed callback did arrive, so the fallback timer from
        // startTimerIfCallbackClosedDoNotReceived is released.
        timersManagerWaterFlow.releaseTimerIfCallbackClosedDoNotReceived()
        baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        restartWaterFlow()
    }

    /**
     * The reward event needs a max-price model, but FAdsShouldReward is called on the listener
     * whether or not that model exists.
     */
    private fun completedState(state: RewardedState) {
        setCurrentLoadingState(state.loadingState)
        stopWaterFlowIfNeed()
        fadsKitRepository.getRewardedMaxNetworksModel()?.also { rewardData ->
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_shouldreward",
                analyticsUseCase.fadsEventRewardedShouldReward(
                    rewardData,
                    fadsKitRepository.getRewardedModel()?.rewardPlacement
                )
            )
        }
        baseWaterFlowUseCase.fAdsKitListener?.FAdsShouldReward()
    }

    /**
     * A custom bidders token is built only when a line item is given, otherwise null; the factory
     * receives the class name, local params, server extras and the task executor.
     */
    private fun createRewardedAdapter(
        className: String,
        modelWithMaxPriceLineItem: LineItemNetworksModel?,
        biddingDataModel: BiddingDataModel?,
        serverExtras: Map<String, String>
    ): FadsCustomEventRewardedAdapter {
        val customBiddersToken = if (modelWithMaxPriceLineItem != null) {
            biddingUseCase.createCustomBiddersToken(modelWithMaxPriceLineItem)
        } else {
            null
        }
        val localParams = localParamsFactory.createRewardedLocalParams(
            fadsKitRepository.getFadsKitSetUserIdFromClient(),
            customBiddersToken,
            biddingDataModel,
            modelWithMaxPriceLineItem
        )
        return FadsCustomEventRewardedAdapterFactory.create(
            className,
            localParams, serverExtras,
            taskExecutor
        )
    }

    /**
     * Enabling subscribes to loading states before starting, so the events from the new waterfall
     * reach the loading listener. Disabling resets at once only when no load is being waited for;
     * otherwise stopWaterFlowIfNeed resets once that load ends.
     */
    private fun createRewardedEnabledStateListener() =
        object : RewardedEnabledStateListener {
            override fun onRewardedEnabled(isEnabled: Boolean) {
                if (isEnabled) {
                    subscribeRewardedLoadingState()
                    startWaterFlow()
                } else if (!baseWaterFlowUseCase.isNeedWaitEndOfLoading()) {
                    resetPrepareWaterFlow()
                }
            }
        }

    /**
     * Any state from the network first cancels the line-item request-timeout timer, since a
     * callback has arrived; states not listed in the when are ignored.
     */
    private fun createRewardedLoadingsStatListener(): RewardedLoadingsStateListener {
        return object : RewardedLoadingsStateListener {
            override fun onRewardedState(rewardState: RewardedState) {
                timersManagerWaterFlow.cancelTimerRequestTimeOutDelayTask(
                    "rewarded",
                    LogMessages.REWARDED_NETWORK_CALLBACK
                )
                when (rewardState.loadingState) {
                    RewardedLoadingState.CLICKED -> clickedState(rewardState)
                    RewardedLoadingState.CLOSED -> closedState(rewardState)
                    RewardedLoadingState.COMPLETED -> completedState(rewardState)
                    RewardedLoadingState.FAILED -> failedState(rewardState)
                    RewardedLoadingState.LOADED -> loadedState(rewardState)
                    RewardedLoadingState.PLAY_ERROR -> playBackFailedState(rewardState)
                    RewardedLoadingState.STARTED -> startedState(rewardState)
                    // TIMER_FAILED is the state startRewardedTimeRequestOutTimer publishes when a
                    // line item never answered.
                    RewardedLoadingState.TIMER_FAILED -> timerTimeOutFailedState()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Wait time for bids from settings, e.g. waitBids 3000 gives 3000L; if settings or waitBids is
     * missing it is 5000.
     */
    private fun createRewardedWaitBids(): Long {
        return fadsKitRepository.getFadsSettings()?.rewardedFads?.waitBids?.toLong() ?: 5000
    }

    private fun failedState(state: RewardedState) {
        // The time is captured before clearFadsAdapter, whose callback runs later on the UI task,
        // so the stored failure time is the moment the callback arrived.
        val timeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        setCurrentLoadingState(state.loadingState)
        clearFadsAdapter {
            val rewardData = fadsKitRepository.getRewardedMaxNetworksModel()
            baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
            baseWaterFlowUseCase.resetOnAdReady()
            stopWaterFlowIfNeed()
            // ALL_NETWORKS_FAILED is kept rather than overwritten with ERROR, so restartWaterFlow
            // still takes its timer branch.
            if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
            }
            rewardData?.also { networksDataNames ->
                networksDataNames.analytics.cachedTimeRequestFailInMillis.set(
                    timeInMillis
                )
                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "rewarded",
                    "request_fail",
                    networksDataNames
                )
            }
            // If the failed model is last in the sorted queue, enableStateAllNetworksFailed gets a
            // callback that sends waterfall_failed, re-arms the request event for the next cycle
            // and enables pause mode with the timeouts it passes.
            if (baseWaterFlowUseCase.isModelLastInQueue("rewarded", rewardData)) {
                findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                    { timeOuts ->
                        sendFailedEvent()
                        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                        baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(timeOuts)
                    }, baseWaterFlowUseCase.sortedNetworksModel("rewarded")
                )
            }
            restartWaterFlow()
            // The listener hears that no ad is ready after the restart has been requested.
            baseWaterFlowUseCase.fAdsKitListener?.FAdsRewardedReady(false)
        }
    }

    /**
     * Takes the next candidate from the rewarded sorted queue; the result is null when the use
     * case finds none.
     */
    private fun findModelWithMaxPrice(): LineItemNetworksModel? {
        val sortedModel = baseWaterFlowUseCase.sortedNetworksModel("rewarded")
        return findModelWithMaxPriceUseCase.getNextNetworkWithMaxPrice(sortedModel)
    }

    // таймаут запроса в миллисекундах, без настроек - 30 секунд
    private fun getRequestTimeoutSec(): Long =
        baseWaterFlowUseCase.getRequestTimeOutSec(
            fadsKitRepository.getFadsSettings()?.let {
                (it.rewardedRequestTimeOut * 1000).toLong()
            }
                ?: 30_000L
        )

    /**
     * Время таймаута для запроса показа реворда
     */
    private fun getTimeOutForRequestToShowActivity(): Long =
        (fadsKitRepository.getFadsSettings()?.rewardedTimeOutForRequestToShowActivity?.get()
            ?.times(1000)) ?: 6000L

    /**
     * Loading waits for notifyBidderWin's callback; the bidding params are merged into the line
     * item, then on the UI task the adapter is built, the line item's start time recorded and the
     * timeout timer armed before loadCustomRewarded, so a network that never answers still ends in
     * TIMER_FAILED.
     */
    private fun loadAdvertisingForRewarded(
        rewardModel: NetworksDataNames?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ) {
        biddingUseCase.notifyBidderWin(modelWithMaxPriceLineItem) { biddingData ->
            modelWithMaxPriceLineItem?.apply {
                addNewLocalLineItemParams(
                    biddingUseCase.createLineItemParamsFromBiddingModel(
                        modelWithMaxPriceLineItem,
                        rewardModel
                    )
                )
            }
            taskExecutor.runOnUiThreadReward {
                // Request-timeout events for this load start at index 1; sendWaterfallRequestEvent
                // clears the index when a new request cycle begins.
                baseWaterFlowUseCase.setUpIndexOfEventRequestTimeOut(1)
                rewardedAdapter = createRewardedAdapter(
                    rewardModel?.rewardedVideoAdapterName ?: "",
                    modelWithMaxPriceLineItem,
                    biddingData,
                    modelWithMaxPriceLineItem?.readServerLineItemParams() ?: mapOf()
                )
                baseWaterFlowUseCase.setUpStartRequestTimeLineItem(
                    "rewarded", modelWithMaxPriceLineItem,
                    fadsKitRepository.dateTimeManager().getTimeInMillis()
                )
                startRewardedTimeRequestOutTimer(modelWithMaxPriceLineItem)
                rewardedAdapter?.loadCustomRewarded()
            }
        }
    }

    override fun currentWaterFlowState(): WaterFlowState {
        return baseWaterFlowUseCase.waterFlowState()
    }

    /**
     * An adapter that already loaded is restored to LOADED first, so the wait check that follows
     * sees LOADED rather than STARTED and lowers the wait flag; the repository value is changed
     * after both flags are settled.
     */
    override fun fAdsKitRewardedEnable(enable: Boolean) {
        restoreStateFromAdapterState()
        checkIfNeedWaitEndOfLoading()
        fadsKitRepository.fAdsKitRewardedEnable(enable)
        LogManager.log(LogMessages.REWARDED_ENABLE_WATER_FLOW_USE_CASE.text, enable)
    }

    override fun isFAdsKitRewardedEnable(): Boolean {
        return fadsKitRepository.configModel().fAdsKitRewardedEnable.get()
    }

    /**
     * Uses delayRewardedInterstitial from settings, or 5F when there are no settings.
     */
    override fun isReadyStateSkipByRewarded(): Boolean {
        val rewardedDelay = fadsKitRepository.getFadsSettings()?.delayRewardedInterstitial ?: 5F
        return baseWaterFlowUseCase.chekIsAdSkippedByTime(rewardedDelay)
    }

    override fun isRewardedReady(): Boolean {
        return baseWaterFlowUseCase.isOnAdReady()
    }

    override fun isRewardedShowClicked(): Boolean {
        LogManager.log(
            LogMessages.IS_REWARDED_SHOW_CLICKED.text,
            baseWaterFlowUseCase.isOnAdCreativeShowClicked()
        )
        return baseWaterFlowUseCase.isOnAdCreativeShowClicked()
    }

    override fun isRewardedVideoVisible(): Boolean {
        LogManager.log(LogMessages.IS_REWARDED_VISIBLE.text, baseWaterFlowUseCase.isOnAdCreativeVisible())
        return baseWaterFlowUseCase.isOnAdCreativeVisible()
    }

    private fun loadingStateError() {
        // Pending rewarded UI tasks are dropped before FAILED is published on the observable
        // manager, the same channel startRewardedTimeRequestOutTimer uses to publish TIMER_FAILED.
        taskExecutor.removeMainThreadReward()
        fadsKitRepository.observableManager().rewardedLoadingState = RewardedState(
                loadingState = RewardedLoadingState.FAILED
            )
        LogManager.log(
            LogMessages.REWARDED_CUSTOM_LOADING_ERROR.text,
            LoadingState.FAILED
        )
    }

    override fun needSendRequestWithoutTimer(): Boolean =
        baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()

    override fun prepareWaterFlowRewarded(callbackIsWaterFlowReady: (Boolean) -> Unit) {
        // When rewarded is disabled and no load is being waited for, the queue is cleared, state
        // set to NONE and the caller told false without any work.
        if (!isFAdsKitRewardedEnable() && !baseWaterFlowUseCase.isNeedWaitEndOfLoading()) {
            resetPrepareWaterFlow()
            callbackIsWaterFlowReady(false)
            return
        }
        LogManager.log(LogMessages.REWARDED_ENABLE.text)
        taskExecutor.runOnBackgroundThread {
            // The request event may run first; the rest continues through its callback on the
            // background thread.
            sendWaterfallRequestEvent {
                val unsortedNetworksModel =
                    fadsKitRepository.getRewardedModel()?.networkModelLineItems
                // No line items (null or empty) means a failed state for rewarded and false for
                // the caller.
                if (unsortedNetworksModel.isNullOrEmpty()) {
                    baseWaterFlowUseCase.sendFailedState("rewarded")
                    callbackIsWaterFlowReady(false)
                } else {
                    baseWaterFlowUseCase.setUpRequestTimeoutSec(getRequestTimeoutSec())
                    // STARTED here is what checkIfNeedWaitEndOfLoading looks for when rewarded is
                    // disabled mid-load.
                    baseWaterFlowUseCase.waterFlowState(WaterFlowState.STARTED)
                    val callbackBiddingReady =
                        baseWaterFlowUseCase.createCallbackBiddingReadyForSortNetworksByMaxPrice(
                            "rewarded", callbackIsWaterFlowReady, unsortedNetworksModel
                        )
                    // Bidding runs once per request cycle: sendWaterfallRequestEvent raises the
                    // flag and it is lowered here, so later restarts in the same cycle call the
                    // ready callback directly.
                    if (baseWaterFlowUseCase.isNeedStartBidding()) {
                        baseWaterFlowUseCase.isNeedStartBidding(false)
                        // loadBiddingData is invoked per bidder line item, and each one calls
                        // callbackBiddingReady when its wait time ends.
                        biddingUseCase.fetchBiddingPrice(
                            callbackBiddingReady,
                            { networksDataNames, lineItem ->
                                loadBiddingData(
                                    callbackBiddingReady,
                                    networksDataNames,
                                    lineItem, unsortedNetworksModel
                                )
                            }, unsortedNetworksModel
                        )
                    } else {
                        callbackBiddingReady()
                    }
                }
            }
        }
    }

    override fun showRewardedVideo() {
        // A second show call while the first is pending is ignored through the show-clicked flag.
        if (baseWaterFlowUseCase.isOnAdCreativeShowClicked()) {
            return
        }
        baseWaterFlowUseCase.onAdCreativeShowClicked()
        fadsKitRepository.fullAdVisibilityStateChanged(true)
        timersManagerWaterFlow.releaseTimerIfCallbackClosedDoNotReceived()
        val rewardPlacement =
            fadsKitRepository.getRewardedModel()?.rewardPlacement
        val rewardData = fadsKitRepository.getRewardedMaxNetworksModel()
        taskExecutor.runOnUiThreadReward {
            // Arms the show timeout; if no impression arrives in time it treats the show as
            // failed: FAILED is published, flags are cleared, failtoshow is sent and the
            // fullscreen end is reported. startedState cancels this timer through
            // stopTimerCheckIsRealImpressionReceived.
            timersManagerWaterFlow.startTimerRequestToShowAdvertising(
                {
                    stopTimerCheckIsRealImpressionReceived()
                    loadingStateError()
                    baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
                    baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
                    baseWaterFlowUseCase.resetOnAdReady()
                    rewardData?.also { networksDataNames ->
                        baseWaterFlowUseCase.sendFadsEvent(
                            "ad_rewarded_failtoshow",
                            analyticsUseCase.fadsEventRewardedFailedToShow(
                                networksDataNames, rewardPlacement
                            )
                        )
                    }
                    baseWaterFlowUseCase.fAdsKitListener?.FAdsKitEndedFullscreen()
                }, getTimeOutForRequestToShowActivity()
            )
            rewardedAdapter?.let { fadsCustomEventInterstitialAdapter ->
                baseWaterFlowUseCase.fAdsKitListener?.FAdsKitStartedFullscreen()
                // The expiry timer is stopped before showing, so cache expiry cannot clear the
                // adapter while the ad is on screen.
                baseWaterFlowUseCase.stopTimerAdvertisingExpired(
                    "rewarded", callbackCacheExpired
                )
                rewardData?.also { networksDataNames ->
                    baseWaterFlowUseCase.sendFadsEvent(
                        "ad_rewarded_show",
                        analyticsUseCase.fadsEventRewardedShowData(
                            networksDataNames, rewardPlacement
                        ), 3
                    )
                }
                // The adapter receives the service locator just before show().
                fadsCustomEventInterstitialAdapter.setServiceLocator(
                    FadsKitServiceLocator.serviceLocator
                )
                fadsCustomEventInterstitialAdapter.show()
            }
        }
    }

    override fun startTimerIfCallbackClosedDoNotReceived() {
        // The fallback timer is armed only after a show was clicked; if the closed callback never
        // comes, it releases the adapter, clears the flags and restarts the waterfall.
        if (baseWaterFlowUseCase.isOnAdCreativeShowClicked()) {
            timersManagerWaterFlow.startTimerIfCallbackClosedDoNotReceived {
                clearFadsAdapter {
                    baseWaterFlowUseCase.resetStateOnAdCreativeShowClicked()
                    baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
                    baseWaterFlowUseCase.resetOnAdReady()
                    restartWaterFlow()
                    LogManager.log(
                        LogMessages.STOP_TIMER_IF_CLOSED_STATE_DO_NOT_RECEIVED.text,
                        "rewarded"
                    )
                }
            }
        }
    }

    override fun startWaterFlow() {
        // restartWaterFlow runs only through checkIsWaterFlowStateIsNoneOrColdStart's callback.
        baseWaterFlowUseCase.checkIsWaterFlowStateIsNoneOrColdStart {
            restartWaterFlow()
        }
    }

    /**
     * Synchronized so two starts cannot pick and load line items at the same time.
     */
    @Synchronized
    override fun startWaterFlowRewarded() {
        LogManager.log(LogMessages.REWARDED_WATER_FLOW_START.text)
        val modelWithMaxPriceLineItem = findModelWithMaxPrice()
        // With no candidate the network is an empty string, and the rewarded model comes from
        // getRewardedClassNameByNetworkType for that value.
        val modelAdNetwork = modelWithMaxPriceLineItem?.network ?: ""
        val rewardModel: NetworksDataNames? =
            fadsKitRepository.getRewardedClassNameByNetworkType(modelAdNetwork)
        LogManager.log(
            LogMessages.REWARDED_WATER_FLOW_MAX_NETWORKS.text,
            modelWithMaxPriceLineItem
        )
        // If the network's adapter configuration was already invoked for init, loading starts at
        // once; otherwise the SDK is initialized first and loading runs in the completion
        // callback.
        if (baseWaterFlowUseCase.isAdapterWasInvokedForInit(rewardModel?.adapterConfigurationName ?: "")) {
            loadAdvertisingForRewarded(rewardModel, modelWithMaxPriceLineItem)
        } else {
            baseWaterFlowUseCase.initializeSdkBeforeLoad(
                modelWithMaxPriceLineItem,
                baseWaterFlowUseCase.onInitializationFinishedListener(
                    rewardModel,
                    modelWithMaxPriceLineItem
                )
            ) {
                loadAdvertisingForRewarded(rewardModel, modelWithMaxPriceLineItem)
            }
        }
    }

    /**
     * Called on impression and from the show timeout; it marks the fullscreen ad as not visible
     * and cancels the show timer.
     */
    override fun stopTimerCheckIsRealImpressionReceived() {
        fadsKitRepository.fullAdVisibilityStateChanged(false)
        timersManagerWaterFlow.cancelTimerRequestToShowAdvertising()
    }

    override fun subscribeRewardedEnabledState(listener: RewardedEnabledStateListener) {
        fadsKitRepository.subscribeRewardedState(listener)
    }

    /**
     * Registers this instance's own enabled listener through the overload above.
     */
    override fun subscribeRewardedEnabledState() {
        enabledStateListener?.apply {
            subscribeRewardedEnabledState(this)
        }
    }

    override fun subscribeRewardedLoadingState() {
        fadsKitRepository.subscribeRewardedLoadingState(loadingsStateListener)
    }

    override fun unsubscribeRewardedLoadingState() {
        fadsKitRepository.unsubscribeRewardedLoadingState(loadingsStateListener)
    }

    override fun unsubscribeRewardedState() {
        enabledStateListener?.apply {
            fadsKitRepository.unsubscribeRewardedState(this)
        }
    }

    // если адаптер уже загрузил рекламу, восстанавливаем состояние LOADED
    private fun restoreStateFromAdapterState() {
        // If the adapter already holds a loaded ad, the loading listener is re-subscribed and the
        // flags set to ready and LOADED, so startWaterFlowIfAllowed will not start another load.
        if (rewardedAdapter?.isRewardedReady() == true) {
            subscribeRewardedLoadingState()
            baseWaterFlowUseCase.onAdReady()
            baseWaterFlowUseCase.waterFlowState(WaterFlowState.LOADED)
            LogManager.log(LogMessages.REWARDED_CHECK_LOADING_CACHE.text, true)
        } else {
            LogManager.log(LogMessages.REWARDED_CHECK_LOADING_CACHE.text, false)
        }
    }

    private fun loadBiddingData(
        callbackBiddingReady: () -> Unit, networksDataNames: NetworksDataNames?,
        lineItemNetworksModel: LineItemNetworksModel, unsortedNetworksModel: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        taskExecutor.runOnUiThreadReward {
            // Each bidder gets its own adapter with no bidding data; the local var is captured so
            // the wait timeout can invalidate and drop it.
            var bidAdapter: FadsCustomEventRewardedAdapter? =
                createRewardedAdapter(
                    networksDataNames?.rewardedVideoAdapterName ?: "", lineItemNetworksModel,
                    null, lineItemNetworksModel.readServerLineItemParams()
                )
            val timeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
            // The bid request start time is stored for this line item within the unsorted queue.
            baseWaterFlowUseCase.setUpstartTimeRequestBidTime(
                timeInMillis, lineItemNetworksModel,
                unsortedNetworksModel
            )
            // When the bid wait ends (createRewardedWaitBids), the bid timeout is recorded, the
            // timer cancelled, the create-ads listener unsubscribed, the adapter invalidated and
            // callbackBiddingReady called on the UI task.
            biddingUseCase.startTimerRequestWaitBiddingTimeOutDelayTask({
                taskExecutor.runOnUiThreadReward {
                    biddingUseCase.setUpTimeRequestBidTimeOut(unsortedNetworksModel)
                    biddingUseCase.cancelTimerRequestWaitBiddingTimeOutDelayTask()
                    biddingUseCase.unsubscribeCreateAdsLoadingStateListener()
                    bidAdapter?.onInvalidateBidding()
                    bidAdapter = null
                    callbackBiddingReady()
                }
            }, createRewardedWaitBids())
            // Before the wait ends, the adapter is stored with biddingUseCase under its line item
            // and its bid load begins.
            bidAdapter?.let { fetch ->
                biddingUseCase.storeBiddingAdapter(lineItemNetworksModel, fetch)
                fetch.loadBidding()
            }
        }
    }

    private fun loadedState(state: RewardedState) {
        val timeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        baseWaterFlowUseCase.onAdReady()
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        setCurrentLoadingState(state.loadingState)
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.LOADED)
        // Raising this flag makes the next waterfall a new request cycle, with a request event and
        // a bidding round.
        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
        // A success clears the failure delay so the next failures start fresh.
        baseWaterFlowUseCase.resetWaterFlowDelayFailed()
        baseWaterFlowUseCase.saveCachedTimeWf("rewarded", timeInMillis)
        fadsKitRepository.getRewardedMaxNetworksModel()?.also { rewardData ->
            rewardData.setUpCreativeIdFromNetwork(
                state.creativeIdFromNetwork
            )
            rewardData.setUpRealRevenueFromNetwork(
                state.realRevenueFromNetwork
            )
            rewardData.analytics.cachedTimeRequestInMillis.set(timeInMillis)
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "rewarded",
                "request_cache", rewardData
            )
            rewardData.analytics.cachedTimeWaterFallSuccessInMillis.set(timeInMillis)
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_cached", analyticsUseCase.fadsEventRewardedCachedData(
                    rewardData
                )
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "rewarded",
                "waterfall_success", null
            )
            // Expiry timer uses the delay extractNetwork gives for this network; on firing,
            // callbackCacheExpired drops the ad and restarts.
            baseWaterFlowUseCase.startTimerAdvertisingExpired(
                "rewarded", callbackCacheExpired,
                baseWaterFlowUseCase.extractDelayFromNetwork(rewardData)
            )
            // The winning network is known, so biddingUseCase is told about the loss for the
            // others.
            biddingUseCase.notifyBidderLoss(rewardData)
        }
        // FAdsRewardedReady(true) is sent even if no max-price model was stored.
        baseWaterFlowUseCase.fAdsKitListener?.FAdsRewardedReady(true)
    }

    /**
     *  Обработка ошибки воспроизведения видео
     */
    private fun playBackFailedState(state: RewardedState) {
        // The ready flag is cleared and the waterfall restarted, keeping ALL_NETWORKS_FAILED if
        // set so the restart stays on its timer.
        setCurrentLoadingState(state.loadingState)
        stopWaterFlowIfNeed()
        if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED)
            baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
        baseWaterFlowUseCase.resetOnAdReady()
        restartWaterFlow()
    }

    /**
     * Принудительный сброс всех данных и остановка waterFlow в случае полного отключения по
     * параметру fAdsKitRewardedEnable. Не отключает подписку на события кагбека!
     */
    private fun resetPrepareWaterFlow() {
        // Clearing the sorted queue drops remaining line items, so the next prepare builds the
        // order again.
        baseWaterFlowUseCase.sortedNetworksModel("rewarded").clear()
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        LogManager.log(
            LogMessages.REWARDED_DISABLED.text,
            baseWaterFlowUseCase.waterFlowState()
        )
    }

    /**
     * При ALL_NETWORKS_FAILED водоспад перезапускается по таймеру,
     * иначе сразу проверяется, можно ли его запустить
     */
    @Synchronized
    private fun restartWaterFlow() {
        // In the ALL_NETWORKS_FAILED case the restart waits getRequestTimeoutSec(); the timer
        // callback sets NONE before starting so the next restart does not take the timer branch
        // again.
        when (baseWaterFlowUseCase.waterFlowState()) {
            WaterFlowState.ALL_NETWORKS_FAILED -> {
                timersManagerWaterFlow.restartWaterFlowTimer(
                    {
                        timersManagerWaterFlow.cancelTimerRestartWaterFlow()
                        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
                        startWaterFlowIfAllowed()
                    },
                    getRequestTimeoutSec(),
                    LogMessages.REWARDED_ALL_NETWORKS_FAILED_IN_WATER_FLOW
                )
            }
            else -> {
                startWaterFlowIfAllowed()
            }
        }
    }

    /**
     * Отправка ивента waterfall_failed
     */
    private fun sendFailedEvent() {
        // The failure time is stored for rewarded before the failed event and the stored
        // waterfall_failed record.
        val timeInMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        baseWaterFlowUseCase.setUpWaterFallFailed("rewarded", timeInMillis)
        baseWaterFlowUseCase.sendFadsEvent(
            "ad_rewarded_failed", analyticsUseCase.fadsEventRewardedFailedData()
        )
        baseWaterFlowUseCase.saveAnalyticsEvent("rewarded", "waterfall_failed", null)
    }

    /**
     * Отправка ивента request
     */
    private fun sendWaterfallRequestEvent(callback: () -> Unit) {
        // Only the first start of a request cycle sends the request event, raises the bidding
        // flag, increments the user request id and records the start time; the flag is raised
        // again by loadedState or the all-networks-failed callbacks.
        if (baseWaterFlowUseCase.isNeedSendRequestEvent()) {
            baseWaterFlowUseCase.isNeedSendRequestEvent(false)
            baseWaterFlowUseCase.isNeedStartBidding(true)
            baseWaterFlowUseCase.incrementUserRequestId("rewarded_user_request_id")
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_request", analyticsUseCase.fadsEventRewardRequestData()
            )
            baseWaterFlowUseCase.setUpStartRequestTimeWaterFall(
                "rewarded", fadsKitRepository.dateTimeManager().getTimeInMillis()
            )
            baseWaterFlowUseCase.clearIndexOfEventRequestTimeOut()
            // The continuation is handed to clearStateForLineItemModels instead of being run here,
            // so it follows the reset of the line-item states.
            baseWaterFlowUseCase.clearStateForLineItemModels(
                "rewarded", callback,
                fadsKitRepository.getRewardedModel()?.networkModelLineItems
            )
        } else {
            callback()
        }
    }

    /**
     * Synchronized since UI, background and timer callbacks all write the loading state.
     */
    @Synchronized
    private fun setCurrentLoadingState(rewardedLoadingState: RewardedLoadingState) {
        fadsKitRepository.setRewardedLoadingState(rewardedLoadingState)
    }

    /**
     * Запуск таймера таймаута запроса для line item; по срабатыванию адаптер очищается
     * и отправляется состояние TIMER_FAILED
     */
    private fun startRewardedTimeRequestOutTimer(modelWithMaxPriceLineItem: LineItemNetworksModel?) {
        // On timeout the loading listener is unsubscribed before the adapter is cleared, so late
        // callbacks from that adapter are not handled; it is subscribed again just before
        // TIMER_FAILED is published, which the listener then routes to timerTimeOutFailedState.
        timersManagerWaterFlow.startTimerRequestTimeOutDelayTask(
            modelWithMaxPriceLineItem,
            { _ ->
                baseWaterFlowUseCase.setUpRequestTimeOutLineItem(
                    modelWithMaxPriceLineItem,
                    fadsKitRepository.dateTimeManager().getTimeInMillis()
                )
                baseWaterFlowUseCase.sendFadsEvent(
                    "ad_rewarded_request_timeout",
                    analyticsUseCase.fadsEventRewardedRequestTimeOut(
                        modelWithMaxPriceLineItem,
                        baseWaterFlowUseCase.getIndexOfEventRequestTimeOut()
                    )
                )
                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "rewarded",
                    "request_timeout", modelWithMaxPriceLineItem
                )
                unsubscribeRewardedLoadingState()
                baseWaterFlowUseCase.resetStateCallbackSDKReady()
                clearFadsAdapter {
                    subscribeRewardedLoadingState()
                    fadsKitRepository.observableManager().rewardedLoadingState = RewardedState(
                            loadingState = RewardedLoadingState.TIMER_FAILED,
                            error = LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED
                        )
                }
            },
            baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )
        LogManager.log(
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_REWARDED.text,
            modelWithMaxPriceLineItem,
            baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )
    }

    /**
     * The impression cancels the show timeout through stopTimerCheckIsRealImpressionReceived and
     * marks the creative visible before analytics are sent.
     */
    private fun startedState(state: RewardedState) {
        setCurrentLoadingState(state.loadingState)
        baseWaterFlowUseCase.onAdReadyTime(fadsKitRepository.dateTimeManager().getTimeInMillis())
        stopTimerCheckIsRealImpressionReceived()
        baseWaterFlowUseCase.onAdCreativeVisible()
        fadsKitRepository.getRewardedMaxNetworksModel()?.also { rewardData ->

            rewardData.setUpCreativeIdFromNetwork(
                state.creativeIdFromNetwork
            )
            rewardData.setUpRealRevenueFromNetwork(
                state.realRevenueFromNetwork
            )
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_rewarded_impression",
                analyticsUseCase.fadsEventRewardedImpressionData(
                    rewardData, fadsKitRepository.getRewardedModel()?.rewardPlacement
                ), 3
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "rewarded",
                "impression", rewardData
            )
        }
    }

    /**
     * Запускает водоспад, если приложение не ждёт запроса в фоне, таймер перезапуска
     * не работает, а реклама не готова и не показывается
     */
    private fun startWaterFlowIfAllowed() {
        // Example: app in background with a request event pending makes this false, so nothing
        // starts; if rewarded is also enabled, the without-timer flag is raised for
        // needSendRequestWithoutTimer to report.
        var isNeedSendRequestEvent = true
        if (baseWaterFlowUseCase.isApplicationInBackgroundMode() && baseWaterFlowUseCase.isNeedSendRequestEvent()) {
            isNeedSendRequestEvent = false
        }
        if (isFAdsKitRewardedEnable() && baseWaterFlowUseCase.isApplicationInBackgroundMode()) {
            baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(true)
            LogManager.log(
                LogMessages.REWARDED_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text,
                baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()
            )
        }
        LogManager.log(
            LogMessages.REWARDED_WATER_FLOW_BEFORE_RESTART.text,
            fadsKitRepository.getRewardedLoadingState(),
            timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning(),
            isNeedSendRequestEvent
        )
        // A start also needs no running restart timer and no ready or visible ad; the
        // without-timer flag is lowered before preparing.
        if (isNeedSendRequestEvent
            && timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning()
            && !isRewardedReady() && !isRewardedVideoVisible()
        ) {
            baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(false)
            // startWaterFlowRewarded runs only when preparation reports true.
            prepareWaterFlowRewarded {
                if (it) {
                    startWaterFlowRewarded()
                    LogManager.log(LogMessages.REWARDED_WATER_FLOW_RESTART.text, it)
                }
            }
        }
    }

    /**
     * Сброс waterFlow, если ожидалось окончание загрузки, а реклама уже отключена
     */
    private fun stopWaterFlowIfNeed() {
        // Handles a load that ended after rewarded was disabled while PREPARING or STARTED: the
        // wait flag is lowered and the waterfall reset.
        if (baseWaterFlowUseCase.isNeedWaitEndOfLoading() && !isFAdsKitRewardedEnable()) {
            baseWaterFlowUseCase.isNeedWaitEndOfLoading(false)
            resetPrepareWaterFlow()
        }
    }

    private fun timerTimeOutFailedState() {
        // FAILED is stored rather than TIMER_FAILED; the adapter was already released by the
        // timeout timer before this state arrived.
        setCurrentLoadingState(RewardedLoadingState.FAILED)
        val rewardData = fadsKitRepository.getRewardedMaxNetworksModel()
        baseWaterFlowUseCase.resetStateOnAdCreativeVisible()
        baseWaterFlowUseCase.resetOnAdReady()
        // When the timed-out model was last in the queue, stop and restart run only inside
        // enableStateAllNetworksFailed's callback, after waterfall_failed is sent; otherwise they
        // run at once.
        if (baseWaterFlowUseCase.isModelLastInQueue("rewarded", rewardData)) {
            findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                { timeOuts ->
                    sendFailedEvent()
                    baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                    baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(timeOuts)
                    stopWaterFlowIfNeed()
                    restartWaterFlow()
                }, baseWaterFlowUseCase.sortedNetworksModel("rewarded")
            )
        } else {
            stopWaterFlowIfNeed()
            restartWaterFlow()
        }
        baseWaterFlowUseCase.fAdsKitListener?.FAdsRewardedReady(false)
    }


}
