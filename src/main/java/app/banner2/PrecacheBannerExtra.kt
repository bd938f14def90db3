/*
 * Alternates two identically configured banners so that one is displayed while the next is fetched
 * and held in reserve. A displayed banner goes through a start-showing phase. After a delay from
 * BannerTiming it is marked ready to swap, and notifyDismissed then makes the loaded idle banner
 * current. canLoadBanner gates every request: it allows only one banner to load at a time and
 * blocks a new load while a loaded banner still waits to be shown. The listener registered through
 * runWhenReady is notified when a banner becomes ready, when a banner reports a no-op result, and
 * when the response-wait timer expires.
 */
package app.banner2

import app.ads.FailToShowUseCase
import android.app.Activity
import android.view.View
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerExtraWfModel
import app.banner.BannerManualDelaysModel
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.TimeConversions.isPositive
import app.features.FeatureChecker
import logging.AppLogger
import app.nativead.mediation.MaxAdapter
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import fads.reporting.RevenueReporter

/**
 * Runs two BannerExtra objects in turn: currentBanner is the one on screen while the other one
 * is requested in the background and swapped in by notifyDismissed. Both share waterfall key
 * "extra" and use wfExtraId as their revenue key.
 */
class PrecacheBannerExtra(
    activity: Activity,
    private val fAdsParams: FAdsParams,
    fAdsRevenueUseCase: RevenueReporter?,
    private val taskExecutor: TaskScheduler,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    featureFlagProvider: FeatureChecker,
    fAdsBannerPrecacheTimeUseCase: BannerTiming,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsBannerExtraWFModel: BannerExtraWfModel,
    fAdsBannerExpandedUseCase: BannerExpandedUseCase,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsBannerCTRProtectionUseCase: BannerCtrController,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter
) : MaxAdapter {

    /**
     * load2 sets this to null, and getActivity returns whatever is held here.
     */
    private var activity: Activity? = activity
    private var primaryBanner: BannerExtra? = null
    private var secondaryBanner: BannerExtra? = null
    /**
     * The banner the host sees: getAdView, getPrice, isShowing and most queries read from it, and
     * notifyDismissed reassigns it to whichever banner loaded next.
     */
    private var currentBanner: BannerExtra

    // --- Managers & models ---
    private val precacheTimeUseCase: BannerTiming = fAdsBannerPrecacheTimeUseCase
    /**
     * Supplies wfExtraId, the response-wait timeout and the revenue divisor used below.
     */
    private val extraWfModel: BannerExtraWfModel = fAdsBannerExtraWFModel

    // --- App settings ---
    private var isAutoRefresh = false
    /**
     * Set through setMuted; when false, neither the delayed follow-up request in
     * startShowingFirstBanner nor reportImpression will load.
     */
    private var isAllowLoadBanner = false
    /**
     * Set to true by reset or setVisible(true); it blocks every load through canLoadBanner until
     * setClickable clears it.
     */
    private var isCustomPause = false

    // --- State flags ---
    private var isFirstBannerWfPause = true
    /**
     * True from scheduling the other banner's request until that scheduled block runs;
     * reportImpression and checkNeedShowingFirstBanner back off while it is set.
     */
    private var isFirstBannerRequestWfSent = false
    /**
     * True while a failure retry is scheduled, so canLoadBanner refuses every other load until the
     * retry fires.
     */
    private var isRestartBanner = false
    /**
     * Set by either banner's no-op callbacks; checkSpecialStopCase only acts once it is true.
     */
    private var isSyntheticStop = false
    /**
     * Cleared by loadBanner and set by stopResponseTimer, so dispose arms the response timer at
     * most once per fresh request.
     */
    private var isLoadingBanner = false

    // --- Response timeout ---
    private var isInternalCall = false
    /**
     * Holds the scheduled timer block so stopResponseTimer can cancel exactly that task before it
     * runs.
     */
    private var showMsg: (() -> Unit)? = null

    // --- Misc ---
    private var rewardedCallback: BannerManualDelaysModel? = fAdsParams.bannerManualDelays
    /**
     * Set by runWhenReady; each notification passes this wrapper, not the inner banner.
     */
    private var listener: ResultCallback<MaxAdapter>? = null

    // --- Init banners ---
    init {
        // Both banners are anonymous subclasses so that their no-op callbacks can reach this
        // wrapper's timer, retry logic and listener.
        primaryBanner = object : BannerExtra(
            activity, fAdsParams, fAdsRevenueUseCase, fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase, featureFlagProvider, fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExtraWFModel, fAdsBannerExpandedUseCase, fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase, fAdsAdLoadFailureInfo
        ) {
            // Cached no-op: the response timer stops if it is armed, and the listener is told
            // without scheduling a retry.
            override fun onBannerNoOp() {
                isSyntheticStop = true
                stopResponseTimer(TimerStopMessages.cachedMessage)
                listener?.onResult(this@PrecacheBannerExtra)
            }

            // Failed no-op: besides stopping the timer, it schedules a retry of this same banner
            // after its timeout.
            override fun onBannerNoOpExtra() {
                isSyntheticStop = true
                stopResponseTimer(TimerStopMessages.failedMessage)
                restartBannerAfterFailure(this)
                listener?.onResult(this@PrecacheBannerExtra)
            }
        }

        secondaryBanner = object : BannerExtra(
            activity, fAdsParams, fAdsRevenueUseCase, fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase, featureFlagProvider, fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExtraWFModel, fAdsBannerExpandedUseCase, fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase, fAdsAdLoadFailureInfo
        ) {
            override fun onBannerNoOp() {
                isSyntheticStop = true
                stopResponseTimer(TimerStopMessages.cachedMessage)
                listener?.onResult(this@PrecacheBannerExtra)
            }

            override fun onBannerNoOpExtra() {
                isSyntheticStop = true
                stopResponseTimer(TimerStopMessages.failedMessage)
                restartBannerAfterFailure(this)
                listener?.onResult(this@PrecacheBannerExtra)
            }
        }

        // Auto refresh and built-in precaching are disabled on both banners because refresh and
        // the reserve rotation are driven from this class.
        primaryBanner?.apply {
            setAutoRefresh(false)
            disablePrecache()
            setWaterfallKey("extra")
            setWaterfallRevenueKey(this@PrecacheBannerExtra.getNetworkName())
        }

        secondaryBanner?.apply {
            setAutoRefresh(false)
            disablePrecache()
            setWaterfallKey("extra")
            setWaterfallRevenueKey(this@PrecacheBannerExtra.getNetworkName())
        }

        // Primary was assigned just above, so the assertion holds, and the rotation always starts
        // from primary.
        currentBanner = primaryBanner!!
    }

    /**
     * Shared gate for loads; isAllowLoadBanner is not part of it, so callers that need it check it
     * separately. Example: primary is displayed and secondary is loaded but not started, so
     * isWaitingForFirstBanner is true and neither banner may load.
     */
    private fun canLoadBanner(banner: BannerExtra?): Boolean {
        return banner != null &&
                AppLifecycle.isAppForeground() &&
                !isCustomPause &&
                !isRestartBanner &&
                !banner.isLoaded &&
                !banner.isLoading &&
                !isWaitingForFirstBanner() &&
                !hasLoadingBanner()
    }

    /**
     * Only one banner may load at a time; canLoadBanner refuses while this is true.
     */
    private fun hasLoadingBanner(): Boolean =
        primaryBanner?.isLoading == true || secondaryBanner?.isLoading == true

    /**
     * False both when the model has no timeout and when the timeout is not positive.
     */
    private fun isResponseTimeoutEnabled(): Boolean =
        extraWfModel.timeToWaitResponse?.let { isPositive(it) } == true

    /**
     * True when some banner has loaded but has not started showing, been shown or been marked
     * ready. Such a banner is a fresh reserve that must be displayed before another request is
     * allowed.
     */
    private fun isWaitingForFirstBanner(): Boolean {
        val isFirstNotShown = primaryBanner?.let {
            it.isLoaded && !it.isReadyToSwap && !it.wasShown && !it.isStartShowing
        } ?: false
        val isSecondNotShown = secondaryBanner?.let {
            it.isLoaded && !it.isReadyToSwap && !it.wasShown && !it.isStartShowing
        } ?: false
        return isFirstNotShown || isSecondNotShown
    }

    /**
     * Only calls refreshPendingParams on whichever banner is current; notifyDismissed calls it
     * right after switching.
     */
    private fun stopCurrentBanner() {
        currentBanner.refreshPendingParams()
    }

    /**
     * isInternalCall is true only while the timer armed in dispose is pending.
     */
    private fun isWaitingResponse(): Boolean = isInternalCall

    /**
     * Runs when the response-wait timeout elapses before a no-op callback has stopped it.
     */
    private fun onWaitResponseFinished() {
        stopResponseTimer(TimerStopMessages.selfStoppedMessage)
        listener?.onResult(this)
    }

    /**
     * Schedules two independent delayed tasks: the other banner's request after getTimeForRequest,
     * and the ready mark after getPrecachDelay. Both delays come from BannerTiming for the current
     * banner's networkLabel.
     */
    private fun startShowingFirstBanner(banner: BannerExtra) {
        banner.setReadyToSwap(false)
        banner.setStartShowing(true)
        banner.setVisibility(View.VISIBLE)

        // Picks the banner that is not current when the task runs, not when it was scheduled.
        val runnable: () -> Unit = {
            val anotherBanner = if (currentBanner == primaryBanner) secondaryBanner else primaryBanner
            isFirstBannerRequestWfSent = false
            AppLogger.log("[Precache bannerExtra] startShowingFirstBanner try to request %s: ", anotherBanner?.uid)
            if (isAllowLoadBanner && canLoadBanner(anotherBanner)) {
                loadBanner(anotherBanner)
            } else {
                AppLogger.log("[Precache bannerExtra] startShowingFirstBanner error request")
                anotherBanner?.let {
                    AppLogger.log("[Precache bannerExtra] startShowingFirstBanner error request, banner id %s: ", it.uid)
                    logBannerErrorState(it)
                }
            }
        }
        val timeToRequest = precacheTimeUseCase.getTimeForRequest(extraWfModel, currentBanner.networkLabel)
        // Raised before scheduling so that nothing else requests during the delay; the runnable
        // clears it first.
        isFirstBannerRequestWfSent = true
        taskExecutor.runOnUiThreadBannerDelayed(runnable, timeToRequest)

        // After the show delay, the banner counts as shown and swappable, which lets
        // notifyDismissed rotate; the listener is then notified.
        val readyRunnable: () -> Unit = {
            banner.setReadyToSwap(true)
            banner.setStartShowing(false)
            banner.setWasShown(true)
            listener?.onResult(this)
        }
        taskExecutor.runOnUiThreadBannerDelayed(readyRunnable, getPrecachDelay())
        AppLogger.log("[Precache bannerExtra] startShowingFirstBanner %s ", getPrecachDelay())
    }

    /**
     * Retries after banner.timeout; if the gate is closed right now, it only logs the state and
     * does not schedule anything.
     */
    private fun restartBannerAfterFailure(banner: BannerExtra) {
        if (!(canLoadBanner(banner) && !isRestartBanner)) {
            AppLogger.log("[Precache bannerExtra] error restart banner outside, isAllowLoadBanner: %s", false)
            logBannerErrorState(banner)
            return
        }
        val delay = banner.timeout
        AppLogger.log("[Precache bannerExtra] bannerLoadFailed delay is: %s", delay)
        // Raised before scheduling so canLoadBanner refuses other loads during the wait; it is
        // cleared first inside the task so the recheck is not blocked by it.
        isRestartBanner = true
        taskExecutor.runOnUiThreadBannerDelayed({
            isRestartBanner = false
            if (canLoadBanner(banner)) {
                loadBanner(banner)
            } else {
                AppLogger.log("[Precache bannerExtra] error restart banner inside, isAllowLoadBanner: %s", false)
                logBannerErrorState(banner)
            }
        }, delay)
    }

    /**
     * Loaded, but in none of the swapped, ready, start-showing or pending-impression phases.
     */
    private fun isBannerWaitingDisplay(banner: BannerExtra?): Boolean {
        return banner != null && banner.isLoaded &&
                !banner.isBannerSwamped && !banner.isReadyToSwap &&
                !banner.isStartShowing && !banner.isNeedSendImpression
    }

    /**
     * Sets isLoadingBanner whether or not a timer is armed, so any no-op callback also keeps
     * dispose from arming a timer until the next loadBanner.
     */
    private fun stopResponseTimer(logMessage: String) {
        isLoadingBanner = true
        if (!isInternalCall) return
        isInternalCall = false
        AppLogger.log("[Precache bannerExtra] TimeToWaitResponse stopTimerToWaitResponse %s wfId: %s", logMessage, getNetworkName())
        showMsg?.let { taskExecutor.removeFromUiThread(it) }
        showMsg = null
    }

    /**
     * Clearing isLoadingBanner marks a fresh request, the only state in which dispose may arm the
     * response timer.
     */
    private fun loadBanner(banner: BannerExtra?) {
        isLoadingBanner = false
        if (banner != null) {
            banner.requestLoad(null, null)
        } else {
            AppLogger.log("[Precache bannerExtra] error: banner is not exist")
        }
        AppLogger.log("[Precache bannerExtra] loadBanner")
    }

    /**
     * A freshly loaded banner with no pending follow-up request starts its display; otherwise the
     * code falls back to reportImpression, which may request the other banner.
     */
    private fun checkNeedShowingFirstBanner(banner: BannerExtra) {
        if (banner.isLoaded && !banner.isStartShowing && !banner.isReadyToSwap && !banner.wasShown && !isFirstBannerRequestWfSent) {
            AppLogger.log("[Precache bannerExtra] checkNeedShowingFirstBanner")
            startShowingFirstBanner(banner)
        } else {
            AppLogger.log("[Precache bannerExtra] checkNeedShowingFirstBanner false")
            logBannerErrorState(banner)
            reportImpression()
        }
    }

    /**
     * Loaded and untouched by the show cycle; getRevenue also relies on this.
     */
    private fun isBannerCached(banner: BannerExtra?): Boolean =
        banner != null && banner.isLoaded &&
                !banner.isReadyToSwap && !banner.isStartShowing && !banner.wasShown

    /**
     * Checks run in order and the first match wins. When the final branch is reached,
     * isBannerCached has already returned false, so the negated condition is true and every
     * remaining non-null banner reports WaitingRequest. Only a null banner stays Idle.
     */
    private fun getWaterfallState(banner: BannerExtra?): String? {
        var state: String? = "Idle"
        if (banner != null) {
            AppLogger.log("[Precache bannerExtra] createWaterfallsStatesValue = %s", banner)
            if (banner.canShowImpression()) {
                state = "Displayed"
            } else if (isBannerWaitingDisplay(banner)) {
                state = "WaitingDisplay"
            } else if (isBannerCached(banner)) {
                state = "Cached"
            } else if (banner.isLoading) {
                state = if (isWaitingResponse()) "WaitingResponse" else "Caching"
            } else if (!(!isFirstBannerRequestWfSent && isBannerCached(banner) && !isRestartBanner && !banner.isBannerFailed)) {
                state = "WaitingRequest"
            }
        }
        return state
    }

    /**
     * Logs the gate inputs by position, so the argument order must stay in step with the
     * placeholders in the format string.
     */
    private fun logBannerErrorState(banner: BannerExtra) {
        AppLogger.log(
            "[Precache bannerExtra] ErrorState: %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s ",
            AppLifecycle.isAppForeground(), isAllowLoadBanner, isCustomPause,
            banner.isActive, banner.isLoading, isRestartBanner,
            isFirstBannerRequestWfSent, banner.isStartShowing, banner.isLoaded,
            banner.isReadyToSwap, hasLoadingBanner(), isAutoRefresh,
            FailToShowUseCase.isDisplayed(currentBanner.adView),
            isWaitingForFirstBanner(), hasLoadingBanner(), banner.uid
        )
    }

    /**
     * Recovers when a no-op callback has left both banners neither loading nor loaded. If the
     * current banner already has child views, the other banner is loaded; otherwise the current
     * one is. Example: current is primary with childCount 0, so primary is activated and loaded.
     */
    fun checkSpecialStopCase() {
        if (isSyntheticStop) {
            val first = primaryBanner
            val second = secondaryBanner
            if (first != null && second != null) {
                val target = if (currentBanner == first) {
                    if (first.childCount != 0) second else first
                } else if (second.childCount != 0) first else second
                if (!first.isLoading && !second.isLoading && !first.isLoaded && !second.isLoaded && !isCustomPause && !isRestartBanner) {
                    target.setActive(true)
                    loadBanner(target)
                    AppLogger.log("[Precache bannerExtra] special case when WF banner is potential stopped")
                }
            }
        }
    }

    /**
     * Teardown: pending banner tasks are cleared, setMuted(false) disallows loads, and both
     * banners are destroyed and dropped along with the activity. Later null-safe calls on the
     * banners then do nothing.
     */
    override fun load2() {
        taskExecutor.removeMainThreadBanner()
        setMuted(false)
        primaryBanner?.setActive(false)
        primaryBanner?.destroy()
        secondaryBanner?.setActive(false)
        secondaryBanner?.destroy()
        primaryBanner = null
        secondaryBanner = null
        activity = null
    }

    override fun setAdUnitId(placement: String?) {
        primaryBanner?.setPlacement(placement)
        secondaryBanner?.setPlacement(placement)
    }

    override fun setPlacement(tag: String?) {
        primaryBanner?.setTag(tag)
        secondaryBanner?.setTag(tag)
    }

    override fun setVisible(pauseProperty: Boolean) {
        isCustomPause = pauseProperty
        AppLogger.log("[Precache bannerExtra] setCustomPause: %s", isCustomPause)
    }

    override fun setBackgroundAllowed(refreshEnabled: Boolean) {
        isAutoRefresh = refreshEnabled
        AppLogger.log("[Precache bannerExtra] set auto refresh enabled. isRefresh = %s", isAutoRefresh)
    }

    /**
     * Clears the custom pause, tries the special-stop recovery, then reactivates both banners.
     */
    override fun setClickable(isActive: Boolean) {
        isCustomPause = false
        checkSpecialStopCase()
        primaryBanner?.setActive(true)
        secondaryBanner?.setActive(true)
    }

    override fun getAdView(): View? = currentBanner.adView

    override fun hasError(): Boolean = isCustomPause

    /**
     * Pauses: blocks loads through canLoadBanner and deactivates both banners; hasError reports
     * this same flag.
     */
    override fun reset() {
        isCustomPause = true
        primaryBanner?.setActive(false)
        secondaryBanner?.setActive(false)
    }

    /**
     * True while any banner is loading or the response timer is pending; false otherwise.
     */
    override fun isExpired(): Boolean {
        val loading = hasLoadingBanner()
        if (!loading) {
            val waiting = isWaitingResponse()
            AppLogger.log("[Precache bannerExtra] isLoading %s %s", hasLoadingBanner(), isWaitingResponse())
            if (!waiting) return false
        }
        return true
    }

    /**
     * The callback is attached to the idle banner too, so it stays registered after a swap; only
     * the current banner's return value is reported.
     */
    override fun testCondition(p: ParamCallback<Boolean>?): Boolean {
        if (currentBanner == primaryBanner) {
            secondaryBanner?.setGoogleLoadedCallback(p)
        } else {
            primaryBanner?.setGoogleLoadedCallback(p)
        }
        return currentBanner.setGoogleLoadedCallback(p)
    }

    /**
     * Swaps only when the current banner has left its start-showing phase and the other banner is
     * loaded. The old banner's loaded and ready flags are cleared so it can be requested again,
     * and the new current banner gets refreshPendingParams and setBannerSwamped. Example: primary
     * is current, its showing phase is over and secondary is loaded, so secondary becomes current;
     * otherwise nothing changes and the state is logged.
     */
    override fun notifyDismissed() {
        AppLogger.log("[Precache bannerExtra] swapBanners")
        isFirstBannerWfPause = false

        val loadingNow = currentBanner.isStartShowing

        if (!loadingNow && currentBanner == primaryBanner && secondaryBanner?.isLoaded == true) {
            primaryBanner?.setLoaded(false)
            primaryBanner?.setReadyToSwap(false)
            secondaryBanner?.let {
                currentBanner = it
                it.setReadyToSwap(false)
            }
            AppLogger.log("[Precache bannerExtra] banner swap first uuid = %s to banner second uuid = %s ", primaryBanner?.uid, secondaryBanner?.uid)
            stopCurrentBanner()
            currentBanner.setBannerSwamped()
            AppLogger.log("[Precache bannerExtra] onBannerSwamped %s", currentBanner.uid)
            return
        }

        // Mirrors the branch above, swapping from secondary to primary.
        if (!currentBanner.isStartShowing && currentBanner == secondaryBanner && primaryBanner?.isLoaded == true) {
            secondaryBanner?.setLoaded(false)
            secondaryBanner?.setReadyToSwap(false)
            primaryBanner?.let {
                currentBanner = it
                it.setReadyToSwap(false)
            }
            AppLogger.log("[Precache bannerExtra] banner swap second uuid = %s to banner first uuid = %s ", secondaryBanner?.uid, primaryBanner?.uid)
            stopCurrentBanner()
            currentBanner.setBannerSwamped()
            AppLogger.log("[Precache bannerExtra] onBannerSwamped %s", currentBanner.uid)
            return
        }

        AppLogger.log("[Precache bannerExtra] error in swapBanners, error to startShowingFirstBanner")
        logBannerErrorState(currentBanner)
    }

    /**
     * Registers the callback on both banners, as testCondition does.
     */
    override fun getSdkValue(p: ParamCallback<String>?): String {
        if (currentBanner == primaryBanner) {
            secondaryBanner?.setNetworkCallback(p)
        } else {
            primaryBanner?.setNetworkCallback(p)
        }
        return currentBanner.setNetworkCallback(p)
    }

    /**
     * States are appended without separators: with primary Displayed and secondary Caching, the
     * result is wfExtraId followed by DisplayedCaching.
     */
    override fun getErrorMessage(): String {
        return StringBuilder()
            .append(extraWfModel.wfExtraId)
            .append(getWaterfallState(primaryBanner))
            .append(getWaterfallState(secondaryBanner))
            .trim()
            .toString()
    }

    override fun hasPlacement(placement: String?): Boolean =
        currentBanner.hasDifferentAdUnit(placement)

    override fun getNetworkName(): String = extraWfModel.wfExtraId

    /**
     * Requests the non-current banner only when nothing is showing, loading, scheduled, retrying
     * or waiting, loads are allowed, nothing is paused and the app is in the foreground.
     */
    override fun reportImpression() {
        if (currentBanner.isStartShowing || hasLoadingBanner() || isFirstBannerRequestWfSent || isRestartBanner || isWaitingForFirstBanner() ||
            !isAllowLoadBanner || isCustomPause || !AppLifecycle.isAppForeground()) {
            AppLogger.log("[Precache bannerExtra] checkIsBannerStoppedInCaseLongCachedCallback false")
            logBannerErrorState(currentBanner)
        } else {
            val next = if (currentBanner == primaryBanner) secondaryBanner else primaryBanner
            AppLogger.log("[Precache bannerExtra] checkIsBannerStoppedInCaseLongCachedCallback %s: ", next?.uid)
            loadBanner(next)
        }
    }

    /**
     * -1.0 signals that no price is usable; otherwise the raw revenue is divided by
     * revenueTimeMultiplier, so 3.0 with a multiplier of 2 gives 1.5.
     */
    override fun getRevenue(): Double {
        val cur = currentBanner
        return if (cur.isLoading || !isBannerCached(cur)) {
            -1.0
        } else {
            cur.revenue / extraWfModel.revenueTimeMultiplier
        }
    }

    override fun runWhenReady(listener: ResultCallback<MaxAdapter>) {
        this.listener = listener
    }

    override fun getAdInfo(): BannerManualDelaysModel? = rewardedCallback

    override fun isLoadingAd(): Boolean = isWaitingResponse()

    override fun isInterstitial(): Boolean = isAutoRefresh

    override fun isRewarded(): Boolean = isResponseTimeoutEnabled()

    /**
     * Loads the current banner directly when the gate allows; unlike reportImpression, it does not
     * check isAllowLoadBanner.
     */
    override fun invalidate() {
        if (canLoadBanner(currentBanner)) {
            loadBanner(currentBanner)
            AppLogger.log("[Precache bannerExtra] cold load()")
        }
    }

    /**
     * Arms the response-wait timer only when a positive timeout is configured, no timer is
     * pending, a banner is loading and that load began after the last stopResponseTimer. On expiry
     * it runs onWaitResponseFinished; an earlier no-op callback cancels it through showMsg.
     */
    override fun dispose() {
        if (isResponseTimeoutEnabled() && !isInternalCall && hasLoadingBanner() && !isLoadingBanner) {
            AppLogger.log("[Precache bannerExtra] TimeToWaitResponse enabled %s: ", currentBanner.uid)
            isInternalCall = true
            extraWfModel.timeToWaitResponse?.let { timeout ->
                AppLogger.log("[Precache bannerExtra] TimeToWaitResponse startTimerToWaitResponse, %s %s ", timeout, getNetworkName())
                val waitTimer: () -> Unit = { onWaitResponseFinished() }
                showMsg = waitTimer
                taskExecutor.runOnUiThreadBannerDelayed(waitTimer, timeout)
            }
        } else {
            AppLogger.log("[Precache bannerExtra] TimeToWaitResponse, error to startTimerToWaitResponse, %s %s %s %s", isResponseTimeoutEnabled(), isInternalCall, hasLoadingBanner(), isLoadingBanner)
        }
    }

    override fun getPlacement(): String = currentBanner.uid.toString()

    /**
     * Show duration for the current banner's network, used as the delay before a started banner is
     * marked ready.
     */
    fun getPrecachDelay(): Long {
        return precacheTimeUseCase.getTimeToShow(extraWfModel, currentBanner.networkLabel)
    }

    /**
     * Position 0 turns on auto refresh; setBackgroundAllowed then repeats the same assignment and
     * logs it.
     */
    override fun setPosition(position: Int) {
        isAutoRefresh = (position == 0)
        setMaxRetries(position)
        setBackgroundAllowed(isAutoRefresh)
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        primaryBanner?.setListener(listener)
        secondaryBanner?.setListener(listener)
    }

    /**
     * The value goes to setVisibility unless an impression is pending; 0 equals View.VISIBLE and
     * also turns on auto refresh. The current banner is then checked for first display.
     */
    override fun setMaxRetries(value: Int) {
        val currentBanner = currentBanner
        if (!currentBanner.isNeedSendImpression) {
            currentBanner.setVisibility(value)
        }
        isAutoRefresh = (value == 0)
        checkNeedShowingFirstBanner(currentBanner)
    }

    /**
     * False while a response timer is pending; otherwise reports whether a loaded banner still
     * waits to be displayed.
     */
    override fun isVisible(): Boolean {
        if (isResponseTimeoutEnabled() && isInternalCall) return false
        return isWaitingForFirstBanner()
    }

    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        currentBanner.trackSdkData(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    override fun getActivity(): Activity? = activity

    /**
     * The parameter is stored directly as isAllowLoadBanner.
     */
    override fun setMuted(muted: Boolean) {
        isAllowLoadBanner = muted
    }

    override fun isBanner(): Boolean = currentBanner.isStartShowing

    override fun isInitialized(): Boolean = currentBanner.isAdaptiveEnabled

    override fun getPrice(): Double = currentBanner.revenue

    /**
     * Reflects the ready-to-swap mark set after the show delay.
     */
    override fun isShowing(): Boolean = currentBanner.isReadyToSwap
}
