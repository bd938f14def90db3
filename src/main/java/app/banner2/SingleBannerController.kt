/*
 * Drives one banner slot through load, hand-over and reload for a MaxAdapter caller, with the
 * slot's own auto refresh and precache switched off so every reload starts here. Loads go through
 * loadBannerWithAuction, which runs a header-bidding auction first when the slot's request map
 * holds an Amazon network. The slot reports back through SingleBannerSlot's hooks, which set
 * pendingForegroundLoad, may arm a restart timer and notify the stored ResultCallback.
 * notifyDismissed hands a loaded banner over, holds new loads for the precache delay, then
 * reloads. All load paths share the isActiveLoad, isPaused, isAutoRefresh and
 * isTimerRestartStarted flags through canLoadBanner.
 */
package app.banner2

import app.ads.FailToShowUseCase
import android.app.Activity
import android.view.View
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.HeaderBidder
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerManualDelaysModel
import app.features.FeatureChecker
import app.nativead.mediation.MaxAdapter
import ads.core.SolmevelAdManager
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import fads.reporting.RevenueReporter
import logging.AppLogger

/**
 * Core controller implementing pre-caching and auto refresh of banner ads.
 */
internal class SingleBannerController constructor(
    activity: Activity,
    fAdsParams: FAdsParams,
    revenueReporter: RevenueReporter?,
    taskExecutor: TaskScheduler,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    featureFlagProvider: FeatureChecker,
    fAdsBannerPrecacheTimeUseCase: BannerTiming,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsBannerExpandedUseCase: BannerExpandedUseCase,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsBannerCTRProtectionUseCase: BannerCtrController,
    fAdsAppSolmevelWrapper: SolmevelAdManager,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter
) : MaxAdapter {

    private val params: FAdsParams
    /**
     * Single callback set by runWhenReady, and each call replaces the previous one; it is told
     * about completed or skipped loads, auto refresh and hand-over.
     */
    private var listener: ResultCallback<MaxAdapter>? = null
    private val taskExecutor: TaskScheduler
    /**
     * Gate for the load paths; only setMuted changes it, so loads stay off until the caller passes
     * true there, and load2 sets it back to false.
     */
    private var isActiveLoad = false
    /**
     * Passed to the header-bidding auction; load2 sets it to null and setActivity replaces it.
     */
    private var activity: Activity?
    private var isPaused = false
    private var precacheTime: BannerTiming
    /**
     * True only after setPosition received block id 0; isInterstitial returns it.
     */
    private var isAutoRefresh = false
    private var currentBanner: MaxBannerAd
    /**
     * True while scheduleBannerRestart's timer is pending; canLoadBanner refuses loads meanwhile,
     * and the early return in scheduleBannerRestart keeps a second timer from being posted.
     */
    private var isTimerRestartStarted = false
    /**
     * Set by the slot when a load completes or is skipped; reloadIfPendingForeground acts only
     * once it is true.
     */
    private var pendingForegroundLoad = false
    /**
     * Optional manual-delay model from the params; getRevenue divides by its multiplier and
     * getAdInfo returns it.
     */
    private var revenueCalculator: BannerManualDelaysModel? = null

    /**
     * Slot subclass whose load hooks call back into the owning controller, reaching its private
     * state directly as a nested class.
     */
    internal class SingleBannerSlot(
        activity: Activity?,
        revenueReporter: RevenueReporter?,
        fAdsRevenueResolverUseCase: RevenueResolverUseCase,
        fAdsCustomAdImpressionUseCase: ImpressionReporter,
        featureFlagProvider: FeatureChecker,
        fAdsBackgroundTimeTrackingUseCase: TimeTracker,
        fAdsBannerExpandedUseCase: BannerExpandedUseCase,
        fAdsPrepareParamsForEventUseCase: AdInfoHelper,
        fAdsBannerCTRProtectionUseCase: BannerCtrController,
        fAdsAppSolmevelWrapper: SolmevelAdManager,
        fAdsAdLoadFailureInfo: AdLoadFailureReporter,
        private val controller: SingleBannerController,
        params: FAdsParams?
    ) :
        MaxBannerAd(
            activity,
            params,
            revenueReporter,
            fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper,
            fAdsAdLoadFailureInfo
        ) {
        /**
         * A skipped load still counts as pending: it arms a restart after the slot's timeout, then
         * notifies the listener.
         */
        override fun onLoadSkipped() {
            controller.pendingForegroundLoad = true
            controller.scheduleBannerRestart()

            val callback = controller.listener
            callback?.onResult(controller)
        }

        override fun onLoadComplete() {
            // Clearing readyToSwap leaves the loaded slot in the WaitingDisplay state of
            // getBannerStateName until notifyDismissed hands it over.
            setReadyToSwap(false)
            controller.pendingForegroundLoad = true
            controller.checkAutoRefresh()

            val callback = controller.listener
            // When auto refresh is active the listener was already reached through
            // checkAutoRefresh, so it is called here only in the other case.
            if (!controller.isAutoRefreshActive()) callback?.onResult(controller)
        }
    }

    init {
        this.params = fAdsParams
        this.taskExecutor = taskExecutor
        this.activity = activity
        this.currentBanner =
            SingleBannerSlot(
                activity,
                revenueReporter,
                fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase,
                featureFlagProvider,
                fAdsBackgroundTimeTrackingUseCase,
                fAdsBannerExpandedUseCase,
                fAdsPrepareParamsForEventUseCase,
                fAdsBannerCTRProtectionUseCase,
                fAdsAppSolmevelWrapper,
                fAdsAdLoadFailureInfo,
                this,
                fAdsParams
            )
        // The slot neither refreshes nor precaches itself; the controller schedules every reload.
        currentBanner.setAutoRefresh(false)
        currentBanner.disablePrecache()
        currentBanner.setSessionKey("main")
        // Block id 4 leaves auto refresh off; this runs before precacheTime and revenueCalculator
        // are assigned, which works because setAutoRefresh does nothing while isActiveLoad and
        // isPaused are both still false.
        setPosition(4)
        precacheTime = fAdsBannerPrecacheTimeUseCase
        this.revenueCalculator = fAdsParams.bannerManualDelays
    }

    /**
     * True only when HeaderBidder reports a first auction and the slot's long request map contains
     * an Amazon network; getErrorMessage then returns "Amazon".
     */
    private fun isAmazonBanner(): Boolean {
        if (HeaderBidder.isFirstAuction()) {
            if (HeaderBidder.hasAmazonNetwork(this.currentBanner.getAdParams()?.bannerLongRequestMap)
            ) {
                return true
            }
        }
        return false
    }

    private fun isBannerReadyToShow() =
        currentBanner.isReadyToSwap() && !currentBanner.isStartShowing()

    private fun shouldLoadAfterPause() =
        isActiveLoad && !currentBanner.isLoading() && !currentBanner.isLoaded()

    /**
     * Due only when enabled, not paused and loading is allowed; isAutoRefreshActive adds the
     * foreground check.
     */
    private fun isAutoRefreshPending() = isAutoRefresh && !isPaused && isActiveLoad

    /**
     * Loaded but neither ready to swap nor swamped, as right after onLoadComplete.
     */
    private fun isWaitingForDisplay(banner: MaxBannerAd) =
        banner.isLoaded() && !banner.isReadyToSwap() && !banner.isSwamped()

    private fun scheduleBannerRestart() {
        if (!isActiveLoad || !canLoadBanner(currentBanner) || isTimerRestartStarted) return
        // The restart waits for the slot's own timeout value.
        val delayMs: Long = currentBanner.getTimeout()
        AppLogger.log("[Precache single banner] delay is: %s", delayMs)
        isTimerRestartStarted = true

        taskExecutor.runOnUiThreadBannerDelayed({
            // Cleared before the checks because canLoadBanner fails while the flag is true; the
            // state is checked again because pause, foreground or loading may have changed during
            // the delay.
            isTimerRestartStarted = false
            if (isActiveLoad && canLoadBanner(currentBanner)) {
                loadBannerWithAuction()
            } else {
                AppLogger.log(
                    "[Precache single banner] error restart banner load isAllowLoadBanner: %s",
                    false
                )
            }
        }, delayMs)
    }

    /**
     * The slot's params are refreshed before the listener is called.
     */
    private fun stopAndNotify() {
        currentBanner.refreshParams()
        listener?.onResult(this)
    }

    /**
     * Restarts a slot that is neither loading nor loaded while the app is in the foreground and no
     * restart timer is pending; setAutoRefresh calls it when auto refresh is on.
     */
    private fun recoverStoppedWfBanner() {
        if (!currentBanner.isLoading() && !currentBanner.isLoaded() &&
            AppLifecycle.isAppForeground() && !isTimerRestartStarted
        ) {
            currentBanner.setActive(true)
            loadCurrentBannerAfterPause()
            AppLogger.log("[Precache single banner] special case when WF banner is potential stopped")
        }
    }


    /**
     * Resume path, also used by dispose: logs the full state when loading is not allowed,
     * otherwise starts an auction load.
     */
    private fun loadCurrentBannerAfterPause() {
        if (!isActiveLoad || !canLoadBanner(currentBanner)) {
            AppLogger.log("[Precache single banner] loadCurrentBannerAfterPause state error: ")
            logBannerState()
        } else {
            AppLogger.log("[Precache single banner] loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            if (!isBannerReadyToShow() && !shouldLoadAfterPause()) {
                AppLogger.log(
                    "[Precache single banner] try to load banner with auction with pause"
                )
                taskExecutor.runOnUiThreadBannerDelayed(
                    {
                        if (canLoadBanner(currentBanner)) {
                            loadBannerWithAuction()
                        } else {
                            AppLogger.log(
                                "[Precache single banner] loadCurrentBannerAfterPause state error after timer: %s",
                                logBannerState()
                            )
                        }
                    },
                    getPrecacheDelay()
                )
            } else {
                AppLogger.log("[Precache single banner] try to load banner with auction")
                loadBannerWithAuction()
            }
        }
    }

    private fun checkAutoRefresh() {
        if (isAutoRefreshActive()) {
            notifyAutoRefresh()
        }
    }

    /**
     * Every check must pass: not null, app in foreground, not paused, no restart timer pending,
     * and the slot neither loading, showing nor loaded. isActiveLoad is not part of it, so callers
     * test it separately.
     */
    private fun canLoadBanner(banner: MaxBannerAd?) = banner != null
            && AppLifecycle.isAppForeground() && !isPaused && !banner.isLoading()
            && !isTimerRestartStarted && !banner.isStartShowing() && !banner.isLoaded()

    /**
     * Logs each input of canLoadBanner plus isActiveLoad and the slot's active flag, to show why a
     * load was refused.
     */
    private fun logBannerState() {
        AppLogger.log(
            "[Precache banner] SystemDeviceManager.isAppInForegroundMode() %s ",
            AppLifecycle.isAppForeground()
        )
        AppLogger.log(
            "[Precache banner] loadCurrentBannerAfterPause is pause %s ",
            isPaused
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause isActiveLoad %s",
            isActiveLoad
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause banner isActive %s",
            currentBanner.isActive()
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause getIsBannerLoading %s",
            currentBanner.isLoading()
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause isTimerRestartBannerStarted %s",
            isTimerRestartStarted
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause getIsBannerShowing %s",
            currentBanner.isStartShowing()
        )
        AppLogger.log(
            "[Precache single banner] loadCurrentBannerAfterPause banner isLoaded %s ",
            currentBanner.isLoaded()
        )
    }

    private fun notifyAutoRefresh() {
        if (isAutoRefreshActive()) {
            listener?.onResult(this)
        }
    }

    /**
     * Checks run in order and the first match wins, so a displayed view reports "Displayed"
     * whatever its flags. Example: a loading slot with readyToSwap, swamped and loaded all false
     * fails the last term of isBannerAvailable and reports "Caching"; the same slot with
     * readyToSwap true reports "WaitingRequest".
     */
    private fun getBannerStateName(banner: MaxBannerAd?): String {
        return banner?.let {
            when {
                FailToShowUseCase.isDisplayed(it.getAdView()) -> "Displayed"
                isBannerAvailable(it) -> "WaitingRequest"
                it.isLoading() -> "Caching"
                isWaitingForDisplay(it) -> "WaitingDisplay"
                else -> "Idle"
            }
        } ?: "Idle"
    }

    /**
     * && binds tighter than ||, so this reads: ready to swap, or swamped, or (not loaded, not
     * ready, not swamped and not loading). Example: a fresh slot with all four flags false is
     * available; a loaded slot with readyToSwap and swamped false is not.
     */
    private fun isBannerAvailable(banner: MaxBannerAd): Boolean {
        val isAvailable: Boolean =
            banner.isReadyToSwap() || banner.isSwamped() || !banner.isLoaded() && !banner.isReadyToSwap()
                    && !banner.isSwamped() && !banner.isLoading()
        return isAvailable
    }

    private fun isAutoRefreshActive() = isAutoRefreshPending() && AppLifecycle.isAppForeground()

    /**
     * Stores the flag; when loading is allowed or the controller is paused and auto refresh is on,
     * it reactivates the slot and tries recoverStoppedWfBanner. Turning auto refresh off changes
     * nothing else.
     */
    private fun setAutoRefresh(isRefresh: Boolean) {
        if (isRefresh != isAutoRefresh) isAutoRefresh = isRefresh
        if (isActiveLoad || isPaused) {
            if (isAutoRefresh) {
                AppLogger.log(
                    "[Precache single banner] set auto refresh enabled. isRefresh: %s",
                    isRefresh
                )
                currentBanner.setActive(true)
                recoverStoppedWfBanner()
            }
        }
    }

    /**
     * Loads with header-bidding results when the slot's long request map holds an Amazon network,
     * otherwise loads directly with null auction values; it only logs when the slot has no params.
     */
    private fun loadBannerWithAuction() {
        AppLogger.log("[Precache single banner] loadBannerWithAuction")
        val adWrapper: FAdsParams? = currentBanner.getAdParams()
        if (adWrapper != null) {
            if (HeaderBidder.hasAmazonNetwork(adWrapper.bannerLongRequestMap)) {
                HeaderBidder.startAuction(
                    this.activity,
                    adWrapper
                ) { s, o ->
                    if (!isActiveLoad || !canLoadBanner(currentBanner))
                        logBannerState()
                    else
                        currentBanner.loadAd(s, o)
                }
            } else {
                this.currentBanner.loadAd(null, null)
            }
        } else {
            AppLogger.log("[Precache single banner] error: banner is not exist")
        }
    }


    /**
     * Delay from BannerTiming for the slot's network id; notifyDismissed uses it as the hold time
     * after a hand-over.
     */
    override fun getPrecacheDelay(): Long =
        precacheTime.getTimeToShow(currentBanner.getNetworkId())


    /**
     * Restarts a slot that finished or skipped a load and is now idle, unpaused and without a
     * pending timer; setClickable calls it after clearing the pause.
     */
    fun reloadIfPendingForeground() {
        if (pendingForegroundLoad && !currentBanner.isLoading() &&
            !currentBanner.isLoading() && !currentBanner.isLoaded() &&
            !currentBanner.isLoaded() && !isPaused && !isTimerRestartStarted
        ) {
            currentBanner.setActive(true)
            loadCurrentBannerAfterPause()
            AppLogger.log("[Precache single banner] special case when WF banner is potential stopped")
        }
    }

    override fun isShowing(): Boolean {
        return currentBanner.isReadyToSwap()
    }

    override fun setAdUnitId(adUnitId: String?) = currentBanner.setPlacement(adUnitId)

    override fun setPlacement(placement: String?) = currentBanner.setTag(placement)

    /**
     * Stores the argument as the pause flag; canLoadBanner and isAutoRefreshPending refuse work
     * while it is true.
     */
    override fun setVisible(isVisible: Boolean) {
        isPaused = isVisible
        AppLogger.log("[Precache single banner] setCustomPause: %s", isVisible)
    }

    /**
     * Clears the pause, calls setMaxRetries(0) when auto refresh is on, then tries to reload a
     * pending idle slot.
     */
    override fun setClickable(clickable: Boolean) {
        isPaused = false
        if (isAutoRefresh) {
            setMaxRetries(0)
        }
        reloadIfPendingForeground()
    }

    override fun getAdView(): View? = currentBanner.getAdView()

    /**
     * Returns the pause flag set by setVisible or reset.
     */
    override fun hasError(): Boolean = isPaused

    /**
     * Pauses and deactivates the slot without destroying it; setClickable clears the pause again.
     */
    override fun reset() {
        isPaused = true
        currentBanner.setActive(false)
    }

    override fun testCondition(callback: ParamCallback<Boolean>?) = currentBanner.registerShownCallback(
        callback
    )

    /**
     * Hands over a loaded slot that is not already showing. Loaded and readyToSwap are cleared
     * before the listener runs, and startShowing stays true for the precache delay so
     * canLoadBanner refuses loads meanwhile. With a 5000 ms delay, for example, the slot becomes
     * readyToSwap again and may reload 5 s later.
     */
    override fun notifyDismissed() {
        AppLogger.log("[Precache single banner] swapBanners")
        if (!currentBanner.isStartShowing() && currentBanner.isLoaded()) {
            currentBanner.setLoaded(false)
            currentBanner.setReadyToSwap(false)
            AppLogger.log("[Precache single banner] banner swap")
            stopAndNotify()
            currentBanner.setStartShowing(true)

            taskExecutor.runOnUiThreadBannerDelayed(
                {
                    val b = currentBanner
                    b.setStartShowing(false)
                    b.setReadyToSwap(true)
                    if (isActiveLoad &&
                        canLoadBanner(currentBanner)) {
                        loadBannerWithAuction()
                    }
                },
                getPrecacheDelay()
            )

            // Marked right after posting, before the delayed task runs; isBannerAvailable treats a
            // swamped slot as available.
            currentBanner.markSwamped()
        }
    }

    override fun getSdkValue(callback: ParamCallback<String>?): String {
        return currentBanner.registerNetworkCallback(callback)
    }

    override fun getErrorMessage(): String {

        val sb = StringBuilder()
        if (isAmazonBanner()) {
            sb.append("Amazon")
        } else {
            sb.append(getBannerStateName(currentBanner))
        }
        return sb.trim().toString()
    }

    /**
     * Returns -1.0 while the slot is loading; otherwise the revenue amount divided by the model's
     * multiplier, or by 1.0 without a model. Example: amount 1.5 with multiplier 3.0 gives 0.5; a
     * multiplier of 0.0 gives Infinity or NaN under Double rules.
     */
    override fun getRevenue(): Double {
        var revenue = -1.0
        if (!currentBanner.isLoading()) {
            val p = currentBanner.getRevenueAmount()
            val calcProvider = this.revenueCalculator
            var multiplier = 1.0
            if (calcProvider != null) {
                multiplier = calcProvider.revenueTimeMultiplier
            }
            revenue = p / multiplier
        }
        return revenue
    }

    override fun getAdInfo(): BannerManualDelaysModel? = revenueCalculator

    /**
     * Only stores the callback; nothing runs here.
     */
    override fun runWhenReady(listener: ResultCallback<MaxAdapter>) {
        this.listener = listener
    }

    override fun isInterstitial(): Boolean {
        return isAutoRefresh
    }

    /**
     * Resumes through the after-pause load path.
     */
    override fun dispose() = loadCurrentBannerAfterPause()

    override fun isBanner(): Boolean {
        return currentBanner.isStartShowing()
    }

    override fun isInitialized() = currentBanner.isAdaptive()

    override fun getPrice() = currentBanner.getRevenueAmount()

    /**
     * Sets the isActiveLoad gate that the load paths check.
     */
    override fun setMuted(muted: Boolean) {
        isActiveLoad = muted
    }

    /**
     * Only block id 0 turns auto refresh on; the id is also forwarded to setMaxRetries.
     */
    override fun setPosition(blockId: Int) {
        isAutoRefresh = blockId == 0
        setMaxRetries(blockId)
        setAutoRefresh(isAutoRefresh)
    }

    /**
     * Forwarded to the slot's setVisibility.
     */
    override fun setMaxRetries(retries: Int) = currentBanner.setVisibility(retries)

    override fun hasPlacement(placement: String?): Boolean {
        return currentBanner.isAdUnitChanged(placement)
    }

    override fun isVisible(): Boolean {
        return currentBanner.isLoaded()
    }

    /**
     * Removes posted main-thread banner work through the scheduler, closes the load gate,
     * deactivates and destroys the slot, and drops the activity.
     */
    override fun load2() {
        taskExecutor.removeMainThreadBanner()
        setMuted(false)
        currentBanner.setActive(false)
        currentBanner.destroy()
        activity = null
    }

    override fun getActivity(): Activity? {
        return activity
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) = currentBanner.setEventListener(
        listener
    )

    override fun setCustomData(
        adValueEvent: String,
        keyOfBlockedZone: String,
        blockedZone: String
    ) = currentBanner.reportSdkData(adValueEvent, keyOfBlockedZone, blockedZone)

}
