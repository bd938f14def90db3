/*
 * Runs the bidding round for rewarded ads. fetchBiddingPrice resets a shared counter held by
 * baseBiddingUseCase, counts one for each bidding line item, subscribes one loading-state listener
 * and hands each bidding item to the caller's load callback. While the counter is above zero, each
 * BIDDING state the listener receives counts it down and records either a price or a fail. At
 * zero, the timeout task is cancelled, the listener is unsubscribed and callbackBiddingReady runs.
 * A Timer can fire a caller's callback after a timeout instead. Once a winner is chosen, the
 * adapters stored in fadsKitBiddingRepository are told of the win or loss, or invalidated on
 * timeout.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.common.RewardedLoadingsStateListener
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.initialization.IFadsInitializationSDKUseCase
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.models.RewardedState
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState
import com.almedex.fadskit.sdk.storage.FadsKitRepository

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class ImplBiddingRewardedUseCase(
    private val fadsInitializationSdkUseCase: IFadsInitializationSDKUseCase,
    private val baseBiddingUseCase: BaseBiddingUseCase,
    private val taskExecutor: TaskExecutor,
    private val fadsKitRepository: FadsKitRepository,
    private val fadsKitBiddingRepository: FadsKitBiddingRepository
) : IBiddingUseCase {

    /**
     * One Timer thread serves every timeout task; the field below holds the pending task, and null
     * means none is scheduled.
     */
    private val timerRequestWaitBiddingTimeOutDelayTask = Timer()
    private var timerTaskRequestWaitBiddingTimeOutDelayTask: TimerTask? = null
    /**
     * Listener of the current round; it is kept so the same instance can be unsubscribed, and it
     * is null after unsubscribe.
     */
    private var listener: RewardedLoadingsStateListener? = null

    /**
     * Ends the round only when the counter has reached zero. It is locked on this instance so two
     * answers cannot run the zero check and cleanup at the same time.
     */
    @Synchronized
    private fun releaseBiddingState(
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        callbackBiddingReady: () -> Unit
    ) {
        if (baseBiddingUseCase.readBiddingNetworksSize().get() == 0) {
            // The timer is cancelled before callbackBiddingReady so the timeout callback does not
            // also fire. The listener is dropped so later states no longer reach this round.
            cancelTimerRequestWaitBiddingTimeOutDelayTask()
            unsubscribeCreateAdsLoadingStateListener()
            baseBiddingUseCase.setUpCachedTimeRequestBidFail("rewarded", networkModelLineItems)
            callbackBiddingReady()
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    override fun unsubscribeCreateAdsLoadingStateListener() {
        this.listener?.also {
            fadsKitRepository.unsubscribeRewardedLoadingState(it)
        }
        this.listener = null
    }

    override fun cancelTimerRequestWaitBiddingTimeOutDelayTask() {
        // Nulling the field lets isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning report
        // true, so a later start can schedule again.
        timerTaskRequestWaitBiddingTimeOutDelayTask?.cancel()
        timerTaskRequestWaitBiddingTimeOutDelayTask = null
    }

    /**
     * Schedules only when no task is pending, so the first timeout set wins. The field is not
     * cleared when the task fires, so later starts do nothing until cancel is called.
     */
    override fun startTimerRequestWaitBiddingTimeOutDelayTask(
        callback: () -> Unit,
        timeoutMs: Long
    ) {
        try {
            if (isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning()) {
                val timerTask = object : TimerTask() {
                    override fun run() {
                        LogManager.log(
                            LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDDING_TIME_OUT.text,
                            "rewarded"
                        )
                        // Runs on the Timer's own thread, not the caller's.
                        callback.invoke()
                    }
                }
                timerTaskRequestWaitBiddingTimeOutDelayTask = timerTask
                timerRequestWaitBiddingTimeOutDelayTask.schedule(timerTask, timeoutMs)
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.START_TIMER_DELAY_REQUEST_WAIT_BIDING_TIME_OUT_ERROR.text, e.localizedMessage)
            callback.invoke()
        }
    }

    override fun isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning(): Boolean =
        timerTaskRequestWaitBiddingTimeOutDelayTask == null

    /**
     * Answers are matched only by count, not by network. Example: with two bidders the counter is
     * 2; a priced answer stores the price and leaves 1, so nothing is released; a null answer
     * records a fail, leaves 0 and ends the round.
     */
    private fun createRewardedLoadingsStateListener(
        callbackBiddingReady: () -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ): RewardedLoadingsStateListener {
        return object : RewardedLoadingsStateListener {
            override fun onRewardedState(state: RewardedState) {
                LogManager.log(LogMessages.LOADING_STATE_LISTENER_BIDDING.text, state)
                // Other states are ignored. A null data model means no bid: the fail is recorded
                // and the counter counts it down like an answer.
                if (state.loadingState == RewardedLoadingState.BIDDING) {
                    if (state.biddingDataModel == null) {
                        baseBiddingUseCase.setUpCachedTimeRequestBidFail("rewarded", networkModelLineItems)
                        // The guard keeps the counter from going below zero when more answers
                        // arrive than were counted.
                        if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                            baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                        }
                        releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                    } else {
                        // A price that arrives after the count reached zero is not stored, but
                        // release is still attempted.
                        if (baseBiddingUseCase.readBiddingNetworksSize().get() != 0) {
                            baseBiddingUseCase.readBiddingNetworksSize().getAndDecrement()
                            baseBiddingUseCase.setUpForNetworksBiddingPrice("rewarded", networkModelLineItems, state.biddingDataModel)
                            releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                        } else {
                            releaseBiddingState(networkModelLineItems, callbackBiddingReady)
                        }
                    }
                }
            }
        }
    }

    override fun fetchBiddingPrice(
        callbackBiddingReady: () -> Unit,
        callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Only checks whether any item bids; with none, the caller is told at once that bidding is
        // ready and no listener is made.
        val biddingModel = networkModelLineItems.firstOrNull { it.useBidding.get() }
        // The counter is reset before counting so counts left from an earlier round are not
        // carried over.
        baseBiddingUseCase.setUpBiddingNetworksSize(0)
        if (biddingModel != null) {
            val isRequestToBiddingInvoke = AtomicBoolean(false)
            this.listener = createRewardedLoadingsStateListener(callbackBiddingReady, networkModelLineItems)

            networkModelLineItems.also { networkModels ->
                if (networkModels.isNotEmpty()) {
                    networkModels.forEachIndexed { index, model ->
                        if (model.useBidding.get()) {
                            LogManager.log(LogMessages.BIDDING_MODEL_FOUND.text, model)
                            // The same listener instance is passed to subscribe once for every
                            // bidding item.
                            listener?.also {
                                fadsKitRepository.subscribeRewardedLoadingState(it)
                            }
                            isRequestToBiddingInvoke.set(true)
                            val rewardedClassName = fadsKitRepository.getRewardedClassNameByNetworkType(model.network)
                            // The counter goes up before the load callback so an answer delivered
                            // during that call finds it already counted.
                            baseBiddingUseCase.readBiddingNetworksSize().incrementAndGet()
                            baseBiddingUseCase.setUpBiddingTokensForNetwork(model)
                            callbackToLoadBiddingData.invoke(rewardedClassName, model)
                        } else if (baseBiddingUseCase.checkIsBiddingModelNotFound(index, networkModels, isRequestToBiddingInvoke)) {
                            LogManager.log(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModels)
                            cancelTimerRequestWaitBiddingTimeOutDelayTask()
                            unsubscribeCreateAdsLoadingStateListener()
                            callbackBiddingReady()
                        }
                    }
                } else {
                    LogManager.log(LogMessages.BIDDING_MODEL_NOT_FOUND.text, networkModels)
                    cancelTimerRequestWaitBiddingTimeOutDelayTask()
                    unsubscribeCreateAdsLoadingStateListener()
                    callbackBiddingReady()
                }
            }
        } else {
            callbackBiddingReady()
        }
    }

    /**
     * Tells each stored bidding adapter whose line item differs from the winner and has not won
     * that it lost, then clears the whole store, so notifyBidderWin finds nothing after this runs.
     */
    override fun notifyBidderLoss(winModelLineItem: LineItemNetworksModel) {
        try {
            fadsKitBiddingRepository.readAllBiddingAdapterReward()
                .forEach { (model, adapter) ->
                    if (model.liid != winModelLineItem.liid) {
                        if (model.useBidding.get()) {
                            val isBidWin = model.biddingDataModel?.isBidWin?.get() ?: false
                            if (!isBidWin) {
                                model.biddingDataModel?.isBidWin?.set(false)
                                adapter.notifyBidderLoss(model.biddingDataModel)
                            }
                        }
                    }
                }
            fadsKitBiddingRepository.clearBiddingAdapterReward()
        } catch (e: Exception) {
            LogManager.log(LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text, e.localizedMessage)
        }
    }

    /**
     * Works on a background thread. An adapter counts as the winner only if every listed field
     * matches and the price is not zero. On a match, its data model is marked won, the adapter is
     * told and the entry is removed. If several entries match, the last one is reported. The
     * function always runs once, with null when nothing matched or an exception was caught.
     */
    override fun notifyBidderWin(model: LineItemNetworksModel?, function: (biddingDataModel: BiddingDataModel?) -> Unit) {
        taskExecutor.runOnBackgroundThread {
            var wonBiddingDataModel: BiddingDataModel? = null
            try {
                fadsKitBiddingRepository.readAllBiddingAdapterReward()
                    .forEach { (key, value) ->
                        if (
                            key.liid == model?.liid &&
                            key.biddingPrice == model.biddingPrice &&
                            key.biddingPrice != 0.0 &&
                            key.network == model.network &&
                            key.useBidding.get() == model.useBidding.get() &&
                            key.revenue == model.revenue &&
                            key.orderRevenue == model.orderRevenue
                        ) {
                            wonBiddingDataModel = key.biddingDataModel
                            wonBiddingDataModel?.isBidWin?.set(true)
                            value.notifyBidderWin(wonBiddingDataModel)
                            fadsKitBiddingRepository.removeBiddingAdapterReward(model)
                        }
                    }
            } catch (e: Exception) {
                LogManager.log(LogMessages.BIDDING_NOTIFY_BID_WIN_ERROR.text, e.localizedMessage)
                wonBiddingDataModel = null
            }
            function.invoke(wonBiddingDataModel)
        }
    }

    /**
     * Entries stored here are what win, loss and timeout handling later go through.
     */
    override fun storeBiddingAdapter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        fadsKitBiddingRepository.storeBiddingAdapterReward(modelLineItem, adapter)
    }

    /*
     bidding area
     */


    override fun setUpTimeRequestBidTimeOut(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>) {

        // Records the timeout on the line items, then tells every stored adapter to invalidate its
        // bid; the adapters stay stored for later loss or win notices.
        baseBiddingUseCase.setUpCachedTimeRequestBidTimeOut("rewarded", networkModelLineItems)
        fadsKitBiddingRepository.readAllBiddingAdapterReward()
            .forEach { (_, adapter) ->
                adapter.onInvalidateBidding()
            }
    }

    override fun isAdapterWasInvokedForInit(key: String): Boolean {
        return fadsInitializationSdkUseCase.isAdapterWasInvokedForInit(key)
    }


    override fun createLineItemParamsFromBiddingModel(modelWithMaxPriceLineItem: LineItemNetworksModel?, dataModel: NetworksDataNames?):
            Map<String, String> {
        return baseBiddingUseCase.createLineItemParamsFromBiddingModel(modelWithMaxPriceLineItem, dataModel)
    }

    override fun createCustomBiddersToken(modelLineItem: LineItemNetworksModel): JSONObject? {
        return baseBiddingUseCase.setUpCustomBidderTokens(modelLineItem)
    }


}
