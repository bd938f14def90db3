/*
 * Runs a banner ad waterfall. Each round sends a request event and, once per round, fetches
 * bidding prices. It then takes the highest-priced line item from the sorted banner queue,
 * initializes that network's SDK when needed, and builds and loads a banner adapter on the UI
 * thread under a request timeout timer. Results come back through a private
 * BannerLoadingStateListener, subscribed next to the caller's listener, which cancels the timeout
 * and routes each state to a handler that records analytics and updates the waterfall state kept
 * in BaseWaterFlowUseCase. restartWaterFlow reads that state to start at once, start after a delay
 * timer or do nothing, so the cycle keeps going after every success or failure.
 */
package com.almedex.fadskit.sdk.waterflows

import androidx.annotation.VisibleForTesting

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.bidding.IBiddingUseCase
import com.almedex.fadskit.sdk.common.BannerEnabledStateListener
import com.almedex.fadskit.sdk.common.BannerLoadingStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import com.almedex.fadskit.sdk.waterflows.maxnetworks.IFindModelWithMaxPriceUseCase

import java.util.HashMap
import java.util.concurrent.LinkedBlockingDeque

/**
 * All collaborators are injected. The class itself holds only the current adapter and the lazily
 * built internal listener; round flags, queues and timings live in BaseWaterFlowUseCase and
 * FadsKitRepository.
 */
