/*
 * Shows one banner chosen from a set of ad tasks kept in the shared BannerTasks registry, and
 * passes most lifecycle and settings calls on to every task. Each task reports back through
 * onResult. While the container is VISIBLE, onResult picks the loaded task with the highest
 * revenue through BannerSelector, puts its view in the container and calls reportImpression on
 * every other task. setPosition and setMaxRetries change the container visibility, tell the tasks
 * whether background work is allowed, and may run the selection again. A BannerClickZoneBlocker
 * keeps its zone views next to the banner when BLOCK_BANNER_TOUCH_SIZE is on, and load2 forwards
 * to the tasks before clearing the registry and releasing the blocker.
 */
package app.banner2

import android.app.Activity
import android.view.View
import ads.core.SolmevelAdManager
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import app.ads.BannerExpandedUseCase
import app.ads.BannerSelector
import app.ads.BannerTiming
import app.ads.FailToShowUseCase
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerExtraWfModel
import app.banner.BannerManualDelaysModel
import fads.reporting.RevenueReporter
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import app.nativead.mediation.MaxAdapter
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.banner.presentation.FAdsCustomBannerViewGroup
import com.lanbezo.applovinmax.trySafely

/**
 * Composite adapter: most calls fan out to the task list held in BannerTasks, while one
 * selected banner, currentBanner, is placed in the container.
 */
