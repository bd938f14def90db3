/*
 * Runs one banner bidding round: it picks the line items that have bidding enabled, counts them as
 * pending in the shared counter held by baseBiddingUseCase, and hands each one to the caller to
 * load. It then waits for BIDDING loading-state events until that counter reaches zero, and then
 * calls the ready callback. The listener and timer-task fields are shared state. They are set when
 * a round or timeout starts and cleared by cancelTimerRequestWaitBiddingTimeOutDelayTask and
 * unsubscribeCreateAdsLoadingStateListener. Banner adapters kept in fadsKitBiddingRepository are
 * later told of a win or loss, and notifyBidderLoss empties that store.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.common.BannerLoadingStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BannerState
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.LoadingState
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.storage.FadsKitRepository
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

class ImplBiddingBannerUseCase(private val fadsInitializationSdkUseCase: IFadsInitializationSDKUseCase,
                               private val baseBiddingUseCase: BaseBiddingUseCase,
                               private val taskExecutor: TaskExecutor,
                               private val fadsKitRepository: FadsKitRepository,
                               private val fadsKitBiddingRepository: FadsKitBiddingRepository) : IBiddingUseCase {

    /**
     * One Timer thread runs every timeout for this instance. The nullable task field below tracks
     * whether a task is scheduled, so at most one is scheduled through
     * startTimerRequestWaitBiddingTimeOutDelayTask until it is cancelled.
     */
    private val timerRequestWaitBiddingTimeOutDelayTask: Timer = Timer()
    private var timerTaskRequestWaitBiddingTimeOutDelayTask: TimerTask? = null
    private var listener: BannerLoadingStateListener? = null

    override fun fetchBiddingPrice(callbackBiddingReady: () -> Unit,
                                   callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
                                   networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {
        // The found item itself is never used. It only decides whether any line item has bidding
        // enabled; if none has, the ready callback runs at once without subscribing.
        val modelWithMaxPriceLineItem: LineItemNetworksModel? = networkModelLineItems.firstOrNull {
            it.useBidding.get()
        }

        // The pending counter is reset before the loop and raised once per bidding line item. With
        // two bidding items in the queue it ends at 2, and the round is released only after two
        // BIDDING events bring it back to 0.
        baseBiddingUseCase.setUpBiddingNetworksSize(0)

        if (modelWithMaxPriceLineItem != null) {
            // This flag is set once any bidding item has been seen. checkIsBiddingModelNotFound
            // reads it to decide whether the whole queue lacks bidding items.
            var isFinedOffers = AtomicBoolean(false)
            // The listener is built before the loop, so every subscribe call below passes this
            // same instance. How repeated subscriptions are handled is up to the repository.
            listener = createBannerLoadingStateListener(callbackBiddingReady, networkModelLineItems)
            if (networkModelLineItems.isNotEmpty()) {
                networkModelLineItems.forEachIndexed { index, modelBasics ->
                    if (modelBasics.useBidding.get()) {
                        LogManager.log(text = LogMessages.BIDDING_MODEL_FOUND.text, modelBasics)
                        listener?.let { fadsKitRepository.subscribeBannerLoadingState(it) }
                        isFinedOffers.set(true)
                        val dataModel = fadsKitRepository.getBannerClassNameByNetworkType(modelBasics.network)

                        // The count is raised before the caller starts loading. If the increment
                        // came later, a BIDDING event that arrives straight from the load could
                        // find the counter at zero and release the round too early.
                        baseBiddingUseCase.readBiddingNetworksSize().incrementAndGet()

                        baseBiddingUseCase.setUpBiddingTokensForNetwork(modelBasics)

                        callbackToLoadBiddingData(dataModel, modelBasics)
                    } else {
                        // For a non-bidding item, the delegate decides from the index and the flag
                        // whether the round has no bidding items. If so, the round ends just as it
                        // does when nothing was found.
                        if (baseBiddingUseCase.checkIsBiddingModelNotFound(index, networkModelLineItems, isFinedOffers)) {
                            LogManager.log(
                                text = LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                            cancelTimerRequestWaitBiddingTimeOutDelayTask()
                            unsubscribeCreateAdsLoadingStateListener()
                            callbackBiddingReady.invoke()
                        }
                    }
                }
            } else {
                LogManager.log(
                    text = LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModelLineItems)
                cancelTimerRequestWaitBiddingTimeOutDelayTask()
                unsubscribeCreateAdsLoadingStateListener()
                callbackBiddingReady.invoke()
            }
        } else {
            // With no bidding items there is no subscription and no pending count, so readiness is
            // signalled at once.
            callbackBiddingReady.invoke()
        }
    }

    override fun isAdapterWasInvokedForInit(key: String): Boolean {
       return  fadsInitializationSdkUseCase.isAdapterWasInvokedForInit(key)
    }

    /**
     * Rewarded and interstitial adapters fall back to the interface's default handling. Only
     * banner adapters are stored by this class.
     */
    override fun storeBiddingAdapter(model: LineItemNetworksModel, adapter: FadsCustomEventRewardedAdapter) {
        super.storeBiddingAdapter(model, adapter)
    }

    override fun storeBiddingAdapter(model: LineItemNetworksModel, adapter: FadsCustomEventInterstitialAdapter) {
        super.storeBiddingAdapter(model, adapter)
    }

    override fun storeBiddingAdapter(modelLineItem: LineItemNetworksModel, adapter: FadsCustomEventBannerAdapter) {
        fadsKitBiddingRepository.storeBiddingAdapterBanner(modelLineItem, adapter)
    }

    /**
     * Clearing the field makes later calls do nothing, so release paths may call this more than
     * once.
     */
    override fun unsubscribeCreateAdsLoadingStateListener() {
        listener?.let {
            fadsKitRepository.unsubscribeBannerLoadingState(it)
        }
        listener = null
    }

    /**
     * The field is set back to null only by cancelTimerRequestWaitBiddingTimeOutDelayTask. After a
     * task has fired it stays non-null, and new start calls are ignored until cancel runs.
     */
    override fun isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning(): Boolean {
        return timerTaskRequestWaitBiddingTimeOutDelayTask == null
    }

    override fun createLineItemParamsFromBiddingModel(modelWithMaxPriceLineItem: LineItemNetworksModel?, dataModel: NetworksDataNames?): Map<String, String> {
        return baseBiddingUseCase.createLineItemParamsFromBiddingModel(modelWithMaxPriceLineItem, dataModel)
    }

    override fun createCustomBiddersToken(modelLineItem: LineItemNetworksModel): JSONObject? {
        return baseBiddingUseCase.setUpCustomBidderTokens(modelLineItem)
    }

    /**
     * The callback runs on the timer thread after delay milliseconds. If a task is already held,
     * the call is ignored. If scheduling throws, for example because the Timer was cancelled or
     * the delay is negative, the callback runs at once on the caller's thread so the round is not
     * left waiting.
     */
    override fun startTimerRequestWaitBiddingTimeOutDelayTask(callback: () -> Unit, delay: Long) {
        try {
            if (isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning()) {
                timerTaskRequestWaitBiddingTimeOutDelayTask = object : TimerTask() {
                    override fun run() {
                        LogManager.log(
                            text = LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text,
                            "banner")
                        callback()
                    }
                }
                timerRequestWaitBiddingTimeOutDelayTask.schedule(timerTaskRequestWaitBiddingTimeOutDelayTask, delay)
            }
        } catch (e: Exception) {
            LogManager.log(
                text = LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text,
                e.localizedMessage)
            callback.invoke()
        }
    }

    /**
     * Cancelling stops a task that has not yet run. Nulling the field lets the next start call
     * schedule a new task.
     */
    override fun cancelTimerRequestWaitBiddingTimeOutDelayTask() {
        timerTaskRequestWaitBiddingTimeOutDelayTask?.let {
            it.cancel()
        }
        timerTaskRequestWaitBiddingTimeOutDelayTask = null
    }

    /**
     * Runs on a background thread. A stored adapter counts as the winner only if its line item
     * matches the model on liid, price, network, bidding flag, revenue and order revenue, and has
     * a nonzero price. The callback gets the bidding data of the last match, or null if nothing
     * matched or an exception was thrown.
     */
    override fun notifyBidderWin(model: LineItemNetworksModel?, function: (BiddingDataModel?) -> Unit) {
        taskExecutor.runOnBackgroundThread {
            try {
                var biddingDataModel: BiddingDataModel? = null
                val biddingAdapterBanner: Map<LineItemNetworksModel, FadsCustomEventBannerAdapter> = fadsKitBiddingRepository.readAllBiddingAdapterBanner()
                biddingAdapterBanner.forEach { (lineItem, adapterBanner) ->
                    if (lineItem.liid == model?.liid &&
                        lineItem.biddingPrice == model!!.biddingPrice &&
                        lineItem.biddingPrice != 0.0 &&
                        lineItem.network == model.network &&
                        lineItem.useBidding.get() == model.useBidding.get() &&
                        lineItem.revenue == model.revenue &&
                        lineItem.orderRevenue == model.orderRevenue) {

                        // This var is captured by the lambda so the result can reach the callback
                        // after the loop.
                        biddingDataModel = lineItem.biddingDataModel
                        biddingDataModel?.isBidWin?.set(true)

                        // The win flag is set before the adapter is notified. notifyBidderLoss
                        // relies on it to skip the winner.
                        adapterBanner.notifyBidderWin(biddingDataModel)
                        fadsKitBiddingRepository.removeBiddingAdapterBanner(model)
                    }
                }
                function(biddingDataModel)
            } catch (e: Exception) {
                LogManager.log(
                    text = LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text,
                    e.localizedMessage)
                function(null)
            }
        }
    }

    /**
     * Every stored bidding adapter whose liid differs from the winner's and that is not already
     * marked as won is told of its loss. The store is then cleared in full, so win and loss
     * notifications are done for this round.
     */
    override fun notifyBidderLoss(winModelLineItem: LineItemNetworksModel) {
        try {
            val biddingAdapterBanner: Map<LineItemNetworksModel, FadsCustomEventBannerAdapter> = fadsKitBiddingRepository.readAllBiddingAdapterBanner()
            for ((lineItem, adapterBanner) in biddingAdapterBanner) {
                if (lineItem.liid != winModelLineItem.liid && lineItem.useBidding.get()
                    && !(lineItem.biddingDataModel?.isBidWin?.get() ?: false)
                ) {
                    // The guard above already ensures the flag is false or missing. This step
                    // makes it explicitly false when bidding data exists.
                    lineItem.biddingDataModel?.isBidWin?.set(false)
                    adapterBanner.notifyBidderLoss(lineItem.biddingDataModel)
                }
            }
            fadsKitBiddingRepository.clearBiddingAdapterBanner()
            LogManager.log(text = LogMessages.BIDDING_NOTIFY_BID_LOSS_OK.text, "banner")
        } catch (e: Exception) {
            LogManager.log(
                text = LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text,
                e.localizedMessage)
        }
    }

    /**
     * The delegate records the timeout for these banner items. Then every stored adapter is told
     * to invalidate its bid. The store is not cleared here.
     */
    override fun setUpTimeRequestBidTimeOut(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {
        baseBiddingUseCase.setUpCachedTimeRequestBidTimeOut("banner", networkModelLineItems)
        val biddingAdapterBanner: Map<LineItemNetworksModel, FadsCustomEventBannerAdapter> = fadsKitBiddingRepository.readAllBiddingAdapterBanner()
        for ((_, adapterBanner) in biddingAdapterBanner) {
            adapterBanner.onInvalidateBidding()
        }
    }

    /**
     * The listener acts only on BIDDING events. Missing bidding data means a failed bid. It is
     * recorded as a failure, and like a success it lowers the count only while the count is above
     * zero, so the counter never goes negative. For example, with a count of 2, a success leaves 1
     * and the release does nothing; a later failure leaves 0, and the round is released.
     */
    private fun createBannerLoadingStateListener(callbackBiddingReady: () -> Unit,
                                                 networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>): BannerLoadingStateListener {
        return object : BannerLoadingStateListener {
            override fun onBannerState(state: BannerState) {
                LogManager.log(text = LogMessages.LOADING_STATE_LISTENER_BIDDING.text,
                    state)
                if (state.loadingState == LoadingState.BIDDING) {
                    // A failed bid also decrements the pending count, so it can trigger the
                    // release when it is the last pending network.
                    if (state.biddingDataModel == null) {
                        baseBiddingUseCase.setUpCachedTimeRequestBidFail("banner", networkModelLineItems)
                        if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                            baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                        }
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                    } else if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                        baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                        // The price is recorded after the decrement but before the release check,
                        // so the final bid is stored before readiness is signalled.
                        baseBiddingUseCase.setUpForNetworksBiddingPrice("banner", networkModelLineItems, state.biddingDataModel)
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                        return
                    } else {
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                        return
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the instance, so concurrent events run the zero check and the cleanup one at
     * a time. The items are passed to setUpCachedTimeRequestBidFail before the ready callback
     * runs.
     */
    @Synchronized
    private fun releaseBiddingState(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>, callbackBiddingReady: () -> Unit) {
        if (baseBiddingUseCase.readBiddingNetworksSize().get() == 0) {
            cancelTimerRequestWaitBiddingTimeOutDelayTask()
            unsubscribeCreateAdsLoadingStateListener()
            baseBiddingUseCase.setUpCachedTimeRequestBidFail("banner", networkModelLineItems)
            callbackBiddingReady.invoke()
        }
    }
}
