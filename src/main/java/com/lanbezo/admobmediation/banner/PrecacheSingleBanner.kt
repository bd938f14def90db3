/*
 * Runs one BannerAdController inside a container view and drives its load, show and reload cycle
 * through delayed UI-thread tasks. The anonymous controller routes resetState to scheduleRestart
 * and onLoaded to resetAndSwapIfReady. A finished load is either swapped into the container or,
 * after a reset, retried after refreshTimeout. Loading depends on shared flags: paused must be
 * true, customPause false, the banner visible, and the app in the foreground. timerRestartStarted
 * keeps at most one restart timer pending. Visibility calls (setBannerPosition, setRefreshDelay)
 * switch autoRefresh, which can re-enable the controller and start a load. destroyBanner tears
 * everything down and drops the activity.
 */
package com.lanbezo.admobmediation.banner

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.lanbezo.admobmediation.AppForeground
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsCustomBannerViewGroup
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsHandler
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import com.lanbezo.admobmediation.reporting.FAdsReporting
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker

class PrecacheSingleBanner(
    activity: Activity,
    layout: FAdsCustomBannerViewGroup,
    fAdsParams: FAdsParams,
    reporter: FAdsReporting?,
    private val taskExecutor: FAdsThreadRunner,
    fAdsCustomAdImpressionUseCase: FAdsCustomImpressionTracker,
    featureFlagProvider: FeatureGate,
    fAdsBackgroundTimeTrackingUseCase: FAdsBackgroundTracker,
    fAdsBannerPrecacheTimeUseCase: FAdsBannerDelaysProvider,
) : BannerAdController2 {
    
    /**
     * Nullable so destroyBanner can drop it; attachActivity replaces it and getAdSize returns it.
     */
    private var activity: Activity? = activity
    private var container: FAdsCustomBannerViewGroup = layout
    private var params: FAdsParams = fAdsParams
    /**
     * Written only by setAutoRefresh. Loads need it true: isLoadAllowed, loadCurrentBanner and the
     * swap timer all check it.
     */
    private var paused: Boolean = false
    /**
     * True only when the last setBannerPosition was VISIBLE. showBanner and isReloadPending use it
     * to decide whether to re-run setRefreshDelay.
     */
    private var visible: Boolean = false
    /**
     * While true, canLoadBanner returns false, so every other load path waits for the pending
     * restart.
     */
    private var timerRestartStarted: Boolean = false
    
    /**
     * Follows visibility: setRefreshDelay sets it true for VISIBLE and false otherwise.
     */
    private var autoRefresh: Boolean = false
    /**
     * Set by showBanner and setRefreshEnabled, cleared by isReloadPending. Any load is blocked
     * while it is true.
     */
    private var customPause: Boolean = false
    
    /**
     * The controller starts disabled in the "manual_refresh" waterfall state, so nothing loads
     * until updateAutoRefresh enables it. Declared before init because placeBanner reads it and
     * property initializers run in order.
     */
    private var banner: BannerAdController =
        object : BannerAdController(activity,
                                    fAdsParams,
                                    reporter,
                                    fAdsCustomAdImpressionUseCase,
                                    featureFlagProvider,
                                    fAdsBackgroundTimeTrackingUseCase) {
            override fun resetState() {
                // A reset becomes a single delayed restart, not an immediate reload.
                scheduleRestart()
            }
            
            override fun onLoaded() {
                // Cleared before the swap, so a later loadCurrentBanner takes the delayed path
                // unless isPausedWithoutLoad holds.
                isRefreshing = false
                resetAndSwapIfReady()
            }
        }.apply { setEnabled(false); setWaterfallStates("manual_refresh") }
    private var bannerAd: FAdsBannerManualDelaysModel? = fAdsParams.bannerAd
    private var precacheTimeUseCase: FAdsBannerDelaysProvider = fAdsBannerPrecacheTimeUseCase
    
    init {
        placeBanner(layout)
    }
    
    /**
     * When loading is not allowed, the loaded result keeps isLoaded true and is not shown yet.
     */
    private fun resetAndSwapIfReady() {
        if (isLoadAllowedInForeground) {
            resetLayoutIfNeeded()
            swapIfEnabled()
        }
    }
    
    private fun swapIfEnabled() {
        if (isLoadAllowedInForeground && banner.isEnabled) {
            swapBanners()
        }
    }
    
    /**
     * Example: autoRefresh true, banner VISIBLE, customPause false and paused true gives true;
     * changing any one of these gives false.
     */
    private val isLoadAllowed: Boolean
        get() = autoRefresh && banner.visibility == View.VISIBLE && !customPause && paused
    
    private val isLoadAllowedInForeground: Boolean
        get() = isLoadAllowed && AppForeground.isAppInForeground()
    
    /**
     * Only exactly one child counts as correct. Zero or several children cause the container to be
     * cleared and the banner view re-added as GONE, then made VISIBLE when visible is set.
     */
    private fun resetLayoutIfNeeded() {
        if (container.childCount == 1) {
            return
        }
        
        FAdsUtils.log("[Precache single banner] " +
                                 "layout's children count: " +
                                 "${container.childCount} \nResetting layout...")
        container.removeAllViews()
        restoreBannerView(banner)

        if (visible) {
            banner.visibility = View.VISIBLE
        }
    }
    
    private fun restoreBannerView(v4do: BannerAdController?) {
        // The view is added only when the controller has no parent, so it is never attached twice.
        if (v4do != null && v4do.parent == null) {
            container.addView(v4do.adView)
            v4do.visibility = View.GONE
        }
    }
    
    private fun placeBanner(layout: FrameLayout) {
        // The container stays INVISIBLE here; only setRefreshDelay changes its visibility later.
        layout.visibility = View.INVISIBLE
        
        try {
            if (layout.layoutParams != null) {
                addBannerToLayout()
            } else {
                FAdsUtils.log("[Precache single banner] placeBanner error, getLayoutParams is empty")
            }
            // The cast throws if the banner's layoutParams are null or not FrameLayout params; the
            // catch below only logs that error.
            FAdsUtils.log("[Precache single banner] placeBanner ok: ${banner.layoutParams?.height} / ${banner.layoutParams?.width}, " + "bottomMargin: ${(banner.layoutParams as FrameLayout.LayoutParams).bottomMargin}")
        } catch (e: Exception) {
            FAdsUtils.log("[Precache single banner] try to placeBanner error ${e.localizedMessage}")
        }
    }
    
    /**
     * A null adView is only logged and leaves the container empty.
     */
    private fun addBannerToLayout() =
        banner.adView?.apply {
            container.addView(this)
        } ?: run {
            FAdsUtils.log("[Precache single banner] error addAllView, reason: view null")
        }
    
    private fun updateAutoRefresh(isRefresh: Boolean) {
        if (autoRefresh != isRefresh) {
            FAdsUtils.log("[Precache single banner] auto refresh = $isRefresh")
            autoRefresh = isRefresh
        }
        // Turning refresh off only stores the flag. Turning it on acts only when paused or
        // customPause is true; for example, paused true and isRefresh true enable the controller
        // and call handleStoppedBanner.
        if (!(paused || customPause)) {
            return
        }
        if (autoRefresh) {
            FAdsUtils.log("[Precache single banner] set auto refresh enabled. isRefresh: $autoRefresh")
            banner.isEnabled = true
            handleStoppedBanner()
        }
    }

    private val isRefreshingNotHidden: Boolean
        get() = banner.isRefreshing && !banner.isHidden
    
    private fun logBannerState() {
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause isActiveLoad $paused")
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause banner isActive ${banner.isEnabled}")
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause getIsBannerLoading ${banner.isPendingLoad}")
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause isTimerRestartBannerStarted $timerRestartStarted")
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause getIsBannerShowing ${banner.isHidden}")
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause banner isLoaded ${banner.isLoaded}")
    }
    
    /**
     * Loads at once when the banner is refreshing and shown, or when it is paused with nothing
     * pending or loaded. Otherwise it waits the network's getTimeToShow delay, then checks paused
     * and canLoadBanner again, since either may have changed during the wait.
     */
    private fun loadCurrentBanner() {
        if (!paused || !canLoadBanner(banner)) {
            FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause state error: ")
            logBannerState()
            return
        }
        
        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause isAllowLoadBanner ok ")

        if (isRefreshingNotHidden || isPausedWithoutLoad) {
            FAdsUtils.log("[Precache single banner] try to load banner with auction")
            loadBannerWithAuction()
        } else {
            FAdsUtils.log("[Precache single banner] try to load banner with auction with pause")
            taskExecutor.runOnUiThreadBannerDelayed(
                {
                    if (paused && canLoadBanner(banner)) {
                        loadBannerWithAuction()
                    } else {
                        logBannerState()
                        FAdsUtils.log("[Precache single banner] loadCurrentBannerAfterPause state error after timer: $Unit")
                    }
                }, precacheTimeUseCase.getTimeToShow(banner.networkName))
        }
    }
    
    /**
     * Acts only on a loaded banner that is not hidden. It clears the loaded and refreshing flags,
     * puts the view in the container and marks the banner hidden, which keeps canLoadBanner false
     * for the show time. The delayed task unhides the banner, marks it refreshing and reloads if
     * allowed. markFinished runs right after scheduling, before that delay ends.
     */
    private fun swapBanners() {
        FAdsUtils.log("[Precache single banner] swapBanners")
        if (!banner.isHidden && banner.isLoaded) {
            banner.isLoaded = false
            banner.isRefreshing = false
            FAdsUtils.log("[Precache single banner] banner swap")
            swapBannerView(banner)
            if (banner.visibility != View.VISIBLE) {
                banner.visibility = View.VISIBLE
            }
            banner.isHidden = true
            
            taskExecutor.runOnUiThreadBannerDelayed({
                banner.apply {
                    isHidden = false
                    isRefreshing = true
                    if (paused && canLoadBanner(banner)) {
                        loadBannerWithAuction()
                    }
                }
            }, precacheTimeUseCase.getTimeToShow(banner.networkName))
            
            banner.markFinished()
        }
    }
    
    private val isPausedWithoutLoad: Boolean
        get() = paused && !banner.isPendingLoad && !banner.isLoaded
    
    private fun swapBannerView(v4do: BannerAdController?) {
        // reapplyParams runs first, on every call.
        banner.reapplyParams()
        // The container is cleared only when the controller has no parent; a null controller
        // leaves it empty.
        if (v4do?.parent == null) {
            container.removeAllViews()
            if (v4do != null) {
                container.addView(v4do.adView)
            }
        }
    }
    
    private fun handleStoppedBanner() {
        // Acts only when nothing is pending, the app is in the foreground and no restart timer is
        // running; only then is the controller re-enabled and a load tried.
        if (!banner.isPendingLoad && AppForeground.isAppInForeground() && !timerRestartStarted) {
            banner.isEnabled = true

            loadCurrentBanner()
            FAdsUtils.log("[Precache single banner] special case when WF banner is potential stopped")
        }
    }
    
    private fun scheduleRestart() {
        if (canLoadBanner(banner) && !timerRestartStarted) {
            FAdsUtils.log("[Precache single banner] delay is: ${banner.refreshTimeout}")
            // Set before scheduling so repeated resets add no second timer. The task clears it
            // first, because canLoadBanner would otherwise always fail.
            timerRestartStarted = true
            taskExecutor.runOnUiThreadBannerDelayed(
                {
                    timerRestartStarted = false
                    if (canLoadBanner(banner)) {
                        loadBannerWithAuction()
                    } else {
                        FAdsUtils.log("[Precache single banner] error restart banner load isAllowLoadBanner: false")
                    }
                },
                banner.refreshTimeout,
            )
        }
    }
    
    private fun canLoadBanner(v4do: BannerAdController?): Boolean {
        // Null gives false; each condition must hold.
        return v4do != null &&
                AppForeground.isAppInForeground() &&
                !customPause &&
                v4do.isEnabled &&
                !v4do.isPendingLoad &&
                !timerRestartStarted &&
                !v4do.isHidden
    }
    
    private fun loadBannerWithAuction() {
        FAdsUtils.log("[Precache single banner] loadBannerWithAuction")
        // Reloads only when the controller has params; the apply receiver itself is not used.
        banner.params?.apply {
            banner.reload()
        } ?: run {
            FAdsUtils.log("[Precache single banner] error: banner is not exist")
        }
    }

    override fun getNetworkName() {
        // Despite the name, this only starts loadCurrentBanner and returns nothing.
        loadCurrentBanner()
    }

    override fun isLoaded2(): Boolean {
        return visible
    }

    override fun loadBanner(
        adValueEvent: String,
        keyOfBlockedZone: String,
        blockedZone: String
    ) {
        // Forwards the three strings unchanged to the controller's sendSdkEvent.
        banner.sendSdkEvent(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    override fun setAutoRefresh(p0: Boolean) {
        // Stores the value in paused, which loads need to be true.
        paused = p0
    }

    /**
     * p0 is used as a View visibility constant. shouldUpdateUi compares it with the banner's
     * previous visibility and only affects logging. Example: banner GONE, p0 VISIBLE makes both
     * views VISIBLE, calls updateAutoRefresh(true) and logs "show".
     */
    override fun setRefreshDelay(p0: Int) {
        val shouldUpdateUi = p0 != banner.visibility
        container.visibility = p0
        banner.visibility = p0
        if (p0 != View.VISIBLE) {
            updateAutoRefresh(false)

            if (shouldUpdateUi) {
                FAdsUtils.log("[Precache single banner] hide with uuid = ${banner.requestId}")
            }
        } else {
            updateAutoRefresh(true)

            if (shouldUpdateUi) {
                FAdsUtils.log("[Precache single banner] show with uuid = ${banner.requestId}")
            }
        }
    }

    override fun destroyBanner() {
        // Teardown order: clear the executor's banner tasks, set paused false, disable and destroy
        // the controller, empty the container, then drop the activity.
        taskExecutor.removeMainThreadBanner()

        setAutoRefresh(false)
        banner.apply {
            isEnabled = false
            destroy()
        }
        container.removeAllViews()
        activity = null
    }

    override fun attachActivity(p0: Activity) {
        activity = p0
    }

    override fun setMediationListener(p0: FAdsAdmobMediationListener?) {
        banner.setListener(p0)
    }

    override fun setParams(p0: FAdsParams) {
        // Only the controller receives the new params; bannerAd keeps the constructor's model.
        banner.queueParams(p0)
        FAdsUtils.log("[Precache single banner] first setFadsParamsUpdated ok")
    }

    override fun isNetworkAllowed(p0: String?): Boolean {
        return banner.isAdUnitChanged(p0)
    }

    override fun resolveNetwork(p0: FAdsHandler<String>?): String {
        return banner.setCallback(p0)
    }

    override fun showBanner() {
        // visible stays unchanged, so isReloadPending can show the banner again later.
        customPause = true
        banner.isEnabled = false

        if (visible) {
            setRefreshDelay(View.GONE)
        }
    }

    override fun setPlacement(p0: String?) {
        banner.setTag(p0)
    }

    override fun getAdSize(): Activity? {
        return activity
    }

    override fun isPrecacheEnabled(): Boolean {
        return customPause
    }

    /**
     * Sets the controller's placement, while setPlacement sets its tag.
     */
    override fun setTag2(p0: String?) {
        val tag = p0
        banner.placement = tag
    }

    override fun setBannerPosition(p0: Int) {
        // Records the requested state before applying it, so showBanner and isReloadPending can
        // restore it.
        visible = p0 == View.VISIBLE
        setRefreshDelay(p0)
    }

    override fun setRefreshEnabled(p0: Boolean) {
        // Unlike showBanner and isReloadPending, this only sets the flag and leaves visibility and
        // the controller unchanged.
        customPause = p0

        FAdsUtils.log("[Precache single banner] setCustomPause: $customPause")
    }

    /**
     * Clears customPause and shows the banner again if it should be visible; through
     * updateAutoRefresh(true) this can enable the controller and start a load.
     */
    override fun isReloadPending() {
        customPause = false

        if (visible) {
            setRefreshDelay(View.VISIBLE)
        }
    }

    override fun getAdaptiveSize(): Boolean {
        return banner.isAdaptive
    }

    /**
     * Returns the model taken from the constructor's params; setParams does not change it.
     */
    override fun reapplyParams(): FAdsBannerManualDelaysModel? {
        return bannerAd
    }
}
