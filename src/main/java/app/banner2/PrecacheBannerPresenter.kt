/*
 * Runs one banner slot whose reloads are driven by this presenter's own timers rather than by the
 * slot's built-in auto-refresh. The constructor builds an inner MaxBannerAd subclass, switches off
 * its auto-refresh and precache, and adds its view to the supplied layout, which starts invisible.
 * Visibility requests go through setBannerVisibility, which flips the autoRefresh flag and may
 * restart loading. A finished load calls back into refreshLayoutIfNeeded to swap the ad in, and
 * swapBanners then schedules the next load once the network's time-to-show has passed. The flags
 * activeLoad, customPaused, bannerVisible, timerRestartStarted and autoRefresh are shared across
 * these paths and gate each load through isBannerLoadAllowed.
 */
package app.banner2

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.HeaderBidder
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerManualDelaysModel
import app.features.FeatureChecker
import app.logging.AdLogger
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
import com.lanbezo.applovinmax.TaskExecutor
import com.lanbezo.applovinmax.banner.presentation.FAdsCustomBannerViewGroup
import fads.reporting.RevenueReporter

class PrecacheBannerPresenter(
    activity: Activity,
    layout: FAdsCustomBannerViewGroup,
    fAdsParams: FAdsParams,
    revenueReporter: RevenueReporter?,
    taskExecutor: TaskExecutor,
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

    private val bannerLayout = layout
    private val adsParams = fAdsParams
    private val taskExecutor = taskExecutor
    private var activity: Activity? = activity
    /**
     * Set to null by load2, so invalidate and show turn into no-ops through their safe calls after
     * teardown.
     */
    private var touchBlocker: BannerClickZoneBlocker? = null
    private val bannerSlot: MaxBannerAd
    private val precacheTimeUseCase: BannerTiming
    /**
     * Taken from fAdsParams.bannerManualDelays at construction and returned unchanged by
     * getAdInfo.
     */
    private var bannerState: BannerManualDelaysModel? = null
    /**
     * Set true by reset, false by setClickable, and to the argument by setVisible; while true,
     * isBannerLoadAllowed and isAutoRefreshIdle both return false.
     */
    private var customPaused = false
    /**
     * Written only by setMuted; every delayed callback re-checks it, so clearing it stops pending
     * timers from starting a load.
     */
    private var activeLoad = false
    /**
     * Last visibility requested through setAdVisibility; reset, setClickable and ensureSingleChild
     * re-apply visibility only when it is true.
     */
    private var bannerVisible = false
    /**
     * True while a restart from scheduleDelayedRestart is pending; it blocks a second restart and
     * makes isBannerLoadAllowed return false until the timer fires.
     */
    private var timerRestartStarted = false
    /**
     * Changed only in setAutoRefreshEnabled; this is separate from the slot's own auto-refresh,
     * which init turns off.
     */
    private var autoRefresh = false

    init {
        // The blocker's callback reports the blocked zone as an ad value event through the
        // three-argument setCustomData.
        touchBlocker = BannerClickZoneBlocker(fAdsParams, featureFlagProvider) { blockedZone ->
            setCustomData("block_banner_touch", "block_banner_touch_side", blockedZone)
        }
        bannerSlot = AdBannerSlotImpl(
            activity, revenueReporter, fAdsRevenueResolverUseCase, fAdsCustomAdImpressionUseCase,
            featureFlagProvider, fAdsBackgroundTimeTrackingUseCase, fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase, fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper, fAdsAdLoadFailureInfo, fAdsParams
        )
        // With its own refresh and precache disabled, the slot reloads only when this presenter
        // calls loadBannerWithAuction.
        with(bannerSlot) {
            setAutoRefresh(false)
            disablePrecache()
            setSessionKey("manual_refresh")
        }
        precacheTimeUseCase = fAdsBannerPrecacheTimeUseCase
        // Must run after bannerSlot is assigned, because placeBanner adds the slot's view to the
        // layout.
        placeBanner(layout)
        bannerState = fAdsParams.bannerManualDelays
    }

    private fun placeBanner(layout: FrameLayout) {
        // Stays hidden until setBannerVisibility is called with VISIBLE.
        layout.visibility = View.INVISIBLE
        try {
            // Without layoutParams the view is not added and the case is only logged;
            // ensureSingleChild can attach it later, because the child count is then not 1.
            layout.layoutParams
                ?.let {
                    addBannerView()
                }
                ?: AdLogger.log("[Precache single banner] placeBanner error, getLayoutParams is empty")
            AdLogger.log(
                "placeBanner ok, first: %s %s ",
                bannerSlot.layoutParams?.height,
                bannerSlot.layoutParams?.width
            )
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so construction still finishes.
            AdLogger.log("[Precache single banner] try to placeBanner error %s", e.localizedMessage)
        }
    }

    /**
     * Teardown: setMuted(false) clears activeLoad, so a delayed callback that still runs fails its
     * activeLoad check; the slot is then deactivated and destroyed, and the layout and activity
     * are cleared.
     */
    override fun load2() {
        with(taskExecutor) { removeMainThreadBanner() }
        setMuted(false)
        bannerSlot.setActive(false)
        bannerSlot.destroy()
        touchBlocker?.clearViews()
        touchBlocker = null
        bannerLayout.removeAllViews()
        activity = null
    }

    override fun setPlacement(placement: String?) {
        bannerSlot.setTag(placement)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        bannerSlot.setEventListener(listener)
    }

    override fun setCustomData(customData: String?) = bannerSlot.setCustomData(customData)

    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        bannerSlot.sendAdValueEvent(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    /**
     * Tries to start a load through loadCurrentBannerAfterPause, either right away or after a
     * delay.
     */
    override fun dispose() {
        loadCurrentBannerAfterPause()
    }

    override fun setActivity(activity: Activity) {
        this.activity = activity
    }

    override fun getCurrentActivity(): Activity? {
        return activity
    }

    override fun setMuted(isMuted: Boolean) {
        activeLoad = isMuted
    }

    override fun isInitialized() = bannerSlot.isAdaptive

    override fun isBanner() = bannerSlot.isStartShowing

    override fun invalidate() {
        touchBlocker?.resetZones(bannerLayout)
    }

    override fun show() {
        touchBlocker?.refreshZones(bannerLayout)
    }

    override fun hasPlacement(placement: String?) = bannerSlot.isAdUnitChanged(placement)

    override fun isVisible(): Boolean {
        return bannerSlot.isLoaded
    }

    override fun isReady(): Boolean {
        return bannerSlot.isReadyToSwap
    }

    override fun isInterstitial(): Boolean {
        return bannerVisible
    }

    /**
     * Pausing sets customPaused, which blocks loads; the banner is hidden only if it was requested
     * visible, and hiding also turns autoRefresh off.
     */
    override fun reset() {
        customPaused = true
        bannerSlot.setActive(false)
        if (bannerVisible) {
            setBannerVisibility(View.GONE)
        }
    }

    override fun setVisible(visible: Boolean) {
        // Writes the pause flag directly, without changing visibility.
        customPaused = visible
        AdLogger.log("[Precache single banner] setCustomPause: %s", visible)
    }

    override fun hasError(): Boolean {
        return customPaused
    }

    override fun testCondition(listener: ParamCallback<Boolean>?): Boolean {
        return bannerSlot.registerShownCallback(listener)
    }

    override fun getSdkValue(listener: ParamCallback<String>?): String {
        return bannerSlot.registerNetworkCallback(listener)
    }

    override fun getAdInfo()  = bannerState

    /**
     * Clears the pause and, if the banner was requested visible, shows it again;
     * setBannerVisibility then turns autoRefresh back on and may restart loading.
     */
    override fun setClickable(clickable: Boolean) {
        customPaused = false
        if (bannerVisible) {
            setBannerVisibility(View.VISIBLE)
        }
    }

    override fun setAdVisibility(visibility: Int) {
        bannerVisible = visibility == View.VISIBLE
        setBannerVisibility(visibility)
    }

    // Helpers -----------------------------------------
    private inner class AdBannerSlotImpl(
        activity: Activity,
        revenueReporter: RevenueReporter?,
        revenueResolver: RevenueResolverUseCase?,
        impressionReporter: ImpressionReporter?,
        featureChecker: FeatureChecker?,
        timeTracker: TimeTracker?,
        bannerExpandedUseCase: BannerExpandedUseCase?,
        adInfoHelper: AdInfoHelper,
        ctrController: BannerCtrController?,
        solmevelAdManager: SolmevelAdManager?,
        adLoadFailureReporter: AdLoadFailureReporter?,
        adsParams: FAdsParams
    ) : MaxBannerAd(
        activity, adsParams, revenueReporter,
        revenueResolver, impressionReporter, featureChecker, timeTracker,
        bannerExpandedUseCase, adInfoHelper, ctrController,
        solmevelAdManager, adLoadFailureReporter
    ) {
        /**
         * isReadyToSwap is cleared before the swap attempt; a swap can still happen, since
         * swapBanners checks only isLoaded and isStartShowing.
         */
        override fun onLoadComplete() {
            isReadyToSwap = false
            refreshLayoutIfNeeded()
        }

        override fun onLoadSkipped() {
            // A skipped load schedules one retry after the slot's timeout.
            scheduleDelayedRestart()
        }
    }

    private fun refreshLayoutIfNeeded() {
        if (canRefreshBanner()) {
            ensureSingleChild()
            swapIfReady()
        }
    }

    private fun canRefreshBanner() = isAutoRefreshIdle() && AppLifecycle.isAppForeground()

    /**
     * Idle means auto-refresh is on, the slot view is VISIBLE, there is no custom pause, and
     * activeLoad is set.
     */
    private fun isAutoRefreshIdle() = autoRefresh && bannerSlot.visibility == View.VISIBLE && !customPaused && activeLoad

    /**
     * For example, with timeout 30, one restart is queued with delay 30; any further onLoadSkipped
     * during that wait is ignored, because timerRestartStarted is already true.
     */
    private fun scheduleDelayedRestart() {
        if (isBannerLoadAllowed(bannerSlot) && !timerRestartStarted) {
            val delay = bannerSlot.timeout
            AdLogger.log("[Precache single banner] delay is: %s", delay)
            timerRestartStarted = true
            with(taskExecutor) {
                runOnUiThreadBannerDelayed({
                    // The flag is cleared before the re-check, because isBannerLoadAllowed returns
                    // false while it is set.
                    timerRestartStarted = false
                    if (activeLoad && isBannerLoadAllowed(bannerSlot)) {
                        loadBannerWithAuction()
                    } else {
                        AdLogger.log(
                            "[Precache single banner] error restart banner load isAllowLoadBanner: %s",
                            false
                        )
                    }
                }, delay)
            }
        }
    }

    private fun logBannerState() {
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause isActiveLoad %s", activeLoad)
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause banner isActive %s", bannerSlot.isActive)
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause getIsBannerLoading %s", bannerSlot.isLoading())
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause isTimerRestartBannerStarted %s", timerRestartStarted)
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause getIsBannerShowing %s", bannerSlot.isStartShowing)
        AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause banner isLoaded %s ", bannerSlot.isLoaded)
    }

    /**
     * The layout should hold only the slot's view; with 0 or 2 or more children it is rebuilt.
     * attachBannerView leaves the view GONE, so VISIBLE is restored when the banner is requested
     * visible.
     */
    private fun ensureSingleChild() {
        if (bannerLayout.childCount != 1) {
            AdLogger.log("banner layout's children count: Resetting layout...%s", bannerLayout.childCount)
            bannerLayout.removeAllViews()
            attachBannerView(bannerSlot)
            if (bannerVisible) {
                bannerSlot.visibility = View.VISIBLE
            }
        }
    }

    private fun handleStoppedBanner() {
        // Recovers a slot that is idle, in the foreground and has no restart pending by
        // reactivating it and going through the load-after-pause path.
        if (!bannerSlot.isLoading() && AppLifecycle.isAppForeground() && !timerRestartStarted) {
            bannerSlot.setActive(true)
            loadCurrentBannerAfterPause()
            AdLogger.log("[Precache single banner] special case when WF banner is potential stopped")
        }
    }

    private fun swapIfReady() {
        if (canRefreshBanner() && bannerSlot.isActive) {
            swapBanners()
        }
    }

    /**
     * If ad params are missing, nothing loads and the case is logged. When the request map
     * contains the header-bidding network, the load waits for the auction callback and re-checks
     * state there, because the auction finishes later; otherwise it loads with null unit id and
     * keys.
     */
    private fun loadBannerWithAuction() {
        AdLogger.log("[Precache single banner] loadBannerWithAuction")
        bannerSlot.getAdParams()?.let {
            val hasAmazon = HeaderBidder.hasAmazonNetwork(it.bannerLongRequestMap)
            with(activity) {
                if (hasAmazon) {
                    HeaderBidder.startAuction(this, it) { adUnitId, keys ->
                        if (activeLoad && isBannerLoadAllowed(bannerSlot)) {
                            bannerSlot.loadAd(adUnitId, keys)
                        } else {
                            logBannerState()
                        }
                    }
                } else {
                    bannerSlot.loadAd(null, null)
                }
            }
        } ?: AdLogger.log("[Precache single banner] error: banner is not exist")
    }

    private fun isBannerLoadAllowed(banner: MaxBannerAd?): Boolean {
        with(banner) {
            // A null slot, the background, a custom pause, an inactive slot, a load in progress, a
            // pending restart or an active show window each block loading.
            return this != null && AppLifecycle.isAppForeground() && !customPaused && isActive && !isLoading() && !timerRestartStarted && !isStartShowing
        }
    }

    private fun isPausedNotShowing() = bannerSlot.isReadyToSwap && !bannerSlot.isStartShowing

    private fun shouldDeferLoad() = activeLoad && !bannerSlot.isLoading() && !bannerSlot.isLoaded

    private fun loadCurrentBannerAfterPause() {
        if (activeLoad && isBannerLoadAllowed(bannerSlot)) {
            AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            // Example: if the slot is ready to swap and not showing, isPausedNotShowing is true
            // and the load starts now; if nothing is loading or loaded while activeLoad is set,
            // the load also starts now. Otherwise, such as when a loaded ad is waiting, the load
            // is delayed by the network's time-to-show.
            val shouldWait = !isPausedNotShowing() && !shouldDeferLoad()
            if (shouldWait) {
                AdLogger.log("[Precache single banner] try to load banner with auction with pause")
                val delay = precacheTimeUseCase.getTimeToShow(bannerSlot.networkId)
                taskExecutor.runOnUiThreadBannerDelayed({
                    if (activeLoad && isBannerLoadAllowed(bannerSlot)) {
                        loadBannerWithAuction()
                    } else {
                        AdLogger.log(
                            "[Precache single banner] loadCurrentBannerAfterPause state error after timer: %s",
                            logBannerState()
                        )
                    }
                }, delay)
            } else {
                AdLogger.log("[Precache single banner] try to load banner with auction")
                loadBannerWithAuction()
            }
        } else {
            AdLogger.log("[Precache single banner] loadCurrentBannerAfterPause state error: ")
            logBannerState()
        }
    }

    private fun attachBannerView(banner: MaxBannerAd?) {
        // Adds the view only if it has no parent, so the view is never attached twice.
        if (banner != null && banner.parent == null) {
            bannerLayout.addView(banner.getAdView())
            banner.setVisibility(View.GONE)
        }
    }

    /**
     * Runs only when a loaded ad is not already in its show window. It clears isLoaded and
     * isReadyToSwap, puts the view in the layout and opens the window. After getTimeToShow, the
     * window closes, the slot becomes ready to swap, and the next load starts if allowed.
     * isBannerLoadAllowed rejects loads while isStartShowing is true, so no load starts
     * mid-window.
     */
    override fun swapBanners() {
        AdLogger.log("[Precache single banner] swapBanners")
        if (!bannerSlot.isStartShowing && bannerSlot.isLoaded) {
            bannerSlot.isLoaded = false
            bannerSlot.isReadyToSwap = false
            AdLogger.log("[Precache single banner] banner swap")
            swapBannerView(bannerSlot)
            if (bannerSlot.visibility != View.VISIBLE) {
                bannerSlot.visibility = View.VISIBLE
            }
            bannerSlot.isStartShowing = true
            with(taskExecutor) {
                val timeToShow = precacheTimeUseCase.getTimeToShow(bannerSlot.networkId)
                runOnUiThreadBannerDelayed({
                    bannerSlot.isStartShowing = false
                    bannerSlot.isReadyToSwap = true
                    if (activeLoad) {
                        if (isBannerLoadAllowed(bannerSlot)) {
                            loadBannerWithAuction()
                        }
                    }
                }, timeToShow)
            }
            bannerSlot.markSwamped()
        }
    }

    private fun swapBannerView(banner: MaxBannerAd?) {
        bannerSlot.refreshParams()
        // A view that already has a parent is left in place, and the layout is not cleared.
        if (banner?.parent == null) {
            bannerLayout.removeAllViews()
            if (banner != null) {
                bannerLayout.addView(banner.getAdView())
            }
        }
    }

    private fun addBannerView() {
        bannerSlot.getAdView()?.let {
            bannerLayout.addView(it)
        } ?: AdLogger.log("[Precache single banner] error addAllView, reason: view null")
    }

    private fun setAutoRefreshEnabled(enabled: Boolean) {
        if (enabled != autoRefresh) {
            AdLogger.log("[Precache single banner] auto refresh = %s", enabled)
            autoRefresh = enabled
        }
        // Turning on while activeLoad or customPaused is set reactivates the slot and may restart
        // a stalled load; turning off only clears the flag.
        if (activeLoad || customPaused) {
            if (autoRefresh) {
                AdLogger.log("[Precache single banner] set auto refresh enabled. isRefresh: %s", autoRefresh)
                bannerSlot.setActive(true)
                handleStoppedBanner()
            }
        }
    }

    override fun setBannerVisibility(visibility: Int) {
        // Compared before the slot's visibility is changed, so the hide and show logs appear only
        // on a real change.
        val changed = visibility != bannerSlot.visibility
        bannerLayout.visibility = visibility
        bannerSlot.setVisibility(visibility)
        bannerSlot.updateAutoRefresh()
        if (visibility != View.VISIBLE) {
            setAutoRefreshEnabled(false)
            if (changed) {
                AdLogger.log("[Precache single banner] hide with uuid = %s", bannerSlot.uid)
            }
        } else {
            setAutoRefreshEnabled(true)
            if (changed) {
                AdLogger.log("[Precache single banner] show with uuid = %s", bannerSlot.uid)
            }
        }
    }

}
