/*
 * Keeps two banner ad controllers in one frame layout so that one is on screen while the other
 * loads out of sight, and swaps them once the hidden one has loaded. currentBanner points at the
 * banner on screen. Each banner calls back into this controller: onBannerLoaded after a load, and
 * scheduleDelayedLoad when its state resets. Loads and swaps go ahead only while refresh is
 * active, which needs four things: the layout made visible through setRefreshDelay, activeLoad set
 * by setAutoRefresh, no custom pause, and the app in the foreground. Timed steps are posted
 * through the thread runner, with delays taken from the delays provider.
 */
package com.lanbezo.admobmediation.banner

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.lanbezo.admobmediation.AppForeground
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsCustomBannerViewGroup
import com.lanbezo.admobmediation.FAdsHandler
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import com.lanbezo.admobmediation.reporting.FAdsReporting
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker

class DoubleBannerController(
    activity: Activity,
    private val layout: FAdsCustomBannerViewGroup,
    private val fAdsParams: FAdsParams,
    reporter: FAdsReporting?,
    private val taskExecutor: FAdsThreadRunner,
    impressionUseCase: FAdsCustomImpressionTracker,
    featureFlagProvider: FeatureGate,
    backgroundTracker: FAdsBackgroundTracker,
    private val precacheTimeUseCase: FAdsBannerDelaysProvider
) : BannerAdController2 {

    /**
     * Returned by getAdSize, replaced by attachActivity and set to null by destroyBanner.
     */
    private var currentActivity: Activity? = null
    /**
     * The two banners are null only after destroyBanner; every use of them goes through a null
     * check.
     */
    private var firstBanner: BannerAdController? = null
    private var secondBanner: BannerAdController? = null
    /**
     * The banner on screen. It starts as firstBanner and is reassigned only inside swapBanners.
     */
    private var currentBanner: BannerAdController
    /**
     * Read once from fAdsParams.bannerAd at construction and handed out unchanged by
     * reapplyParams.
     */
    private var bannerConfig: FAdsBannerManualDelaysModel?

    private var isShown = false
    /**
     * Tracks the layout's visibility: it becomes true after setRefreshDelay(View.VISIBLE) and
     * false after any other value.
     */
    private var autoRefresh = false

    /**
     * Set by setRefreshEnabled and showBanner, cleared by isReloadPending. While it is true,
     * isAllowLoadBanner and isRefreshActive both fail.
     */
    private var customPause = false
    /**
     * True only while a restart timer from scheduleDelayedLoad is pending. During that time it
     * blocks every load that goes through isAllowLoadBanner.
     */
    private var timerRestartStarted = false
    /**
     * Written only by setAutoRefresh. Every load path checks it, and the delayed loads check it
     * again when they fire.
     */
    private var activeLoad = false
    /**
     * Cleared only by the first branch of maybeSwapBanner, that is, on the first swap caused by a
     * load report.
     */
    private var initialLoad = true


    /**
     * Both banners get this controller as their callback target and the same waterfall state. The
     * first becomes current, and its view is placed before bannerConfig is read.
     */
    init {
        this.currentActivity = activity
        this.initialLoad = true
        this.firstBanner = FirstBanner(activity, reporter, impressionUseCase, featureFlagProvider, backgroundTracker, this, fAdsParams)
        this.secondBanner = SecondBanner(activity, reporter, impressionUseCase, featureFlagProvider, backgroundTracker, this, fAdsParams)
        firstBanner?.let { fb ->
            fb.setInitialized(false)
            fb.setWaterfallStates("double_views")
        }
        secondBanner?.let { sb ->
            sb.setInitialized(false)
            sb.setWaterfallStates("double_views")
        }

        // Both banners were assigned just above, so the non-null assertion holds at this point.
        currentBanner = firstBanner!!

        // placeBanner attaches only currentBanner's view. The second banner stays detached until
        // showBannerView adds it during a swap.
        placeBanner(layout)
        bannerConfig = fAdsParams.bannerAd
    }

    override fun getAdSize(): Activity? = currentActivity

    override fun isLoaded2(): Boolean {
        return isShown
    }

    override fun getAdaptiveSize() = currentBanner.isAdaptive

    override fun reapplyParams(): FAdsBannerManualDelaysModel? = bannerConfig

    /**
     * Returns nothing. It tries to load the on-screen banner, subject to every gate in
     * loadCurrentBannerAfterPause.
     */
    override fun getNetworkName() {
        loadCurrentBannerAfterPause(currentBanner)
    }

    /**
     * Only the on-screen banner receives the event; the hidden banner gets nothing.
     */
    override fun loadBanner(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        currentBanner.sendSdkEvent(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    /**
     * This writes activeLoad, not autoRefresh. Clearing it stops new loads, and delayed loads that
     * check activeLoad when they fire skip their load.
     */
    override fun setAutoRefresh(value: Boolean) {
        activeLoad = value
    }

    override fun setPlacement(s: String?) {
        // Both banners get the value, so whichever one is swapped in already carries it.
        firstBanner?.tag = s
        secondBanner?.tag = s
    }

    override fun setTag2(s: String?) {
        firstBanner?.setPlacement(s)
        secondBanner?.setPlacement(s)
    }

    /**
     * i is used as a View visibility constant and applied to the layout and to the on-screen
     * banner. VISIBLE turns auto refresh on, which may start loads or a swap; any other value
     * turns it off. visibilityChanged is computed before the assignment, so the log fires only on
     * a real change: GONE while the banner is VISIBLE logs "hide", and a second GONE logs nothing.
     */
    override fun setRefreshDelay(i: Int) {
        val visibilityChanged = (i != currentBanner.visibility)
        layout.visibility = i
        currentBanner.visibility = i
        if (i != View.VISIBLE) {
            applyAutoRefresh(false)
            if (visibilityChanged) FAdsUtils.log("[Precache banner] hide with uuid = ${currentBanner.requestId}")
        } else {
            applyAutoRefresh(true)
            if (visibilityChanged) FAdsUtils.log("[Precache banner] show with uuid = ${currentBanner.requestId}")
        }
    }

    /**
     * activeLoad is cleared and both banners are disabled before they are destroyed. As a result,
     * delayed steps that fire later fail their activeLoad, isRefreshActive or isAllowLoadBanner
     * checks instead of loading or swapping.
     */
    override fun destroyBanner() {
        taskExecutor.removeMainThreadBanner()
        setAutoRefresh(false)
        firstBanner?.let { fb ->
            fb.isEnabled = false
            fb.destroy()
        }
        secondBanner?.let { sb ->
            sb.isEnabled = false
            sb.destroy()
        }
        layout.removeAllViews()
        firstBanner = null
        secondBanner = null
        currentActivity = null
    }

    override fun attachActivity(a: Activity) {
        currentActivity = a
    }

    override fun setMediationListener(listener: FAdsAdmobMediationListener?) {
        firstBanner?.setListener(listener)
        secondBanner?.setListener(listener)
    }

    /**
     * Both banners get the new callback params, but updateParams reaches only the banner currently
     * on screen.
     */
    override fun setParams(newParams: FAdsParams) {
        firstBanner?.let { fb ->
            fb.setCallbackParams(newParams)

            if (currentBanner == fb) {
                fb.updateParams(newParams)
            }
            FAdsUtils.log("[Precache banner] first setFadsParamsUpdated ok")
        }

        secondBanner?.let { sb ->
            sb.setCallbackParams(newParams)
            if (currentBanner == sb) {
                sb.updateParams(newParams)
            }
            FAdsUtils.log("[Precache banner] second setFadsParamsUpdated ok")
        }
    }

    override fun isNetworkAllowed(s: String?): Boolean = currentBanner.isAdUnitChanged(s)

    /**
     * The callback is set on the hidden banner first and then on the current one; only the current
     * banner's result is returned.
     */
    override fun resolveNetwork(callback: FAdsHandler<String>?): String {
        if (currentBanner == firstBanner) {
            secondBanner?.let { sb -> sb.setCallback(callback) }
        } else {
            firstBanner?.let { fb -> fb.setCallback(callback) }
        }
        return currentBanner.setCallback(callback)
    }

    /**
     * Records whether the banner counts as shown, then applies i as the visibility.
     */
    override fun setBannerPosition(i: Int) {
        isShown = (i == View.VISIBLE)
        setRefreshDelay(i)
    }

    /**
     * Sets the pause flag directly, without touching visibility or the banners' enabled state,
     * unlike showBanner and isReloadPending.
     */
    override fun setRefreshEnabled(b: Boolean) {
        customPause = b
        FAdsUtils.log("[Precache banner] setCustomPause: $b")
    }

    /**
     * Pauses by disabling both banners and, when shown, hiding the layout with GONE, which turns
     * auto refresh off. Nothing here re-enables the banners; applyAutoRefresh(true) enables the
     * current one again later.
     */
    override fun showBanner() {
        customPause = true
        firstBanner?.let { fb -> fb.isEnabled = false }
        secondBanner?.let { sb -> sb.isEnabled = false }
        if (isShown) setRefreshDelay(View.GONE)
    }

    override fun isPrecacheEnabled() = customPause

    /**
     * Lifts the pause. When the banner is shown, making the layout VISIBLE runs
     * applyAutoRefresh(true), which re-enables the current banner and resumes loading.
     */
    override fun isReloadPending() {
        customPause = false
        if (isShown) setRefreshDelay(View.VISIBLE)
    }

    /**
     * Adds only the on-screen banner's view. A null view is logged and nothing is added.
     */
    private fun addAllView() {
        currentBanner.getAdView()?.let { view ->
            layout.addView(view)
        } ?: FAdsUtils.log("[Precache banner] error addAllView, reason: view null")
    }

    /**
     * The layout starts INVISIBLE, so nothing appears until setRefreshDelay(View.VISIBLE). The
     * view is added only if the layout already has layout params. Any exception, including one
     * from the LayoutParams casts in the diagnostic logs, is caught and logged.
     */
    private fun placeBanner(layout: FrameLayout) {
        layout.visibility = View.INVISIBLE
        try {
            layout.layoutParams?.let {
                addAllView()
            } ?: FAdsUtils.log("[Precache banner] placeBanner error, getLayoutParams is empty")

            FAdsUtils.log("[Precache banner] placeBanner ok, first: ${firstBanner?.layoutParams?.height} / ${firstBanner?.layoutParams?.width}, " +
                    "second: ${secondBanner?.layoutParams?.height} / ${secondBanner?.layoutParams?.width}")
            FAdsUtils.log("[Precache banner] placeBanner ok, first bottomMargin: ${(firstBanner?.layoutParams as FrameLayout.LayoutParams).bottomMargin}; " +
                    "second bottomMargin: ${(secondBanner?.layoutParams as FrameLayout.LayoutParams).bottomMargin}")
        } catch (e: Exception) {
            FAdsUtils.log("[Precache banner] try to placeBanner error ${e.localizedMessage}")
        }
    }

    /**
     * Example: during the first load, a report from the hidden banner clears initialLoad and
     * swaps. A report from the on-screen banner itself, while initialLoad is still true, swaps
     * only when that banner is enabled and not refreshing, and leaves initialLoad set.
     */
    private fun maybeSwapBanner(banner: BannerAdController?) {
        if (canShowBanners()) {
            if ((currentBanner.isRefreshing || initialLoad) && banner != currentBanner) {
                initialLoad = false
                swapBanners()
            } else if (!currentBanner.isRefreshing && initialLoad && currentBanner.isEnabled) {
                swapBanners()
            }
        }
    }

    /**
     * Requires all four: the layout marked visible, the on-screen banner VISIBLE, no pause, and
     * activeLoad on.
     */
    private fun isRefreshActive(): Boolean {
        return (autoRefresh && (currentBanner.visibility == View.VISIBLE) &&
                !customPause && activeLoad)
    }

    /**
     * Called from onLoaded of either banner. A report that arrives while refresh is inactive or
     * the app is in the background is dropped.
     */
    internal fun onBannerLoaded(banner: BannerAdController?) {
        if (canShowBanners()) {
            resetLayoutIfNeeded()
            maybeSwapBanner(banner)
        }
    }

    /**
     * The layout is expected to hold exactly one child. With zero children, or two or more, it is
     * emptied and rebuilt from currentBanner. restoreBannerView leaves that view GONE, so it is
     * made visible again only when isShown.
     */
    private fun resetLayoutIfNeeded() {
        if (layout.childCount != 1) {
            FAdsUtils.log("[Precache banner] layout's children count: ${layout.childCount} \nResetting layout...")
            layout.removeAllViews()
            restoreBannerView(currentBanner)
            if (isShown) {
                currentBanner.visibility = View.VISIBLE
            }
        }
    }

    private fun canShowBanners(): Boolean {
        return isRefreshActive() && AppForeground.isAppInForeground()
    }

    /**
     * True when loads are on and the on-screen banner is neither loading nor loaded. In that case
     * the other banner loads at once instead of after a delay.
     */
    private fun shouldLoadWithAuction(): Boolean {
        return activeLoad && !currentBanner.isPendingLoad && !currentBanner.isLoaded
    }

    /**
     * isHidden works as a display hold: while it is true on the current banner, none of the three
     * branches acts. In the first two branches a loaded hidden banner takes over. The old banner's
     * loaded and refreshing flags are cleared, its reload is scheduled after getTimeForRequest,
     * and the new banner is held for getTimeToShow, after which it is marked refreshing and
     * another swap is tried.
     */
    private fun swapBanners() {
        FAdsUtils.log("[Precache banner] swapBanners")
        if (!currentBanner.isHidden && currentBanner == firstBanner) {
            secondBanner?.let { sb ->
                if (sb.isLoaded) {
                    firstBanner?.isLoaded = false
                    firstBanner?.isRefreshing = false
                    sb.isRefreshing = false
                    FAdsUtils.log("[Precache banner] banner swap uuid(second) = ${firstBanner?.requestId} " +
                            "to banner uuid(first) = ${sb.requestId}")
                    // currentBanner is reassigned before the timers are posted. Their delays are
                    // therefore looked up with the new banner's network name.
                    currentBanner = sb
                    showBannerView(sb)
                        taskExecutor.runOnUiThreadBannerDelayed({
                            if (activeLoad) {
                                val t = firstBanner
                                if (isAllowLoadBanner(t)) {
                                    loadBanner(t)
                                }
                            }
                        }, precacheTimeUseCase.getTimeForRequest(currentBanner.getNetworkName()))

                        sb.visibility = View.VISIBLE
                        currentBanner.isHidden = true
                        // The lambda reads currentBanner when it fires, not when it is posted.
                        taskExecutor.runOnUiThreadBannerDelayed({
                            currentBanner.isHidden = false
                            currentBanner.isRefreshing = true
                            if (isRefreshActive()) {
                                swapBanners()
                            }
                        }, precacheTimeUseCase.getTimeToShow(currentBanner.getNetworkName()))
                        currentBanner.markFinished()
                    // A swap happened, so the fallback branch below must not run for the banner
                    // just swapped in.
                    return
                }
            }
        }
        if (!currentBanner.isHidden && currentBanner == secondBanner) {
            firstBanner?.let { fb ->
                if (fb.isLoaded) {
                    secondBanner?.isLoaded = false
                    secondBanner?.isRefreshing = false
                    fb.isRefreshing = false
                    FAdsUtils.log("[Precache banner] banner swap uuid(second) = ${secondBanner?.requestId} " +
                            "to banner uuid(first) = ${fb.requestId}")
                    currentBanner = fb
                    showBannerView(fb)
                    fb.visibility = View.VISIBLE
                        taskExecutor.runOnUiThreadBannerDelayed({
                            if (activeLoad) {
                                val t = secondBanner
                                if (isAllowLoadBanner(t)) {
                                    loadBanner(t)
                                }
                            }
                        }, precacheTimeUseCase.getTimeForRequest(currentBanner.getNetworkName()))

                        currentBanner.isHidden = true
                        taskExecutor.runOnUiThreadBannerDelayed({
                            currentBanner.isHidden = false
                            currentBanner.isRefreshing = true
                            if (isRefreshActive()) {
                                swapBanners()
                            }
                        }, precacheTimeUseCase.getTimeToShow(currentBanner.getNetworkName()))
                        currentBanner.markFinished()
                    return
                }
            }
        }
        // Fallback when no swap was possible: a loaded, unheld, unfinished current banner is put
        // on hold, and the other banner is asked to load.
        if (!currentBanner.isHidden && !currentBanner.isFinished && currentBanner.isLoaded) {
            prepareBannerLoad(currentBanner)
            val t = if (currentBanner == firstBanner) secondBanner else firstBanner
            loadCurrentBannerAfterPause(t)
        }
    }

    /**
     * Reloads only when both the banner and its params are non-null; either missing case logs the
     * same message.
     */
    private fun loadBanner(banner: BannerAdController?) {
        banner?.let { b ->
            if (b.params != null) {
                b.reload()
            } else {
                FAdsUtils.log("[Precache banner] error: banner is not exist")
            }
        } ?: FAdsUtils.log("[Precache banner] error: banner is not exist")
    }

    /**
     * Because a held (isHidden) banner fails here, a banner under its display timer never reloads.
     * A loaded banner also fails, until a swap clears its isLoaded.
     */
    private fun isAllowLoadBanner(banner: BannerAdController?): Boolean {
        return (banner != null &&
                AppForeground.isAppInForeground() &&
                !customPause &&
                banner.isEnabled &&
                !banner.isPendingLoad &&
                !timerRestartStarted &&
                !banner.isHidden &&
                !banner.isLoaded)
    }

    /**
     * Logs each condition of isAllowLoadBanner except the foreground and pause checks.
     */
    private fun logBannerState(banner: BannerAdController) {
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause isActiveLoad $activeLoad")
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause banner isActive ${banner.isEnabled}")
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause getIsBannerLoading ${banner.isPendingLoad}")
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause isTimerRestartBannerStarted $timerRestartStarted")
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause getIsBannerShowing ${banner.isHidden}")
        FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause banner isLoaded ${banner.isLoaded}")
    }

    /**
     * Once the gates pass, the target loads immediately in two cases: the current banner is
     * waiting to be replaced (refreshing and not held), or the current banner is neither loading
     * nor loaded. Otherwise, for example when the current banner is loaded and held, the load
     * waits getTimeForRequest and the gates are checked again first.
     */
    private fun loadCurrentBannerAfterPause(targetBanner: BannerAdController?) {
        if (activeLoad && isAllowLoadBanner(targetBanner)) {
            FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            if (isCurrentBannerWaiting() || shouldLoadWithAuction()) {
                FAdsUtils.log("[Precache banner] try to load banner with auction")
                loadBanner(targetBanner)
            } else {
                targetBanner?.let { t ->
                    FAdsUtils.log("[Precache banner] try to load banner with auction with pause")
                        taskExecutor.runOnUiThreadBannerDelayed({
                            if (activeLoad && isAllowLoadBanner(t)) {
                                loadBanner(t)
                            } else {
                                val state = logBannerState(t)
                                FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause state error after timer: $state")
                            }
                        }, precacheTimeUseCase.getTimeForRequest(currentBanner.getNetworkName()))
                }
            }
        } else {
            FAdsUtils.log("[Precache banner] loadCurrentBannerAfterPause state error: ")
            if (targetBanner != null) logBannerState(targetBanner)
        }
    }

    /**
     * The view is replaced only when banner.parent is null. Clearing the layout first keeps the
     * single child that resetLayoutIfNeeded expects.
     */
    private fun showBannerView(banner: BannerAdController?) {
        currentBanner.reapplyParams()
        if (banner?.parent == null) {
            layout.removeAllViews()
            banner?.let { b -> layout.addView(b.getAdView()) }
        }
    }

    private fun isCurrentBannerWaiting(): Boolean {
        return currentBanner.isRefreshing && !currentBanner.isHidden
    }

    /**
     * The view is added as GONE; callers decide whether to show it.
     */
    private fun restoreBannerView(banner: BannerAdController?) {
        banner?.let { b ->
            if (b.parent == null) {
                layout.addView(b.getAdView())
                b.visibility = View.GONE
            }
        }
    }

    /**
     * Puts the banner on hold: finished, not refreshing, hidden. After getTimeToShow, looked up
     * with currentBanner's network name, it is released and marked refreshing so the next swap can
     * replace it, and a swap is tried if refresh is active.
     */
    private fun prepareBannerLoad(banner: BannerAdController) {
        banner.markFinished()
        banner.isRefreshing = false
        banner.isHidden = true
            taskExecutor.runOnUiThreadBannerDelayed({
                banner.isRefreshing = true
                banner.isHidden = false
                if (isRefreshActive()) {
                    swapBanners()
                }
            }, precacheTimeUseCase.getTimeToShow(currentBanner.getNetworkName()))
    }

    /**
     * Skipped when the banner is already finished, held, refreshing, or not loaded, so a banner is
     * not put on hold twice.
     */
    private fun maybePrepareBanner(banner: BannerAdController) {
        if (!banner.isRefreshing && banner.isLoaded && !banner.isHidden && !banner.isFinished) {
            prepareBannerLoad(banner)
        }
    }

    /**
     * Recovery path: if the current banner is not loading and the candidate is unloaded, the app
     * is in the foreground and no restart timer is pending, the candidate is re-enabled and a load
     * is tried.
     */
    private fun handleBannerPotentialStop(potentialBanner: BannerAdController?) {
        if (!currentBanner.isPendingLoad) {
            potentialBanner?.let { pb ->
                if (!pb.isLoaded && AppForeground.isAppInForeground() && !timerRestartStarted) {
                    pb.isEnabled = true
                    loadCurrentBannerAfterPause(pb)
                    FAdsUtils.log("[Precache banner] special case when WF banner is potential stopped, " +
                            "banner is: ${ if (pb == firstBanner) 1 else if (pb == secondBanner) 2 else 0 }")
                }
            }
        }
    }

    /**
     * autoRefresh is always updated. The rest runs only when activeLoad or customPause is set, and
     * it does work only when autoRefresh is true. The two branches mirror each other with fb and
     * sb exchanged.
     */
    private fun applyAutoRefresh(value: Boolean) {
        if (value != autoRefresh) {
            FAdsUtils.log("[Precache banner] auto refresh = $value")
            autoRefresh = value
        }
        if (!activeLoad && !customPause) return

        if (autoRefresh) {
            FAdsUtils.log("[Precache banner] set auto refresh enabled. isRefresh: $autoRefresh")
            val fb = firstBanner
            val sb = secondBanner
            // If the other banner is already loaded, swap now. If not, hold the current banner,
            // start loading the other one if the current banner is loaded and idle, and otherwise
            // fall back to the stop recovery.
            if (currentBanner == sb) {
                sb?.let { s -> s.isEnabled = true }
                if (fb != null && fb.isLoaded) {
                    swapBanners()
                } else {
                    maybePrepareBanner(currentBanner)
                    if (!currentBanner.isPendingLoad) {
                        sb?.let { s ->
                            if (s.isLoaded) {
                                fb?.let { f -> f.isEnabled = true }
                                loadCurrentBannerAfterPause(fb)
                                return
                            }
                        }
                    }
                    // Restart whichever banner has no child views, falling back to the other one
                    handleBannerPotentialStop(if (sb?.childCount == 0) sb else fb)
                }
            } else if (currentBanner == fb) {
                fb?.let { f -> f.isEnabled = true }
                if (sb != null && sb.isLoaded) {
                    swapBanners()
                } else {
                    maybePrepareBanner(currentBanner)
                    if (!currentBanner.isPendingLoad) {
                        fb?.let { f ->
                            if (f.isLoaded) {
                                sb?.let { s -> s.isEnabled = true }
                                loadCurrentBannerAfterPause(sb)
                                return
                            }
                        }
                    }
                    handleBannerPotentialStop(if (fb?.childCount == 0) fb else sb)
                }
            }
        }
    }

    /**
     * Reached from resetState of either banner. Only one restart timer exists at a time. The flag
     * is cleared before the recheck inside the lambda; without that, the recheck's own
     * !timerRestartStarted condition would always fail. The delay is banner.getRefreshTimeout().
     */
    internal fun scheduleDelayedLoad(banner: BannerAdController) {
        if (isAllowLoadBanner(banner) && !timerRestartStarted) {
            FAdsUtils.log("[Precache banner] delay is: ${ banner.getRefreshTimeout() }")
            timerRestartStarted = true
                taskExecutor.runOnUiThreadBannerDelayed({
                    timerRestartStarted = false
                    if (isAllowLoadBanner(banner)) {
                        loadBanner(banner)
                    } else {
                        FAdsUtils.log("[Precache banner] error restart banner load isAllowLoadBanner: false")
                    }
                }, banner.getRefreshTimeout())
        }
    }
}
