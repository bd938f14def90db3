/*
 * Shows banner ads inside one FrameLayout, alternating two Banner instances so that one is
 * displayed while the other loads, or using a single Banner when the params ask for a single view.
 * Each banner's load or failure comes back through onLoadBanner or bannerLoadFailed. These decide
 * whether to swap, retry or wait. Delayed steps (retries, show periods, reloads) are posted
 * through fadsTaskExecutor.runOnUiThreadBanner and re-check the shared flags isActiveLoad, pause,
 * isRefresh and isTimerRestartBannerStarted when they fire. Nothing loads until setActive(true)
 * has been called, and timed swaps in dual mode also need setVisibility(View.VISIBLE) to turn on
 * refresh.
 */
package com.almedex.applovinmax

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.almedex.applovinmax.FAdsUtils.writeLogs
import com.almedex.applovinmax.SystemDeviceManager.isAppInForegroundMode
import com.almedex.applovinmax.featureprovider.FeatureFlagProvider
import com.almedex.applovinmax.usecases.FAdsCustomAdImpressionUseCase

/**
 * Implements BannerAPI by forwarding to the two Banner objects; destroy cancels every callback
 * posted through fadsTaskExecutor's banner queue.
 */
@Keep
@Suppress("PropertyName")
internal class FAdsBanner(
    activity: Activity,
    private val layout: FrameLayout,
    private val fAdsParams: FAdsParams,
    fadsUserReportingCommon: FadsUserReportingCommonAPI?,
    private val fadsTaskExecutor: FadsTaskExecutor,
    fAdsRevenuePaidEventUseCase: FAdsRevenuePaidEventUseCase,
    fAdsCustomAdImpressionUseCase: FAdsCustomAdImpressionUseCase,
    featureFlagProvider: FeatureFlagProvider
) : BannerAPI {

    /**
     * Set only by setActive; while false, loadCurrentBannerAfterPause and every scheduled load
     * refuse to start a load.
     */
    @Keep
    private var isActiveLoad: Boolean = false
    /**
     * True only after setVisibility(View.VISIBLE); onPause, onResume and the layout reset use it
     * to decide whether to hide or show the current banner again.
     */
    @Keep
    private var needOnScreen: Boolean = false
    /**
     * Set by onPause and setCustomPause(true), cleared by onResume and setCustomPause(false);
     * while set, isAllowLoadBanner and checkIsRefresh both return false.
     */
    @Keep
    private var pause = false
    /**
     * Nullable so destroy can drop the reference; handed to the header bidding auction.
     */
    @Keep
    private var activity: Activity? = activity
    /**
     * Auto-refresh flag changed only by setAutoRefreshEnabled; show-period timers swap only while
     * it is on.
     */
    @Keep
    private var isRefresh = false

    /**
     * Stays true until another banner's load triggers a swap in swamBannerIfBothBannersAreReady;
     * set back to true when switching to dual view.
     */
    private var firstSwap = true
    /**
     * Taken from the params in init and changed again only by setFadsParamsUpdated.
     */
    private var isSingleBannerView = true
    /**
     * Nullable because destroy clears them; init always assigns both.
     */
    private var first: Banner?
    private var second: Banner?
    @Keep
    private var isTimerRestartBannerStarted: Boolean = false
    /**
     * The banner being shown or about to be shown; starts as first and changes only in
     * swapBanners.
     */
    private var currentBanner: Banner

    /**
     * Both banners are anonymous subclasses whose callbacks route back into this class. onLoad
     * clears isReadyToSwap so fresh content is not treated as having finished a show period.
     */
    init {
        first = object : Banner(
            activity = activity,
            fAdsParams = fAdsParams,
            fadsUserReportingCommonAPI = fadsUserReportingCommon,
            fAdsRevenuePaidEventUseCase = fAdsRevenuePaidEventUseCase,
            fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
            featureFlagProvider = featureFlagProvider
        ) {
            override fun onFailed() {
                bannerLoadFailed(this)
            }

            override fun onLoad() {
                isReadyToSwap = false
                onLoadBanner(this)
            }
        }

        second = object : Banner(
            activity = activity,
            fAdsParams = fAdsParams,
            fadsUserReportingCommonAPI = fadsUserReportingCommon,
            fAdsRevenuePaidEventUseCase = fAdsRevenuePaidEventUseCase,
            fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
            featureFlagProvider = featureFlagProvider
        ) {
            override fun onFailed() {
                bannerLoadFailed(this)
            }

            override fun onLoad() {
                isReadyToSwap = false
                onLoadBanner(this)
            }
        }
        // The flag is pushed to both banners even though single mode only attaches currentBanner.
        isSingleBannerView = fAdsParams.isSingleViewBanner
        first?.setSingleBannerView(isSingleBannerView)
        second?.setSingleBannerView(isSingleBannerView)
        // Both banners get the same load delay and show time.
        setPrecacheDelays(fAdsParams.getBannerDelayLoad(), fAdsParams.getBannerShowTime())
        currentBanner = first!!
        // Runs last because it reads both banners' layout params and, in single mode,
        // currentBanner.
        placeBanner(layout)
    }

    @Keep
    private fun addAllViews() {
        // In dual mode both views are stacked in the FrameLayout, and visibility decides which one
        // is seen.
        if (isSingleBannerView) {
            layout.addView(currentBanner.geView())
        } else {
            layout.addView(first?.geView())
            layout.addView(second?.geView())
        }
    }

    @Keep
    private fun bannerLoadFailed(banner: Banner) {
        // In single view a failed load is not retried here.
        if (isSingleBannerView) {
            return
        }
        // isTimerRestartBannerStarted is shared by both banners, so only one retry timer can be
        // pending; a second failure during that wait gets no timer of its own.
        if (isAllowLoadBanner(banner) && !isTimerRestartBannerStarted) {
            writeLogs("banner delay is: ${banner.readRequestDelay()}")
            isTimerRestartBannerStarted = true
            fadsTaskExecutor.runOnUiThreadBanner({
                // Cleared before the re-check because isAllowLoadBanner returns false while the
                // flag is set.
                isTimerRestartBannerStarted = false
                if (isAllowLoadBanner(banner)) {
                    loadBannerWithAuction(banner)
                } else {
                    writeLogs("banner error restart banner load isAllowLoadBanner: false")
                }
            }, banner.readRequestDelay())
        }
    }

    @Keep
    private fun checkIfWfBannerPotentialStopped(banner: Banner?) {
        // Only a loaded-out state counts as stalled: current not loading, banner present but not
        // loaded, app in foreground, and no retry pending.
        if (currentBanner.isBannerLoading || banner == null || banner.isLoaded || !isAppInForegroundMode() || isTimerRestartBannerStarted) {
            return
        }
        // special case when WF banner is potential stopped
        banner.isActive = true
        loadCurrentBannerAfterPause(banner)
        // Logs 1 for first, 2 for second, 0 for any other banner.
        writeLogs("special case when WF banner is potential stopped, banner is: ${if (banner == first) 1 else if (banner == second) 2 else 0}")
    }

    @Keep
    private fun checkIsNeedRunColdLoadAfterShowing(): Boolean {
        // Current banner has ended its show period (isReadyToSwap is set by the show timer) and is
        // no longer showing, so the next load need not wait.
        return currentBanner.isReadyToSwap && !currentBanner.isBannerShowing
    }

    @Keep
    private fun checkIsNeedRunColdLoadIfEmptyState(): Boolean {
        // Reached only when the previous check failed; an active state with current not loading
        // also loads at once.
        return isActiveLoad && !currentBanner.isBannerLoading
    }

    @Keep
    internal fun checkIsRefresh(): Boolean {
        // Show timers call this before swapping, so hiding, pausing, deactivating or turning
        // refresh off stops the chain of repeated swaps.
        return isRefresh && currentBanner.visibility == View.VISIBLE && !pause && isActiveLoad
    }

    @Keep
    private fun checkNeedAddViewWhenResettingLayout(banner: Banner?) {
        // Only detached views are re-added, and they start GONE so they do not cover the current
        // banner.
        if (banner != null && banner.parent == null) {
            layout.addView(banner.geView())
            banner.visibility = View.GONE
        }
    }

    @Keep
    private fun checkNeedResettingLayout() {
        // The expected child count is 2 in dual mode and 1 in single mode; any other count, such
        // as 0 or 3, rebuilds the layout.
        if (layout.childCount != 2 && !isSingleBannerView) {
            writeLogs("banner layout's children count: ${layout.childCount} \nResetting layout...")
            layout.removeAllViews()
            checkNeedAddViewWhenResettingLayout(first)
            checkNeedAddViewWhenResettingLayout(second)
            // Re-added views were hidden, so the current one is shown again when it should be on
            // screen.
            if (needOnScreen) {
                currentBanner.visibility = View.VISIBLE
            }
        } else if (layout.childCount != 1 && isSingleBannerView) {
            writeLogs("banner layout's children count: ${layout.childCount} \nResetting layout...")
            layout.removeAllViews()
            checkNeedAddViewWhenResettingLayout(currentBanner)
            if (needOnScreen) {
                currentBanner.visibility = View.VISIBLE
            }
        }
    }

    @Keep
    private fun checkNeedShowingFirstBanner(banner: Banner) {
        // Matches a banner with loaded content that has never been shown or swapped in.
        if (
            !banner.isReadyToSwap && banner.isLoaded
            && !banner.isBannerShowing && !banner.isBannerSwamped
        ) {
            startShowingFirstBanner(banner)
        }
    }

    @Keep
    private fun checkViews() {
        currentBanner.forceCheckParams()

        // When both banners are attached nothing changes; otherwise the layout is cleared and
        // detached banners are re-added in first, second order.
        if (first?.parent != null && second?.parent != null) {
            return
        }
        layout.removeAllViews()
        first?.let {
            if (it.parent == null) {
                layout.addView(it.geView())
            }
        }
        second?.let {
            if (it.parent == null) {
                layout.addView(it.geView())
            }
        }
    }

    @Keep
    private fun isAllowLoadBanner(banner: Banner?): Boolean {
        // A null banner is never allowed; a pending retry timer blocks loads of either banner.
        return banner?.let {
            isAppInForegroundMode() && !pause && it.isActive && !it.isBannerLoading &&
                    !isTimerRestartBannerStarted && !it.isBannerShowing && !it.isLoaded
        } ?: run {
            false
        }
    }

    @Keep
    private fun isNotInPauseMode() = checkIsRefresh() && isAppInForegroundMode()

    @Keep
    private fun loadBannerWithAuction(banner: Banner?) {
        // Params come from the banner itself, so the current banner may load with the params it
        // got from setFadsParamsUpdatedActiveBanner.
        val bannerParams = banner?.readFAdsParams()

        if (banner == null || bannerParams == null) {
            writeLogs("banner error, banner is not exist")
        } else {
            // State can change while the auction runs, so its callback re-checks before loading; a
            // rejected result is only logged and not retried.
            if (HeaderBiddingBanner.isAllowStartAuction(bannerParams.getBannerBidders())) {
                HeaderBiddingBanner.startAuction(
                    activity,
                    bannerParams
                ) { bidData, bidInfo ->
                    if (isActiveLoad && isAllowLoadBanner(banner)) {
                        banner.load(bidData, bidInfo)
                    } else {
                        printErrorState(banner)
                    }
                }
            } else {
                // Without an auction, the banner loads with no bid data.
                banner.load(null, null)
            }
        }
    }

    @Keep
    private fun loadCurrentBannerAfterPause(banner: Banner?) {
        // Precondition for any load: active loading and a banner that passes isAllowLoadBanner.
        if (!isActiveLoad || !isAllowLoadBanner(banner)) {
            writeLogs("loadCurrentBannerAfterPause state error: ")
            banner?.let {
                printErrorState(it)
            }
        } else {
            writeLogs("loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            // Loads at once when current finished its show period or is idle; otherwise waits the
            // banner's getTimeLoad and re-checks, e.g. while current is still loading.
            when {
                checkIsNeedRunColdLoadAfterShowing() -> {
                    writeLogs("try to load banner with auction")
                    loadBannerWithAuction(banner)
                }
                checkIsNeedRunColdLoadIfEmptyState() -> {
                    writeLogs("try to load banner with auction")
                    loadBannerWithAuction(banner)
                }
                else -> {
                    banner?.let {
                        writeLogs("try to load banner with auction with pause")
                        fadsTaskExecutor.runOnUiThreadBanner({
                            if (isActiveLoad && isAllowLoadBanner(banner)) {
                                loadBannerWithAuction(banner)
                            } else {
                                printErrorState(it)
                                writeLogs("loadCurrentBannerAfterPause state error after timer: ${Unit}")
                            }
                        }, it.getTimeLoad())
                    }
                }
            }
        }
    }

    @Keep
    private fun onLoadBanner(banner: Banner) {
        // Loads that arrive while hidden, paused or with refresh off are not swapped in here;
        // setAutoRefreshEnabled later finds them through isLoaded.
        if (isNotInPauseMode()) {
            // The layout is repaired before swapping so the visibility changes apply to attached
            // views.
            checkNeedResettingLayout()

            swamBannerIfBothBannersAreReady(banner)
        }
    }

    @Keep
    private fun placeBanner(layout: FrameLayout) {
        // Starts INVISIBLE; setVisibilityInternal makes it visible.
        layout.visibility = View.INVISIBLE
        try {
            // Without layout params no banner view is added; checkNeedResettingLayout or
            // checkViews adds them later.
            layout.layoutParams?.let {
                addAllViews()
            } ?: run {
                writeLogs("placeBanner error, getLayoutParams is empty")
            }
            val ok = ("placeBanner ok," +
                    " first: ${first?.layoutParams?.height} / ${first?.layoutParams?.width}" +
                    ", second: ${second?.layoutParams?.height} / ${second?.layoutParams?.width}")
            writeLogs(ok)

            // A failed cast here is caught below and only logged.
            val params = first?.layoutParams as FrameLayout.LayoutParams
            val secondParams = second?.layoutParams as FrameLayout.LayoutParams
            val okParams = ("placeBanner ok," +
                    " first bottomMargin: ${params.bottomMargin}" +
                    "; second bottomMargin: ${secondParams.bottomMargin}")
            writeLogs(okParams)
        } catch (e: Exception) {
            writeLogs("try to placeBanner error ${e.localizedMessage}")
        }
    }

    @Keep
    private fun printErrorState(banner: Banner) {
        writeLogs("loadCurrentBannerAfterPause isActiveLoad $isActiveLoad")
        writeLogs("loadCurrentBannerAfterPause banner isActive ${banner.isActive}")
        writeLogs("loadCurrentBannerAfterPause getIsBannerLoading ${banner.isBannerLoading}")
        writeLogs(
            "loadCurrentBannerAfterPause isTimerRestartBannerStarted $isTimerRestartBannerStarted"
        )
        writeLogs("loadCurrentBannerAfterPause getIsBannerShowing ${banner.isBannerShowing}")
        writeLogs("loadCurrentBannerAfterPause banner isLoaded ${banner.isLoaded}")
    }

    @Keep
    private fun setAutoRefreshEnabled(refresh: Boolean) {
        // Logs only when the flag actually changes.
        if (refresh != isRefresh) {
            writeLogs("auto refresh = $refresh")
            isRefresh = refresh
        }
        // Continues when either isActiveLoad or pause is set.
        if (!isActiveLoad && !pause) {
            return
        }

        // Only enabling does work here; disabling just clears the flag, so pending show timers
        // stop swapping.
        if (isRefresh) {
            writeLogs("set auto refresh enabled. isRefresh: $isRefresh")
            // When second is current: swap at once if first is ready; else show second if it has
            // fresh content, start loading first if second is loaded, or look for a stalled
            // banner.
            if (currentBanner === second) {
                second?.isActive = true
                if (first?.isLoaded == true) {
                    swapBanners()
                } else {
                    checkNeedShowingFirstBanner(currentBanner)

                    if (!currentBanner.isBannerLoading && second?.isLoaded == true) {
                        first?.isActive = true
                        loadCurrentBannerAfterPause(first)
                        return
                    }

                    // The banner with no child views is the one checked as possibly stalled.
                    checkIfWfBannerPotentialStopped(if (second?.childCount == 0) second else first)
                }
            } else if (currentBanner === first) {
                first?.isActive = true
                if (second?.isLoaded == true) {
                    swapBanners()
                } else {
                    checkNeedShowingFirstBanner(currentBanner)

                    if (!currentBanner.isBannerLoading && first?.isLoaded == true) {
                        second?.isActive = true
                        loadCurrentBannerAfterPause(second)
                        return
                    }

                    checkIfWfBannerPotentialStopped(if (first?.childCount == 0) first else second)
                }
            }
        }
    }

    @Keep
    private fun setPrecacheDelays(bannerDelayLoad: Long, bannerShowTime: Long) {
        first?.setPrecacheDefault(bannerDelayLoad, bannerShowTime)
        second?.setPrecacheDefault(bannerDelayLoad, bannerShowTime)
    }

    @Keep
    private fun startShowingFirstBanner(banner: Banner) {
        // Marks the banner as shown now; after getTimeShow it becomes ready to swap and, if
        // refresh still holds, swapBanners runs.
        banner.onBannerSwamped()
        banner.isReadyToSwap = false
        banner.startShowing(true)
        fadsTaskExecutor.runOnUiThreadBanner({
            banner.isReadyToSwap = true
            banner.startShowing(false)
            if (checkIsRefresh()) {
                swapBanners()
            }
        }, banner.getTimeShow())
    }

    @Keep
    private fun swamBannerIfBothBannersAreReady(banner: Banner) {
        if (isNotInPauseMode()) {
            // At startup first loads with firstSwap true: it is current, not ready and active, so
            // swapBanners runs. When second loads while first is not ready and firstSwap is still
            // true, the else branch clears firstSwap and swaps. A later load of the idle banner
            // while current is not ready does nothing.
            if ((!currentBanner.isReadyToSwap && !firstSwap) || banner == currentBanner) {
                if (!currentBanner.isReadyToSwap && firstSwap && currentBanner.isActive) {
                    swapBanners()
                }
            } else {
                firstSwap = false
                swapBanners()
            }
        }
    }

    @Keep
    internal fun swapBanners() {
        writeLogs("swapBanners")
        // Single view does not swap; it only clears the current banner's loaded and ready state
        // and stops its show period.
        if (isSingleBannerView) {
            currentBanner.apply {
                isLoaded = false
                isReadyToSwap = false

                startShowing(false)
            }
            return
        }

        // Swap first to second: invalidate first and schedule its reload, attach views, flip
        // visibility, make second current and start its show timer. getTimeLoad is read while
        // first is still current; getTimeShow is read after second becomes current.
        if (!currentBanner.isBannerShowing && currentBanner == first && second?.isLoaded == true) {
            first?.apply {
                isLoaded = false
                isReadyToSwap = false
            }
            second?.isReadyToSwap = false
            fadsTaskExecutor.runOnUiThreadBanner({
                if (isActiveLoad && isAllowLoadBanner(first)) {
                    loadBannerWithAuction(first)
                }
            }, currentBanner.getTimeLoad())
            checkViews()
            if (first?.parent != null) {
                first?.visibility = View.GONE
                second?.visibility = View.VISIBLE
            }
            writeLogs("banner swap uuid = ${first?.UID} to banner uuid = ${second?.UID}")
            second?.let { currentBanner = it }
            currentBanner.startShowing(true)

            // currentBanner is read when the timer fires, so the repeated swap uses whichever
            // banner is current then.
            fadsTaskExecutor.runOnUiThreadBanner({
                currentBanner.startShowing(false)
                currentBanner.isReadyToSwap = true
                if (checkIsRefresh()) {
                    swapBanners()
                }
            }, currentBanner.getTimeShow())
            currentBanner.onBannerSwamped()
        } else if (!currentBanner.isBannerShowing && currentBanner == second && first?.isLoaded == true) {
            second?.apply {
                isLoaded = false
                isReadyToSwap = false
            }
            first?.isReadyToSwap = false
            fadsTaskExecutor.runOnUiThreadBanner({
                if (isActiveLoad && isAllowLoadBanner(second)) {
                    loadBannerWithAuction(second)
                }
            }, currentBanner.getTimeLoad())
            checkViews()
            if (second?.parent != null) {
                second?.visibility = View.GONE
                first?.visibility = View.VISIBLE
            }
            writeLogs("banner swap uuid = ${second?.UID} to banner uuid = ${first?.UID}")
            first?.let { currentBanner = it }
            currentBanner.startShowing(true)

            fadsTaskExecutor.runOnUiThreadBanner({
                currentBanner.startShowing(false)
                currentBanner.isReadyToSwap = true
                if (checkIsRefresh()) {
                    swapBanners()
                }
            }, currentBanner.getTimeShow())
            currentBanner.onBannerSwamped()
        } else if (!currentBanner.isBannerShowing &&
            !currentBanner.isBannerSwamped && !currentBanner.isLoaded
        ) {
            startShowingFirstBanner(currentBanner)
            loadCurrentBannerAfterPause(if (currentBanner === first) second else first)
        }
    }

    override fun destroy() {
        // Pending callbacks are cancelled first so no timer fires on destroyed banners.
        fadsTaskExecutor.removeMainThreadBanner()
        setActive(false)
        first?.apply {
            isActive = false
            destroy()
        }
        second?.apply {
            isActive = false
            destroy()
        }
        layout.removeAllViews()
        first = null
        second = null
        activity = null
    }

    override fun getCurrentActivity(): Activity? {
        return activity
    }

    override fun isBannerAdaptive(): Boolean {
        // Reflects only the current banner's setting.
        return currentBanner.isEnabledAdaptiveBanner
    }

    override fun isBannerInPause(): Boolean {
        return pause
    }

    override fun isNeedOnScreen(): Boolean {
        return needOnScreen
    }

    override fun load() {
        // Does nothing but log the state until setActive(true) has been called.
        loadCurrentBannerAfterPause(currentBanner)
    }

    override fun onPause() {
        // Deactivating both banners blocks all loads; onResume does not reactivate them, but its
        // setVisibilityInternal call does so through setAutoRefreshEnabled in dual mode.
        pause = true
        first?.isActive = false
        second?.isActive = false
        if (needOnScreen) {
            setVisibilityInternal(View.GONE)
        }
    }

    override fun onResume() {
        pause = false
        if (needOnScreen) {
            setVisibilityInternal(View.VISIBLE)
        }
    }

    override fun setActive(isActiveLoad: Boolean) {
        this.isActiveLoad = isActiveLoad
    }

    override fun setAnalyticsTag(tag: String?) {
        first?.setAnalyticsTag(tag)
        second?.setAnalyticsTag(tag)
    }

    override fun setCurrentActivity(activity: Activity) {
        this.activity = activity
    }

    override fun setCustomPause(isPause: Boolean) {
        // Unlike onPause, this leaves banner activity and visibility unchanged.
        this.pause = isPause
        writeLogs("setCustomPause: $isPause")
    }

    /**
     * Update widget params
     */
    override fun setFadsParamsUpdated(newFAdsParams: FAdsParams) {
        // Computed before the flag is overwritten.
        val changeViewType = isSingleBannerView != newFAdsParams.isSingleViewBanner
        isSingleBannerView = newFAdsParams.isSingleViewBanner
        // In single view only the current banner gets the new params; the other keeps its old
        // ones.
        if (isSingleBannerView) {
            currentBanner.setNewFAdsParams(newFAdsParams)
            currentBanner.setSingleBannerView(isSingleBannerView)
            writeLogs("single banner view setFadsParamsUpdated ok")
        } else {
            first?.let {
                it.setFadsParamsUpdated(newFAdsParams)
                if (currentBanner === it) {
                    it.setFadsParamsUpdatedActiveBanner(newFAdsParams)
                }
                it.setSingleBannerView(isSingleBannerView)
                writeLogs("banner first setFadsParamsUpdated ok")
            }
            second?.let {
                it.setFadsParamsUpdated(newFAdsParams)
                if (currentBanner === it) {
                    it.setFadsParamsUpdatedActiveBanner(newFAdsParams)
                }
                it.setSingleBannerView(isSingleBannerView)
                writeLogs("banner second setFadsParamsUpdated ok")
            }
        }

        // Going to single view cancels pending timers and hides the other banner. Going to dual
        // view restarts first-swap handling and ends the current show period.
        if (changeViewType) {
            if (isSingleBannerView) {
                fadsTaskExecutor.removeMainThreadBanner()
                if (currentBanner == first) {
                    second?.visibility = View.GONE
                } else if (currentBanner == second) {
                    first?.visibility = View.GONE
                }
            } else {
                firstSwap = true
                currentBanner.startShowing(false)
            }
        }
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        first?.setListener(listener)
        second?.setListener(listener)
    }

    override fun setPlacement(placement: String?) {
        first?.setPlacement(placement)
        second?.setPlacement(placement)
    }

    override fun setVisibility(visible: Int) {
        // Stored only here, so the internal hide in onPause does not forget that the banner should
        // be on screen.
        needOnScreen = visible == View.VISIBLE
        setVisibilityInternal(visible)
    }

    @Keep
    override fun setVisibilityInternal(visible: Int) {
        // Compared before assignment and used only to avoid repeating the show or hide log.
        val isOnScreenDiff = visible != currentBanner.visibility
        layout.visibility = visible
        currentBanner.visibility = visible

        currentBanner.checkAndSetAutoRefresh()

        when (visible) {
            View.VISIBLE -> {
                // In single view the refresh flag is never changed here, so show timers never
                // trigger swaps.
                if (!isSingleBannerView) {
                    setAutoRefreshEnabled(true)
                }
                if (isOnScreenDiff) writeLogs("banner show with uuid = ${currentBanner.UID}")
            }
            else -> {
                if (!isSingleBannerView) {
                    setAutoRefreshEnabled(false)
                }
                if (isOnScreenDiff) writeLogs("banner hide with uuid = ${currentBanner.UID}")
            }
        }
    }
}