class BannerAdapter(
        activity: Activity,
        frameLayout: FAdsCustomBannerViewGroup,
        fAdsParams: FAdsParams,
        savedState: RevenueReporter?,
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
) : MaxAdapter,
    ResultCallback<MaxAdapter> {

    private val container: FAdsCustomBannerViewGroup = frameLayout
    private val adParams: FAdsParams = fAdsParams
    private val useCaseLazy by lazy { FailToShowUseCase() }
    private val featureFlags: FeatureChecker = featureFlagProvider
    /**
     * The banner whose view is in the container. It is null until the first selection, and
     * onResult branches on whether it is null, showing or neither.
     */
    private var currentBanner: MaxAdapter? = null
    /**
     * True only when the last setPosition or setMaxRetries call really changed the container
     * visibility. checkReadyToShowView does nothing otherwise, so repeating the same visibility
     * never starts a new selection.
     */
    private var visibilityChanged = false
    /**
     * Set to null by load2. After that, invalidate and show do nothing, and removeStaleViews
     * removes every child because no tag can match a null blocker.
     */
    private var controller: BannerClickZoneBlocker? = null

    init {
        // The same BannerTiming instance is passed as both the main and the extra precache timing.
        BannerTasks.buildTasks(
                activity = activity,
                fAdsParams = fAdsParams,
                appTracker = savedState,
                taskExecutor = taskExecutor,
                fAdsRevenueResolverUseCase = fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
                featureFlagProvider = featureFlagProvider,
                fAdsBannerMainPrecacheTimeUseCase = fAdsBannerPrecacheTimeUseCase,
                fAdsBannerExtraPrecacheTimeUseCase = fAdsBannerPrecacheTimeUseCase,
                fAdsBackgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase,
                fAdsBannerExpandedUseCase = fAdsBannerExpandedUseCase,
                fAdsPrepareParamsForEventUseCase = fAdsPrepareParamsForEventUseCase,
                fAdsBannerCTRProtectionUseCase = fAdsBannerCTRProtectionUseCase,
                fAdsAppSolmevelWrapper = fAdsAppSolmevelWrapper,
                fAdsAdLoadFailureInfo = fAdsAdLoadFailureInfo,
        )

        // The blocker's callback sends the zone value to setCustomData, which reaches only
        // currentBanner, so values sent before any banner is selected are dropped.
        controller = BannerClickZoneBlocker(
                fAdsParams = fAdsParams,
                featureFlagProvider = featureFlagProvider,
                triggerBlockedZoneIsClicked = {
                    setCustomData("block_banner_touch", "block_banner_touch_side", it)
                },
        )
        // The container starts INVISIBLE, so onResult callbacks that arrive before a call making
        // it VISIBLE only log. The first such call then runs selection again through
        // checkReadyToShowView.
        container.visibility = View.INVISIBLE
        // Registers this adapter as each task's ResultCallback. This happens after the container
        // is hidden, so even a callback made during registration sees an invisible container.
        BannerTasks.getTasks().forEach { adapter ->
            adapter.runWhenReady(this)
        }
    }

    private fun findBestLoadedBanner(): MaxAdapter? {
        // While any task is both rewarded and ready, nothing is selected and null is returned.
        // Otherwise the candidates are the tasks whose isVisible() is true, and
        // adParams.isLogged() is also passed to the selector. Example: with task A visible and
        // task B rewarded and ready, the result is null even though A is loaded.
        val isAnyWaitingForResponse = isAnyWaitingForResponse()
        return if (isAnyWaitingForResponse) {
            AppLogger.log("[Banner adapter] findLoadedBannerWithMaxRevenue error, enabled TimeToWaitResponse, size: %s", getLoadedBanners().size)
            null
        } else {
            val bannerList = getLoadedBanners()
            bannerList.forEach { AppLogger.log("[Banner adapter] findLoadedBannerWithMaxRevenue, item: %s, size: %s", it.getPlacement(), bannerList.size) }
            val bannerWithMaxRevenue = BannerSelector.getBannerWithMaxRevenue(bannerList, adParams.isLogged())
            bannerWithMaxRevenue
        }
    }

    /**
     * True when any task reports isExpired(). onResult uses it to start the rewarded-task pass,
     * and the other paths use it to hold off selection.
     */
    private fun hasAnyBannerPending(): Boolean =
            BannerTasks.getTasks().any { it.isExpired() }

    private fun getLoadedBanners(): MutableList<MaxAdapter> =
            BannerTasks.getTasks().filter { proxy -> proxy.isVisible() }.toMutableList()

    /**
     * With the flag on, children are collected first and removed afterwards, because removing
     * while walking indexes would shift the remaining children and skip some. Children whose tag
     * the blocker recognizes are kept.
     */
    private fun removeStaleViews() = trySafely {
        if (featureFlags.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE)) {
            // Keep only the views that belong to blocked touch zones
            val viewsToRemove = (0 until container.childCount)
                    .map { index -> container.getChildAt(index) }
                    .filter { view -> controller?.isBlockerZoneTag(view.tag) != true }
            viewsToRemove.forEach { view ->
                AppLogger.log("[Banner adapter] removeAllViewsFromParentView, removeView")
                container.removeView(view)
            }
        } else {
            AppLogger.log("[Banner adapter] removeAllViewsFromParentView, removeAllViews")
            container.removeAllViews()
        }
    }

    /**
     * Acts only after a real visibility change into VISIBLE. In both branches, onResult runs again
     * only when currentBanner is null, is showing, or reports isBanner() false. While a task is
     * rewarded and ready, it also needs no task to be expired.
     */
    private fun checkReadyToShowView() {
        if (visibilityChanged && isContainerVisible(container)) {
            AppLogger.log("[Banner adapter] checkIfWFReadyToShowView")
            val isAnyWaitingForResponse = isAnyWaitingForResponse()
            if (isAnyWaitingForResponse) {
                val isAnyBannerPending = hasAnyBannerPending()
                if (!isAnyBannerPending && (currentBanner?.isBanner() == false || currentBanner?.isShowing() == true || currentBanner == null)) {
                    AppLogger.log("[Banner adapter] checkIfWFReadyToShowView try to update banner, case TimeToWaitResponse")
                    onResult(currentBanner)
                } else {
                    AppLogger.log("[Banner adapter] checkIfWFReadyToShowView error, case TimeToWaitResponse")
                }
            } else if (currentBanner?.isBanner() == false || currentBanner?.isShowing() == true || currentBanner == null) {
                AppLogger.log("[Banner adapter] checkIfWFReadyToShowView try to update banner state")
                onResult(currentBanner)
            } else {
                AppLogger.log("[Banner adapter] checkIfWFReadyToShowView error")
            }
        }
    }

    /**
     * A task counts as waiting when it is both rewarded and ready, and findBestLoadedBanner
     * returns null for as long as that holds.
     */
    private fun isAnyWaitingForResponse() =
            BannerTasks.getTasks().any { it.isRewarded() && it.isReady() }

    /**
     * A null list never matches, since the safe call yields null and null == true is false.
     */
    private fun isSameAdList(adList: List<BannerExtraWfModel>?): Boolean =
            adList?.equals(BannerTasks.getAdUnits()) == true

    /**
     * Old views are removed before the ad view is checked for null, so a null view still leaves
     * the container without the previous banner.
     */
    private fun showBannerView(proxy: MaxAdapter?) {
        if (proxy != null) {
            removeStaleViews()
            val adView: View? = proxy.getAdView()
            if (adView != null) {
                addViewToContainer(adView)
            } else {
                AppLogger.log("[Banner adapter] makeViewVisible error, banner view is null")
            }
        } else {
            AppLogger.log("[Banner adapter] makeViewVisible error, banner is null")
        }
    }

    /**
     * Example: null or an empty list while the registry holds one ad unit gives true. If the
     * registry holds none, the result is false.
     */
    private fun hasFallbackAds(adList: MutableList<BannerExtraWfModel>?): Boolean =
            adList.isNullOrEmpty() && !BannerTasks.getAdUnits().isNullOrEmpty()

    /**
     * With the touch-size flag on, the banner goes to index 0, under the blocker zone views,
     * because a ViewGroup draws its children in index order.
     */
    private fun addViewToContainer(adView: View) = trySafely {
        if (featureFlags.isFeatureEnabled(FeatureFlag.BLOCK_BANNER_TOUCH_SIZE)) {
            container.addView(adView, 0)
        } else {
            container.addView(adView)
        }
        AppLogger.log("[Banner adapter] addViewIntoParent")
    }

    /**
     * Calls destroy() on every rewarded task once at least one task is loaded (isVisible).
     * Non-rewarded tasks, and the case with nothing loaded, only log. onResult runs this before
     * any selection.
     */
    private fun startResponseTimers() {
        BannerTasks.getTasks().forEach { proxy ->
            if (proxy.isRewarded()) {
                if (getLoadedBanners().isNotEmpty()) {
                    proxy.destroy()
                } else {
                    AppLogger.log("[Banner adapter] TimeToWaitResponse error in resultListOfLoadedItems")
                }
            } else {
                AppLogger.log("[Banner adapter] TimeToWaitResponse error in checkIsNeedTimerToWaitResponseFromAdapters")
            }
        }
    }

    /**
     * proxy is used only in the failure log. The chosen task receives setMaxRetries(View.VISIBLE),
     * and every other task receives reportImpression, including tasks that never loaded.
     */
    private fun selectAndShowBanner(proxy: MaxAdapter?) {
        val bestBanner = findBestLoadedBanner()
        val isSelected = bestBanner != null
        if (isSelected) {
            AppLogger.log("[Banner adapter] onBannerStateUpdated, case 1 %s %s ", bestBanner?.getNetworkName(), bestBanner?.getNetworkName())
            currentBanner = bestBanner
            showBannerView(currentBanner)
            currentBanner?.setMaxRetries(View.VISIBLE)
            BannerTasks.getTasks().forEach {
                if (it != currentBanner) {
                    AppLogger.log("[Banner adapter] onBannerStateUpdated, checkIsBannerStopped case 1 %s ", it.getPlacement())
                    it.reportImpression()
                }
            }
        } else {
            AppLogger.log("[Banner adapter] onBannerStateUpdated, error in case 1 %s %s ", proxy?.getNetworkName(), currentBanner?.getNetworkName())
        }
    }

    /**
     * Called by the tasks and by checkReadyToShowView, and selects nothing while the container is
     * not VISIBLE. With no current banner, selection runs directly. With a showing banner, each
     * loaded task that is showing is notified first and then the same selection runs inline.
     * Otherwise, selection runs only when no task is expired and currentBanner reports isBanner()
     * false.
     */
    override fun onResult(proxy: MaxAdapter?) {
        val isAnyWaitingForResponse = hasAnyBannerPending()
        if (isAnyWaitingForResponse) {
            AppLogger.log("[Banner adapter] onBannerStateUpdated, case TimeToWaitResponse %s %s ", proxy?.getNetworkName(), currentBanner?.getPlacement())
            startResponseTimers()
        }
        val isContainerVisible = isContainerVisible(container)
        if (isContainerVisible) {
            if (currentBanner == null) {
                selectAndShowBanner(proxy)
            } else if (currentBanner?.isShowing() == true) {
                // This loop includes currentBanner when it is still loaded, so it gets
                // notifyDismissed before it may be chosen again.
                getLoadedBanners().forEach {
                    if (it.isShowing()) {
                        it.notifyDismissed()
                    }
                }
                val bestBanner = findBestLoadedBanner()
                val isSelected = bestBanner != null
                if (isSelected) {
                    AppLogger.log("[Banner adapter] onBannerStateUpdated, case 2 %s, %s", bestBanner?.getNetworkName(), bestBanner?.getPlacement())
                    currentBanner = bestBanner
                    showBannerView(currentBanner)
                    currentBanner?.setMaxRetries(View.VISIBLE)
                    BannerTasks.getTasks().forEach {
                        if (it != currentBanner) {
                            AppLogger.log("[Banner adapter] onBannerStateUpdated, checkIsBannerStopped case 2%s ", it.getPlacement())
                            it.reportImpression()
                        }
                    }
                } else {
                    AppLogger.log("[Banner adapter] onBannerStateUpdated, error in case 2 %s, %s ", currentBanner?.getNetworkName(), currentBanner?.getPlacement())
                }
            } else {
                AppLogger.log("[Banner adapter] onBannerStateUpdated error %s, %s, %s ", proxy?.getNetworkName(), currentBanner?.getNetworkName(), currentBanner?.getPlacement())
                val isAnyBannerPending = hasAnyBannerPending()
                if (!isAnyBannerPending && currentBanner?.isBanner() == false) {
                    AppLogger.log("[Banner adapter] onBannerStateUpdated, try to show banner in case the potential stop WF")
                    selectAndShowBanner(proxy)
                } else {
                    AppLogger.log("[Banner adapter] onBannerStateUpdated, error to show banner, case the potential stop WF")
                }
            }
        } else {
            AppLogger.log("[Banner adapter] onBannerStateUpdated error isVisible false %s ", proxy?.getNetworkName())
        }
    }

    /**
     * View.VISIBLE is 0, so tasks are allowed background work only while the container is VISIBLE.
     * visibilityChanged is computed before the assignment. The selection check runs before
     * currentBanner receives the new value, so a banner chosen during the check also gets this
     * setPosition call.
     */
    override fun setPosition(i: Int) {
        visibilityChanged = i != container.visibility
        container.visibility = i
        BannerTasks.getTasks().forEach { it.setBackgroundAllowed(i == 0) }
        AppLogger.log("[Banner adapter] setVisibility VISIBLE %s %s", isContainerVisible(container), currentBanner == null)
        checkReadyToShowView()
        currentBanner?.setPosition(i)
    }

    /**
     * Same steps as setPosition, but forwards setMaxRetries to currentBanner. selectAndShowBanner
     * calls the chosen task's own setMaxRetries with View.VISIBLE.
     */
    override fun setMaxRetries(i: Int) {
        visibilityChanged = i != container.visibility
        container.visibility = i
        BannerTasks.getTasks().forEach { it.setBackgroundAllowed(i == 0) }
        AppLogger.log("[Banner adapter] setVisibilityInternal VISIBLE %s %s", isContainerVisible(container), currentBanner == null)
        checkReadyToShowView()
        currentBanner?.setMaxRetries(i)
    }

    /**
     * Returns the activity of the last task that has one, or null when no task has one or the
     * registry is empty.
     */
    override fun getActivity(): Activity? {
        var activity: Activity? = null
        BannerTasks.getTasks().forEach { task ->
            if (task.getActivity() != null) {
                activity = task.getActivity()
            }
        }
        return activity
    }

    /**
     * load2 is forwarded before clearTasks is called. Then the blocker's views are cleared and the
     * controller is released, so invalidate and show no longer act.
     */
    override fun load2() {
        BannerTasks.getTasks().forEach {
            it.load2()
        }
        BannerTasks.clearTasks()
        controller?.clearViews()
        controller = null
    }

    override fun setActivity(activity: Activity) {
        BannerTasks.getTasks().forEach { it.setActivity(activity) }
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        BannerTasks.getTasks().forEach { it.setListener(listener) }
    }

    /**
     * Only currentBanner receives the data, and with no selection it is dropped.
     */
    override fun setCustomData(
            adValueEvent: String,
            keyOfBlockedZone: String,
            blockedZone: String
    ) {
        currentBanner?.setCustomData(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    override fun setPlacement(placement: String?) {
        BannerTasks.getTasks().forEach { it.setPlacement(placement) }
    }

    override fun setVisible(autoReload: Boolean) {
        BannerTasks.getTasks().forEach { it.setVisible(autoReload) }
    }

    /**
     * Passing true first makes the container VISIBLE through setPosition, which may select a
     * banner before the tasks receive setClickable. Passing false leaves visibility unchanged.
     */
    override fun setClickable(clickable: Boolean) {
        if (clickable) setPosition(View.VISIBLE)
        BannerTasks.getTasks().forEach { it.setClickable(clickable) }
    }

    /**
     * True when any task has an error, and false for an empty registry. isInterstitial and
     * isInitialized use the same any-task pattern.
     */
    override fun hasError(): Boolean {
        var b = false
        BannerTasks.getTasks().forEach { task ->
            if (task.hasError()) {
                b = task.hasError()
            }
        }
        return b
    }

    /**
     * Hides with GONE first, so checkReadyToShowView does nothing. currentBanner keeps its
     * reference for the next onResult.
     */
    override fun reset() {
        setPosition(View.GONE)
        BannerTasks.getTasks().forEach { it.reset() }
    }

    /**
     * Every task is called, but only currentBanner's answer is returned, or false when there is
     * none.
     */
    override fun testCondition(p1: ParamCallback<Boolean>?): Boolean {
        BannerTasks.getTasks().forEach { it.testCondition(p1) }
        return currentBanner?.testCondition(p1) ?: false
    }

    override fun setMuted(muted: Boolean) {
        BannerTasks.getTasks().forEach { it.setMuted(muted) }
    }

    /**
     * True when the given list is empty while stored ad units exist, or when it differs from the
     * stored units. Example: null given with null stored units gives false from hasFallbackAds but
     * true from !isSameAdList, so the result is true. A list equal to a non-empty stored list
     * gives false.
     */
    override fun initialize(adList: MutableList<BannerExtraWfModel>?): Boolean {
        return hasFallbackAds(adList) || !isSameAdList(adList)
    }

    override fun setAdUnitId(p0: String?) {
        BannerTasks.getTasks().forEach { it.setAdUnitId(p0) }
    }

    /**
     * Takes the first task in registry order that is a PrecacheBanner or SingleBannerController,
     * and returns null if none matches.
     */
    override fun getAdInfo(): BannerManualDelaysModel? {
        return BannerTasks.getTasks().firstOrNull {
            it is PrecacheBanner || it is SingleBannerController
        }?.getAdInfo()
    }

    override fun hasPlacement(p0: String?): Boolean {
        return false
    }

    override fun dispose() {
        BannerTasks.getTasks().forEach { it.dispose() }
    }

    override fun isInterstitial(): Boolean {
        var b = false
        BannerTasks.getTasks().forEach { task ->
            if (task.isInterstitial()) {
                b = task.isInterstitial()
            }
        }
        return b
    }

    override fun isInitialized(): Boolean {
        var b = false
        BannerTasks.getTasks().forEach { task ->
            if (task.isInitialized()) {
                b = task.isInitialized()
            }
        }
        return b
    }

    /**
     * invalidate resets and show refreshes the blocker zones inside the container. Both do nothing
     * once load2 has released the controller.
     */
    override fun invalidate() {
        controller?.resetZones(container)
    }

    override fun show() {
        controller?.refreshZones(container)
    }

    /**
     * Same pattern as testCondition: every task is called, and only currentBanner's value is
     * returned, or an empty string without one.
     */
    override fun getSdkValue(p0: ParamCallback<String>?): String {
        BannerTasks.getTasks().forEach { it.getSdkValue(p0) }
        return currentBanner?.getSdkValue(
                p0
        ) ?: ""
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both stop selection in onResult and
     * checkReadyToShowView.
     */
    private fun isContainerVisible(view: View): Boolean = view.visibility == View.VISIBLE
}
