/*
 * Shows one banner ad in a shared container while a second banner loads in the background, then
 * swaps the two so that a ready banner can take over when the shown one's display period ends. The
 * init block builds both MaxBannerAd instances with their own refresh turned off, and their load
 * callbacks feed back into onBannerLoaded and loadBannerAfterDelay. notifyDismissed does each
 * swap. It schedules a delayed load of the banner that left the screen and a display timer that
 * marks the new banner ready to swap, and that timer calls notifyDismissed again while
 * canAutoRefresh holds. currentBanner, the load and pause flags and the atomic dynamicShowTime are
 * shared by all of these paths. Visibility calls go through setMaxRetries into updateAutoRefresh,
 * which starts that cycle, and load2 tears it down.
 */
package app.banner2

import ads.core.AdBlockedCallback
import ads.core.SolmevelAdManager
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.HeaderBidder
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerManualDelaysModel
import app.banner.TimeoutConstants
import app.features.FeatureChecker
import app.features.FeatureFlag
import app.nativead.mediation.MaxAdapter
import com.lanbezo.applovinmax.AppLifecycle
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.NullSafeUtils
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.TimeConversions
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.banner.presentation.FAdsCustomBannerViewGroup
import fads.reporting.RevenueReporter
import logging.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class PrecacheBannerManager @JvmOverloads constructor(
    activity: Activity,
    layout: FAdsCustomBannerViewGroup,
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
    private val placementId: String? = null,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter,
) : MaxAdapter {

    //region Variables

    private var activity: Activity? = activity
    private val bannerContainer: FAdsCustomBannerViewGroup = layout
    private val adParams: FAdsParams = fAdsParams
    /**
     * The two alternating banners are created in init and set to null only by load2.
     */
    private var firstBanner: MaxBannerAd? = null
    private var secondBanner: MaxBannerAd? = null
    /**
     * The banner that is shown or was last swapped in. It starts as firstBanner and is reassigned
     * only inside notifyDismissed.
     */
    private var currentBanner: MaxBannerAd
    private var adType: String? = null
    private var bannerListener: BannerCallbacks? = null
    /**
     * Set by setPosition when the requested visibility is View.VISIBLE. reset, setClickable and
     * checkLayoutChildren read it to decide whether to show the banner again.
     */
    private var is_visible = false
    private var bannerInfo: BannerManualDelaysModel? = null
    private val precacheTimeUseCase: BannerTiming = fAdsBannerPrecacheTimeUseCase
    /**
     * True while a retry timer from loadBannerAfterDelay is pending. While it is set,
     * isBannerLoadable rejects every banner and reloadSpecialCaseBanner does nothing.
     */
    private var timerRestartStarted = false
    /**
     * Display duration in milliseconds used when the dynamic show time flag is on. It is seeded
     * lazily from baseShowTimeMillis on first access, stepped by updateDynamicShowTime and clamped
     * by getShowDelayMillis.
     */
    private val dynamicShowTime: AtomicLong by lazy { AtomicLong(baseShowTimeMillis) }
    /**
     * Set only through setMuted. It must be true for any delayed or auction load to start, and
     * canAutoRefresh requires it too.
     */
    private var isActiveLoad = false
    private val featureFlags: FeatureChecker = featureFlagProvider
    /**
     * Set by setAutoReload. When the retry timer fires with cascade floor on, it decides between
     * loading the banner and resuming bannerListener.
     */
    private val loadingFlag: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * Set by setInitialLoadFlag. With cascade floor on, the delayed loads in notifyDismissed and
     * loadCurrentBannerAfterPause run only while it is true.
     */
    private val allowLoadFlag: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * The callback reports the blocked touch zone through setCustomData, so the data lands on
     * whichever banner is current at that moment.
     */
    private var preloader: BannerClickZoneBlocker? =
        BannerClickZoneBlocker(fAdsParams, featureFlagProvider) { blockedZone ->
            setCustomData("block_banner_touch", "block_banner_touch_side", blockedZone)
        }
    private var autoRefresh = false
    private val taskExecutor: TaskScheduler = taskExecutor
    /**
     * Set by setVisible(true) and reset, and cleared by setClickable. While true, isBannerLoadable
     * and canAutoRefresh both fail, so no load or automatic swap starts.
     */
    private var customPaused = false
    private val solmevelWrapper: SolmevelAdManager = fAdsAppSolmevelWrapper
    private val loadFailureInfo: AdLoadFailureReporter = fAdsAdLoadFailureInfo
    /**
     * Stays true until maybeSwapBanners swaps for the first time. Until then a freshly loaded
     * banner may be swapped in even though the current one has not finished a display period, and
     * onBannerLoaded skips the dynamic show time decrease.
     */
    private var initialLoad = true

    //endregion

    init {
        // Both banners are anonymous subclasses with identical overrides. A skipped load schedules
        // a retry, and a completed load clears the ready-to-swap mark before onBannerLoaded runs,
        // so a fresh load is not taken as a finished display period.
        firstBanner = object : MaxBannerAd(
            activity,
            fAdsParams,
            revenueReporter,
            fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper,
            placementId,
            fAdsAdLoadFailureInfo
        ) {
            override fun onLoadSkipped() {
                loadBannerAfterDelay(this)
            }

            override fun onLoadComplete() {
                setReadyToSwap(false)
                onBannerLoaded(this)
            }
        }
        secondBanner = object : MaxBannerAd(
            activity,
            fAdsParams,
            revenueReporter,
            fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper,
            placementId,
            fAdsAdLoadFailureInfo
        ) {
            override fun onLoadSkipped() {
                loadBannerAfterDelay(this)
            }

            override fun onLoadComplete() {
                setReadyToSwap(false)
                onBannerLoaded(this)
            }
        }
        // Turning off each banner's own auto refresh and precache leaves all loading and swapping
        // to the timers in this class. Both banners share the session key "double_views".
        firstBanner?.let {
            it.setAutoRefresh(false)
            it.disablePrecache()
            it.setSessionKey("double_views")
        }
        secondBanner?.let {
            it.setAutoRefresh(false)
            it.disablePrecache()
            it.setSessionKey("double_views")
        }
        // The `!!` holds because firstBanner was assigned just above. Property initializers run
        // before this init block, so featureFlags and bannerContainer are already set when
        // placeBannersOnScreen reads them.
        currentBanner = firstBanner!!

        placeBannersOnScreen()

        // Copied once at construction, and getAdInfo returns this copy.
        bannerInfo = adParams.bannerManualDelays
        bindBannerPair()
    }

    /**
     * Keeps a banner on screen for one more display period without swapping. markSwamped stops
     * checkAndReload and the third branch of notifyDismissed from scheduling it again. When the
     * timer fires, the banner becomes ready to swap and notifyDismissed runs if auto refresh is
     * still allowed.
     */
    private fun scheduleReload(banner: MaxBannerAd) {
        banner.markSwamped()
        banner.setReadyToSwap(false)
        banner.setStartShowing(true)
        taskExecutor.runOnUiThreadDelayed({
            banner.setReadyToSwap(true)
            banner.setStartShowing(false)

            if (canAutoRefresh()) notifyDismissed()
        }, getShowDelayMillis(currentBanner.networkId))
    }

    /**
     * Runs only while auto refresh is allowed and the app is in the foreground. At startup
     * firstBanner loads while it is current, so the else branch calls notifyDismissed. That call
     * keeps it on screen and starts loading secondBanner, and when secondBanner loads the first
     * branch clears initialLoad.
     */
    private fun maybeSwapBanners(banner: MaxBannerAd?) {
        if (isCustomPauseActive()) {
            if ((currentBanner.isReadyToSwap() || initialLoad) && banner != currentBanner) {
                initialLoad = false
                notifyDismissed()
            } else if (!currentBanner.isReadyToSwap() && initialLoad && currentBanner.isActive()) {
                notifyDismissed()
            }
        }
    }

    /**
     * Callers set currentBanner before calling this, so refreshParams and the argument refer to
     * the same banner. If the view already has a parent, the container is left untouched and the
     * swap depends on the visibility calls in notifyDismissed.
     */
    private fun showBannerView(banner: MaxBannerAd?) {
        currentBanner.refreshParams()
        val hasParent = banner?.adParent
        if (hasParent == null) {
            bannerContainer.removeAllViews()
            if (banner != null) {
                bannerContainer.addView(banner.adView)
            }
        }
    }

    /**
     * Registration happens immediately and again from each impression callback of the banner, with
     * the same callback object every time.
     */
    private fun loadBannerWithAuction(callback: AdBlockedCallback, banner: MaxBannerAd) {
        registerImpressionTracking(callback, banner)
        banner.setImpressionCallback {
            registerImpressionTracking(callback, banner)
        }
    }

    /**
     * True once the current banner has finished a display period and no new period has started.
     */
    private fun isCurrentCached(): Boolean {
        return currentBanner.isReadyToSwap() && !currentBanner.isStartShowing()
    }

    /**
     * True when loading is enabled and the current banner is neither loading nor loaded, so it
     * could be requested right away.
     */
    private fun canLoadCurrent(): Boolean {
        return isActiveLoad && !currentBanner.isLoading() && !currentBanner.isLoaded()
    }

    /**
     * All four conditions must hold. A hidden current banner, a custom pause or setMuted(false)
     * therefore breaks the notifyDismissed loop at its next timer.
     */
    private fun canAutoRefresh(): Boolean {
        return autoRefresh && currentBanner.visibility == View.VISIBLE && !customPaused && isActiveLoad
    }

    /**
     * The container is expected to hold exactly one child. With zero or two children it is cleared
     * and the current view is re-added through addBannerView, which hides it. It becomes visible
     * again only when it is not blocked and is_visible is set.
     */
    private fun checkLayoutChildren() {
        if (bannerContainer.childCount != 1) {
            AppLogger.log(
                "[Precache banner] banner layout's children count: Resetting layout...%s",
                bannerContainer.childCount
            )
            bannerContainer.removeAllViews()
            addBannerView(currentBanner)

            if (solmevelWrapper.isBannerBlocked(currentBanner.uid)) {
                AppLogger.log(
                    "[Precache banner] error in checkNeedResettingLayout, banner is blocked %s",
                    currentBanner.uid
                )
            } else if (is_visible) {
                currentBanner.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Restarts a banner that is neither loading nor loaded when the current banner is idle, the
     * app is in the foreground and no retry timer runs. setActive(true) comes first because
     * isBannerLoadable requires an active banner. The value 1, 2 or 0 only tells the log which
     * field the banner is.
     */
    private fun reloadSpecialCaseBanner(banner: MaxBannerAd?) {
        if (!currentBanner.isLoading()) {
            if (banner != null && !banner.isLoaded() && AppLifecycle.isAppForeground()
                && !timerRestartStarted
            ) {
                banner.setActive(true)
                loadCurrentBannerAfterPause(banner)
                val which = when (banner) {
                    firstBanner -> 1
                    secondBanner -> 2
                    else -> 0
                }
                AppLogger.log(
                    "[Precache banner] special case when WF banner is potential stopped, banner is: %s ",
                    which
                )
            }
        }
    }

    /**
     * Adds only the current banner's view. The other view joins the container later through
     * showBannerView or checkLayoutChildren.
     */
    private fun addViewFromBanner() {
        val view = currentBanner.adView
        if (view != null) {
            bannerContainer.addView(view)
        } else {
            AppLogger.log("[Precache banner] error addAllView, reason: view null")
        }
    }

    /**
     * Without the dynamic flag, this returns the per-network show time of currentBanner and
     * ignores key. Otherwise the stored time is clamped into [min, max] and written back, then
     * raised to the network's timeToShow for key if that is higher. For example, if min and max
     * convert to 5000 and 60000, a stored 70000 becomes 60000, and a timeToShow of 65000 then
     * makes the result 65000.
     */
    private fun getShowDelayMillis(key: String?): Long {
        if (!featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_DYN_SHOW_TIME)) {
            return precacheTimeUseCase.getTimeToShow(currentBanner.networkId)
        }

        val min = TimeConversions.scaleToMillis(adParams.dynamicDelays?.minTime ?: 5.0)
        val max = TimeConversions.scaleToMillis(adParams.dynamicDelays?.maxTime ?: 60.0)
        val curr = dynamicShowTime.get()

        val clamped = if (curr < min) {
            dynamicShowTime.set(min)
            min
        } else if (curr > max) {
            dynamicShowTime.set(max)
            max
        } else {
            curr
        }

        val timeToShow = precacheTimeUseCase.findAdInfo(key)?.timeToShow
        // The timeToShow comparison runs after the clamp, so a network time above max is kept and
        // wins.
        if ((timeToShow != null) && clamped < timeToShow) {
            dynamicShowTime.set(timeToShow)
        }

        AppLogger.log(
            "[Precache banner] getDynamicTimeToShow, min: %s, max: %s, currentTime: %s, is Blocked by NetworkTime: %s, result time is: %s",
            min, max, curr, timeToShow, dynamicShowTime.get()
        )

        return dynamicShowTime.get()
    }

    /**
     * Recomputed on every read. It seeds dynamicShowTime and is also the base passed to
     * clampToWindow in getShowTimeFor.
     */
    private val baseShowTimeMillis: Long
        get() {
            val frame = adParams.dynamicDelays
            return if (frame != null) {
                TimeConversions.scaleToMillis(frame.defaultTime, 1000)
            } else {
                TimeConversions.scaleToMillis(15.0)
            }
        }

    /**
     * Both the first-auction check and the presence of an Amazon network in this manager's
     * bannerLongRequestMap are required.
     */
    private fun isAmazonBiddingEnabled(): Boolean {
        return HeaderBidder.isFirstAuction()
                && HeaderBidder.hasAmazonNetwork(adParams.bannerLongRequestMap)
    }

    /**
     * The first matching state wins. A loaded banner that still has to send an impression reports
     * Displayed even if it would also count as Cached. Idle is returned for a null banner and
     * whenever nothing matches.
     */
    private fun createWaterfallStateValue(banner: MaxBannerAd?): String {
        var state = "Idle"
        if (banner != null) {
            AppLogger.log("[Precache banner] createWaterfallsStatesValue = %s", banner)
            state = when {
                banner.shouldSendImpression() -> "Displayed"
                isWaitingDisplay(banner) -> "WaitingDisplay"
                isCached(banner) -> "Cached"
                banner.isLoading() -> "Caching"
                banner.isBannerFailed() && isActiveLoad -> "WaitingRequest"
                else -> state
            }
        }
        return state
    }

    /**
     * Called when a banner skips its load, and retries that banner after its own timeout. With
     * cascade floor on, bannerListener is paused first and is resumed after the delay if
     * loadingFlag is false. Only one retry timer can be pending, because a second call returns
     * while timerRestartStarted is true.
     */
    private fun loadBannerAfterDelay(banner: MaxBannerAd) {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
            bannerListener?.pause()
        }
        if (isBannerLoadable(banner) && !timerRestartStarted) {
            val delay = banner.timeout
            AppLogger.log("[Precache banner] delay is: %s", delay)
            timerRestartStarted = true
            taskExecutor.runOnUiThreadDelayed({
                // The flag must be cleared before the check below, because isBannerLoadable
                // returns false while timerRestartStarted is set and would reject every retry.
                timerRestartStarted = false
                val isAllowLoadBanner = isBannerLoadable(banner)
                if (isAllowLoadBanner) {
                    if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
                        val loadingBannerFlag = loadingFlag.get()
                        if (loadingBannerFlag) {
                            loadBannerViaAuction(banner)
                        } else {
                            bannerListener?.resume()
                        }
                    } else {
                        loadBannerViaAuction(banner)
                    }
                } else {
                    AppLogger.log(
                        "[Precache banner] error restart banner load " +
                                "isAllowLoadBanner: %s", isAllowLoadBanner
                    )
                }
            }, delay)
        }
    }

    /**
     * Only a loaded banner that has neither started nor finished a display period and has not been
     * swamped gets a display timer.
     */
    private fun checkAndReload(banner: MaxBannerAd) {
        if (!banner.isReadyToSwap() && banner.isLoaded() && !banner.isStartShowing() && !banner.isSwamped()) {
            scheduleReload(banner)
        }
    }

    /**
     * The wait before loading the banner that just left the screen. It is either the fixed
     * per-network request time or dynamicShowTime clamped around baseShowTimeMillis.
     */
    private fun getShowTimeFor(key: String?): Long {
        return if (!featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_DYN_SHOW_TIME)) {
            precacheTimeUseCase.getAdjustedTimeForRequest(key)
        } else {
            precacheTimeUseCase.clampToWindow(dynamicShowTime.get(), baseShowTimeMillis, key)
        }
    }

    /**
     * With the Solmevel flag on, both banners get impression tracking, and it is registered again on
     * each impression callback.
     */
    private fun bindBannerPair() {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_BANNER)) {
            NullSafeUtils.ifBothNotNull(firstBanner, secondBanner) { first, second ->
                loadBannerWithAuction(object : AdBlockedCallback {}, first)
                loadBannerWithAuction(object : AdBlockedCallback {}, second)
            }
        }
    }

    /**
     * Stores the new flag, then acts only while loading is enabled or a custom pause is set, and
     * only if auto refresh is now on. If the other banner is already loaded, it swaps at once.
     * Otherwise it gives the current banner a display timer and loads the other banner, or
     * restarts the banner that has no child views.
     */
    private fun updateAutoRefresh(isRefresh: Boolean) {
        val currentValue = autoRefresh
        if (isRefresh != currentValue) {
            AppLogger.log("[Precache banner] auto refresh = %s", isRefresh)
            autoRefresh = isRefresh
        }
        if (isActiveLoad || customPaused) {
            if (autoRefresh) {
                AppLogger.log(
                    "[Precache banner] set auto refresh enabled. isRefresh = %s",
                    isRefresh
                )
                if (currentBanner == secondBanner) {
                    secondBanner?.setActive(true)
                    if (firstBanner != null && firstBanner!!.isLoaded()) {
                        notifyDismissed()
                    } else {
                        checkAndReload(currentBanner)
                        if (!currentBanner.isLoading()) {
                            if (secondBanner != null && secondBanner!!.isLoaded()) {
                                firstBanner?.setActive(true)
                                loadCurrentBannerAfterPause(firstBanner)
                                return
                            }
                        }
                        // The current banner is restarted when it has no child views, and the
                        // other banner otherwise.
                        val specialBanner =
                            if (secondBanner != null && secondBanner!!.childCount == 0) secondBanner else firstBanner
                        reloadSpecialCaseBanner(specialBanner)
                    }
                } else if (currentBanner == firstBanner) {
                    firstBanner?.setActive(true)
                    if (secondBanner != null && secondBanner!!.isLoaded()) {
                        notifyDismissed()
                    } else {
                        checkAndReload(currentBanner)
                        if (!currentBanner.isLoading()) {
                            if (firstBanner != null && firstBanner!!.isLoaded()) {
                                secondBanner?.setActive(true)
                                loadCurrentBannerAfterPause(secondBanner)
                                return
                            }
                        }
                        val specialBanner =
                            if (firstBanner != null && firstBanner!!.childCount == 0) firstBanner else secondBanner
                        reloadSpecialCaseBanner(specialBanner)
                    }
                }
            }
        }
    }

    /**
     * This matches a loaded banner that has not started a display period and has no pending
     * impression, whether it was never shown or was shown and reloaded.
     */
    private fun isWaitingDisplay(banner: MaxBannerAd?): Boolean {
        return banner != null && banner.isLoaded() && !banner.isSwamped()
                && !banner.isReadyToSwap() && !banner.isStartShowing() && !banner.isNeedSendImpression()
    }

    /**
     * Unlike isWaitingDisplay, this also requires that the banner was never shown, and it ignores
     * the swamped mark.
     */
    private fun isCached(banner: MaxBannerAd?): Boolean {
        return banner != null && banner.isLoaded() && !banner.isReadyToSwap()
                && !banner.isStartShowing() && !banner.wasShown
    }

    /**
     * The parent check avoids adding a view that already has a parent, which Android's addView
     * rejects with an exception. The view is added hidden and stays hidden until a swap or
     * checkLayoutChildren shows it.
     */
    private fun addBannerView(banner: MaxBannerAd?) {
        if (banner != null && banner.adParent == null) {
            bannerContainer.addView(banner.adView)
            banner.setVisibility(View.GONE)
        }
    }

    /**
     * A banner without an ad view is skipped silently, and it is registered later if its
     * impression callback fires once the view exists.
     */
    private fun registerImpressionTracking(callback: AdBlockedCallback, banner: MaxBannerAd) {
        val view = banner.adView
        if (view != null) {
            solmevelWrapper.addBannerView(callback, banner, view)
        }
    }

    /**
     * Hides the container first. INVISIBLE keeps its layout space while the view is added. Any
     * exception while adding is logged and swallowed, so construction continues.
     */
    private fun placeBannerInLayout(layout: FrameLayout) {
        layout.visibility = View.INVISIBLE

        try {
            val params = layout.layoutParams
            if (params != null) {
                addViewFromBanner()
            } else {
                AppLogger.log("[Precache banner] placeBanner error, getLayoutParams is empty")
            }
            AppLogger.log(
                "placeBanner ok, first: %s %s ", firstBanner?.layoutParams?.height,
                firstBanner?.layoutParams?.width
            )
            AppLogger.log(
                "placeBanner ok, first: %s %s ", secondBanner?.layoutParams?.height,
                secondBanner?.layoutParams?.width
            )
        } catch (e: Exception) {
            AppLogger.log("[Precache banner] try to placeBanner error %s", e.localizedMessage)
        }
    }

    /**
     * Rejects a banner that is null, inactive, loading, loaded, in a display period or
     * custom-paused, and any banner while the app is in the background or a retry timer runs.
     */
    private fun isBannerLoadable(banner: MaxBannerAd?): Boolean {
        return banner != null && AppLifecycle.isAppForeground() &&
                !customPaused && banner.isActive()
                && !banner.isLoading() && !timerRestartStarted && !banner.isStartShowing() &&
                !banner.isLoaded()
    }

    /**
     * If the banner's params list an Amazon network, a header bidding auction runs first. Its
     * result loads the banner only if the banner is still loadable when the callback fires.
     * Otherwise the banner loads without auction data, and found is set in both cases.
     */
    private fun loadBannerViaAuction(banner: MaxBannerAd?) {
        var found = false
        banner?.let { target ->
            val params = target.adParams
            if (params != null) {
                if (HeaderBidder.hasAmazonNetwork(params.bannerLongRequestMap)) {
                    HeaderBidder.startAuction(activity, params) { attemptId, bundle ->
                        val isAllowed = isActiveLoad && isBannerLoadable(target)
                        if (isAllowed) {
                            target.loadAd(attemptId, bundle)
                        } else {
                            logBannerState(target)
                        }
                    }
                } else {
                    target.loadAd(null, null)
                }
                found = true
            }
        }
        if (!found) {
            AppLogger.log("[Precache banner] error: banner is not exist")
        }
    }

    private fun logBannerState(banner: MaxBannerAd) {
        AppLogger.apply {
            log("[Precache banner] loadCurrentBannerAfterPause isActiveLoad %s ", isActiveLoad)
            log("[Precache banner] loadCurrentBannerAfterPause banner isActive %s ", banner.isActive())
            log("[Precache banner] loadCurrentBannerAfterPause getIsBannerLoading %s ", banner.isLoading())
            log("[Precache banner] loadCurrentBannerAfterPause isTimerRestartBannerStarted %s ", timerRestartStarted)
            log("[Precache banner] loadCurrentBannerAfterPause getIsBannerShowing %s ", banner.isStartShowing())
            log("[Precache banner] loadCurrentBannerAfterPause banner isLoaded %s ", banner.isLoaded())
        }
    }

    /**
     * This is canAutoRefresh plus a foreground check. It is what lets onBannerLoaded and
     * maybeSwapBanners act.
     */
    private fun isCustomPauseActive(): Boolean {
        return canAutoRefresh() && AppLifecycle.isAppForeground()
    }

    /**
     * Order matters here. Blocked marks are cleared first. Then, with the dynamic flag on, a load
     * that finishes while the current banner is still in its display period lowers the show time
     * by one step. Only after that may the container be repaired and a swap attempted.
     */
    private fun onBannerLoaded(banner: MaxBannerAd?) {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_BANNER)) {
            solmevelWrapper.clearBlockedBanner(firstBanner?.uid, secondBanner?.uid)
        }
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_DYN_SHOW_TIME) &&
            currentBanner.isStartShowing() && !initialLoad
        ) {
            updateDynamicShowTime(false)
        }
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
            bannerListener?.setListener(this)
        }
        if (isCustomPauseActive()) {
            checkLayoutChildren()
            maybeSwapBanners(banner)
        }
    }

    /**
     * The step is dynamicDelays.step, or 2.5 when no delays are configured, converted by
     * scaleToMillis. The result is kept within TimeoutConstants.shortTimeoutMs and longTimeoutMs.
     * For example, an old value of 15000 with a step of 2500 becomes 12500 on decrease, provided
     * that lies inside the bounds.
     */
    private fun updateDynamicShowTime(isIncrease: Boolean) {
        val frame = adParams.dynamicDelays
        val adjustment = if (frame != null) {
            TimeConversions.scaleToMillis(frame.step)
        } else {
            TimeConversions.scaleToMillis(2.5)
        }
        val oldValue = dynamicShowTime.get()
        val newValue = if (isIncrease) {
            adjustment + oldValue
        } else {
            oldValue - adjustment
        }
        val resultValue = newValue.coerceIn(TimeoutConstants.shortTimeoutMs, TimeoutConstants.longTimeoutMs)
        AppLogger.log(
            "[Precache banner] updateDynamicShowTime, isIncrease: %s, oldValue: %s, newValue: %s, resultValue: %s ",
            isIncrease, oldValue, newValue, resultValue
        )
        dynamicShowTime.set(resultValue)
    }

    /**
     * If the current banner is neither cached nor immediately loadable, the load waits
     * getShowTimeFor and checks the conditions again when the timer fires. Otherwise the banner
     * loads at once. With cascade floor on, the delayed load also needs allowLoadFlag, and
     * bannerListener is reset whether or not it loads.
     */
    private fun loadCurrentBannerAfterPause(banner: MaxBannerAd?) {
        val isAllowLoadBanner = isActiveLoad && isBannerLoadable(banner)
        if (isAllowLoadBanner) {
            AppLogger.log("[Precache banner] loadCurrentBannerAfterPause isAllowLoadBanner ok ")
            if (!isCurrentCached() && !canLoadCurrent()) {
                banner?.let {
                    AppLogger.log("[Precache banner] try to load banner with auction with pause")
                    taskExecutor.runOnUiThreadDelayed({
                        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
                            val allowLoadBannerFlag = allowLoadFlag.get()
                            val isAllowLoadDelayedBanner = isActiveLoad && isBannerLoadable(it)
                            if (allowLoadBannerFlag && isAllowLoadDelayedBanner) {
                                loadBannerViaAuction(it)
                            }
                            bannerListener?.reset()
                        } else {
                            val isAllowLoadDelayedBanner = isActiveLoad && isBannerLoadable(it)
                            if (isAllowLoadDelayedBanner) {
                                loadBannerViaAuction(it)
                            } else {
                                AppLogger.log(
                                    "[Precache banner] loadCurrentBannerAfterPause state error after timer: %s",
                                    logBannerState(it)
                                )
                            }
                        }
                    }, getShowTimeFor(currentBanner.networkId))
                }
            } else {
                AppLogger.log("[Precache banner] try to load banner with auction")
                loadBannerViaAuction(banner)
            }
        } else {
            AppLogger.log("[Precache banner] loadCurrentBannerAfterPause state error: ")
            if (banner != null) {
                logBannerState(banner)
            }
        }
    }

    /**
     * With cascade floor on, only the manager whose placementId equals cascadeFloor.adUnitHigh
     * places its view. If both are null they compare equal, and the view is placed.
     */
    private fun placeBannersOnScreen() {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
            if (placementId == adParams.cascadeFloor?.adUnitHigh) {
                placeBannerInLayout(bannerContainer)
            } else {
                AppLogger.log("[Precache banner] placeBanner error, feature banner cascade is on.")
            }
        } else {
            placeBannerInLayout(bannerContainer)
        }
    }

    // Shows the preloaded banner in place of the current one, or schedules the next load.
    override fun notifyDismissed() {
        AppLogger.log("[Precache banner] swapBanners")

        // Captured once before the branches. The first two branches test this value, and the third
        // reads the banner's state again.
        val showing = currentBanner.isStartShowing()
        when {
            // Swaps first to second. firstBanner's loaded flag is cleared so that isBannerLoadable
            // accepts it again once getShowTimeFor has passed, and both ready marks are cleared so
            // neither counts as finished.
            !showing && currentBanner == firstBanner && secondBanner != null && secondBanner!!.isLoaded() -> {
                firstBanner?.setLoaded(false)
                firstBanner?.setReadyToSwap(false)
                secondBanner?.setReadyToSwap(false)
                AppLogger.log(
                    "[Precache banner] banner swap first uuid = %s to banner second uuid = %s ",
                    firstBanner?.uid, secondBanner?.uid
                )
                currentBanner = secondBanner!!

                showBannerView(currentBanner)
                // These timer lambdas read the currentBanner property when they run, not when they
                // are scheduled, so they act on whichever banner is current at that moment.
                taskExecutor.runOnUiThreadDelayed({
                    if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
                        val allowLoadBanner = allowLoadFlag.get()
                        val isLoadActive = isActiveLoad
                        if (allowLoadBanner && isLoadActive) {
                            if (isBannerLoadable(firstBanner)) {
                                loadBannerViaAuction(firstBanner)
                            }
                        }
                        bannerListener?.reset()
                    } else {
                        val isLoadActive = isActiveLoad
                        if (isLoadActive) {
                            if (isBannerLoadable(firstBanner)) {
                                loadBannerViaAuction(firstBanner)
                            }
                        }
                    }
                }, getShowTimeFor(currentBanner.networkId))

                if (solmevelWrapper.isBannerBlocked(currentBanner.uid)) {
                    AppLogger.log(
                        "[Precache banner] error in swapBanners, banner is blocked," +
                                " second uuid = %s ", currentBanner.uid
                    )
                } else {
                    currentBanner.setVisibility(View.VISIBLE)
                }
                // Marks the start of the display period. The timer below ends it and may trigger
                // the next swap, and markSwamped keeps checkAndReload from adding a second timer.
                currentBanner.setStartShowing(true)

                taskExecutor.runOnUiThreadDelayed({
                    currentBanner.setStartShowing(false)
                    currentBanner.setReadyToSwap(true)

                    if (canAutoRefresh()) notifyDismissed()
                }, getShowDelayMillis(currentBanner.networkId))

                currentBanner.markSwamped()
                return
            }

            // Mirror of the branch above, from second back to first. Here visibility is set before
            // the reload of secondBanner is scheduled.
            !showing && currentBanner == secondBanner && firstBanner != null && firstBanner!!.isLoaded() -> {
                secondBanner?.setLoaded(false)
                secondBanner?.setReadyToSwap(false)
                firstBanner?.setReadyToSwap(false)
                AppLogger.log(
                    "[Precache banner] banner swap first uuid = %s to banner second uuid = %s ",
                    firstBanner?.uid, secondBanner?.uid
                )
                currentBanner = firstBanner!!

                showBannerView(currentBanner)
                if (solmevelWrapper.isBannerBlocked(currentBanner.uid)) {
                    AppLogger.log(
                        "[Precache banner] error in swapBanners, banner is blocked," +
                                " first uuid = %s ", currentBanner.uid
                    )
                } else {
                    currentBanner.setVisibility(View.VISIBLE)
                }

                taskExecutor.runOnUiThreadDelayed({
                    if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
                        val allowLoadBanner = allowLoadFlag.get()
                        val isLoadActive = isActiveLoad

                        if (allowLoadBanner && isLoadActive) {
                            if (isBannerLoadable(secondBanner)) {
                                loadBannerViaAuction(secondBanner)
                            }
                        }
                        bannerListener?.reset()
                    } else {
                        val isLoadActive = isActiveLoad
                        if (isLoadActive) {
                            if (isBannerLoadable(secondBanner)) {
                                loadBannerViaAuction(secondBanner)
                            }
                        }
                    }

                }, getShowTimeFor(currentBanner.networkId))
                currentBanner.setStartShowing(true)

                taskExecutor.runOnUiThreadDelayed({
                    currentBanner.setStartShowing(false)
                    currentBanner.setReadyToSwap(true)

                    if (canAutoRefresh()) notifyDismissed()
                }, getShowDelayMillis(currentBanner.networkId))

                currentBanner.markSwamped()
                return
            }

            // Neither swap is possible, but the current banner is loaded and unused. It gets one
            // display period, and the other banner starts loading after a pause.
            !currentBanner.isStartShowing() && !currentBanner.isSwamped() && currentBanner.isLoaded() -> {
                scheduleReload(currentBanner)

                val other = if (currentBanner == firstBanner) secondBanner else firstBanner
                loadCurrentBannerAfterPause(other)
            }

            else -> logBannerState(currentBanner)
        }

        // Reached only from the third branch and the log branch, because both swap branches
        // return. A current banner that is already ready to swap raises the dynamic show time by
        // one step.
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_DYN_SHOW_TIME)) {
            if (currentBanner.isReadyToSwap()) {
                updateDynamicShowTime(true)
            }
        }
    }

    override fun isShowing(): Boolean {
        // True when the current banner's display period has ended.
        return currentBanner.isReadyToSwap()
    }

    override fun pauseAd() {
        // Removes both banner views from the container. They return through clearListener or
        // checkLayoutChildren.
        bannerContainer.removeAllViews()
    }

    override fun setAdUnitId(s: String?) {
        firstBanner?.placement = s
        secondBanner?.placement = s
    }

    override fun setPlacement(s: String?) {
        firstBanner?.setTag(s)
        secondBanner?.setTag(s)
    }

    override fun isVisible(): Boolean {
        // Reports whether the current banner has a loaded ad.
        return currentBanner.isLoaded()
    }

    override fun getStringValue(paramCallback: ParamCallback<String>?): String {
        return currentBanner.registerNetworkCallback(paramCallback)
    }

    override fun checkCondition(paramCallback: ParamCallback<Boolean>?): Boolean {
        return currentBanner.registerShownCallback(paramCallback)
    }

    override fun reset() {
        // Pauses without destroying: both banners are deactivated, and a visible banner is hidden
        // through setMaxRetries, which also turns auto refresh off.
        customPaused = true
        firstBanner?.setActive(false)
        secondBanner?.setActive(false)

        if (is_visible) {
            setMaxRetries(View.GONE)
        }
    }

    override fun testCondition(paramCallback: ParamCallback<Boolean>?): Boolean {
        // Registers the callback on both banners, but only the current banner's result is
        // returned.
        if (currentBanner == firstBanner) {
            secondBanner?.registerShownCallback(paramCallback)
        } else {
            firstBanner?.registerShownCallback(paramCallback)
        }
        return currentBanner.registerShownCallback(paramCallback)
    }

    fun setAdType(type: String) {
        adType = type
    }

    override fun isLoadingAd(): Boolean {
        // Returns the flag set by setMuted.
        return isActiveLoad
    }

    override fun clearListener() {
        // Places the current banner's view again, for example after pauseAd emptied the container.
        placeBannerInLayout(bannerContainer)
        AppLogger.log("[Precache banner] addBannersIntoView.")
    }

    override fun getSdkValue(paramCallback: ParamCallback<String>?): String {
        // Registers the callback on both banners, but only the current banner's result is
        // returned.
        if (currentBanner == firstBanner) {
            secondBanner?.registerNetworkCallback(paramCallback)
        } else {
            firstBanner?.registerNetworkCallback(paramCallback)
        }
        return currentBanner.registerNetworkCallback(paramCallback)
    }

    override fun getCreativeId(): String {
        // Returns the value from setAdType, or an empty string if it was never set.
        return adType ?: ""
    }

    fun setListener(listener: BannerCallbacks) {
        bannerListener = listener
    }

    override fun isInterstitial(): Boolean {
        return is_visible
    }

    override fun isInitialized(): Boolean {
        return currentBanner.isAdaptive()
    }

    fun setInitialLoadFlag(load: Boolean) {
        // Controls the cascade floor gate for delayed loads; see allowLoadFlag.
        allowLoadFlag.set(load)
    }

    override fun setAutoReload(flag: Boolean) {
        loadingFlag.set(flag)
    }

    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        currentBanner.reportSdkData(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    override fun setMuted(load: Boolean) {
        // This is the switch that enables or stops loading. load2 calls it with false.
        isActiveLoad = load
    }

    override fun setMaxRetries(visible: Int) {
        // True when the requested visibility differs from the current banner's, and used only to
        // decide whether to log.
        val wasVisible = visible != currentBanner.visibility

        if (solmevelWrapper.isBannerBlocked(currentBanner.uid)) {
            AppLogger.log(
                "[Precache banner] error in setVisibilityInternal, banner is blocked = %s ",
                currentBanner.uid
            )
        } else {
            // A blocked banner keeps its current visibility. Auto refresh is still updated below,
            // so hiding a blocked banner also stops the swap loop.
            bannerContainer.visibility = visible
            currentBanner.setVisibility(visible)
        }
        currentBanner.updateAutoRefresh()
        // Any visibility other than VISIBLE, including INVISIBLE, turns this class's auto refresh
        // off. VISIBLE turns it back on and may start a swap or load.
        if (visible != View.VISIBLE) {
            updateAutoRefresh(false)
            if (wasVisible) AppLogger.log(
                "[Precache banner] banner hide with uuid = %s ",
                currentBanner.uid
            )
        } else {
            updateAutoRefresh(true)
            if (wasVisible) AppLogger.log(
                "[Precache banner] banner hide with uuid = %s ",
                currentBanner.uid
            )
        }
    }

    override fun setPosition(position: Int) {
        // Records whether the banner should be visible, so later calls can restore it, and applies
        // the value.
        is_visible = position == View.VISIBLE
        setMaxRetries(position)
    }

    override fun setVisible(paused: Boolean) {
        // Only sets the pause flag. Already scheduled timers still run, but isBannerLoadable and
        // canAutoRefresh reject them.
        customPaused = paused
        AppLogger.log("[Precache banner] setCustomPause: %s", paused)
    }

    override fun setClickable(isClickable: Boolean) {
        // Lifts a pause set by setVisible or reset. It re-shows the banner only if it was meant to
        // be visible, and that in turn turns auto refresh on again.
        customPaused = false
        if (is_visible) {
            setMaxRetries(View.VISIBLE)
        }
    }

    override fun hasError(): Boolean {
        // Returns whether a custom pause is active.
        return customPaused
    }

    override fun getAdapterVersion(): String {
        // Returns placementId, or an empty string when it is null.
        return placementId.orEmpty()
    }

    override fun invalidate() {
        // The preloader is null after load2, so this call and show do nothing then.
        preloader?.resetZones(bannerContainer)
    }

    override fun show() {
        preloader?.refreshZones(bannerContainer)
    }

    override fun getAdInfo(): BannerManualDelaysModel? {
        return bannerInfo
    }

    override fun hasPlacement(value: String?): Boolean {
        return currentBanner.isAdUnitChanged(value)
    }

    override fun isBanner(): Boolean {
        return currentBanner.isStartShowing()
    }

    override fun dispose() {
        // Retries the current banner through the normal pause-and-load path.
        loadCurrentBannerAfterPause(currentBanner)
    }

    override fun getActivity(): Activity? {
        return activity
    }

    override fun load2() {
        // Scheduled tasks are stopped first so that no pending timer runs against the banners
        // destroyed below. The activity reference is dropped as well.
        taskExecutor.stopAll()
        setMuted(false)
        firstBanner?.setActive(false)
        firstBanner?.destroy()
        secondBanner?.setActive(false)
        secondBanner?.destroy()
        preloader?.clearViews()
        preloader = null
        bannerContainer.removeAllViews()
        firstBanner = null
        secondBanner = null
        activity = null
    }

    override fun getErrorMessage(): String {
        // With cascade floor on, this returns "Amazon" when header bidding applies. Otherwise it
        // returns adType, a colon and both waterfall states joined, for example
        // "banner:DisplayedCaching" when adType is "banner". A null adType is appended as the text
        // null.
        return if (featureFlags.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR)) {
            StringBuilder().apply {
                if (isAmazonBiddingEnabled()) {
                    append("Amazon")
                } else {
                    append(adType)
                    append(":")
                    append(createWaterfallStateValue(firstBanner))
                    append(createWaterfallStateValue(secondBanner))
                }
            }.trim().toString()
        } else {
            "double_views"
        }
    }

    override fun setActivity(activity: Activity) {
        // Replaces the activity that this manager returns from getActivity and passes to header
        // bidding.
        this.activity = activity
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        // Forwards the same event listener to both banners, so events arrive from either one.
        firstBanner?.setEventListener(listener)
        secondBanner?.setEventListener(listener)
    }
}
