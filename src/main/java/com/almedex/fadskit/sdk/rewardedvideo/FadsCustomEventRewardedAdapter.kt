/*
 * Wraps one network-specific rewarded ad, created by class name through a factory, and turns its
 * callbacks into RewardedState values set on the service locator's observable manager. Callers
 * drive it through loadBidding or loadCustomRewarded, then isRewardedReady and show, and finally
 * onInvalidate. The ad reports back through a listener built once at construction. Five atomic
 * flags, cleared at the start of each full load, decide which callbacks may publish a state, so
 * repeated or late callbacks are dropped. Each callback posts its state update to the UI thread
 * through the task executor, while its trailing log line runs at once on the calling thread.
 */
package com.almedex.fadskit.sdk.rewardedvideo

import androidx.annotation.MainThread
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.factories.FadsCustomEventRewardedAdapterFactory
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.RewardedState
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The class name picks the ad implementation; both extras maps are handed unchanged to every load
 * call and are also logged as strings.
 */
class FadsCustomEventRewardedAdapter(
    private val className: String,
    private val localExtras: Map<String, Any>,
    private val serverExtras: Map<String, String>,
    private val taskExecutor: TaskExecutor
) {
    /**
     * Stays null if the factory throws, and is set to null by onInvalidate. Every later call
     * reaches the ad through a safe call, so with no ad each call quietly does nothing.
     */
    private var customEventRewarded: FadsCustomEventRewardedAd? = null

    /**
     * Set only by the first load success after a reset. It is cleared by playback error, close,
     * expiry and by loadCustomRewarded, and it is the value isRewardedReady returns.
     */
    private val isVideoReady = AtomicBoolean(false)
    /**
     * Set by the first load failure that arrives while no success has been recorded. It also
     * blocks the playback-error state.
     */
    private val isVideoFailed = AtomicBoolean(false)
    /**
     * Makes sure at most one bidding-error state is published per load cycle.
     */
    private val isRewardBiddingError = AtomicBoolean(false)
    /**
     * Makes sure at most one bidding-loaded state is published per load cycle.
     */
    private val isRewardBiddingLoaded = AtomicBoolean(false)
    /**
     * Lets only the first start callback per load cycle publish STARTED, so a repeated start
     * callback produces no second impression state.
     */
    private val isImpressionReceived = AtomicBoolean(false)

    /**
     * Volatile because the listener's UI-thread blocks read it while other threads may call this
     * class.
     */
    @Volatile
    private var fadsRewardedVideoListener: FadsRewardedVideoListener? = null

    /**
     * Volatile because setServiceLocator may replace it while UI-thread callbacks read it. When it
     * is null, every callback publishes nothing.
     */
    @Volatile
    private var fadsKitServiceLocator: FadsKitServiceLocator? = null

    /**
     * The work runs in a separate method so that any failure is caught and logged, and
     * construction itself never throws.
     */
    init {
        init()
    }

    /**
     * The order matters: the locator and listener are assigned before the factory call. If the
     * factory fails, the adapter still holds a listener but has no ad.
     */
    private fun init() {
        try {
            fadsKitServiceLocator = FadsKitServiceLocator.serviceLocator
            fadsRewardedVideoListener = createFadsRewardedVideoListener()
            customEventRewarded = FadsCustomEventRewardedAdapterFactory.create(className)
            LogManager.log(
                LogMessages.REWARDED_TRY_TO_CREATE_ADAPTER.text,
                className,
                localExtras.toString(),
                serverExtras.toString()
            )
        } catch (e: Exception) {
            // The factory failure is only logged, and customEventRewarded stays null.
            LogManager.log(
                LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        } catch (e: NoClassDefFoundError) {
            // NoClassDefFoundError is not an Exception, so it needs its own catch. A missing
            // network library then still lets the object be built.
            LogManager.log(
                LogMessages.CUSTOM_EVENT_CLASS_NAME_ERROR.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        }
    }

    /**
     * Hands the ad's lifecycle listener, which may be null, to the observable manager. It does
     * nothing while no locator is set.
     */
    fun addLifeCycleManager() {
        try {
            fadsKitServiceLocator?.let {
                it.observableManager()
                    ?.addLifeCycleManager(customEventRewarded?.lifecycleListener)
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.LIFECYCLE_LISTENER_STATE_IS.text, e.localizedMessage)
        }
    }

    /**
     * Gives callers the raw ad, or null after a failed creation or after onInvalidate.
     */
    @Synchronized
    fun customEventRewarded(): FadsCustomEventRewardedAd? {
        return customEventRewarded
    }

    /**
     * Reports the flag as it stands. A load success only counts here after its UI-thread block has
     * run, not when the network callback fires.
     */
    fun isRewardedReady(): Boolean {
        try {
            LogManager.log(
                LogMessages.REWARDED_STATE_IS_VIDEO_READY.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                isVideoReady.get()
            )
            return isVideoReady.get()
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.REWARDED_STATE_IS_VIDEO_READY.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        }
        // Reached only when logging throws, so any error counts as not ready.
        return false
    }

    /**
     * Starts the bidding request, whose result comes back through onBiddingLoaded or
     * onBiddingError. Unlike loadCustomRewarded, it does not reset any flags.
     */
    fun loadBidding() {
        try {
            // The null stands in the bidding-model slot of a message that onBiddingLoaded reuses
            // with a real model.
            LogManager.log(
                LogMessages.REWARDED_LOAD_BIDDING_OK.text,
                null,
                className,
                localExtras.toString(),
                serverExtras.toString()
            )
            // Without a listener or an ad, nothing is requested, but the success message above has
            // already been logged.
            fadsRewardedVideoListener?.let {
                customEventRewarded?.loadBidding(
                    it,
                    localExtras,
                    serverExtras
                )
            }
        } catch (e: Exception) {
            LogManager.log(LogMessages.REWARDED_LOAD_BIDDING_ERROR.text, className + e.localizedMessage)
        } catch (e: NoClassDefFoundError) {
            LogManager.log(LogMessages.REWARDED_LOAD_BIDDING_ERROR.text, className + e.localizedMessage)
        }
    }

    /**
     * Starts a full ad load and opens a new cycle for every flag.
     */
    fun loadCustomRewarded() {
        try {
            // The flags are reset before the load is requested, so callbacks from this load are
            // not blocked by values left over from the previous cycle.
            isVideoReady.set(false)
            isVideoFailed.set(false)
            isRewardBiddingLoaded.set(false)
            isRewardBiddingError.set(false)
            isImpressionReceived.set(false)
            // A load needs a locator, a current activity, a listener and an ad. If any of them is
            // null, the flags are still reset but nothing is loaded or logged.
            fadsKitServiceLocator?.let { locator ->
                locator.activity?.let { activity ->
                    fadsRewardedVideoListener?.let { listener ->
                        customEventRewarded?.loadCustomEvent(
                            activity,
                            listener,
                            localExtras,
                            serverExtras
                        )
                        // Logged after the load call returns, so a synchronous exception from the
                        // ad skips this line and lands in the catch.
                        LogManager.log(
                            LogMessages.REWARDED_REQUEST_TO_LOAD.text,
                            className,
                            localExtras.toString(),
                            serverExtras.toString()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.REWARDED_STATE_LOADING_ERROR.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        } catch (e: NoClassDefFoundError) {
            LogManager.log(
                LogMessages.REWARDED_STATE_LOADING_ERROR.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        }
    }

    /**
     * Uses the Elvis operator: the model's own notifier is used whenever the left-hand expression
     * evaluates to null, which includes the case where no ad exists.
     */
    fun notifyBidderLoss(biddingDataModel: BiddingDataModel?) {
        try {
            customEventRewarded?.notifyBidderLoss() ?: biddingDataModel?.bidWithNotification?.let {
                it.notifyLoss()
            }
        } catch (e: Exception) {
            LogManager.log(
                LogMessages.BIDDING_NOTIFY_BID_LOSS_ERROR.text,
                className,
                e.localizedMessage
            )
        }
    }

    /**
     * Passes the model straight to the ad without a catch, so any exception reaches the caller.
     */
    fun notifyBidderWin(biddingDataModel: BiddingDataModel?) {
        customEventRewarded?.notifyBidderWin(biddingDataModel)
    }

    /**
     * Marked for the main thread because it tears down the network ad.
     */
    @MainThread
    fun onInvalidate() {
        try {
            // If the ad's onInvalidate throws, the next line is skipped and the reference is kept.
            customEventRewarded?.onInvalidate()
            // Dropping the reference turns every later call on this adapter into a no-op.
            customEventRewarded = null
            LogManager.log(LogMessages.ON_INVALIDATE_OK.text, className, serverExtras)
        } catch (e: Exception) {
            LogManager.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.text, className, serverExtras)
        }
    }

    /**
     * Only the bidding part is torn down. The ad reference is kept, so a full load can still
     * follow.
     */
    @Synchronized
    fun onInvalidateBidding() {
        try {
            customEventRewarded?.onInvalidateBidding()
            LogManager.log(LogMessages.ON_INVALIDATE_BIDDING_OK.text, className, serverExtras)
        } catch (e: Exception) {
            LogManager.log(LogMessages.ON_INVALIDATE_ERROR_FAILED.text, className, serverExtras)
        }
    }

    /**
     * Replacing or clearing the locator changes where every later callback publishes. Null
     * silences them all.
     */
    @Synchronized
    fun setServiceLocator(fadsKitServiceLocator: FadsKitServiceLocator?) {
        this.fadsKitServiceLocator = fadsKitServiceLocator
    }

    /**
     * The show message is logged only if show does not throw. A failure is logged with the
     * loading-error message.
     */
    fun show() {
        try {
            customEventRewarded?.show()
            LogManager.log(
                LogMessages.REWARDED_CLICK_TO_SHOW.text,
                className,
                localExtras.toString(),
                serverExtras.toString()
            )

        } catch (e: Exception) {
            LogManager.log(
                LogMessages.REWARDED_STATE_LOADING_ERROR.text,
                className,
                localExtras.toString(),
                serverExtras.toString(),
                e.localizedMessage
            )
        }
    }

    /**
     * Each callback follows the same pattern: read the shared flags on the UI thread, publish one
     * RewardedState, then log the state name right away.
     */
    private fun createFadsRewardedVideoListener(): FadsRewardedVideoListener {
        return object : FadsRewardedVideoListener {
            override fun onRewardedVideoLoadSuccess() {
                taskExecutor.runOnUiThread {
                    // Revenue and creative ID are read inside the UI block, after the ad has had a
                    // chance to set them.
                    val price = customEventRewarded?.revenue
                    val creativeId = customEventRewarded?.creativeId
                    fadsKitServiceLocator?.let {
                        // Only the first success per cycle publishes LOADED. A second success
                        // callback changes nothing.
                        if (isVideoReady.compareAndSet(false, true)) {
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = null,
                                    loadingState = RewardedLoadingState.LOADED,
                                    network = className,
                                    realRevenueFromNetwork = price,
                                    creativeIdFromNetwork = creativeId
                                )
                            LogManager.log(
                                LogMessages.REWARDED_REQUEST_SUCCESS.text,
                                className,
                                price,
                                creativeId,
                                localExtras.toString(),
                                serverExtras.toString()
                            )
                        }
                    }
                }
                // Logged on the calling thread for every callback, even when the guarded update
                // above is skipped.
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.LOADED, className)
            }

            override fun onRewardedVideoLoadFailure(errorCode: LogMessages) {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Trace: success then failure gives ready=true, so the failure is ignored.
                        // Two failures give failed=true after the first, so the second is dropped.
                        if (!isVideoFailed.get() && !isVideoReady.get()) {
                            isVideoFailed.set(true)
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = null,
                                    loadingState = RewardedLoadingState.FAILED,
                                    network = className,
                                    error = errorCode,
                                )
                            LogManager.log(
                                LogMessages.REWARDED_REQUEST_ERROR.text,
                                className,
                                localExtras.toString(),
                                serverExtras.toString(),
                                errorCode.text
                            )
                        }
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.FAILED, className)
            }

            override fun onRewardedVideoPlaybackError(errorCode: LogMessages) {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Comparing isVideoFailed with false and setting it to false leaves it
                        // unchanged, so this acts as a check that no load failure was seen. The
                        // second check publishes PLAY_ERROR only while the ad was ready and clears
                        // readiness atomically, so a repeated playback error is dropped.
                        if (isVideoFailed.compareAndSet(
                                false,
                                false
                            ) && isVideoReady.compareAndSet(true, false)
                        ) {
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = null,
                                    loadingState = RewardedLoadingState.PLAY_ERROR,
                                    network = className,
                                    error = errorCode
                                )
                            LogManager.log(
                                LogMessages.REWARDED_STATE_LOADING_ERROR.text,
                                className,
                                localExtras.toString(),
                                serverExtras.toString(),
                                errorCode
                            )
                        }
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.PLAY_ERROR, className)
            }

            override fun onRewardedVideoStarted() {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Revenue and creative ID are re-read here, at impression time, and go
                        // with the STARTED state.
                        if (isImpressionReceived.compareAndSet(false, true)) {
                            val price = customEventRewarded?.revenue
                            val creativeId = customEventRewarded?.creativeId
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = null,
                                    loadingState = RewardedLoadingState.STARTED,
                                    network = className,
                                    realRevenueFromNetwork = price,
                                    creativeIdFromNetwork = creativeId
                                )
                            LogManager.log(
                                LogMessages.REWARDED_STATE_LOADING_READY.text,
                                className,
                                localExtras.toString(),
                                serverExtras.toString()
                            )
                        }
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.STARTED, className)
            }

            override fun onRewardedVideoCompleted() {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Completion has no guard, so every completion callback publishes
                        // COMPLETED again.
                        it.observableManager().rewardedLoadingState = RewardedState(
                                biddingDataModel = null,
                                loadingState = RewardedLoadingState.COMPLETED,
                                network = className
                            )
                        LogManager.log(
                            LogMessages.REWARDED_STATE_COMPLETED.text,
                            className,
                            localExtras.toString(),
                            serverExtras.toString()
                        )
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.COMPLETED, className)

            }

            override fun onRewardedVideoClicked() {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Clicks have no guard either, so every click publishes a new CLICKED
                        // state.
                        it.observableManager().rewardedLoadingState = RewardedState(
                                biddingDataModel = null,
                                loadingState = RewardedLoadingState.CLICKED,
                                network = className
                            )
                        LogManager.log(
                            LogMessages.REWARDED_STATE_CLICKED.text,
                            className,
                            localExtras.toString(),
                            serverExtras.toString()
                        )
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.CLICKED, className)
            }

            override fun onRewardedVideoClosed() {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Closing clears readiness, so isRewardedReady is false until
                        // loadCustomRewarded runs again.
                        isVideoReady.set(false)
                        it.observableManager().rewardedLoadingState = RewardedState(
                                biddingDataModel = null,
                                loadingState = RewardedLoadingState.CLOSED,
                                network = className
                            )

                        LogManager.log(
                            LogMessages.REWARDED_STATE_CLOSED.text,
                            className,
                            localExtras.toString(),
                            serverExtras.toString()
                        )
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.CLOSED, className)
            }

            override fun onRewardedExpired() {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // After expiry, the ad reports not ready and publishes EXPIRED. A new load
                        // is needed before show.
                        isVideoReady.set(false)
                        it.observableManager().rewardedLoadingState = RewardedState(
                                biddingDataModel = null,
                                loadingState = RewardedLoadingState.EXPIRED,
                                network = className
                            )
                        LogManager.log(
                            LogMessages.AD_IS_EXPIRED.text,
                            className,
                            localExtras.toString(),
                            serverExtras.toString()
                        )
                    }
                }
                LogManager.log(LogMessages.CURRENT_REWARDED_STATE.text, RewardedLoadingState.EXPIRED, className)
            }

            override fun onBiddingLoaded(biddingDataModel: BiddingDataModel?) {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // Publishes the received model under the BIDDING state once per cycle.
                        // Because loadBidding does not reset this flag, a second bidding round
                        // only publishes after a full load reset.
                        if (isRewardBiddingLoaded.compareAndSet(false, true)) {
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = biddingDataModel,
                                    loadingState = RewardedLoadingState.BIDDING,
                                    network = className
                                )
                        }
                    }
                }
                LogManager.log(
                    LogMessages.REWARDED_LOAD_BIDDING_OK.text,
                    biddingDataModel,
                    className,
                    localExtras.toString(),
                    serverExtras.toString()
                )
            }

            override fun onBiddingError(messages: LogMessages, reason: String?) {
                taskExecutor.runOnUiThread {
                    fadsKitServiceLocator?.let {
                        // A bidding error also publishes the BIDDING state, with no model and with
                        // the error message set. That error field is the only thing that tells it
                        // apart from a bidding success.
                        if (isRewardBiddingError.compareAndSet(false, true)) {
                            it.observableManager().rewardedLoadingState = RewardedState(
                                    biddingDataModel = null,
                                    loadingState = RewardedLoadingState.BIDDING,
                                    network = className,
                                    error = messages,
                                )
                        }
                    }
                }
                // The reason text is only logged and is not part of the published state.
                LogManager.log(
                    LogMessages.REWARDED_LOAD_BIDDING_ERROR.text,
                    className,
                    reason,
                    serverExtras.toString()
                )
            }
        }
    }
}
