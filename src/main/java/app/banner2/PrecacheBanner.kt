/*
 * Keeps two banner ads that take turns, so one can be on screen while the other loads, and exposes
 * the pair through the MaxAdapter interface. Load outcomes from either banner come back through
 * the two nested subclasses. These mark that a callback arrived, stop the response wait timer,
 * schedule a delayed retry after a skipped load and notify the listener stored by runWhenReady.
 * When setMaxRetries finds a cached current banner, it starts showing it, schedules a load of the
 * other banner and later marks the shown one ready to swap; notifyDismissed then switches
 * currentBanner to the other loaded banner. Shared flags such as customPause and
 * bannerLoadFailedPending, plus the state of both banners, gate loads through canLoadBanner, and
 * all delayed work goes through taskExecutor's UI-thread queue.
 */
package app.banner2

import app.ads.FailToShowUseCase
import android.app.Activity
import android.view.View
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.HeaderBidder
import app.ads.bidmachine.BannerCtrController
import app.ads.applovin.AdLoadFailureReporter
import app.banner.BannerManualDelaysModel
import app.features.FeatureChecker
import logging.AppLogger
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
import com.lanbezo.applovinmax.TimeConversions.isPositive
import fads.reporting.RevenueReporter

/**
 * Most constructor arguments are only handed on to the two banners; only the params, the precache
 * timing, the scheduler and the activity are kept.
 */
