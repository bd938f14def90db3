/*
 * Runs a bidding round for interstitial line items and reports its outcome to the bidding
 * adapters. fetchBiddingPrice goes through a deque of line items and subscribes a loading-state
 * listener. It adds each bidding line item to a counter held by baseBiddingUseCase and asks the
 * caller to load that item's bid data. Each BIDDING state received lowers the counter while it is
 * above zero and records a price or a failure. When the counter is zero, releaseBiddingState
 * cancels the timeout task, unsubscribes the listener and calls the ready callback. A Timer task
 * gives a separate timeout path, and notifyBidderWin and notifyBidderLoss report results to the
 * adapters stored in fadsKitBiddingRepository.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.common.InterstitialLoadingsStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.InterstitialState
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

class ImplBiddingInterstitialUseCase(
    private val fadsInitializationSdkUseCase: IFadsInitializationSDKUseCase,
    private val baseBiddingUseCase: BaseBiddingUseCase,
    private val taskExecutor: TaskExecutor,
    private val fadsKitRepository: FadsKitRepository,
    private val fadsKitBiddingRepository: FadsKitBiddingRepository
) : IBiddingUseCase {

    /**
     * Kept so that the same instance can be unsubscribed later. It is null when no round is
     * listening.
     */
    private var listener: InterstitialLoadingsStateListener? = null
    /**
     * One Timer serves every round. Its single background thread runs the timeout callbacks, so
     * they run off the thread that started them.
     */
    private val timerRequestWaitBiddingTimeOutDelayTask: Timer = Timer()
    /**
     * Null means no timeout task is pending.
     * isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning depends on this, so cancelling must
     * also reset the field.
     */
    private var timerTaskRequestWaitBiddingTimeOutDelayTask: TimerTask? = null

    /**
     * The listener reacts only to BIDDING states and ignores all other loading states.
     */
    private fun createInterstitialLoadingsStateListener(
        callbackBiddingReady: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) = object : InterstitialLoadingsStateListener {
        override fun onInterstitialState(state: InterstitialState) {
            LogManager.log(LogMessages.LOADING_STATE_LISTENER_BIDDING.text, state)
            if (state.loadingState == InterstitialLoadingState.BIDDING) {
                state.biddingDataModel?.let { biddingDataModel ->
                    if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                        // The counter is lowered only while it is above zero, so it never goes
                        // negative. With two bidders, the first result takes it from 2 to 1 with
                        // no release, and the second takes it from 1 to 0, which releases.
                        baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                        // The price from this bid result is recorded into the line items before
                        // the release check runs.
                        baseBiddingUseCase.setUpForNetworksBiddingPrice(
                            "interstitial",
                            networkModelLineItems,
                            biddingDataModel
                        )
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                    } else {
                        // The counter is already zero, so nothing is lowered and
                        // releaseBiddingState fires at once.
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                    }
                } ?: run {
                    // A BIDDING state without bidding data marks a failure and counts down one
                    // pending bidder. Release still waits for the other results.
                    if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                        baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                    }
                    // The failure time is recorded for the line items whether or not the counter
                    // was lowered.
                    baseBiddingUseCase.setUpCachedTimeRequestBidFail(
                        "interstitial",
                        networkModelLineItems
                    )
                    releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                }
            }
        }
    }

    /**
     * Synchronized on this instance, so release steps from results arriving on different threads
     * do not interleave.
     */
    @Synchronized
    private fun releaseBiddingState(
        deque: LinkedBlockingDeque<LineItemNetworksModel>,
        a1: () -> Unit
    ) {
        // Release happens only after every counted bidder has reported and the counter reads zero.
        if (baseBiddingUseCase.readBiddingNetworksSize().get() == 0) {
            cancelTimerRequestWaitBiddingTimeOutDelayTask()
            unsubscribeCreateAdsLoadingStateListener()
            // The same call is made for the whole deque here as after each failed result.
            baseBiddingUseCase.setUpCachedTimeRequestBidFail("interstitial", deque)
            a1()
        }
    }

    /**
     * The task is cancelled and the field is nulled, so the next
     * startTimerRequestWaitBiddingTimeOutDelayTask call can schedule a new task.
     */
    override fun cancelTimerRequestWaitBiddingTimeOutDelayTask() {
        timerTaskRequestWaitBiddingTimeOutDelayTask?.cancel()
        timerTaskRequestWaitBiddingTimeOutDelayTask = null
    }

    override fun createCustomBiddersToken(modelLineItem: LineItemNetworksModel): JSONObject? =
        baseBiddingUseCase.setUpCustomBidderTokens(modelLineItem)

    override fun createLineItemParamsFromBiddingModel(
        modelWithMaxPriceLineItem: LineItemNetworksModel?,
        dataModel: NetworksDataNames?
    ): Map<String, String> =
        baseBiddingUseCase.createLineItemParamsFromBiddingModel(modelWithMaxPriceLineItem, dataModel)

    override fun fetchBiddingPrice(
        callbackBiddingReady: () -> Unit,
        callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // The first line item flagged for bidding decides whether a round runs at all. When there
        // is none, the caller is released straight away.
        val model = networkModelLineItems.firstOrNull { it.useBidding.get() }
        // reset size
        baseBiddingUseCase.setUpBiddingNetworksSize(0)
        if (model != null) {
            // set once a bidding line item is found
            val isBiddingModelFound = AtomicBoolean(false)
            // A new listener replaces the field for this round. It captures this round's ready
            // callback and deque.
            listener = createInterstitialLoadingsStateListener(
                callbackBiddingReady,
                networkModelLineItems
            )
            if (networkModelLineItems.isNotEmpty()) {
                // Every bidding line item is subscribed, counted and handed to
                // callbackToLoadBiddingData in deque order.
                networkModelLineItems.forEachIndexed { index: Int, modelLineItem ->
                    if (modelLineItem.useBidding.get()) {
                        LogManager.log(LogMessages.BIDDING_MODEL_FOUND.text, modelLineItem)
                        // listen for bidding results within loading state
                        listener?.let { fadsKitRepository.subscribeInterstitialLoadingState(it) }
                        // set isBiddingModelFound value
                        isBiddingModelFound.set(true)
                        // bidding network size + 1
                        val bidNetwork: NetworksDataNames? =
                            fadsKitRepository.getInterstitialClassNameByNetworkType(modelLineItem.network)
                        // The counter is raised before the bid data load is requested. A result
                        // that arrives during callbackToLoadBiddingData therefore cannot drive the
                        // counter to zero too early.
                        baseBiddingUseCase.readBiddingNetworksSize().incrementAndGet()
                        baseBiddingUseCase.setUpBiddingTokensForNetwork(modelLineItem)
                        callbackToLoadBiddingData(bidNetwork, modelLineItem)
                    } else if (baseBiddingUseCase.checkIsBiddingModelNotFound(
                            index,
                            networkModelLineItems,
                            isBiddingModelFound
                        )
                    ) {
                        // checkIsBiddingModelNotFound uses the index and the found flag to decide
                        // this. When it is true, the round ends without a timer or a listener.
                        LogManager.log(LogMessages.BIDDING_MODEL_NOT_FOUND.text)
                        cancelTimerRequestWaitBiddingTimeOutDelayTask()
                        unsubscribeCreateAdsLoadingStateListener()
                        callbackBiddingReady()
                    }
                }
            } else {
                LogManager.log(LogMessages.BIDDING_MODEL_NOT_FOUND.text)
                cancelTimerRequestWaitBiddingTimeOutDelayTask()
                unsubscribeCreateAdsLoadingStateListener()
                callbackBiddingReady()
            }
        } else {
            // With no bidding line items, the caller continues at once and nothing is subscribed
            // or counted.
            callbackBiddingReady()
        }
    }

    override fun isAdapterWasInvokedForInit(key: String): Boolean =
        fadsInitializationSdkUseCase.isAdapterWasInvokedForInit(key)

    override fun isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning(): Boolean =
        timerTaskRequestWaitBiddingTimeOutDelayTask == null

    /**
     * Every stored adapter whose line item has a different liid, uses bidding and is not marked as
     * won is told it lost. This runs on the caller's thread, unlike notifyBidderWin.
     */
    override fun notifyBidderLoss(winModelLineItem: LineItemNetworksModel) {
        try {
            fadsKitBiddingRepository.readAllBiddingAdapterInter()
                .forEach { (modelLineItem: LineItemNetworksModel, adapter: FadsCustomEventInterstitialAdapter) ->
                    if (modelLineItem.liid != winModelLineItem.liid) {
                        val modelIsNotFinished =
                            modelLineItem.useBidding.get() && modelLineItem.biddingDataModel?.isBidWin?.get() != true
                        if (modelIsNotFinished) {
                            // isBidWin is set to false before the adapter is notified, so the line
                            // item reads as finished with a loss.
                            modelLineItem.biddingDataModel?.isBidWin?.set(false)
                            val dataModel = modelLineItem.biddingDataModel
                            adapter.notifyBidderLoss(dataModel)
                        }
                    }
                }
            // Storage is cleared after the loop, so later win or loss calls find no adapters.
            fadsKitBiddingRepository.clearBiddingAdapterInter()
        } catch (e: Exception) {
            // An exception stops the loop before the clear, and it is only logged.
            LogManager.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, e.localizedMessage)
        }
    }

    override fun notifyBidderWin(
        model: LineItemNetworksModel?,
        function: (BiddingDataModel?) -> Unit
    ) {
        // The matching and the callback both run on the background thread. The caller must not
        // expect function to run on its own thread.
        taskExecutor.runOnBackgroundThread {
            try {
                // bidding data of the last matching line item, null when none matched
                var dataModel: BiddingDataModel? = null
                // A line item matches only when liid, a nonzero price, network, bidding flag,
                // revenue and order revenue all equal the model's. For example, two items with the
                // same liid but prices 1.5 and 2.0 yield only the one whose price equals
                // model.biddingPrice.
                fadsKitBiddingRepository.readAllBiddingAdapterInter()
                    .forEach { (modelLineItem: LineItemNetworksModel, adapter: FadsCustomEventInterstitialAdapter) ->
                        if (modelLineItem.liid == model?.liid &&
                            modelLineItem.biddingPrice == model!!.biddingPrice && modelLineItem.biddingPrice != 0.0 &&
                            modelLineItem.network == model.network &&
                            modelLineItem.useBidding.get() == model.useBidding.get() &&
                            modelLineItem.revenue == model.revenue &&
                            modelLineItem.orderRevenue == model.orderRevenue
                        ) {
                            dataModel = modelLineItem.biddingDataModel
                            dataModel?.isBidWin?.set(true)
                            adapter.notifyBidderWin(dataModel)
                            // The winner's adapter is removed from storage once it has been
                            // notified.
                            fadsKitBiddingRepository.removeBiddingAdapterInter(model)
                        }
                    }
                // dataModel is null when nothing matched, including when model is null.
                function(dataModel)
            } catch (e: Exception) {
                LogManager.log(LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text, e.localizedMessage)
                // function is still called, with null, so the caller is not left waiting after a
                // failure.
                function(null)
            }
        }
    }

    /**
     * The timeout time is recorded for the line items, and then every stored adapter has its
     * bidding invalidated.
     */
    override fun setUpTimeRequestBidTimeOut(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {
        baseBiddingUseCase.setUpCachedTimeRequestBidTimeOut("interstitial", networkModelLineItems)
        fadsKitBiddingRepository.readAllBiddingAdapterInter()
            .forEach { (_: LineItemNetworksModel, adapter: FadsCustomEventInterstitialAdapter) ->
                adapter.onInvalidateBidding()
            }
    }

    /**
     * A task is scheduled only when none is pending. l1 is the delay in milliseconds passed to
     * Timer.schedule, so 3000 fires the callback about three seconds later.
     */
    override fun startTimerRequestWaitBiddingTimeOutDelayTask(
        callback: () -> Unit,
        l1: Long
    ) {
        try {
            if (isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning()) {
                timerTaskRequestWaitBiddingTimeOutDelayTask =
                    object : TimerTask() {
                        override fun run() {
                            LogManager.log(
                                LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text,
                                "interstitial"
                            )
                            // The field is not cleared here, so later start calls skip scheduling
                            // until cancelTimerRequestWaitBiddingTimeOutDelayTask runs.
                            callback()
                        }
                    }
                timerRequestWaitBiddingTimeOutDelayTask.schedule(
                    timerTaskRequestWaitBiddingTimeOutDelayTask,
                    l1
                )
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text, e.localizedMessage)
            // If scheduling throws, for example an IllegalStateException from Timer, the callback
            // runs at once on the caller's thread.
            callback()
        }
    }

    /**
     * Adapters stored here are the ones read by notifyBidderWin, notifyBidderLoss and
     * setUpTimeRequestBidTimeOut.
     */
    override fun storeBiddingAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) = fadsKitBiddingRepository.storeBiddingAdapterInter(modelLineItem, adapter)

    override fun unsubscribeCreateAdsLoadingStateListener() {
        // With a null listener this does nothing, so repeated calls are harmless.
        listener?.let { fadsKitRepository.unsubscribeInterstitialLoadingState(it) }
        listener = null
    }
}
