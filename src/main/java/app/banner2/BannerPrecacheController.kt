/*
 * Drives one precache banner slot, built as a PrecacheSlot tagged with the "extra" waterfall key,
 * and exposes it to mediation as a MaxAdapter. The slot's own auto refresh and precache are
 * switched off, and loads here go through requestLoad from scheduleSingleLoad,
 * loadCurrentBannerAfterPause or the post-swap timer. Private flags gate loading: activeLoad from
 * setMuted, refreshing from setPosition, customPaused from setVisible, reset and setClickable,
 * timerRestarted while a delayed load is queued, and stopPending once the slot reports a no-op.
 * The callback stored by runWhenReady hears about swaps and no-op events, and load2 tears the slot
 * down and drops the activity.
 */
package app.banner2

import app.ads.FailToShowUseCase
import android.app.Activity
import android.view.View
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerExtraWfModel
import app.banner.BannerManualDelaysModel
import app.features.FeatureChecker
import app.nativead.mediation.MaxAdapter
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import fads.reporting.RevenueReporter
import logging.AppLogger

/**
 * The scheduler, params, extra waterfall model, precache timing and activity are kept on the
 * controller; every other dependency goes straight into the PrecacheSlot.
 */
class BannerPrecacheController(
    activity: Activity,
    fAdsParams: FAdsParams,
    revenueReporter: RevenueReporter?,
    taskExecutor: TaskScheduler,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    featureFlagProvider: FeatureChecker,
    fAdsBannerPrecacheTimeUseCase: BannerTiming,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsBannerExtraWFModel: BannerExtraWfModel,
    fAdsBannerExpandedUseCase: BannerExpandedUseCase,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsBannerCTRProtectionUseCase: BannerCtrController,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter,
) : MaxAdapter {

    private val adsParams: FAdsParams
    private val extraWfModel: BannerExtraWfModel
    private val taskExecutor: TaskScheduler
    /**
     * Nullable because load2 clears it; getActivity then returns null until setActivity supplies a
     * new one.
     */
    private var activity: Activity?
    private val banner: BannerExtra
    private val precacheTimeUseCase: BannerTiming
    /**
     * Set only through runWhenReady; every notification path reads it with a null check, so events
     * before registration reach no one.
     */
    private var listener: ResultCallback<MaxAdapter>? = null
    /**
     * Written only by setMuted; while false, loadCurrentBannerAfterPause refuses to load and the
     * post-swap timer skips its follow-up load.
     */
    private var activeLoad = false
    /**
     * True only after setPosition(0); it feeds setAutoRefresh, setClickable, isInterstitial and
     * the listener gate in isAutoRefreshPending.
     */
    private var refreshing = false
    /**
     * Set while a scheduleSingleLoad timer is queued; canLoadBannerNow rejects any load while it
     * is set, so a second timer cannot be queued.
     */
    private var timerRestarted = false
    /**
     * Set by both slot no-op callbacks; restoreWfBanner only acts once it is true.
     */
    private var stopPending = false
    /**
     * Manual-delay settings read once from the params; getAdInfo hands back this object.
     */
    private var adView: BannerManualDelaysModel?
    private var customPaused = false

    init {
        this.adsParams = fAdsParams
        this.extraWfModel = fAdsBannerExtraWFModel
        this.taskExecutor = taskExecutor
        this.activity = activity
        val banner = PrecacheSlot(
            activity,
            revenueReporter,
            fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase,
            fAdsAdLoadFailureInfo,
            outer = this,
            fAdsParams,
            fAdsBannerExtraWFModel
        )
        this.banner = banner
        // Turning off the slot's own refresh and precache leaves this controller's scheduling as
        // the only source of requestLoad calls in this class.
        banner.setAutoRefresh(false)
        banner.disablePrecache()
        banner.setWaterfallKey("extra")
        this.precacheTimeUseCase = fAdsBannerPrecacheTimeUseCase
        this.adView = fAdsParams.getBannerManualDelays()
    }

    // Banner slot that reports its callbacks back to the owning controller.
    private class PrecacheSlot(
        activity: Activity,
        revenueReporter: RevenueReporter?,
        revenueResolver: RevenueResolverUseCase,
        impressionReporter: ImpressionReporter,
        featureChecker: FeatureChecker,
        timeTracker: TimeTracker,
        expandedUseCase: BannerExpandedUseCase,
        adInfoHelper: AdInfoHelper,
        ctrController: BannerCtrController,
        failureReporter: AdLoadFailureReporter,
        private val outer: BannerPrecacheController,
        adsParams: FAdsParams,
        extraWfModel: BannerExtraWfModel,
    ) : BannerExtra(
        activity,
        adsParams,
        revenueReporter,
        revenueResolver,
        impressionReporter,
        featureChecker,
        timeTracker,
        extraWfModel,
        expandedUseCase,
        adInfoHelper,
        ctrController,
        failureReporter,
    ) {

        /**
         * Clears the swap flag and marks the slot stopped. If shouldNotifyListener holds,
         * notifyIfFinal delivers the result; otherwise it is sent directly, so the listener hears
         * about the no-op either way.
         */
        override fun onBannerNoOp() {
            setReadyToSwap(false)
            outer.stopPending = true
            val notified = outer.shouldNotifyListener()
            outer.notifyIfFinal()
            if (!notified) {
                outer.listener?.onResult(outer)
            }
        }

        /**
         * Marks the slot stopped and queues at most one delayed retry. It then notifies the
         * listener regardless of whether scheduleSingleLoad accepted the retry.
         */
        override fun onBannerNoOpExtra() {
            outer.stopPending = true
            outer.scheduleSingleLoad()
            outer.listener?.onResult(outer)
        }
    }

    /**
     * True when the slot is ready to swap, already swapped, or completely idle: not loaded, not
     * loading and with neither swap flag set.
     */
    private fun isWaitingRequest(s: BannerExtra): Boolean {
        return s.isReadyToSwap() || s.isBannerSwamped() || (!s.isLoaded() && !s.isReadyToSwap() && !s.isBannerSwamped() && !s.isLoading())
    }

    /**
     * True when a load is wanted but the slot holds nothing and is fetching nothing.
     */
    private fun isPausedIdle(): Boolean {
        return activeLoad && !banner.isLoading() && !banner.isLoaded()
    }

    /**
     * Uses the slot's own timeout as the delay. The flag is raised before the post, so a second
     * no-op within the delay queues nothing.
     */
    private fun scheduleSingleLoad() {
        if (canLoadBannerNow(banner) && !timerRestarted) {
            val delay = banner.getTimeout()
            AppLogger.log("[Precache single bannerExtra] delay is: %s", delay)
            timerRestarted = true
            taskExecutor.runOnUiThreadBannerDelayed(
                {
                    // The flag must drop before the recheck, because canLoadBannerNow fails while
                    // timerRestarted is true and the load would never start.
                    timerRestarted = false
                    if (canLoadBannerNow(banner)) {
                        loadBannerDirect()
                    } else {
                        AppLogger.log("[Precache single bannerExtra] error restart banner load isAllowLoadBanner: %s", false)
                    }
                },
                delay
            )
        }
    }

    /**
     * Refresh is pending only when setPosition chose 0, setMuted enabled loading and no custom
     * pause is active.
     */
    private fun isAutoRefreshPending(): Boolean {
        return refreshing && !customPaused && activeLoad
    }

    /**
     * Pending params are refreshed before the callback, so the listener sees the values for the
     * swap that just happened.
     */
    private fun notifyListener() {
        banner.refreshPendingParams()
        val listener = listener
        if (listener != null) {
            listener.onResult(this)
        }
    }

    /**
     * Every load path checks this. A null slot, background app, custom pause, a queued timer, or a
     * slot that is loading, showing or already loaded each block the load.
     */
    private fun canLoadBannerNow(s: BannerExtra?): Boolean {
        return s != null && AppLifecycle.isAppForeground() && !customPaused && !s.isLoading() && !timerRestarted && !s.isStartShowing() && !s.isLoaded()
    }

    private fun shouldNotifyListener(): Boolean {
        return isAutoRefreshPending() && AppLifecycle.isAppForeground()
    }

    private fun logPauseState() {
        AppLogger.log("[Precache bannerExtra] SystemDeviceManager.isAppInForegroundMode() %s ", AppLifecycle.isAppForeground())
        AppLogger.log("[Precache bannerExtra] loadCurrentBannerAfterPause is pause %s ", customPaused)
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause isActiveLoad %s", activeLoad)
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause banner isActive %s", banner.isActive())
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause getIsBannerLoading %s", banner.isLoading())
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause isTimerRestartBannerStarted %s", timerRestarted)
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause getIsBannerShowing %s", banner.isStartShowing())
        AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause banner isLoaded %s ", banner.isLoaded())
    }

    /**
     * Sends the result only under the same condition that notifyIfFinal has just checked.
     */
    private fun notifyIfReady() {
        if (shouldNotifyListener()) {
            listener?.onResult(this)
        }
    }

    private fun isWaitingDisplay(s: BannerExtra): Boolean {
        return s.isLoaded() && !s.isReadyToSwap() && !s.isBannerSwamped()
    }

    /**
     * Order matters: a displayed view wins first. For example, a loaded slot with both swap flags
     * clear and no load running fails isWaitingRequest and isLoading, so it reports
     * WaitingDisplay.
     */
    private fun describeBannerState(s: BannerExtra?): String {
        return when {
            s == null -> "Idle"
            FailToShowUseCase.isDisplayed(s.getAdView()) -> "Displayed"
            isWaitingRequest(s) -> "WaitingRequest"
            s.isLoading() -> "Caching"
            isWaitingDisplay(s) -> "WaitingDisplay"
            else -> "Idle"
        }
    }

    /**
     * Reactivates and reloads a slot that holds nothing, but only in the foreground and with no
     * single-load timer queued.
     */
    private fun recoverStoppedWfBanner() {
        if (
            !banner.isLoading()
            && !banner.isLoaded()
            && AppLifecycle.isAppForeground()
            && !timerRestarted
        ) {
            banner.setActive(true)
            loadCurrentBannerAfterPause()
            AppLogger.log("[Precache single bannerExtra] special case when WF banner is potential stopped")
        }
    }

    private fun loadBannerDirect() {
        AppLogger.log("[Precache single bannerExtra] loadBanner")
        banner.requestLoad(null, null)
    }

    private fun isBannerReady(): Boolean {
        return banner.isReadyToSwap() && !banner.isStartShowing()
    }

    /**
     * Needs an active load and canLoadBannerNow. It loads at once when the slot is ready to swap
     * or idle; otherwise it waits the precache delay, rechecks and logs the pause state if still
     * blocked.
     */
    private fun loadCurrentBannerAfterPause() {
        if (activeLoad && canLoadBannerNow(banner)) {
            AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            if (isBannerReady() || isPausedIdle()) {
                AppLogger.log("[Precache single bannerExtra] try to load banner with auction")
                loadBannerDirect()
            } else {
                AppLogger.log("[Precache single bannerExtra] try to load banner with auction with pause")
                taskExecutor.runOnUiThreadBannerDelayed(
                    {
                        if (canLoadBannerNow(banner)) {
                            loadBannerDirect()
                        } else {
                            logPauseState()
                            AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause state error after timer: %s", *arrayOf(Unit))
                        }
                    },
                    getPrecacheDelay()
                )
            }
        } else {
            AppLogger.log("[Precache single bannerExtra] loadCurrentBannerAfterPause state error: ")
            logPauseState()
        }
    }

    /**
     * The early return applies only when loading is inactive and no custom pause is set. With
     * refreshing true, the slot is activated and recovery is tried, which still passes through
     * canLoadBannerNow.
     */
    private fun setAutoRefresh(enabled: Boolean) {
        if (enabled != refreshing) {
            refreshing = enabled
        }
        if (!activeLoad && !customPaused) {
            return
        }
        val enabled2 = refreshing
        if (enabled2) {
            AppLogger.log("[Precache single bannerExtra] set auto refresh enabled. isRefresh: %s", enabled2)
            banner.setActive(true)
            recoverStoppedWfBanner()
        }
    }

    private fun notifyIfFinal() {
        if (shouldNotifyListener()) {
            notifyIfReady()
        }
    }

    override fun isShowing(): Boolean {
        return banner.isReadyToSwap()
    }

    override fun setAdUnitId(s1: String?) {
        banner.setPlacement(s1)
    }

    override fun setPlacement(s1: String?) {
        banner.setTag(s1)
    }

    /**
     * A true value pauses loading because customPaused blocks canLoadBannerNow and
     * isAutoRefreshPending.
     */
    override fun setVisible(visible: Boolean) {
        customPaused = visible
        AppLogger.log("[Precache single bannerExtra] setCustomPause: %s", visible)
    }

    /**
     * The delay comes from the precache timing use case, keyed by the extra waterfall model and
     * the network label of the current slot ad.
     */
    override fun getPrecacheDelay(): Long {
        return precacheTimeUseCase.getTimeToShow(extraWfModel, banner.getNetworkLabel())
    }

    /**
     * Restarts a slot that a no-op stopped. It runs only when the slot is empty, not paused and
     * has no queued timer; the foreground check happens later in canLoadBannerNow.
     */
    fun restoreWfBanner() {
        if (stopPending &&
            !banner.isLoading() &&
            !banner.isLoading() &&
            !banner.isLoaded() &&
            !banner.isLoaded() &&
            !customPaused &&
            !timerRestarted
        ) {
            banner.setActive(true)
            loadCurrentBannerAfterPause()
            AppLogger.log("[Precache single bannerExtra] special case when WF banner is potential stopped")
        }
    }

    /**
     * Pauses loading and deactivates the slot; setClickable is what clears the pause again.
     */
    override fun reset() {
        customPaused = true
        banner.setActive(false)
    }

    override fun testCondition(p: ParamCallback<Boolean>?): Boolean {
        return banner.setGoogleLoadedCallback(p)
    }

    /**
     * Swaps only a loaded banner that is not already showing. It clears loaded and ready, notifies
     * the listener and holds the showing flag for the precache delay.
     */
    override fun notifyDismissed() {
        AppLogger.log("[Precache single bannerExtra] swapBanners")
        if (banner.isStartShowing() || !banner.isLoaded()) {
            return
        }
        banner.setLoaded(false)
        banner.setReadyToSwap(false)
        AppLogger.log("[Precache single bannerExtra] banner swap")
        notifyListener()
        banner.setStartShowing(true)
        // While showing is set, canLoadBannerNow blocks other loads. When the timer fires, the
        // slot becomes ready to swap and, if loading is active, fetches the next banner.
        taskExecutor.runOnUiThreadBannerDelayed(
            {
                banner.setStartShowing(false)
                banner.setReadyToSwap(true)
                if (activeLoad) {
                    if (canLoadBannerNow(banner)) {
                        loadBannerDirect()
                    }
                }
            },
            getPrecacheDelay()
        )
        // Runs immediately, before the delayed block, so describeBannerState reports
        // WaitingRequest during the delay.
        banner.setBannerSwamped()
    }

    override fun getSdkValue(p: ParamCallback<String>?): String {
        return banner.setNetworkCallback(p)
    }

    /**
     * The waterfall id and the state name are joined and then trimmed of surrounding whitespace.
     */
    override fun getErrorMessage(): String {
        return (extraWfModel.wfExtraId + describeBannerState(banner)).trim()
    }

    override fun getAdInfo(): BannerManualDelaysModel? {
        return adView
    }

    /**
     * Returns -1.0 while a load is running. Otherwise revenue is scaled down by the model's
     * multiplier, so revenue 2.0 with multiplier 4 gives 0.5.
     */
    override fun getRevenue(): Double {
        return if (banner.isLoading()) {
            -1.0
        } else {
            banner.getRevenue() / extraWfModel.revenueTimeMultiplier
        }
    }

    override fun runWhenReady(listener: ResultCallback<MaxAdapter>) {
        this.listener = listener
    }

    /**
     * Attempts a reload rather than releasing anything; load2 performs the teardown.
     */
    override fun dispose() {
        loadCurrentBannerAfterPause()
    }

    override fun isBanner(): Boolean {
        return banner.isStartShowing()
    }

    override fun isInitialized(): Boolean {
        return banner.isAdaptiveEnabled()
    }

    /**
     * Unlike getRevenue, this returns the slot revenue undivided and without the loading check.
     */
    override fun getPrice(): Double {
        return banner.getRevenue()
    }

    override fun isInterstitial(): Boolean {
        return refreshing
    }

    /**
     * The argument becomes the activeLoad flag; load2 uses it to switch loading off.
     */
    override fun setMuted(muted: Boolean) {
        activeLoad = muted
    }

    /**
     * Clears the custom pause, resets the slot value to 0 when refreshing, then tries to restore a
     * stopped slot.
     */
    override fun setClickable(clickable: Boolean) {
        customPaused = false
        if (refreshing) {
            setMaxRetries(0)
        }
        restoreWfBanner()
    }

    override fun getAdView(): View? {
        return banner.getAdView()
    }

    /**
     * Position 0 enables refreshing and passes 0 to the slot; position 3 disables refreshing and
     * passes 3. setAutoRefresh then reloads only in the first case.
     */
    override fun setPosition(position: Int) {
        refreshing = position == 0
        setMaxRetries(position)
        setAutoRefresh(refreshing)
    }

    /**
     * The count is forwarded to the slot's setVisibility unchanged.
     */
    override fun setMaxRetries(retries: Int) {
        banner.setVisibility(retries)
    }

    override fun hasPlacement(s1: String?): Boolean {
        return banner.hasDifferentAdUnit(s1)
    }

    override fun isVisible(): Boolean {
        return banner.isLoaded()
    }

    override fun hasError(): Boolean {
        return customPaused
    }

    /**
     * Cancels queued banner tasks first, so no delayed load fires against the destroyed slot. It
     * then stops loading and releases the activity.
     */
    override fun load2() {
        taskExecutor.removeMainThreadBanner()
        setMuted(false)
        banner.setActive(false)
        banner.destroy()
        activity = null
    }

    override fun getActivity(): Activity? {
        return activity
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        banner.setListener(listener)
    }

    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        banner.trackSdkData(adValueEvent, keyOfBlockedZone, blockedZone)
    }
}
