/*
 * Runs two banner controllers in one layout: one is attached and shown while the other loads, and
 * a loaded standby is swapped in. Load callbacks from the two nested subclasses come back through
 * onLoadBanner to swapBannersIfReady and the swap routine getParent. getParent reattaches the
 * other banner and uses taskExecutor's delayed UI-thread runner twice: once to reload the banner
 * taken out, and once to end the new banner's hidden phase. Shared flags (isActiveLoad, isRefresh,
 * isCustomPause, isPlannedRestartStarted, paramsEnabled) gate loads and swaps. destroyBanner ends
 * the cycle and nulls both banners.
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
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker

/**
 * Keeps two banner views in one layout and swaps between them, scheduling reloads of the one
 * that is not shown.
 */
class AdmobBannerController(
        activity: Activity,
        layout: FAdsCustomBannerViewGroup,
        fAdsParams: FAdsParams,
        fAdsEventReporter: FAdsReporting?,
        taskExecutor: FAdsThreadRunner,
        fAdsCustomAdImpressionUseCase: FAdsCustomImpressionTracker,
        featureFlagProvider: FeatureGate,
        fAdsBackgroundTimeTrackingUseCase: FAdsBackgroundTracker,
        fAdsBannerPrecacheTimeUseCase: FAdsBannerDelaysProvider
): BannerAdController2 {

    private val layout: FAdsCustomBannerViewGroup
    private var activity: Activity? = null
    private val adParams: FAdsParams
    /**
     * Set at construction and when setParams turns ads off; swapBannersIfReady uses it to force
     * one swap or show pass even while the active banner is not refreshing.
     */
    private var needsReload = false
    private val precacheTimeUseCase: FAdsBannerDelaysProvider
    /**
     * True only while a scheduleBannerDelay timer is pending; isAllowLoadBanner refuses every load
     * in that window, so at most one planned restart is queued.
     */
    private var isPlannedRestartStarted = false
    private val taskExecutor: FAdsThreadRunner

    /**
     * Always points at firstBanner or secondBanner; it is set in init and reassigned only by the
     * swap in getParent.
     */
    private lateinit var activeBanner: BannerAdController
    /**
     * Mirrors FAdsParams.isAdsEnabled(). When true, scheduleBannerDelay does nothing, getParent
     * only clears the active banner's flags, and setRefreshDelay skips applyAutoRefresh.
     */
    private var paramsEnabled = false

    private var firstBanner: BannerAdController? = null
    private var secondBanner: BannerAdController? = null
    private var bannerState: FAdsBannerManualDelaysModel? = null

    /**
     * Written only by setBannerPosition; resetLayoutIfNeeded, showBanner and isReloadPending read
     * it to decide whether to make the banner visible again.
     */
    private var isBannerShowing = false
    /**
     * Last value given to applyAutoRefresh; read by isPendingLoad, so a hidden layout blocks
     * chained swaps.
     */
    private var isRefresh = false
    /**
     * Written only by setAutoRefresh; the delayed reload lambdas recheck it when they fire.
     */
    private var isActiveLoad = false
    /**
     * Set by showBanner, cleared by isReloadPending, and set directly by setRefreshEnabled.
     */
    private var isCustomPause = false

    init {
        this.layout = layout
        this.adParams = fAdsParams
        precacheTimeUseCase = fAdsBannerPrecacheTimeUseCase
        this.taskExecutor = taskExecutor
        this.activity = activity
        // needsReload starts true so the first successful load goes through getParent even though
        // the active banner is not refreshing yet.
        needsReload = true
        paramsEnabled = true
        firstBanner = PrimaryBannerTask(activity, fAdsEventReporter, fAdsCustomAdImpressionUseCase, featureFlagProvider, fAdsBackgroundTimeTrackingUseCase, this, fAdsParams)
        secondBanner = SecondaryBannerTask(activity, fAdsEventReporter, fAdsCustomAdImpressionUseCase, featureFlagProvider, fAdsBackgroundTimeTrackingUseCase, this, fAdsParams)
        paramsEnabled = fAdsParams.isAdsEnabled()
        firstBanner?.setInitialized(paramsEnabled);
        firstBanner?.setWaterfallStates("autorefresh");
        secondBanner?.setInitialized(paramsEnabled);
        secondBanner?.setWaterfallStates("autorefresh");
        // Must run before placeBanner, because selectStandardSize reads the lateinit activeBanner
        // and would throw if it were unset.
        activeBanner = firstBanner!!
        placeBanner(layout);
        bannerState = fAdsParams.getBannerAd();
    }

    /**
     * Every condition must hold. For example, a standby that already reports isLoaded() is not
     * reloaded, so a finished load waits for the swap instead of being replaced.
     */
    private fun isAllowLoadBanner(mockBanner: BannerAdController?) : Boolean =
            mockBanner != null &&
                    AppForeground.isAppInForeground() &&
                    !isCustomPause &&
                    mockBanner.isEnabled() &&
                    !mockBanner.isPendingLoad() &&
                    !isPlannedRestartStarted &&
                    !mockBanner.isHidden() &&
                    !mockBanner.isLoaded();

    /**
     * Because the caller has already checked isActiveLoad, this is simply "the active banner has
     * no pending load".
     */
    private fun isBannerStopped() = isActiveLoad && !activeBanner.isPendingLoad();

    /**
     * Adds the view only if it has no parent, and adds it as GONE; resetLayoutIfNeeded then
     * decides whether to show it.
     */
    private fun addHiddenBanner(banner: BannerAdController?) {
        if (banner != null) {
            if(banner.getParent() == null) {
                layout.addView(banner.getAdView())
                banner.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Reached from setRefreshDelay with true for visible and false otherwise. For the active side
     * it swaps at once if the other banner is loaded. Otherwise it finishes a stalled show phase
     * and waits if the active banner is still loading. If the active banner is loaded, it starts
     * loading the other one; failing that, it retries a banner.
     */
    private fun applyAutoRefresh(needEnable: Boolean) {
        if (needEnable != isRefresh) {
            FAdsUtils.log("auto refresh = $needEnable")
            isRefresh = needEnable
        }

        // Continues only when isActiveLoad is set and no custom pause is set. isRefresh above is
        // updated either way.
        if (!isActiveLoad || isCustomPause) return;
        // Turning refresh off only records the flag; nothing already scheduled is cancelled here.
        if (!isRefresh) return;

        FAdsUtils.log("set auto refresh enabled. isRefresh: " + isRefresh);

        // The two branches mirror each other, with first and second exchanged.
        if (activeBanner == secondBanner) {
            secondBanner?.setEnabled(true);
            if(firstBanner?.isLoaded() == true) {
                getParent();
            } else {
                loadIfStopped(activeBanner)
                if (activeBanner.isPendingLoad()) {
                    return;
                }
                if (secondBanner?.isLoaded() == true) {
                    firstBanner?.setEnabled(true);
                    loadCurrentBannerAfterPause(firstBanner);
                    return;
                }
                // Picks the active banner when its view has no children, otherwise the other
                // banner.
                retryPotentialStoppedBanner(
                    if (secondBanner?.getChildCount() == 0) secondBanner else firstBanner
                )
            }
        } else if (activeBanner == firstBanner) {
            firstBanner?.setEnabled(true);
            if(secondBanner?.isLoaded() == true) {
                getParent();
            } else {
                loadIfStopped(activeBanner)
                if (activeBanner.isPendingLoad()) {
                    return;
                }
                if (firstBanner?.isLoaded() == true) {
                    secondBanner?.setEnabled(true);
                    loadCurrentBannerAfterPause(secondBanner);
                    return;
                }
                retryPotentialStoppedBanner(
                    if (firstBanner?.getChildCount() == 0) firstBanner else secondBanner
                )
            }
        }
    }

    /**
     * Does nothing while the active banner has a load pending; bannerId is used only in the log
     * line, with 0 when the banner is neither of the two.
     */
    private fun retryPotentialStoppedBanner(banner: BannerAdController?) {
        if (banner == null) return
        if (activeBanner.isPendingLoad()) return
        if (!banner.isLoaded() && AppForeground.isAppInForeground() && !isPlannedRestartStarted) {
            banner.setEnabled(true)
            loadCurrentBannerAfterPause(banner)
            val bannerId = if (banner == firstBanner) {
                1
            } else if (banner == secondBanner) {
                2
            } else {
                0
            }
            FAdsUtils.log("special case when WF banner is potential stopped, banner is: $bannerId")
        }
    }

    // Swaps the shown banner with the other one once that one has loaded.
    private fun getParent() {
        FAdsUtils.log("swapBanners");
        // With paramsEnabled there is no swap; the active banner's loaded, refreshing and hidden
        // flags are cleared and the method returns.
        if (paramsEnabled) {
            activeBanner.setLoaded(false);
            activeBanner.setRefreshing(false);
            activeBanner.setHidden(false);
            return;
        }
        // First to second happens only when the shown banner is past its hidden phase and the
        // standby reports loaded.
        if (!activeBanner.isHidden() && activeBanner == firstBanner && secondBanner?.isLoaded() == true) {
            firstBanner?.setLoaded(false)
            firstBanner?.setRefreshing(false);
            secondBanner?.setRefreshing(false);
            // The delay argument is evaluated now, before activeBanner is reassigned, so the
            // reload delay is keyed to the outgoing banner's network. The lambda rechecks
            // isActiveLoad and isAllowLoadBanner when it fires.
            taskExecutor.runOnUiThreadBannerDelayed({
                if (isActiveLoad) {
                    if (isAllowLoadBanner(firstBanner)) {
                        reloadBanner(firstBanner)
                    }
                }
            }, precacheTimeUseCase.getTimeForRequest(activeBanner.getNetworkName()));

            FAdsUtils.log("banner swap uuid = ${firstBanner?.requestId} to banner uuid = ${secondBanner?.requestId}");

            // The !! relies on secondBanner not being null here; the isLoaded() == true check
            // above only passes for a non-null banner.
            activeBanner = secondBanner!!
            attachBanner(activeBanner)
            activeBanner.setVisibility(View.VISIBLE);
            // The incoming banner stays hidden for getTimeToShow of its own network, because
            // activeBanner has already been reassigned when that argument is read.
            activeBanner.setHidden(true);
            taskExecutor.runOnUiThreadBannerDelayed({
                // This lambda reads activeBanner when it runs, not when it is scheduled. If
                // isPendingLoad holds then, it calls getParent again, which chains the next swap
                // if the standby has loaded by then.
                activeBanner.setHidden(false);
                activeBanner.setRefreshing(true);
                if (isPendingLoad()) {
                    getParent()
                }
            }, precacheTimeUseCase.getTimeToShow(activeBanner.getNetworkName()));
            // Marks the incoming banner finished, so the else branch below and loadIfStopped do
            // not start a second show pass for it.
            activeBanner.markFinished();
        } else if (!activeBanner.isHidden() && activeBanner == secondBanner && firstBanner?.isLoaded() == true) {
            secondBanner?.setLoaded(false)
            secondBanner?.setRefreshing(false);
            firstBanner?.setRefreshing(false);
            taskExecutor.runOnUiThreadBannerDelayed({
                if (isActiveLoad) {
                    if (isAllowLoadBanner(secondBanner)) reloadBanner(secondBanner)
                }
            }, precacheTimeUseCase.getTimeForRequest(activeBanner.getNetworkName()));

            FAdsUtils.log("banner swap uuid = ${secondBanner?.requestId} to banner uuid = ${firstBanner?.requestId}");
            activeBanner = firstBanner!!
            attachBanner(activeBanner);
            activeBanner.setVisibility(View.VISIBLE);
            activeBanner.setHidden(true);
            taskExecutor.runOnUiThreadBannerDelayed({
                activeBanner.setHidden(false)
                activeBanner.setRefreshing(true)
                if (isPendingLoad()) {
                    getParent()
                }
            }, precacheTimeUseCase.getTimeToShow(activeBanner.getNetworkName()));
            activeBanner.markFinished();
        } else {
            // No swap is possible here. A loaded active banner that is not yet finished gets its
            // show pass, and then the other banner starts loading.
            if (!activeBanner.isHidden()) {
                if (activeBanner.isFinished()) return
                if (activeBanner.isLoaded()) {
                    showBannerAfterHide(activeBanner);
                    loadCurrentBannerAfterPause(if (activeBanner == firstBanner) secondBanner else firstBanner);
                }
            }
        }
    }

    /**
     * Matches a banner that has loaded but never went through its show pass (not refreshing, not
     * hidden, not finished) and runs that pass.
     */
    private fun loadIfStopped(banner: BannerAdController) {
        if (!banner.isRefreshing() &&
            banner.isLoaded() &&
            !banner.isHidden() &&
            !banner.isFinished()) {
            showBannerAfterHide(banner);
        }
    }

    /**
     * Marks the banner finished, keeps it hidden and not refreshing for getTimeToShow of the
     * active banner's network, then reverses both flags. After that it may chain a swap, as in
     * getParent.
     */
    private fun showBannerAfterHide(banner: BannerAdController) {
        banner.markFinished();
        banner.setRefreshing(false)
        banner.setHidden(true)
        taskExecutor.runOnUiThreadBannerDelayed({
            banner.setRefreshing(true)
            banner.setHidden(false)
            if (isPendingLoad()) {
                getParent()
            }
        }, precacheTimeUseCase.getTimeToShow(activeBanner.getNetworkName()))
    }

    /**
     * True once the active banner has completed its show pass: refreshing and not hidden.
     */
    private fun isBannerLoadingPaused() = activeBanner.isRefreshing() && !activeBanner.isHidden();

    /**
     * Called from each banner's resetState. The timer clears isPlannedRestartStarted before
     * rechecking isAllowLoadBanner, because that check itself requires the flag to be false.
     */
    private fun scheduleBannerDelay(banner: BannerAdController) {
        if (!paramsEnabled) {
            if (isAllowLoadBanner(banner) && !isPlannedRestartStarted) {
                val timeout = banner.getRefreshTimeout();
                FAdsUtils.log("banner delay is: $timeout");
                isPlannedRestartStarted = true
                taskExecutor.runOnUiThreadBannerDelayed({
                    isPlannedRestartStarted = false
                    if (isAllowLoadBanner(banner)) {
                        reloadBanner(banner)
                    } else {
                        FAdsUtils.log("banner error restart banner load isAllowLoadBanner: false");
                    }
                }, timeout);
            }
        }
    }

    /**
     * A null banner, or one whose getParams() is null, is only logged, so callers may pass
     * nullable banners.
     */
    private fun reloadBanner(banner: BannerAdController?) {
        if (banner != null && banner.getParams() != null) {
            banner.reload();
        } else {
            FAdsUtils.log("banner error, banner is not exist");
        }
    }

    /**
     * Runs reapplyParams on activeBanner, which callers in getParent have already switched to the
     * incoming banner. The layout is cleared and refilled only when the banner has no parent;
     * otherwise the layout is left as it is.
     */
    private fun attachBanner(banner: BannerAdController?) {
        activeBanner.reapplyParams();
        if (banner?.getParent() == null) {
            layout.removeAllViews();
            if (banner != null) {
                layout.addView(banner.getAdView());
            }
        }
    }

    /**
     * All four must hold. It gates chained swaps after a hidden phase and, through
     * getLayoutParams, the handling of load callbacks.
     */
    private fun isPendingLoad(): Boolean = isRefresh && activeBanner.getVisibility() == View.VISIBLE && !isCustomPause && isActiveLoad;

    /**
     * First case: another banner finished loading while the active one is refreshing, or a reload
     * was requested, so swap and consume needsReload. Second case: the loaded banner is the active
     * one, it is not refreshing and needsReload is set, so getParent runs its show pass. In that
     * case needsReload stays set.
     */
    private fun swapBannersIfReady(banner: BannerAdController?) {
        if (getLayoutParams()) {
            if ((activeBanner.isRefreshing() || needsReload) && banner != activeBanner) {
                needsReload = false;
                getParent();
            } else if (!activeBanner.isRefreshing() && needsReload) {
                if (activeBanner.isEnabled()) {
                    getParent();
                }
            }
        }
    }

    // Rebuilds the layout when it does not hold exactly one banner view.
    private fun resetLayoutIfNeeded() {
        // One view is attached at a time, so a count of 0 or 2 rebuilds the layout around the
        // active banner and shows it only if isBannerShowing.
        if (layout.childCount != 1) {
            FAdsUtils.log("banner layout's children count: ${layout.childCount} \nResetting layout...")
            layout.removeAllViews()
            addHiddenBanner(activeBanner)
            if (isBannerShowing) {
                activeBanner.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * The layout is made INVISIBLE until setRefreshDelay or setBannerPosition changes it. Any
     * exception is only logged, so construction does not fail here.
     */
    private fun placeBanner(layout: FrameLayout) {
        layout.setVisibility(View.INVISIBLE);

        try {
            val layoutParams = layout.getLayoutParams();
            if (layoutParams == null) {
                FAdsUtils.log("placeBanner error, getLayoutParams is empty");
            } else {
                selectStandardSize();
            }

            FAdsUtils.log(
                    "placeBanner ok, first: " +
                    "${firstBanner?.getLayoutParams()?.height} / ${firstBanner?.getLayoutParams()?.width}, " +
                    "second: ${secondBanner?.getLayoutParams()?.height} / ${secondBanner?.getLayoutParams()?.width}"
            );

            FAdsUtils.log(
                    "placeBanner ok, first bottomMargin: " + (firstBanner?.getLayoutParams() as? FrameLayout.LayoutParams)?.bottomMargin +
                    "; second bottomMargin: " + (secondBanner?.getLayoutParams() as? FrameLayout.LayoutParams)?.bottomMargin
            )
        } catch (e: Exception) {
            FAdsUtils.log("try to placeBanner error ${e.localizedMessage}");
        }
    }

    /**
     * Entry point for both banners' onLoaded. When the gate fails, the load result is left in
     * place and is handled by a later applyAutoRefresh or swap.
     */
    private fun onLoadBanner(banner: BannerAdController) {
        if (getLayoutParams()) {
            resetLayoutIfNeeded();
            swapBannersIfReady(banner);
        } else {
            FAdsUtils.log("banner error in onLoadBanner, reason: isNotInPauseMode false");
        }
    }

    /**
     * Returns a Boolean, not layout parameters: isPendingLoad plus the app being in the
     * foreground.
     */
    private fun getLayoutParams(): Boolean = isPendingLoad() && AppForeground.isAppInForeground();

    private fun selectStandardSize() {
        val view = activeBanner.getAdView();
        if (view != null) {
            layout.addView(view);
        } else {
            FAdsUtils.log("banner error addAllView, reason: view null");
        }
    }

    /**
     * Since isActiveLoad is already true, the delayed path is taken only when the active banner
     * has a load pending and has not completed its show pass. In every other allowed case the
     * banner reloads at once. The timer rechecks both conditions before reloading.
     */
    private fun loadCurrentBannerAfterPause(banner: BannerAdController?) {
        if (isActiveLoad && isAllowLoadBanner(banner)) {
            FAdsUtils.log("loadCurrentBannerAfterPause isAllowLoadBanner ok ");
            if (!isBannerLoadingPaused() && !isBannerStopped()) {
                if (banner != null) {
                    FAdsUtils.log("try to load banner with auction with pause");
                    taskExecutor.runOnUiThreadBannerDelayed({
                        if (isActiveLoad && isAllowLoadBanner(banner)) {
                            reloadBanner(banner)
                        } else {
                            logBannerState(banner)
                            FAdsUtils.log("loadCurrentBannerAfterPause state error after timer: ${Unit}");
                        }
                    }, precacheTimeUseCase.getTimeForRequest(activeBanner.getNetworkName()))
                }
            } else {
                FAdsUtils.log("try to load banner with auction");
                reloadBanner(banner);
            }
        } else {
            FAdsUtils.log("loadCurrentBannerAfterPause state error: ");
            if (banner != null) {
                logBannerState(banner);
            }
        }
    }

    /**
     * Logs the flags that isAllowLoadBanner and this caller check, except the foreground state, to
     * show why a load was refused.
     */
    private fun logBannerState(banner: BannerAdController) {
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "isActiveLoad $isActiveLoad");
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "banner isActive ${banner.isEnabled()}");
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "getIsBannerLoading ${banner.isPendingLoad()}");
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "isTimerRestartBannerStarted $isPlannedRestartStarted");
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "getIsBannerShowing ${banner.isHidden()}");
        FAdsUtils.log("loadCurrentBannerAfterPause " +
                "banner isLoaded ${banner.isLoaded()}");
    }

    /**
     * Starts a load of the active banner through the same gate as every other load, and returns
     * nothing.
     */
    override fun getNetworkName() {
        loadCurrentBannerAfterPause(activeBanner);
    }

    override fun getAdaptiveSize(): Boolean =
            activeBanner.isAdaptive();

    /**
     * Both banners receive the same value, so whichever is swapped in carries it.
     */
    override fun setPlacement(tag: String?) {
        firstBanner?.setTag(tag);
        secondBanner?.setTag(tag);
    }

    override fun setTag2(placement: String?) {
        firstBanner?.setPlacement(placement);
        secondBanner?.setPlacement(placement);
    }

    /**
     * Only stores the flag; loading starts when applyAutoRefresh or a load callback next runs.
     */
    override fun setAutoRefresh(isRefresh: Boolean) {
        isActiveLoad = isRefresh;
    }

    override fun setRefreshDelay(visibility: Int) {
        // Compared before anything changes, so the show and hide logs appear only on a real
        // change. GONE and INVISIBLE both take the hide branch.
        val isVisibilityChanged = visibility != activeBanner.getVisibility();
        layout.setVisibility(visibility)
        activeBanner.setVisibility(visibility)

        if (visibility != View.VISIBLE) {
            if (!paramsEnabled) {
                applyAutoRefresh(false);
            }
            if (isVisibilityChanged) FAdsUtils.log("banner hide with uuid = ${activeBanner.requestId}");
        } else {
            if (!paramsEnabled) {
                applyAutoRefresh(true);
            }
            if (isVisibilityChanged) FAdsUtils.log("banner show with uuid = ${activeBanner.requestId}");
        }
    }

    override fun setBannerPosition(visibility: Int) {
        // Recorded before setRefreshDelay runs, so resetLayoutIfNeeded and the pause and resume
        // calls later know the requested state.
        isBannerShowing = visibility == View.VISIBLE;
        setRefreshDelay(visibility);
    }

    override fun isLoaded2(): Boolean  {
        return isBannerShowing;
    }

    override fun isPrecacheEnabled(): Boolean  {
        return this.isCustomPause;
    }

    /**
     * Disables and pauses both banners and hides the layout, but leaves isBannerShowing unchanged,
     * so isReloadPending can make it visible again.
     */
    override fun showBanner() {
        isCustomPause = true;
        firstBanner?.setEnabled(false)
        firstBanner?.pauseAd()
        secondBanner?.setEnabled(false)
        secondBanner?.pauseAd()
        if (isBannerShowing) setRefreshDelay(View.GONE);
    }

    /**
     * Only sets the flag; unlike showBanner and isReloadPending, it touches neither banner.
     */
    override fun setRefreshEnabled(isCustomPause: Boolean) {
        this.isCustomPause = isCustomPause;
        FAdsUtils.log("setCustomPause: $isCustomPause");
    }

    /**
     * Does not call setEnabled(true) itself. That is left to applyAutoRefresh, reached through
     * setRefreshDelay when the banner is showing, paramsEnabled is false and isActiveLoad is set.
     */
    override fun isReloadPending() {
        isCustomPause = false;
        firstBanner?.resumeAd()
        secondBanner?.resumeAd()
        if (isBannerShowing) setRefreshDelay(View.VISIBLE);
    }

    override fun reapplyParams(): FAdsBannerManualDelaysModel? {
        return bannerState
    }

    override fun getAdSize(): Activity? {
        return activity
    }

    /**
     * Clearing isActiveLoad makes the delayed reload lambdas that check it skip their work.
     * activeBanner is lateinit and is not cleared, so it still refers to a destroyed banner
     * afterwards.
     */
    override fun destroyBanner() {
        taskExecutor.removeMainThreadBanner()
        setAutoRefresh(false);
        firstBanner?.setEnabled(false);
        firstBanner?.destroy()
        secondBanner?.setEnabled(false);
        secondBanner?.destroy()
        layout.removeAllViews();
        firstBanner = null;
        secondBanner = null;
        activity = null;
    }

    override fun attachActivity(activity: Activity) {
        // Only the field changes; the banners keep the activity they were constructed with.
        this.activity = activity;
    }

    override fun setMediationListener(fAdsAdmobMediationListener: FAdsAdmobMediationListener?) {
        firstBanner?.setListener(fAdsAdmobMediationListener)
        secondBanner?.setListener(fAdsAdmobMediationListener);
    }

    override fun setParams(newFAdsParams: FAdsParams) {
        // The comparison uses the old value, so the block at the end runs only when ads switch
        // between enabled and disabled.
        val isFadsParamsUpdated = this.paramsEnabled != newFAdsParams.isAdsEnabled();
        this.paramsEnabled = newFAdsParams.isAdsEnabled();
        val isParamsEnabled = this.paramsEnabled;
        // When enabled, only the active banner is updated. When disabled, both banners get
        // setCallbackParams, and only the active one gets queueParams.
        if (isParamsEnabled) {
            activeBanner.updateParams(newFAdsParams);
            activeBanner.setInitialized(paramsEnabled);
            FAdsUtils.log("single banner view setFadsParamsUpdated ok");
        } else {
            if (firstBanner != null) {
                firstBanner?.setCallbackParams(newFAdsParams)
                if (activeBanner == firstBanner) firstBanner?.queueParams(newFAdsParams);
                firstBanner?.setInitialized(paramsEnabled);
                FAdsUtils.log("banner first setFadsParamsUpdated ok");
            }
            if (secondBanner != null) {
                secondBanner?.setCallbackParams(newFAdsParams)
                if (activeBanner == secondBanner) secondBanner?.queueParams(newFAdsParams);
                secondBanner?.setInitialized(paramsEnabled);
                FAdsUtils.log("banner second setFadsParamsUpdated ok");
            }
        }
        if (isFadsParamsUpdated) {
            // Switching on calls taskExecutor.removeMainThreadBanner() and hides the standby.
            // Switching off sets needsReload and unhides the active banner, so the next load
            // callback runs getParent.
            if (isParamsEnabled) {
                taskExecutor.removeMainThreadBanner()
                if (activeBanner == firstBanner) secondBanner?.setVisibility(View.GONE)
                else if (activeBanner == secondBanner) firstBanner?.setVisibility(View.GONE)
            } else {
                needsReload = true;
                activeBanner.setHidden(false);
            }
        }
    }

    override fun isNetworkAllowed(networkName: String?): Boolean {
        // Answered by the active banner alone.
        return activeBanner.isAdUnitChanged(networkName)
    }

    override fun resolveNetwork(listenerOnAdDisplayNetwork: FAdsHandler<String>?): String {
        // The standby gets the listener too, so it is already registered after a swap; only the
        // active banner's result is returned.
        if (activeBanner == firstBanner) {
            secondBanner?.setCallback(listenerOnAdDisplayNetwork)
        } else {
            firstBanner?.setCallback(listenerOnAdDisplayNetwork)
        }
        return (activeBanner.setCallback(listenerOnAdDisplayNetwork))
    }

    override fun loadBanner(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        // Only the active banner receives the event.
        activeBanner?.sendSdkEvent(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    /**
     * Routes BannerAdController's resetState and onLoaded callbacks to the owning controller.
     */
    class PrimaryBannerTask(
            activity: Activity,
            fAdsEventReporter: FAdsReporting?,
            fAdsCustomAdImpressionUseCase: FAdsCustomImpressionTracker,
            featureFlagProvider: FeatureGate,
            fAdsBackgroundTimeTrackingUseCase: FAdsBackgroundTracker,
            owner: AdmobBannerController,
            fAdsParams: FAdsParams
    ) : BannerAdController(
            activity,
            fAdsParams,
            fAdsEventReporter,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase
    ) {

        private val owner = owner

        override fun resetState() {
            owner.scheduleBannerDelay(this)
        }

        override fun onLoaded() {
            // Refreshing is cleared before the owner is told, so swapBannersIfReady sees this
            // banner as not refreshing.
            setRefreshing(false)
            owner.onLoadBanner(this)
        }
    }

    /**
     * Same routing as PrimaryBannerTask, for the second banner slot.
     */
    class SecondaryBannerTask(
            activity: Activity,
            fAdsEventReporter: FAdsReporting?,
            fAdsCustomAdImpressionUseCase: FAdsCustomImpressionTracker,
            featureFlagProvider: FeatureGate,
            fAdsBackgroundTimeTrackingUseCase: FAdsBackgroundTracker,
            owner: AdmobBannerController,
            fAdsParams: FAdsParams
    ) : BannerAdController(
            activity,
            fAdsParams,
            fAdsEventReporter,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsBackgroundTimeTrackingUseCase
    ) {

        private val owner = owner

        override fun resetState() {
            owner.scheduleBannerDelay(this)
        }

        /**
         * As in PrimaryBannerTask, refreshing is cleared before onLoadBanner so the swap checks
         * see a fresh load.
         */
        override fun onLoaded() {
            setRefreshing(false)
            owner.onLoadBanner(this)
        }
    }
}