class PrecacheBanner(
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
    private val precacheTimeUseCase: BannerTiming
    private val taskExecutor: TaskScheduler
    /**
     * Passed to HeaderBidder.startAuction on each Amazon load, replaced by setActivity and set to
     * null by load2.
     */
    private var activity: Activity? = null
    private var firstLoad = false
    private var firstBanner: MaxBannerAd? = null
    private var secondBanner: MaxBannerAd? = null
    /**
     * Starts as firstBanner and changes only in notifyDismissed, so it always refers to one of the
     * two banners created in init.
     */
    private var currentBanner: MaxBannerAd
    private var adConfig: BannerManualDelaysModel? = null
    /**
     * True from the moment destroy schedules the response wait timer until stopWaitTimer runs;
     * isReady returns it directly.
     */
    private var waitingForResponse = false
    /**
     * True from startShowingFirstBanner until its delayed request task runs; while true,
     * reportImpression and checkNeedShowingFirstBanner refuse to act.
     */
    private var firstBannerShowing = false

    /**
     * The exact lambda handed to the scheduler is kept, because removeFromUiThread needs that same
     * instance to cancel it.
     */
    private var waitTimerTask: (() -> Unit)? = null
    /**
     * Cleared just before each loadAd call and set by stopWaitTimer; destroy starts no new wait
     * timer while it is true.
     */
    private var responseReceived = false
    /**
     * Set by the first load callback from either banner and never cleared; retryStuckBanner does
     * nothing until then.
     */
    private var callbackReceived = false
    /**
     * True while a delayed retry from onBannerLoadFailed is queued; canLoadBanner refuses every
     * load during that wait.
     */
    private var bannerLoadFailedPending = false
    private var autoRefresh = false
    /**
     * Written only through setMuted and read before the delayed request of the second banner.
     */
    private var active = false
    /**
     * Set by setVisible and reset, cleared by setClickable; it blocks loads and is what hasError
     * returns.
     */
    private var customPause = false
    /**
     * Single slot that each runWhenReady call overwrites; it is notified after load callbacks,
     * after a response timeout and when a shown banner becomes ready to swap.
     */
    private var listener: ResultCallback<MaxAdapter>? = null

    init {
        params = fAdsParams
        precacheTimeUseCase = fAdsBannerPrecacheTimeUseCase
        this.taskExecutor = taskExecutor
        this.activity = activity
        firstLoad = true
        firstBanner = FirstBanner(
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
        secondBanner = SecondBanner(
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
        // Both banners get auto refresh and precache turned off, because this class schedules
        // their loads itself. adConfig is only assigned at the end of init, so getNetworkName sees
        // null here and both cascade keys become "main".
        firstBanner?.run {
            setAutoRefresh(false)
            disablePrecache()
            setSessionKey("main")
            setCascadeKey(this@PrecacheBanner.getNetworkName())
        }
        secondBanner?.run {
            setAutoRefresh(false)
            disablePrecache()
            setSessionKey("main")
            setCascadeKey(this@PrecacheBanner.getNetworkName())
        }
        // firstBanner was assigned a new instance just above, so the non-null assertion cannot
        // fail here.
        currentBanner = firstBanner!!
        // May be null. In that case the response timeout stays disabled, getNetworkName returns
        // "main" and getRevenue divides by 1.0.
        adConfig = fAdsParams.bannerManualDelays
    }

    /**
     * Forwards load outcomes of one banner into the owning PrecacheBanner. It has the same body as
     * SecondBanner; the two differ only by instance, which the owner compares against firstBanner
     * and secondBanner.
     */
    class FirstBanner(
        activity: Activity,
        revenueReporter: RevenueReporter?,
        revenueResolver: RevenueResolverUseCase,
        impressionReporter: ImpressionReporter,
        featureChecker: FeatureChecker,
        timeTracker: TimeTracker,
        bannerExpanded: BannerExpandedUseCase,
        adInfoHelper: AdInfoHelper,
        ctrController: BannerCtrController,
        solmevelManager: SolmevelAdManager,
        loadFailureReporter: AdLoadFailureReporter,
        private val owner: PrecacheBanner,
        adsParams: FAdsParams
    ) : MaxBannerAd(
        activity,
        adsParams,
        revenueReporter,
        revenueResolver,
        impressionReporter,
        featureChecker,
        timeTracker,
        bannerExpanded,
        adInfoHelper,
        ctrController,
        solmevelManager,
        loadFailureReporter
    ) {

        /**
         * The wait timer is stopped before the retry is scheduled, so a pending timeout cannot
         * also notify the listener for this same load. onBannerLoadFailed then decides whether a
         * delayed reload is allowed.
         */
        override fun onLoadSkipped() {
            owner.callbackReceived = true
            owner.stopWaitTimer(TimerStopMessages.failedMessage)
            owner.onBannerLoadFailed(this)
            owner.listener?.onResult(owner)
        }

        /**
         * Nothing is shown here; display starts only when setMaxRetries reaches
         * checkNeedShowingFirstBanner.
         */
        override fun onLoadComplete() {
            owner.callbackReceived = true
            owner.stopWaitTimer(TimerStopMessages.cachedMessage)
            owner.listener?.onResult(owner)
        }
    }

    /**
     * Same behaviour as FirstBanner; it exists so the owner can tell the two banner slots apart by
     * instance.
     */
    class SecondBanner(
        activity: Activity,
        revenueReporter: RevenueReporter?,
        revenueResolver: RevenueResolverUseCase,
        impressionReporter: ImpressionReporter,
        featureChecker: FeatureChecker,
        timeTracker: TimeTracker,
        bannerExpanded: BannerExpandedUseCase,
        adInfoHelper: AdInfoHelper,
        ctrController: BannerCtrController,
        solmevelManager: SolmevelAdManager,
        loadFailureReporter: AdLoadFailureReporter,
        private val owner: PrecacheBanner,
        adsParams: FAdsParams
    ) : MaxBannerAd(
        activity,
        adsParams,
        revenueReporter,
        revenueResolver,
        impressionReporter,
        featureChecker,
        timeTracker,
        bannerExpanded,
        adInfoHelper,
        ctrController,
        solmevelManager,
        loadFailureReporter
    ) {

        override fun onLoadSkipped() {
            owner.callbackReceived = true
            owner.stopWaitTimer(TimerStopMessages.failedMessage)
            owner.onBannerLoadFailed(this)
            owner.listener?.onResult(owner)
        }

        override fun onLoadComplete() {
            owner.callbackReceived = true
            owner.stopWaitTimer(TimerStopMessages.cachedMessage)
            owner.listener?.onResult(owner)
        }
    }

    /**
     * The first matching check wins. Example: a loaded banner that is not swapped, started, ready
     * to swap or pending an impression matches WaitingDisplay before it can reach Cached.
     */
    private fun describeBannerState(banner: MaxBannerAd?): String {
        if (banner == null) return "Idle"
        AppLogger.log("[Precache banner] createWaterfallsStatesValue = %s", banner)
        return when {
            banner.shouldSendImpression() -> "Displayed"
            isWaitingDisplay(banner) -> "WaitingDisplay"
            isBannerCached(banner) -> "Cached"
            // A loading banner reads WaitingResponse while the wait timer runs or the header
            // bidder is ready, and Caching otherwise.
            banner.isLoading -> {
                if (checkWaitTimerEnabled(banner)) "WaitingResponse" else "Caching"
            }
            // A banner that is neither loading nor cached reaches this branch and gets
            // WaitingRequest.
            firstBannerShowing
                    || !isBannerCached(banner)
                    || bannerLoadFailedPending
                    || banner.isBannerFailed -> "WaitingRequest"
            else -> "Idle"
        }
    }

    /**
     * A ready HeaderBidder counts as loading too, so it blocks canLoadBanner for both banners.
     */
    private fun isAnyBannerLoading(): Boolean =
        (firstBanner?.isLoading == true)
                || (secondBanner?.isLoading == true)
                || HeaderBidder.isReady()

    /**
     * False when the config is null or timeToWaitResponse is not positive, so destroy then never
     * starts a wait timer.
     */
    private fun isResponseTimeoutEnabled(): Boolean {
        return getAdInfo()?.timeToWaitResponse?.let { isPositive(it) } ?: false
    }

    /**
     * isBannerWorked_ReadyToShow_NOT_Showing_NOT_StartShowing
     */
    private fun isBannerReady(): Boolean =
        (firstBanner?.run { isLoaded && !isReadyToSwap && !wasShown && !isStartShowing } == true)
                || (secondBanner?.run { isLoaded && !isReadyToSwap && !wasShown && !isStartShowing } == true)
                || HeaderBidder.isReady()


    /**
     * show true banner
     */
    private fun showCurrentBanner() {
        // Called right after notifyDismissed makes the other banner current.
        currentBanner.refreshParams()
    }

    /**
     * When true, getErrorMessage reports only "Amazon" instead of the two banner states.
     */
    private fun isAmazonBidding(): Boolean =
        HeaderBidder.isFirstAuction()
                && HeaderBidder.hasAmazonNetwork(currentBanner.adParams?.bannerLongRequestMap)

    /**
     * Returns quietly when the banner or its adParams is null. The Amazon path counts as success
     * as soon as the auction starts, even if its callback later refuses to load.
     */
    private fun loadBanner(banner: MaxBannerAd?) {
        AppLogger.log("[Precache banner] loadBanner")
        val success = banner?.let { bannerState ->
            bannerState.adParams?.let { bannerParams ->
                if (HeaderBidder.hasAmazonNetwork(bannerParams.bannerLongRequestMap)) {
                    // CONFIG WITH AMAZON
                    HeaderBidder.startAuction(activity, bannerParams) flow@{ request, img ->
                        if (!canLoadBanner(bannerState)) {
                            logBannerError(bannerState)
                            return@flow
                        }
                        // Cleared right before loadAd so that destroy may start a wait timer for
                        // this new request.
                        responseReceived = false
                        bannerState.loadAd(request, img)
                    }
                } else {
                    // CONFIG WITHOUT AMAZON
                    responseReceived = false
                    bannerState.loadAd(null, null)
                }
                true
            }
        } ?: false
        if (!success) {
            AppLogger.log("[Precache banner] error: banner is not exist")
        }
    }

    /**
     * Values are positional and follow the sixteen placeholders in order; the banner uid comes
     * last.
     */
    private fun logBannerError(banner: MaxBannerAd) {
        AppLogger.log(
            "[Precache banner] ErrorState: %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s ",
            AppLifecycle.isAppForeground(),
            active,
            customPause,
            banner.isActive,
            banner.isLoading,
            bannerLoadFailedPending,
            firstBannerShowing,
            banner.isStartShowing,
            banner.isLoaded,
            banner.isReadyToSwap,
            isAnyBannerLoading(),
            autoRefresh,
            FailToShowUseCase.isDisplayed(currentBanner.adView),
            isBannerReady(),
            isAnyBannerLoading(),
            banner.uid
        )
    }

    /**
     * Every condition must hold. Because of this, a load through this gate never starts while
     * either banner is loading, while either holds a cached ad, or while a failure retry is
     * pending.
     */
    private fun canLoadBanner(banner: MaxBannerAd?): Boolean =
        banner != null
                && AppLifecycle.isAppForeground()
                && !customPause
                && !bannerLoadFailedPending
                && !banner.isLoaded
                && !banner.isLoading
                && !isBannerReady()
                && !isAnyBannerLoading()


    /**
     * START SHOWING FIRST BANNER
     */
    private fun checkNeedShowingFirstBanner(banner: MaxBannerAd) {
        // Started only for a loaded banner that has never been shown, is not starting or
        // swappable, and while no other start is in progress. Any other state falls through to
        // reportImpression, which may load the other banner.
        val cached = (banner.run { isLoaded && !isStartShowing } && !banner.isReadyToSwap
                && !banner.wasShown && !firstBannerShowing)
        if (cached) {
            AppLogger.log("[Precache banner] checkNeedShowingFirstBanner")
            startShowingFirstBanner(banner)
        } else {
            AppLogger.log("[Precache banner] checkNeedShowingFirstBanner false")
            logBannerError(banner)
            reportImpression()
        }
    }

    /**
     * The per-banner form of the test inside isBannerReady, without the HeaderBidder term.
     */
    private fun isBannerCached(banner: MaxBannerAd?): Boolean = (
            banner?.run { isLoaded && !isReadyToSwap && !isStartShowing && !wasShown } == true
            )

    /**
     * Entry point for skipped loads. No retry is queued when the gate refuses, for example while
     * the app is in the background or paused.
     */
    private fun onBannerLoadFailed(banner: MaxBannerAd) {
        val isAllowLoadBanner = canLoadBanner(banner) && !bannerLoadFailedPending
        if (!isAllowLoadBanner) {
            AppLogger.log("[Precache banner] error restart banner outside, isAllowLoadBanner: %s", isAllowLoadBanner)
            logBannerError(banner)
            return
        }
        // RELOAD BANNER WITH DELAY
        val delay = banner.timeout
        AppLogger.log("[Precache banner] bannerLoadFailed delay is: %s", delay)
        // The flag is set before the task is queued, so no other path can load this or the other
        // banner during the delay.
        bannerLoadFailedPending = true
        taskExecutor.runOnUiThreadBannerDelayed({
            // Cleared first because canLoadBanner checks this flag and would otherwise always
            // refuse the retry.
            bannerLoadFailedPending = false
            val isAllowLoadBanner = canLoadBanner(banner)
            if (isAllowLoadBanner) {
                loadBanner(banner)
            } else {
                AppLogger.log("[Precache banner] error restart banner inside, isAllowLoadBanner: %s", isAllowLoadBanner)
                logBannerError(banner)
            }
        }, delay)
    }

    /**
     * responseReceived is set even when no timer is running, so a later destroy call starts no
     * timer until the next loadAd.
     */
    private fun stopWaitTimer(reason: String?) {
        responseReceived = true
        if (waitingForResponse) {
            waitingForResponse = false
            AppLogger.log(
                "[Precache banner] TimeToWaitResponse stopTimerToWaitResponse %s wfId: %s",
                reason,
                getNetworkName()
            )
            waitTimerTask?.let {
                taskExecutor.removeFromUiThread(it)
            }
            waitTimerTask = null
        }
    }

    /**
     * Runs only when the wait time passes without a load callback; the listener is notified as if
     * a result had arrived.
     */
    private fun onResponseTimeout() {
        stopWaitTimer(TimerStopMessages.selfStoppedMessage)
        listener?.onResult(this@PrecacheBanner)
    }

    /**
     * Also true while the header bidder is ready, even if no wait timer was started.
     */
    private fun checkWaitTimerEnabled(banner: MaxBannerAd): Boolean {
        val enabled = waitingForResponse || HeaderBidder.isReady()
        AppLogger.log(
            "[Precache banner] checkIsTimerToWaitResponseEnabled %s %s %s",
            waitingForResponse, banner.isLoading, HeaderBidder.isReady()
        )
        return enabled
    }


    /**
     * Like isBannerCached, but without the wasShown check; it also needs the banner not swapped
     * and not pending an impression.
     */
    private fun isWaitingDisplay(banner: MaxBannerAd?): Boolean =
        banner?.run { isLoaded && !isSwamped && !isReadyToSwap && !isStartShowing && !isNeedSendImpression } == true

    /**
     * FAIL CASE
     * RELOAD ONLY STUCK BANNER
     */
    fun retryStuckBanner() {
        // No action before the first load callback, so this never triggers the initial load.
        if (callbackReceived) {
            val first = firstBanner
            val second = secondBanner
            if (first != null && second != null) {
                // The current banner while it is visible, otherwise the other one
                val bannerToReload = if (
                    if (currentBanner == first) first.getVisibility() != View.VISIBLE else second.getVisibility() == View.VISIBLE
                ) {
                    second
                } else {
                    first
                }
                // Unlike canLoadBanner, this ignores foreground state, the header bidder and
                // isBannerReady. It requires only that neither banner is loading or loaded and
                // that no pause or retry is pending.
                if (!first.isLoading
                    && !second.isLoading
                    && !first.isLoaded
                    && !second.isLoaded
                    && !customPause
                    && !bannerLoadFailedPending
                ) {
                    // The chosen banner is activated before loading, since setClickable activates
                    // both only after this call returns.
                    bannerToReload.setActive(true)
                    loadBanner(bannerToReload)
                    AppLogger.log("[Precache banner] special case when WF banner is potential stopped")
                }
            }
        }
    }

    /**
     * Read afresh from the current banner's network each time, so the value follows swaps.
     */
    val refreshDelay: Long get() = precacheTimeUseCase.getTimeToShow(currentBanner.networkId)

    // 1 SHOW -> AFTER DELAY
    private fun startShowingFirstBanner(banner: MaxBannerAd) {
        // Three phases: show now, request the other banner after the adjusted request time, and
        // mark this one swappable after refreshDelay. The two delayed tasks are independent, so
        // their order depends on the two delays.
        banner.setReadyToSwap(false)
        banner.setStartShowing(true)
        banner.setVisibility(View.VISIBLE)
        // 2 LOADING
        val requestBannerTask: () -> Unit = {
            val bannerToLoad = if (banner == firstBanner) {
                secondBanner
            } else {
                firstBanner
            }
            firstBannerShowing = false
            AppLogger.log("[Precache banner] startShowingFirstBanner try to request %s: ", bannerToLoad?.uid)
            if (active && canLoadBanner(bannerToLoad)) {
                loadBanner(bannerToLoad)
            } else {
                AppLogger.log("[Precache banner] startShowingFirstBanner error request")
                bannerToLoad?.let {
                    AppLogger.log("[Precache banner] startShowingFirstBanner error request, banner id %s: ", it.uid)
                    logBannerError(it)
                }
            }
        }
        // Uses currentBanner rather than the argument; both are the same object when called
        // through setMaxRetries.
        val delayedTimeFirstRequest = precacheTimeUseCase.getAdjustedTimeForRequest(currentBanner.networkId)
        // Set before the task is queued, so reportImpression and a repeated start are blocked
        // until the request task clears it.
        firstBannerShowing = true
        taskExecutor.runOnUiThreadBannerDelayed(requestBannerTask, delayedTimeFirstRequest)
        // 3 BANNER AVAILABLE TO SWAP
        val markReadyToSwapRunnable: () -> Unit = {
            banner.setReadyToSwap(true)
            banner.setStartShowing(false)
            banner.setWasShown(true)
            listener?.onResult(this@PrecacheBanner)
        }
        // When this fires, the listener is told; notifyDismissed can then swap to the other banner
        // if it has loaded.
        taskExecutor.runOnUiThreadBannerDelayed(markReadyToSwapRunnable, refreshDelay)
        AppLogger.log("[Precache banner] startShowingFirstBanner %s ", refreshDelay)
    }

    /**
     * Reports whether the response wait timer is running.
     */
    override fun isReady(): Boolean = waitingForResponse
    override fun isShowing(): Boolean = currentBanner.isReadyToSwap
    /**
     * Starts the response wait timer only when it is enabled, not already running, a load or ready
     * bidder exists and no response has arrived since the last loadAd. Example: a positive
     * timeToWaitResponse while firstBanner loads sets waitingForResponse and schedules
     * onResponseTimeout after that time.
     */
    override fun destroy() {
        val isTimerToWaitResponseAllowed = isResponseTimeoutEnabled()
            && !waitingForResponse
            && isAnyBannerLoading()
            && !responseReceived
        if (isTimerToWaitResponseAllowed) {
            AppLogger.log("[Precache banner] TimeToWaitResponse enabled %s: ", currentBanner.uid)
            waitingForResponse = true
            getAdInfo()?.timeToWaitResponse?.let { timerToWaitResponse ->
                AppLogger.log(
                    "[Precache banner] TimeToWaitResponse startTimerToWaitResponse, %s %s ",
                    timerToWaitResponse,
                    getNetworkName()
                )
                waitTimerTask = {
                    onResponseTimeout()
                }.also {
                    taskExecutor.runOnUiThreadBannerDelayed(it, timerToWaitResponse)
                }
            }
        } else {
            AppLogger.log(
                "[Precache banner] TimeToWaitResponse, error to startTimerToWaitResponse, %s %s %s %s",
                isResponseTimeoutEnabled(),
                waitingForResponse,
                isAnyBannerLoading(),
                responseReceived
            )
        }
    }

    /**
     * Removes queued banner tasks first so no delayed load runs on the destroyed banners. active
     * is cleared through setMuted(false). currentBanner keeps its reference after both fields are
     * nulled.
     */
    override fun load2() {
        taskExecutor.removeMainThreadBanner()
        setMuted(false)
        firstBanner?.apply {
            setActive(false)
            destroy()
        }
        secondBanner?.apply {
            setActive(false)
            destroy()
        }
        firstBanner = null
        secondBanner = null
        activity = null
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        firstBanner?.setEventListener(listener)
        secondBanner?.setEventListener(listener)
    }

    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        currentBanner.reportSdkData(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    /**
     * A value of 0 turns auto refresh on. setMaxRetries can start showing the current banner, and
     * setBackgroundAllowed then only stores the same value again and logs it.
     */
    override fun setPosition(i: Int) {
        autoRefresh = (0 == i)
        setMaxRetries(i)
        setBackgroundAllowed(autoRefresh)
    }

    override fun setPlacement(str: String?) {
        firstBanner?.setTag(str)
        secondBanner?.setTag(str)
    }

    override fun setAdUnitId(str: String?) {
        firstBanner?.setPlacement(str)
        secondBanner?.setPlacement(str)
    }

    override fun getActivity(): Activity? = activity

    /**
     * While the response timeout is enabled and the wait timer runs or the bidder is ready, this
     * reports false even if a banner is cached.
     */
    override fun isVisible(): Boolean {
        return if (isResponseTimeoutEnabled()) {
            if (checkWaitTimerEnabled(currentBanner)) {
                false
            } else {
                isBannerReady()
            }
        } else {
            isBannerReady()
        }
    }

    override fun hasPlacement(str: String?): Boolean = currentBanner.isAdUnitChanged(str)
    /**
     * The argument is stored directly as the pause flag, so true pauses loads.
     */
    override fun setVisible(z: Boolean) {
        customPause = z
        AppLogger.log("[Precache banner] setCustomPause: %s", z)
    }

    override fun getPlacement(): String = currentBanner.uid.toString()
    /**
     * Only stores and logs; it starts or stops nothing.
     */
    override fun setBackgroundAllowed(z: Boolean) {
        if (z != autoRefresh) {
            autoRefresh = z
        }
        AppLogger.log("[Precache banner] set auto refresh enabled. isRefresh = %s", autoRefresh)
    }

    /**
     * Clears the pause before retryStuckBanner, because that method refuses while paused.
     */
    override fun setClickable(z: Boolean) {
        customPause = false
        retryStuckBanner()
        firstBanner?.setActive(true)
        secondBanner?.setActive(true)
    }

    override fun getAdView(): View? = currentBanner.adView
    override fun hasError(): Boolean = customPause
    /**
     * Pauses loading and deactivates both banners; setClickable undoes both.
     */
    override fun reset() {
        customPause = true
        firstBanner?.setActive(false)
        secondBanner?.setActive(false)
    }

    /**
     * True while a banner is loading, the bidder is ready or the wait timer runs.
     */
    override fun isExpired(): Boolean {
        if (isAnyBannerLoading()) {
            return true
        }
        val waitTimerEnabled = checkWaitTimerEnabled(currentBanner)
        AppLogger.log(
            "[Precache banner] isLoading %s %s",
            isAnyBannerLoading(), checkWaitTimerEnabled(currentBanner)
        )
        return waitTimerEnabled
    }

    /**
     * Swaps only when the current banner is not in its start-showing phase and the other one is
     * loaded. Example: current is first, not starting, second loaded → first is marked unloaded
     * and not swappable, second becomes current, its params refresh and it is marked swapped.
     */
    override fun notifyDismissed() {
        AppLogger.log("[Precache banner] swapBanners")
        firstLoad = false
        if (isNotStartShowing_CurrentBanner_First()
            && (secondBanner?.isLoaded == true)
        ) {
            firstBanner?.setLoaded(false)
            firstBanner?.setReadyToSwap(false)
            // The isLoaded check above already proved secondBanner non-null, so this cannot throw
            // here.
            currentBanner = checkNotNull(secondBanner)
            currentBanner.setReadyToSwap(false)
            AppLogger.log(
                "[Precache banner] banner swap second uuid = %s to banner first uuid = %s ",
                currentBanner.uid,
                firstBanner?.uid
            )
            showCurrentBanner()
            currentBanner.markSwamped()
            AppLogger.log("[Precache banner] onBannerSwamped %s", currentBanner.uid)
        } else if (isNotStartShowing_CurrentBanner_Second()
            && (firstBanner?.isLoaded == true)
        ) {
            secondBanner?.setLoaded(false)
            secondBanner?.setReadyToSwap(false)
            currentBanner = checkNotNull(firstBanner)
            currentBanner.setReadyToSwap(false)
            AppLogger.log(
                "[Precache banner] banner swap first uuid = %s to banner second uuid = %s ",
                currentBanner.uid,
                secondBanner?.uid
            )
            showCurrentBanner()
            currentBanner.markSwamped()
            AppLogger.log("[Precache banner] onBannerSwamped %s", currentBanner.uid)
        } else {
            // Neither swap condition held, for example the other banner has not loaded yet; only
            // the state is logged.
            AppLogger.log("[Precache banner] error in swapBanners, error to startShowingFirstBanner")
            logBannerError(currentBanner)
        }
    }

    private fun isNotStartShowing_CurrentBanner_First(): Boolean =
        !currentBanner.isStartShowing && currentBanner == firstBanner

    private fun isNotStartShowing_CurrentBanner_Second(): Boolean =
        !currentBanner.isStartShowing && currentBanner == secondBanner

    /**
     * The two states are joined with no separator. Example: first cached and second idle but not
     * cached gives "CachedWaitingRequest".
     */
    override fun getErrorMessage(): String {
        val message: StringBuilder = StringBuilder()
        if (isAmazonBidding()) {
            message.append("Amazon")
        } else {
            message.append(describeBannerState(firstBanner))
            message.append(describeBannerState(secondBanner))
        }
        return message.trim().toString()
    }

    /**
     * Falls back to "main" when the config or its wfId is null.
     */
    override fun getNetworkName(): String = getAdInfo()?.wfId ?: "main"

    /**
     * Loads the non-current banner only when nothing is starting, loading, cached or waiting for a
     * retry; that gate differs from canLoadBanner.
     */
    override fun reportImpression() {
        if (currentBanner.isStartShowing
            || isAnyBannerLoading()
            || firstBannerShowing
            || bannerLoadFailedPending
            || isBannerReady()
        ) {
            AppLogger.log("[Precache banner] checkIsBannerStoppedInCaseLongCachedCallback false")
            logBannerError(currentBanner)
        } else {
            // The waterfall looks stopped: load the banner that is not the current one
            val bannerToLoad =
                if (currentBanner == firstBanner) secondBanner
                else firstBanner
            AppLogger.log(
                "[Precache banner] checkIsBannerStoppedInCaseLongCachedCallback %s: ",
                bannerToLoad?.uid
            )
            loadBanner(bannerToLoad)
        }
    }

    /**
     * -1.0 means no price is available because the current banner is loading or not cached.
     * Example: revenueAmount 2.0 with revenueTimeMultiplier 4.0 gives 0.5.
     */
    override fun getRevenue(): Double {
        return when {
            currentBanner.isLoading || !isBannerCached(currentBanner) -> {
                -1.0
            }

            else -> {
                currentBanner.revenueAmount / (adConfig?.revenueTimeMultiplier ?: 1.0)
            }
        }
    }

    override fun getAdInfo(): BannerManualDelaysModel? = adConfig

    /**
     * Only stores the callback; it is called later by load callbacks, timeouts and the swap-ready
     * task, not at once.
     */
    override fun runWhenReady(listener: ResultCallback<MaxAdapter>) {
        this.listener = listener
    }

    /**
     * Same test as isResponseTimeoutEnabled.
     */
    override fun isRewarded(): Boolean = getAdInfo()?.timeToWaitResponse?.let { isPositive(it) } ?: false
    override fun isInterstitial(): Boolean = autoRefresh
    /**
     * Starts the very first load of the current banner when canLoadBanner allows it; otherwise it
     * does nothing.
     */
    override fun dispose() {
        // COLD LOAD
        if (canLoadBanner(currentBanner)) {
            loadBanner(currentBanner)
            AppLogger.log("[Precache banner] cold load()")
        }
    }

    override fun isBanner(): Boolean = currentBanner.isStartShowing
    override fun isInitialized(): Boolean = currentBanner.isAdaptive
    override fun getPrice(): Double = currentBanner.revenueAmount
    /**
     * The callback is registered on both banners so it fires whichever one shows next; the result
     * comes from the current banner.
     */
    override fun testCondition(predicate: ParamCallback<Boolean>?): Boolean {
        if (currentBanner == firstBanner) {
            secondBanner?.registerShownCallback(predicate)
        } else {
            firstBanner?.registerShownCallback(predicate)
        }
        return currentBanner.registerShownCallback(predicate)
    }

    /**
     * Registered on both banners in the same way; the returned value comes from the current
     * banner.
     */
    override fun getSdkValue(callback: ParamCallback<String>?): String {
        if (currentBanner == firstBanner) {
            secondBanner?.registerNetworkCallback(callback)
        } else {
            firstBanner?.registerNetworkCallback(callback)
        }
        return currentBanner.registerNetworkCallback(callback)
    }

    /**
     * The argument is stored as active; true allows the delayed request of the second banner.
     */
    override fun setMuted(muted: Boolean) {
        active = muted
    }

    /**
     * The value is passed as a view visibility, and 0 equals View.VISIBLE. It is skipped while an
     * impression is pending. The same value sets autoRefresh, and then the current banner may
     * start showing.
     */
    override fun setMaxRetries(i: Int) {
        val currentBanner = this.currentBanner
        if (!currentBanner.isNeedSendImpression) {
            currentBanner.setVisibility(i)
        }
        autoRefresh = (0 == i)
        checkNeedShowingFirstBanner(currentBanner)
    }
}