internal class BannerWaterFlowUseCaseImpl(
    private val baseWaterFlowUseCase: BaseWaterFlowUseCase,
    private val taskExecutor: TaskExecutor,
    private val analyticsUseCase: IAnalyticsUseCase,
    private val biddingUseCase: IBiddingUseCase,
    private val findModelWithMaxPriceUseCase: IFindModelWithMaxPriceUseCase,
    private val fadsKitRepository: FadsKitRepository,
    private val timersManagerWaterFlow: ITimersManagerWaterFlow,
    private val localParamsFactory: LocalParamsFactoryForLineItem
) : BannerWaterFlowUseCase {

    /**
     * Adapter for the line item currently being loaded or shown. It is set only in
     * loadAdvertisingForBanner on the UI thread and is invalidated and nulled by clearFadsAdapter.
     * Bidding adapters made in loadBiddingData are kept in a local variable and never stored here.
     */
    private var bannerAdapter: FadsCustomEventBannerAdapter? = null

    /**
     * Built once on first use, so unsubscribeBannerLoadingState removes the very object that
     * subscribeBannerLoadingState added.
     */
    private val bannerLoadingStateListenerListener: BannerLoadingStateListener by lazy { createBannerLoadingStateListener() }

    override fun needWaitEndOfLoading(): Boolean = baseWaterFlowUseCase.isNeedWaitEndOfLoading()

    override fun getModelByLineItemId(liidNetworkId: Int): LineItemNetworksModel? =
        baseWaterFlowUseCase.getBannerNetworkModelByLineItemId(liidNetworkId)

    /**
     * The size goes to the params factory, which createBannerAdapter uses to build adapter params.
     * It also goes to the stored banner model, but only if one exists.
     */
    override fun setUpBannerSize(size: FadsBannerSize) {
        localParamsFactory.setUpBannerSize(size)
        fadsKitRepository.getBannerModel()?.fadsBannerSize = size
        LogManager.log(LogMessages.BANNER_SET_UP_SIZE_TO_ADAPTERS.text, size)
    }

    /**
     * The internal listener is subscribed before the caller's, so the waterfall handlers and the
     * public listener both get the states the repository publishes.
     */
    override fun subscribeBannerLoadingState(listener: BannerLoadingStateListener) {
        LogManager.log(LogMessages.SUBSCRIBE_BANNER_STATE.text)
        fadsKitRepository.subscribeBannerLoadingState(bannerLoadingStateListenerListener) // private listener
        fadsKitRepository.subscribeBannerLoadingState(listener) // public listener
    }

    /**
     * The state is set to NONE before unsubscribing, so a later restartWaterFlow(false) takes the
     * NONE branch and starts a fresh waterfall.
     */
    override fun unsubscribeBannerLoadingState(listener: BannerLoadingStateListener) {
        LogManager.log(LogMessages.UN_SUBSCRIBE_BANNER_STATE.text)
        baseWaterFlowUseCase.waterFlowState(WaterFlowState.NONE)
        fadsKitRepository.unsubscribeBannerLoadingState(bannerLoadingStateListenerListener) // private listener
        fadsKitRepository.unsubscribeBannerLoadingState(listener) // public listener
    }

    override fun needWaitEndOfLoading(isWait: Boolean) {
        baseWaterFlowUseCase.isNeedWaitEndOfLoading(isWait)
    }

    /**
     * Reported only for a non-null model whose liid is not 0. A null liid makes the comparison
     * null != 0, which is true, so the impression is still sent. The event goes out with an extra
     * argument 3 and is also saved as a banner impression analytics event.
     */
    override fun sentCustomEventImpressionBanner(modelLineItem: LineItemNetworksModel?) {
        if (modelLineItem != null && modelLineItem.liid?.get() != 0) {
            val bannerPlacement = fadsKitRepository.getBannerModel()?.bannerPlacement
            val fadsEventBannerImpressionData =
                analyticsUseCase.fadsEventBannerImpressionData(modelLineItem, bannerPlacement)
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_banner_impression",
                fadsEventBannerImpressionData,
                3
            )
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "banner",
                "impression",
                modelLineItem
            )
        }
    }

    override fun isFAdsKitBannerEnable(): Boolean {
        return fadsKitRepository.configModel().fAdsKitBannerEnable.get()
    }

    override fun fAdsKitBannerEnable(enable: Boolean) {
        fadsKitRepository.fAdsKitBannerEnable(enable)
        LogManager.log(LogMessages.BANNER_ENABLE_WATER_FLOW_USE_CASE.text, enable)
    }

    override fun checkIsNeedSendRequestWithoutTimer(): Boolean {
        return baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()
    }

    override fun currentWaterFlowState(): WaterFlowState {
        return baseWaterFlowUseCase.waterFlowState()
    }

    /**
     * The base use case checks the current state and decides whether the start lambda runs at all.
     */
    @VisibleForTesting
    private fun coldStartWaterFlow() {
        baseWaterFlowUseCase.checkIsWaterFlowStateIsNoneOrColdStart {
            startWaterFlowIfAllowed()
        }
    }

    /**
     * A missing settings object and a missing flag both give false.
     */
    override fun isAccelerationEnabled(): Boolean {
        val isAccelerationEnabled = fadsKitRepository.getFadsSettings()?.isAccelerationEnabled
        if (isAccelerationEnabled != null) {
            return isAccelerationEnabled.get()
        }
        return false
    }

    /**
     * A start is blocked only when the app is in background and a new request event is still
     * pending, which means a fresh round would begin in background. For example, background true
     * with need-send-request true gives false, while background true with need-send-request false
     * gives true and the current round goes on.
     */
    @VisibleForTesting
    private fun startWaterFlowIfAllowed() {
        val isAllowedToGoForNextModel = !(baseWaterFlowUseCase.isApplicationInBackgroundMode() && baseWaterFlowUseCase.isNeedSendRequestEvent())

        // In background with banners enabled, the flag is raised so a later trigger can send the
        // request without waiting on a timer. It is lowered again below when the start goes ahead.
        if (isFAdsKitBannerEnable() && baseWaterFlowUseCase.isApplicationInBackgroundMode()) {
            baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(true)
            LogManager.log(
                LogMessages.BANNER_WF_IS_NEED_SEND_REQUEST_WITHOUT_TIMER.text,
                baseWaterFlowUseCase.isNeedSendRequestWithoutTimer()
            )
            LogManager.log(LogMessages.BANNER_WF_IS_ALLOW_TO_GO_FOR_NEXT_MODEL.text, isAllowedToGoForNextModel)
        }
        LogManager.log(LogMessages.BANNER_WATER_FLOW_START_IF_ALLOWED_TO_START.text, isFAdsKitBannerEnable(), timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning(), isAllowedToGoForNextModel)
        // All three checks must pass: banners enabled, no restart timer running, and the
        // background rule above. Otherwise nothing starts, and a flag raised above stays true.
        if (isFAdsKitBannerEnable() &&
            timersManagerWaterFlow.isRestartWaterFlowTimerNotRunning() &&
            isAllowedToGoForNextModel
        ) {
            baseWaterFlowUseCase.isNeedSendRequestWithoutTimer(false)
            // Only a successful preparation leads to picking and loading a network; false ends
            // this attempt here.
            prepareBiddingBeforeStartWaterFlow { isReadyToLoad: Boolean ->
                LogManager.log(LogMessages.BANNER_PREPARE_WF_BEFORE_START.text, isReadyToLoad)
                if (isReadyToLoad) {
                    startWaterFlowBanner()
                }
            }
        }
    }

    /**
     * The work also runs when banners are disabled, as long as the base use case says it must wait
     * for the end of loading. Otherwise the disabled path clears cached state and reports false.
     * On a background thread the state moves to PREPARING, the request event is sent if one is
     * due, and the line item queue is then checked.
     */
    override fun prepareBiddingBeforeStartWaterFlow(
        callbackBiddingReady: (isBiddingSuccessFinish: Boolean) -> Unit
    ) {
        if (isFAdsKitBannerEnable() || baseWaterFlowUseCase.isNeedWaitEndOfLoading()) {
            taskExecutor.runOnBackgroundThread {
                baseWaterFlowUseCase.waterFlowState(WaterFlowState.PREPARING)
                sendWaterfallRequestEvent {
                    val networkModelLineItems = fadsKitRepository.getBannerModel()?.networkModelLineItems
                    // A missing or empty line item queue fails the round: a failed state is sent,
                    // the caller gets false, and no adapter is created.
                    if (!networkModelLineItems.isNullOrEmpty()) {
                        // The per-line-item timeout comes from settings, in seconds times
                        // THOUSAND, or 10000 by default. startBannerTimeRequestOutTimer later
                        // reads it back from the base use case.
                        baseWaterFlowUseCase.setUpRequestTimeoutSec(getBannerRequestTimeoutSec())
                        baseWaterFlowUseCase.waterFlowState(WaterFlowState.STARTED)
                        // This continuation, built by the base use case, sorts the networks by max
                        // price and then reports to callbackBiddingReady. Both branches below end
                        // in it, either directly or after bidding.
                        val callbackAfterInitializationOfNetworkSDK = baseWaterFlowUseCase.createCallbackBiddingReadyForSortNetworksByMaxPrice(
                            "banner", callbackBiddingReady, networkModelLineItems)

                        // Bidding runs once per round. sendWaterfallRequestEvent raises this flag
                        // when a new round starts and it is cleared here, so restarts inside the
                        // same round go straight to the continuation.
                        if (baseWaterFlowUseCase.isNeedStartBidding()) {
                            baseWaterFlowUseCase.isNeedStartBidding(false)
                            // The bidding use case calls this with a bidder's names and model, and
                            // a bidding adapter is built for it on the UI thread.
                            val loadBiddingDataCallback = { networksDataNames: NetworksDataNames?, model: LineItemNetworksModel ->
                                LogManager.log(
                                    LogMessages.FETCH_BIDDING_PRICE.text,
                                    baseWaterFlowUseCase.waterFlowState()
                                )
                                loadBiddingData(
                                    callbackAfterInitializationOfNetworkSDK,
                                    networksDataNames,
                                    model,
                                    networkModelLineItems
                                )
                            }

                            biddingUseCase.fetchBiddingPrice(
                                callbackAfterInitializationOfNetworkSDK,
                                loadBiddingDataCallback, networkModelLineItems
                            )
                        } else {
                            callbackAfterInitializationOfNetworkSDK()
                        }
                    } else {
                        baseWaterFlowUseCase.sendFailedState("banner")
                        callbackBiddingReady(false)
                    }
                }
            }
        } else {
            resetPrepareWaterFlowBanner(callbackBiddingReady)
        }
    }

    /**
     * The next step depends on the current state. LOADED waits the banner load delay and then
     * starts again. ERROR and NONE start at once. ALL_NETWORKS_FAILED waits a delay the base use
     * case derives from the banner delay. Any other state, such as PREPARING or STARTED, is only
     * logged, so a round already running is not started twice.
     */
    override fun restartWaterFlow(isColdStart: Boolean) {
        if (isColdStart) {
            coldStartWaterFlow()
            LogManager.log(LogMessages.BANNER_COLD_WF_IF_STATE_ALLOWED.text, baseWaterFlowUseCase.waterFlowState())
        } else {
            LogManager.log(LogMessages.BANNER_WATER_FLOW_STATE.text, baseWaterFlowUseCase.waterFlowState())
            when (baseWaterFlowUseCase.waterFlowState()) {
                WaterFlowState.LOADED -> {
                    // The callback cancels the restart timer first, so the not-running timer check
                    // in startWaterFlowIfAllowed can pass.
                    timersManagerWaterFlow.restartWaterFlowTimer(
                        {
                            timersManagerWaterFlow.cancelTimerRestartWaterFlow()
                            startWaterFlowIfAllowed()
                        },
                        getBannerDelayLoadSec(),
                        LogMessages.START_TIMER_DELAY_LOAD_NEW_BANNER
                    )
                }
                WaterFlowState.ERROR -> startWaterFlowIfAllowed()

                WaterFlowState.ALL_NETWORKS_FAILED -> {
                    timersManagerWaterFlow.restartWaterFlowTimer(
                        {
                            timersManagerWaterFlow.cancelTimerRestartWaterFlow()
                            startWaterFlowIfAllowed()
                        },
                        baseWaterFlowUseCase.getRequestTimeOutSec(getBannerDelayLoadSec()),
                        LogMessages.BANNER_ALL_NETWORKS_FAILED_IN_WATER_FLOW
                    )
                }
                WaterFlowState.NONE -> startWaterFlowIfAllowed()
                else -> LogManager.log(
                    LogMessages.BANNER_WATER_FLOW_STATE_ALREADY_SKIPPED.text,
                    baseWaterFlowUseCase.waterFlowState()
                )
            }
        }
    }

    /**
     * On the disabled path the stored max-price model, the cached banner networks and the sorted
     * banner queue are dropped, and the caller then gets false, so no load follows.
     */
    @VisibleForTesting
    private fun resetPrepareWaterFlowBanner(callbackBiddingReady: (isBiddingSuccessFinish: Boolean) -> Unit) {
        fadsKitRepository.setBannerMaxNetworksModel(null)
        fadsKitRepository.clearBannerCachedNetworks()
        baseWaterFlowUseCase.sortedNetworksModel("banner").clear()
        LogManager.log(LogMessages.BANNER_DISABLED.text)
        callbackBiddingReady.invoke(false)
    }

    /**
     * Builds a bidding adapter for one bidder on the UI thread and records when its bid request
     * started. It then arms a wait timer and calls loadBidding. If the timer fires, the bid
     * timeouts are recorded, the timer is cancelled, the created-ads listener is unsubscribed, the
     * adapter is invalidated, and the waterfall goes on through the passed callback.
     */
    @VisibleForTesting
    private fun loadBiddingData(
        callbackToContinueLoadWFBiddingTimeOutInvoked: () -> Unit,
        networksDataNames: NetworksDataNames?,
        model: LineItemNetworksModel,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        taskExecutor.runOnUiThreadBanner {
            var currentBannerAdapter: FadsCustomEventBannerAdapter?
            val bannerAdapterName = networksDataNames?.bannerAdapterName ?: ""
            createBannerAdapter(bannerAdapterName, null, model).also {
                currentBannerAdapter = it
                initServiceLocatorInFadsAdapter(currentBannerAdapter)
            }
            val startTimeRequestBidMilli = fadsKitRepository.dateTimeManager().getTimeInMillis()
            baseWaterFlowUseCase.setUpstartTimeRequestBidTime(
                startTimeRequestBidMilli,
                model,
                networkModelLineItems
            )
            // The wait length comes from createBannerWaitBids, which uses the settings value or
            // 5000 by default.
            biddingUseCase.startTimerRequestWaitBiddingTimeOutDelayTask(
                {
                    taskExecutor.runOnUiThreadBanner {
                        biddingUseCase.setUpTimeRequestBidTimeOut(networkModelLineItems)
                        biddingUseCase.cancelTimerRequestWaitBiddingTimeOutDelayTask()
                        biddingUseCase.unsubscribeCreateAdsLoadingStateListener()

                        // The adapter is invalidated and the local reference dropped before the
                        // waterfall continues.
                        currentBannerAdapter?.onInvalidateBidding()
                        currentBannerAdapter = null

                        callbackToContinueLoadWFBiddingTimeOutInvoked()
                    }
                }, createBannerWaitBids()
            )
            // Only a created adapter is stored with its model and asked to load its bid.
            currentBannerAdapter?.let {
                biddingUseCase.storeBiddingAdapter(model, it)
                it.loadBidding()
            }
        }
    }

    /**
     * The settings value is converted to Long as it is, with no THOUSAND multiplier unlike the
     * delay getters below. Missing settings give 5000.
     */
    private fun createBannerWaitBids(): Long {
        return fadsKitRepository.getFadsSettings()?.bannerFads?.waitBids?.toLong() ?: BANNER_WAIT_BIDS_DEFAULT
    }

    /**
     * A new round begins only when the request-event flag is set. The flag is cleared, bidding is
     * enabled, the timeout event index is reset, the user request id is incremented,
     * ad_banner_request is sent and the waterfall start time is stamped. The callback is then
     * handed to clearStateForLineItemModels. Without the flag the current round continues and the
     * callback runs at once. loadedState and the all-failed path raise the flag again.
     */
    @VisibleForTesting
    private fun sendWaterfallRequestEvent(callback: () -> Unit) {
        if (baseWaterFlowUseCase.isNeedSendRequestEvent()) {
            baseWaterFlowUseCase.isNeedSendRequestEvent(false)
            baseWaterFlowUseCase.isNeedStartBidding(true)

            baseWaterFlowUseCase.clearIndexOfEventRequestTimeOut()
            incrementBannerUserRequestId()
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_banner_request",
                analyticsUseCase.fadsEventBannerRequestData()
            )
            baseWaterFlowUseCase.setUpStartRequestTimeWaterFall(
                "banner",
                fadsKitRepository.dateTimeManager().getTimeInMillis()
            )
            baseWaterFlowUseCase.clearStateForLineItemModels(
                "banner",
                callback,
                fadsKitRepository.getBannerModel()?.networkModelLineItems
            )
        } else {
            callback()
        }
    }

    /**
     * Synchronized, so two threads cannot select from the sorted queue at the same time. If the
     * network's adapter configuration was already initialized, loading starts directly. Otherwise
     * the SDK is initialized first, with loading passed in as the continuation.
     */
    @VisibleForTesting
    @Synchronized
    private fun startWaterFlowBanner() {
        LogManager.log(LogMessages.BANNER_WATER_FLOW_START.text)
        val networksModel: LineItemNetworksModel? = findModelWithMaxPrice()
        // A null model gives an empty network name, which goes to the repository lookup unchanged.
        val nextNetworkName = networksModel?.network ?: ""
        val networkDataNames: NetworksDataNames? = fadsKitRepository.getBannerClassNameByNetworkType(nextNetworkName)
        LogManager.log(LogMessages.BANNER_WATER_FLOW_MAX_NETWORKS.text, networksModel)

        val adapterConfigurationName = networkDataNames?.adapterConfigurationName ?: ""
        // Initialization is tracked by adapter configuration name; an unknown network is looked up
        // under the empty name.
        val adapterWasInvoked = baseWaterFlowUseCase.isAdapterWasInvokedForInit(adapterConfigurationName)
        if (adapterWasInvoked) {
            loadAdvertisingForBanner(networkDataNames, networksModel)
        } else {
            baseWaterFlowUseCase.initializeSdkBeforeLoad(
                networksModel,
                baseWaterFlowUseCase.onInitializationFinishedListener(networkDataNames, networksModel)
            ) {
                loadAdvertisingForBanner(networkDataNames, networksModel)
            }
        }
    }

    /**
     * After the winning bidder is notified, line item params built from the bidding model are
     * added to the model. Then, on the UI thread, the adapter is created with the bidding data
     * passed to the callback and stored in bannerAdapter. Its request start time is stamped, the
     * timeout timer is armed, and the load is started.
     */
    @VisibleForTesting
    private fun loadAdvertisingForBanner(
        networkDataNames: NetworksDataNames?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ) {
        biddingUseCase.notifyBidderWin(modelWithMaxPriceLineItem) {
            if (modelWithMaxPriceLineItem != null) {
                val newLineItemParams = biddingUseCase.createLineItemParamsFromBiddingModel(
                    modelWithMaxPriceLineItem,
                    networkDataNames
                )
                modelWithMaxPriceLineItem.addNewLocalLineItemParams(newLineItemParams)
            }
            taskExecutor.runOnUiThreadBanner {
                taskExecutor.runOnUiThreadBanner {
                    // Sets the timeout event index to 1. The timeout handler reads it when it
                    // builds ad_banner_request_timeout, and sendWaterfallRequestEvent clears it at
                    // the start of each new round.
                    baseWaterFlowUseCase.setUpIndexOfEventRequestTimeOut(1)
                    val bannerAdapterName = networkDataNames?.bannerAdapterName ?: ""
                    createBannerAdapter(bannerAdapterName, it, modelWithMaxPriceLineItem).also { fadsAdapter ->
                        bannerAdapter = fadsAdapter
                        initServiceLocatorInFadsAdapter(bannerAdapter)
                        baseWaterFlowUseCase.setUpStartRequestTimeLineItem(
                            "banner",
                            modelWithMaxPriceLineItem,
                            fadsKitRepository.dateTimeManager().getTimeInMillis()
                        )
                        // The timer is armed before loadAd, so a network that never calls back
                        // still ends up with a TIMER_FAILED state.
                        startBannerTimeRequestOutTimer(modelWithMaxPriceLineItem)
                        loadAd()
                    }
                }
            }
        }
    }

    /**
     * The adapter is built through the repository from the client user id, the model, any bidding
     * data, the custom bidders token and the banner model. A null model gives no token and empty
     * line item params. Callers handle a null result with safe calls.
     */
    @VisibleForTesting
    internal fun createBannerAdapter(
        bannerAdapterName: String,
        biddingDataModel: BiddingDataModel?,
        modelWithMaxPriceLineItem: LineItemNetworksModel?
    ): FadsCustomEventBannerAdapter? {
        val customBiddersToken = modelWithMaxPriceLineItem?.run {
            biddingUseCase.createCustomBiddersToken(this)
        }

        val serverParams = localParamsFactory.createBannerLocalParams(
            fadsKitRepository.getFadsKitSetUserIdFromClient(),
            modelWithMaxPriceLineItem,
            biddingDataModel,
            customBiddersToken,
            fadsKitRepository.getBannerModel()
        )

        val lineItemParams = modelWithMaxPriceLineItem?.readServerLineItemParams() ?: emptyMap()
        return fadsKitRepository.createBannerAdapter(
            bannerAdapterName,
            serverParams,
            lineItemParams,
            taskExecutor
        )
    }

    /**
     * The pick is delegated to findModelWithMaxPriceUseCase. The same sorted banner queue is the
     * one the failure handlers check for the last model.
     */
    private fun findModelWithMaxPrice() = findModelWithMaxPriceUseCase.getNextNetworkWithMaxPrice(
        baseWaterFlowUseCase.sortedNetworksModel("banner")
    )

    /**
     * The setting is in seconds and is multiplied by THOUSAND, so a delay of 3 becomes 3000.
     * Missing settings give 3000 directly.
     */
    override fun getBannerDelayLoadSec(): Long {
        return (fadsKitRepository.getFadsSettings()?.bannerDelayLoad?.get()?.times(THOUSAND))
            ?.toLong() ?: BANNER_LOADING_DELAY_DEFAULT
    }

    /**
     * Same conversion, so a setting of 15 becomes 15000; missing settings give 15000.
     */
    override fun getBannerDelayShowSec(): Long {
        return (fadsKitRepository.getFadsSettings()?.bannerDelayShow?.get()?.times(THOUSAND))
            ?.toLong() ?: BANNER_SHOW_DELAY_DEFAULT
    }

    /**
     * Same conversion, so a setting of 10 becomes 10000; missing settings give 10000.
     */
    override fun getBannerRequestTimeoutSec(): Long {
        return (
            fadsKitRepository.getFadsSettings()?.bannerRequestTimeOut?.get()?.times(
                THOUSAND
            )
            )?.toLong() ?: BANNER_REQUEST_TIME_OUT_DEFAULT
    }

    /**
     * Invalidates the current banner adapter, if any, on the UI thread and then runs [callback].
     */
    @VisibleForTesting
    private fun clearFadsAdapter(callback: () -> Unit) {
        // The callback runs in both branches, after invalidation when an adapter exists and
        // directly when none does, so the state handlers always continue.
        taskExecutor.runOnUiThreadBanner {
            bannerAdapter?.run {
                onInvalidate()
                bannerAdapter = null
                LogManager.log(
                    LogMessages.BANNER_CLEAR_LISTENER_SERVICE_LOCATOR.text,
                    bannerAdapter
                )
                callback()
            } ?: callback()
        }
        LogManager.log(LogMessages.BANNER_CLEAR_LISTENER_SERVICE_LOCATOR.text, bannerAdapter)
    }

    /**
     * Hands the adapter the repository's observable manager. This is the same object whose
     * bannerLoadingState the timeout handler writes.
     */
    @VisibleForTesting
    internal fun initServiceLocatorInFadsAdapter(adapter: FadsCustomEventBannerAdapter?) {
        adapter?.setServiceLocator(fadsKitRepository.observableManager())
        LogManager.log(LogMessages.BANNER_INITIALIZE_LISTENER_SERVICE_LOCATOR.text, adapter)
    }

    @VisibleForTesting
    private fun loadAd() {
        bannerAdapter?.loadAd()
    }

    /**
     * Marks the whole waterfall as failed at the current time, sends ad_banner_failed and saves a
     * waterfall_failed event with no model. Within this class it is called only when the last
     * model in the queue has failed or timed out.
     */
    @VisibleForTesting
    fun sendFailedEvent() {
        val networksRequestTimeOutFailedTime = fadsKitRepository.dateTimeManager().getTimeInMillis()

        baseWaterFlowUseCase.setUpWaterFallFailed("banner", networksRequestTimeOutFailedTime)
        baseWaterFlowUseCase.sendFadsEvent(
            "ad_banner_failed",
            analyticsUseCase.fadsEventBannerFailedData()
        )
        baseWaterFlowUseCase.saveAnalyticsEvent(
            "banner",
            "waterfall_failed",
            null
        )
    }

    override fun incrementBannerUserRequestId() {
        baseWaterFlowUseCase.incrementUserRequestId("banner_user_request_id")
    }

    /**
     * Synchronized like startWaterFlowBanner, so state writes coming from different callback
     * threads happen one at a time.
     */
    @VisibleForTesting
    @Synchronized
    private fun setCurrentLoadingState(currentLoadingState: LoadingState) {
        fadsKitRepository.setBannerLoadingState(currentLoadingState)
    }

    /**
     * When the per-line-item timeout elapses, the timeout time is recorded on the model and
     * reported with the current timeout index, and a request_timeout event is saved. The SDK-ready
     * callback state is then reset. After the adapter is cleared, a TIMER_FAILED state is written
     * to the observable manager, and the internal listener handles it in timerTimeOutFailedState.
     */
    @VisibleForTesting
    internal fun startBannerTimeRequestOutTimer(modelWithMaxPriceLineItem: LineItemNetworksModel?) {
        timersManagerWaterFlow.startTimerRequestTimeOutDelayTask(
            modelWithMaxPriceLineItem,
            {
                val requestTimeOutFailedTime = fadsKitRepository.dateTimeManager().getTimeInMillis()
                baseWaterFlowUseCase.setUpRequestTimeOutLineItem(
                    modelWithMaxPriceLineItem,
                    requestTimeOutFailedTime
                )

                baseWaterFlowUseCase.sendFadsEvent(
                    "ad_banner_request_timeout",
                    analyticsUseCase.fadsEventBannerRequestTimeOut(
                        modelWithMaxPriceLineItem,
                        baseWaterFlowUseCase.getIndexOfEventRequestTimeOut()
                    )
                )
                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "banner",
                    "request_timeout",
                    modelWithMaxPriceLineItem
                )
                baseWaterFlowUseCase.resetStateCallbackSDKReady()
                clearFadsAdapter {
                    // A model without a liid is published with liidNetworkId -1.
                    fadsKitRepository.observableManager().bannerLoadingState = BannerState(
                            liidNetworkId = modelWithMaxPriceLineItem?.liid?.get() ?: -1,
                            error = LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_FINISHED,
                            loadingState = LoadingState.TIMER_FAILED
                        )
                }
            },
            baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )
        LogManager.log(
            LogMessages.START_TIMER_DELAY_REQUEST_TIME_OUT_BANNER.text,
            modelWithMaxPriceLineItem,
            baseWaterFlowUseCase.getSetUpRequestTimeoutSec()
        )
    }

    override fun subscribeBannerEnabledState(listener: BannerEnabledStateListener) {
        LogManager.log(LogMessages.SUBSCRIBE_BANNER_STATE.text)
        fadsKitRepository.subscribeBannerEnabledState(listener)
    }

    /**
     * ad_banner_missclick is sent only when the analytics use case returns non-empty params, so
     * calls with nothing recorded send nothing.
     */
    override fun sendFadsEvents() {
        val missClickFadsEventParams = analyticsUseCase.createFadsEventMissClickParams(
            "ad_banner_missclick"
        )
        if (missClickFadsEventParams.isNotEmpty()) {
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_banner_missclick",
                missClickFadsEventParams
            )
        }
    }

    /**
     * Every state first cancels the request timeout timer, so any network callback stops the
     * timeout, including an impression or a click. The state is then given its model, looked up by
     * liidNetworkId, before dispatch. States not listed below are ignored.
     */
    @VisibleForTesting
    private fun createBannerLoadingStateListener() = object : BannerLoadingStateListener {
        override fun onBannerState(state: BannerState) {
            timersManagerWaterFlow.cancelTimerRequestTimeOutDelayTask("banner", LogMessages.BANNER_NETWORK_CALLBACK)
            state.apply {
                setUpNetworksModel(
                    baseWaterFlowUseCase.getBannerNetworkModelByLineItemId(liidNetworkId)
                )
            }
            when (state.loadingState) {
                LoadingState.FAILED -> { // call Listener ERROR TO FILE AND SERVICE
                    failedState(state)
                }
                LoadingState.LOADED -> { // call Listener LOADED TO FILE AND SERVICE
                    loadedState(state)
                }
                LoadingState.IPRESSION -> { // call Listener impression event
                    setCurrentLoadingState(state.loadingState)
                }
                LoadingState.CLICKED -> {
                    clickedState(state)
                }
                LoadingState.TIMER_FAILED -> {
                    timerTimeOutFailedState(state)
                }
                else -> Unit
            }
        }
    }

    /**
     * A success closes the round. The state becomes LOADED, the request-event flag is raised so
     * the next start opens a new round, failure delays are reset and the cache time is saved. When
     * a model is found, its creative id and revenue are stored, request_cache and
     * waterfall_success are saved, ad_banner_cached is sent, and notifyBidderLoss is called with
     * the model.
     */
    private fun loadedState(state: BannerState) {
        val fetchBannerSuccessTime = fadsKitRepository.dateTimeManager().getTimeInMillis()
        setCurrentLoadingState(state.loadingState)

        baseWaterFlowUseCase.waterFlowState(WaterFlowState.LOADED)
        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
        baseWaterFlowUseCase.resetWaterFlowDelayFailed()
        baseWaterFlowUseCase.saveCachedTimeWf("banner", fetchBannerSuccessTime)

        val model = state.readNetworkModel()
        if (model != null) {
            model.setUpCreativeIdFromNetwork(state.creativeId)
            model.setUpRealRevenueFromNetwork(state.realRevenueFromNetwork)
            model.analytics.cachedTimeRequestInMillis.set(fetchBannerSuccessTime)
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "banner",
                "request_cache",
                model
            )
            model.analytics.cachedTimeWaterFallSuccessInMillis.set(fetchBannerSuccessTime)
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "banner",
                "waterfall_success",
                null
            )
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_banner_cached",
                analyticsUseCase.fadsEventBannerCachedData(model)
            )
            biddingUseCase.notifyBidderLoss(model)
        }
    }

    /**
     * Runs after the adapter is cleared. Pending UI-thread banner tasks are removed, and the state
     * becomes ERROR unless all networks have already failed. If the timed-out model is last in the
     * sorted queue, the whole waterfall fails: the failed event is sent, a new round is requested,
     * pause mode is enabled with the given timeouts, and loading is reset to NONE before
     * restarting. Otherwise restartWaterFlow(false) runs in ERROR and starts again at once.
     */
    private fun timerTimeOutFailedState(state: BannerState) {
        setCurrentLoadingState(state.loadingState)
        clearFadsAdapter {
            val model = state.readNetworkModel()
            taskExecutor.removeMainThreadBanner()

            // ALL_NETWORKS_FAILED is kept, so restartWaterFlow takes its delayed branch and not
            // the immediate ERROR branch.
            if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
            }

            val isLastModelInQueue =
                baseWaterFlowUseCase.isModelLastInQueue("banner", model)

            if (isLastModelInQueue) {
                findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                    { timeOuts ->
                        sendFailedEvent()
                        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                        baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(timeOuts)
                        setCurrentLoadingState(LoadingState.NONE)
                        restartWaterFlow(false)
                    },
                    baseWaterFlowUseCase.sortedNetworksModel("banner")
                )
            } else {
                restartWaterFlow(false)
            }
        }
    }

    /**
     * Same flow as timerTimeOutFailedState. In addition, the failure time, taken before the
     * adapter is cleared, is saved on the model along with a request_fail event.
     */
    private fun failedState(state: BannerState) {
        val cacheNetworkRequestTimeFailedMillis = fadsKitRepository.dateTimeManager().getTimeInMillis()
        setCurrentLoadingState(state.loadingState)
        clearFadsAdapter {
            val model = state.readNetworkModel()
            taskExecutor.removeMainThreadBanner()
            // ALL_NETWORKS_FAILED is kept here too, so the restart waits for the delay.
            if (baseWaterFlowUseCase.waterFlowState() != WaterFlowState.ALL_NETWORKS_FAILED) {
                baseWaterFlowUseCase.waterFlowState(WaterFlowState.ERROR)
            }
            if (model != null) {
                model.analytics.cachedTimeRequestFailInMillis.set(cacheNetworkRequestTimeFailedMillis)
                baseWaterFlowUseCase.saveAnalyticsEvent(
                    "banner",
                    "request_fail",
                    model
                )
            }
            val isLastModelInQueue =
                baseWaterFlowUseCase.isModelLastInQueue("banner", model)
            if (isLastModelInQueue) {
                findModelWithMaxPriceUseCase.enableStateAllNetworksFailed(
                    { timeOuts ->
                        sendFailedEvent()
                        baseWaterFlowUseCase.isNeedSendRequestEvent(true)
                        baseWaterFlowUseCase.enablePauseModeBeforeNewWfStart(timeOuts)
                        setCurrentLoadingState(LoadingState.NONE)
                        restartWaterFlow(false)
                    },
                    baseWaterFlowUseCase.sortedNetworksModel("banner")
                )
            } else {
                restartWaterFlow(false)
            }
        }
    }

    /**
     * Records the click time for miss-click tracking. When a model is found, it also saves a click
     * event and sends ad_banner_click with the banner placement and the same extra argument 3 used
     * for impressions.
     */
    private fun clickedState(state: BannerState) {
        setCurrentLoadingState(state.loadingState)
        prepareBannerMissClickEvents(state.liidNetworkId)

        val model = state.readNetworkModel()
        if (model != null) {
            baseWaterFlowUseCase.saveAnalyticsEvent(
                "banner",
                "click",
                model
            )

            val bannerModel = fadsKitRepository.getBannerModel()
            baseWaterFlowUseCase.sendFadsEvent(
                "ad_banner_click",
                analyticsUseCase.fadsEventBannerClickData(model, bannerModel?.bannerPlacement),
                3
            )
        }
    }

    /**
     * Clears the cached banner networks and then saves a single entry. For liid 42 the saved data
     * maps ad_banner_missclick to a map of 42 to the click time.
     */
    private fun prepareBannerMissClickEvents(liidNetworkId: Int) {
        val bannerLastClickEvent =
            fadsKitRepository.dateTimeManager().getTimeInMillis()
        fadsKitRepository.clearBannerCachedNetworks()
        val timeClick = HashMap<String, HashMap<Int, Long>>()
        val networkId2TimeMap = hashMapOf(liidNetworkId to bannerLastClickEvent)
        timeClick["ad_banner_missclick"] = networkId2TimeMap
        baseWaterFlowUseCase.saveMissClickEventsData(timeClick)
    }

    /**
     * The defaults are in milliseconds, which matches the settings values after they are
     * multiplied by THOUSAND.
     */
    companion object {
        private const val THOUSAND = 1000
        internal const val BANNER_REQUEST_TIME_OUT_DEFAULT = 10000L // base default value
        private const val BANNER_LOADING_DELAY_DEFAULT = 3000L // base default value
        private const val BANNER_SHOW_DELAY_DEFAULT = 15000L // base default value
        private const val BANNER_WAIT_BIDS_DEFAULT = 5000L // base default value
    }
}
