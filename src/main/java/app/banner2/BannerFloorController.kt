/*
 * Runs three banner adapters, built for the high, medium and main ad units of
 * fAdsParams.cascadeFloor, as one descending cascade behind a single MaxAdapter. Each adapter gets
 * a BannerCallbacks object from createLoadCallback. Its pause hook moves the cascade down from
 * high to medium to main, and a pause on main counts a retry and restarts from high through
 * startNewLoop. switchToBanner either makes the chosen adapter currentBanner at once or records
 * its creative id in nextBannerType, so that onBannerLoaded can swap later. Most MaxAdapter calls
 * are forwarded either to all three adapters or to currentBanner.
 */
package app.banner2

import app.ads.FailToShowUseCase
import android.app.Activity
import android.view.View
import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.RevenueResolverUseCase
import com.lanbezo.applovinmax.NullSafeTriple
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.ParamCallback
import com.lanbezo.applovinmax.TaskScheduler
import com.lanbezo.applovinmax.banner.presentation.FAdsCustomBannerViewGroup
import ads.core.SolmevelAdManager
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import app.ads.BannerExpandedUseCase
import app.ads.BannerTiming
import app.ads.applovin.AdLoadFailureReporter
import app.ads.bidmachine.BannerCtrController
import app.banner.BannerManualDelaysModel
import app.features.FeatureChecker
import app.nativead.mediation.*
import fads.reporting.RevenueReporter
import logging.AppLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Public face of the cascade: the constructor dependencies are only passed through to the three
 * PrecacheBannerManager instances built in init.
 */
class BannerFloorController(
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
    fAdsAdLoadFailureInfo: AdLoadFailureReporter,
) : MaxAdapter {
    /**
     * Kept for the values read after construction: cascadeFloor (countRetry and ad unit ids) and
     * bannerManualDelays.
     */
    private val params: FAdsParams

    /**
     * Counts pauses of the main adapter in the current cycle; startNewLoop compares it with
     * countRetry, and resetCurrentRetry sets it back to zero.
     */
    private var retryCount = 0

    /**
     * Creative id of an adapter that switchToBanner could not activate immediately; onBannerLoaded
     * matches it against "high", "medium" and "main". The empty string matches none of them, so it
     * means nothing is pending.
     */
    private var nextBannerType: String? = ""

    /**
     * True when the last setPosition call passed View.VISIBLE; computeVisibility reads it as one
     * of its three visibility signals.
     */
    private val visible = AtomicBoolean(false)
    /**
     * Makes the fallback branch of startNewLoop run once. It is cleared when the high or medium
     * adapter pauses, so the fallback can happen again in a later cycle.
     */
    private val maxRetriesExceeded = AtomicBoolean(false)

    /** Callbacks for pre-caching*/

    private val highBannerLoader = lazy {
        // When the high adapter pauses, medium is tried next, while high and main go through
        // resetBanner.
        createLoadCallback(
            {
                logBannerEvent("onAdLoadFailed [HIGH]", "downgrade WF [HIGH -> MEDIUM]")
                // Clearing the flag lets startNewLoop fall back to main again if this new pass
                // also runs out of retries.
                maxRetriesExceeded.set(false)

                switchToBanner(
                    mediumBannerView,
                    highBannerView,
                    mainBannerView)
            },
            isMainWf = false
        )
    }

    private val mediumBannerLoader = lazy {
        // When the medium adapter pauses, the cascade drops to main, and the other two adapters go
        // through resetBanner.
        createLoadCallback(
            {
                logBannerEvent("onAdLoadFailed [MEDIUM]", "downgrade WF [MEDIUM -> MAIN]")
                maxRetriesExceeded.set(false)

                switchToBanner(
                    mainBannerView,
                    highBannerView,
                    mediumBannerView)
            },
            isMainWf = false
        )
    }

    private val mainBannerLoader = lazy {
        // isMainWf = true is the only case where resume restarts the cascade from high.
        createLoadCallback(
            {
                AppLogger.log("[BannerFloorOptimization] onAdLoadFailed [MAIN]")
                // startNewLoop(false) keeps the count just raised, so repeated main pauses add up.
                // With countRetry 3, the third pause leaves retryCount at 3, which is not below 3,
                // so the fallback branch runs instead of another pass from high.
                incrementRetry()
                startNewLoop(false)
            },
            isMainWf = true
        )
    }


    /**
     * Set once in init and nulled by load2, after which every call forwarded through these fields
     * does nothing.
     */
    private var highBannerView: MaxAdapter? = null
    private var mediumBannerView: MaxAdapter? = null
    private var mainBannerView: MaxAdapter? = null

    /**
     * Target of the single-adapter calls such as hasError, dispose and setMuted. It starts as the
     * high adapter.
     */
    private var currentBanner: MaxAdapter? = null

    init {
        params = fAdsParams

        // Uses the high ad unit; placementId is null when cascadeFloor is null.
        val newBaseBannerInfo = PrecacheBannerManager(
            activity = activity,
            layout = layout,
            fAdsParams = fAdsParams,
            revenueReporter = revenueReporter,
            taskExecutor = taskExecutor,
            fAdsRevenueResolverUseCase = fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
            featureFlagProvider = featureFlagProvider,
            fAdsBannerPrecacheTimeUseCase = fAdsBannerPrecacheTimeUseCase,
            fAdsBackgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase = fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase = fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase = fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper = fAdsAppSolmevelWrapper,
            placementId = fAdsParams.cascadeFloor?.adUnitHigh,
            fAdsAdLoadFailureInfo = fAdsAdLoadFailureInfo,
        ).apply {
            setInitialLoadFlag(true)
            setInitialLoadFlag(true)

            // Reading .value creates the lazy callback here. Its lambdas read mediumBannerView and
            // the other fields when they run, not when they are created, so it does not matter
            // that those fields are still null at this point.
            setListener(highBannerLoader.value)
            setAdType("high")
        }
        highBannerView = newBaseBannerInfo

        val mediumBannerManager = PrecacheBannerManager(
            activity = activity,
            layout = layout,
            fAdsParams = fAdsParams,
            revenueReporter = revenueReporter,
            taskExecutor = taskExecutor,
            fAdsRevenueResolverUseCase = fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
            featureFlagProvider = featureFlagProvider,
            fAdsBannerPrecacheTimeUseCase = fAdsBannerPrecacheTimeUseCase,
            fAdsBackgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase = fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase = fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase = fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper = fAdsAppSolmevelWrapper,
            placementId = fAdsParams.cascadeFloor?.adUnitMedium,
            fAdsAdLoadFailureInfo = fAdsAdLoadFailureInfo,
        ).apply {
            // Only the high adapter is created with the initial load flag set.
            setInitialLoadFlag(false)

            setListener(mediumBannerLoader.value)
            setAdType("medium")
        }
        mediumBannerView = mediumBannerManager

        val mainBannerManager = PrecacheBannerManager(
            activity = activity,
            layout = layout,
            fAdsParams = fAdsParams,
            revenueReporter = revenueReporter,
            taskExecutor = taskExecutor,
            fAdsRevenueResolverUseCase = fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase,
            featureFlagProvider = featureFlagProvider,
            fAdsBannerPrecacheTimeUseCase = fAdsBannerPrecacheTimeUseCase,
            fAdsBackgroundTimeTrackingUseCase = fAdsBackgroundTimeTrackingUseCase,
            fAdsBannerExpandedUseCase = fAdsBannerExpandedUseCase,
            fAdsPrepareParamsForEventUseCase = fAdsPrepareParamsForEventUseCase,
            fAdsBannerCTRProtectionUseCase = fAdsBannerCTRProtectionUseCase,
            fAdsAppSolmevelWrapper = fAdsAppSolmevelWrapper,
            placementId = fAdsParams.cascadeFloor?.adUnitMain,
            fAdsAdLoadFailureInfo = fAdsAdLoadFailureInfo,
        ).apply {
            setInitialLoadFlag(false)

            setListener(mainBannerLoader.value)
            setAdType("main")
        }
        mainBannerView = mainBannerManager

        // BannerListCollector stores the three adapters as one list in BannerModelStore; load2
        // clears that store again.
        NullSafeTriple.ifAllNotNull(
            highBannerView,
            mediumBannerView,
            mainBannerView,
            BannerListCollector
        )
        // The cascade starts from the high adapter.
        highBannerView?.let {
            currentBanner = it
        }
    }

    private fun incrementRetry() {
        retryCount += 1
        AppLogger.log("[BannerFloorOptimization] incrementRetry: %s", /*args=*/retryCount)
    }

    /**
     * The pending type is applied only while currentBanner.isShowing() is true, and then cleared.
     * For example, nextBannerType "medium" with a showing current adapter makes medium current and
     * resets the pending type to "". Otherwise the pending type stays for a later load.
     */
    private fun onBannerLoaded() {
        if (currentBanner?.isShowing() == true) {
            when {
                nextBannerType.equals("high") -> {
                    currentBanner = highBannerView
                    AppLogger.log("[BannerFloorOptimization] onAdLoaded,bannerTypeForNextSwamp: %s", /*args=*/"high")
                }
                nextBannerType.equals("medium") -> {
                    currentBanner = mediumBannerView
                    AppLogger.log("[BannerFloorOptimization] onAdLoaded,bannerTypeForNextSwamp: %s", /*args=*/"medium")
                }
                nextBannerType.equals("main") -> {
                    currentBanner = mainBannerView
                    AppLogger.log("[BannerFloorOptimization] onAdLoaded,bannerTypeForNextSwamp: %s", /*args=*/"main")
                }
            }
            // This is cleared even when no branch matched, such as after a null creative id.
            nextBannerType = ""
        } else {
            AppLogger.log("[BannerFloorOptimization] onAdLoaded,bannerTypeForNextSwamp false.")
        }
    }

    /**
     * Also turns main's auto reload off, undoing what the fallback in startNewLoop turned on.
     */
    private fun resetCurrentRetry() {
        retryCount = 0
        mainBannerView?.setAutoReload(false)
        AppLogger.log("[BannerFloorOptimization] resetCurrentRetry.")
    }

    /**
     * Maps the adapter hooks to cascade steps: pause runs the given handler, resume restarts from
     * high only for main, reset starts a fresh cycle, and setListener runs onBannerLoaded.
     */
    private fun createLoadCallback(onLoadFailed: () -> Unit, isMainWf: Boolean): BannerCallbacks
    = object : BannerCallbacks {
        override fun pause() { onLoadFailed() }
        override fun resume() {
            if (isMainWf) {
                logBannerEvent("Start new round [HIGH]", "[HIGH] setActive:true")
                switchToBanner(
                    highBannerView,
                    mediumBannerView,
                    mainBannerView)
            } else {
                AppLogger.log("[BannerFloorOptimization] onAdRequestBanner, isMainWf = false.")
            }
        }

        override fun reset() {
            AppLogger.log(
                "[BannerFloorOptimization] onAdBannerReadyForRequest [" +
                        "${BannerCallbacks::class.simpleName}" + "]"
            )
            // retryCount becomes 0 here, so startNewLoop takes its first branch and restarts at
            // high, unless countRetry is zero or negative.
            resetCurrentRetry()
            startNewLoop()
        }

        override fun setListener(banner: MaxAdapter) { onBannerLoaded() }
    }

    private fun startNewLoop(isNeedResetRetry: Boolean = true) {
        // Falls back to 3 when cascadeFloor or its countRetry is null.
        val countFromConfig = params.cascadeFloor?.countRetry ?: 3
        AppLogger.log(
            "[BannerFloorOptimization] startNewLoop: " +
                    "currentRetry %s < getCountFromConfig %s, isNeedResetRetry: %s",
            retryCount, countFromConfig, isNeedResetRetry
        )

        if (retryCount < countFromConfig) {
            // Callers from reset pass true. The main pause handler passes false so its retry count
            // survives.
            if (isNeedResetRetry) {
                resetCurrentRetry()
            }
            switchToBanner(
                highBannerView,
                mediumBannerView,
                mainBannerView
            )
        } else if (!maxRetriesExceeded.get()) {
            logBannerEvent(
                "[BannerFloorOptimization] Retries have been exceeded.",
                "[MAIN] setActive:true"
            )
            maxRetriesExceeded.set(true)
            mainBannerView?.setAutoReload(true)
            switchToBanner(
                mainBannerView,
                highBannerView,
                mediumBannerView
            )
        }
    }

    /**
     * Applied to each adapter that was not chosen. pauseAd runs only when the chosen adapter is
     * visible and not showing, which is the same test switchToBanner uses to make that adapter
     * current right away.
     */
    private fun resetBanner(
        currentBanner: MaxAdapter?,
        newBanner: MaxAdapter?
    ) {
        currentBanner?.apply {
            setMuted(false)
            setMaxRetries(0)
            if (newBanner?.isVisible() == true && newBanner.isShowing().not()) {
                pauseAd()
            }
        }
    }

    private fun switchToBanner(
        tryBanner: MaxAdapter?,
        secondBanner: MaxAdapter?,
        thirdBanner: MaxAdapter?
    ) {
        // Computed before anything changes, so it reflects the adapter that was current before the
        // switch.
        val visibility = computeVisibility()

        // The two other adapters are handled before the chosen one is prepared.
        resetBanner(secondBanner, tryBanner)
        resetBanner(thirdBanner, tryBanner)

        tryBanner?.apply {
            setMuted(true)

            if (isVisible() && !isShowing()) {
                clearListener()
            }

            if (visibility == View.VISIBLE) {
                setMaxRetries(0)
            }
        }

        // If the chosen adapter is visible but not showing, it becomes current immediately.
        // Otherwise the switch is deferred to onBannerLoaded through nextBannerType.
        if (tryBanner?.isVisible() == true && tryBanner.isShowing().not()) {
            currentBanner = tryBanner
            AppLogger.log("[BannerFloorOptimization] switchToBanner, banner changed.")
        } else {
            // Stays null if tryBanner is null, and null matches no branch in onBannerLoaded.
            nextBannerType = tryBanner?.getCreativeId()
            AppLogger.log(
                "[BannerFloorOptimization] switchToBanner, banner will be changed after load: %s",
                nextBannerType
            )
        }
    }
    private fun logBannerEvent(logEvent: String, changeActive: String) {
        AppLogger.log("[BannerFloorOptimization] $logEvent")
        AppLogger.log("[BannerFloorOptimization] $changeActive")
    }
    /**
     * Returns View.VISIBLE if the current adapter's view is displayed according to
     * FailToShowUseCase, or it reports isVisibleInterstitial, or the last setPosition was visible.
     * It returns View.GONE otherwise, including when there is no current adapter.
     */
    private fun computeVisibility(): Int {
        return if (currentBanner?.let {
                FailToShowUseCase.isDisplayed(it.getAdView()) || it.isVisibleInterstitial() || visible.get()
            } == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
    /**
     * Only an adapter whose isLoadingAd() is true gets the position. A null adapter, as after
     * load2, is skipped.
     */
    private fun setBannerVisibility(
        visibility: Int,
        currentBannerId: String,
        currentAdapter: MaxAdapter?
    ) {
        currentAdapter ?: return
        val banner = if (currentAdapter.isLoadingAd()) currentAdapter else null
        banner?.let {
            it.setPosition(visibility)
            AppLogger.log(
                "[BannerFloorOptimization] try to setVisibility: %s, currentBannerId: %s, wfType: %s",
                it.getPlacement(), currentBannerId, it.getCreativeId()
            )
        }
    }

    /**
     * The same ad unit id goes to all three adapters, as do the placement, visibility and
     * clickability in the following setters.
     */
    override fun setAdUnitId(adUnitId: String?) {
        highBannerView?.setAdUnitId(adUnitId)
        mediumBannerView?.setAdUnitId(adUnitId)
        mainBannerView?.setAdUnitId(adUnitId)
    }

    override fun setPlacement(placement: String?) {
        highBannerView?.setPlacement(placement)
        mediumBannerView?.setPlacement(placement)
        mainBannerView?.setPlacement(placement)
    }

    override fun setVisible(visible: Boolean) {
        highBannerView?.setVisible(visible)
        mediumBannerView?.setVisible(visible)
        mainBannerView?.setVisible(visible)
    }

    override fun setClickable(clickable: Boolean) {
        highBannerView?.setClickable(clickable)
        mediumBannerView?.setClickable(clickable)
        mainBannerView?.setClickable(clickable)
    }

    /**
     * Reports false when there is no current adapter.
     */
    override fun hasError(): Boolean {
        return currentBanner?.hasError() ?: false
    }

    override fun reset() {
        highBannerView?.reset()
        mediumBannerView?.reset()
        mainBannerView?.reset()
    }

    /**
     * Every branch ends up calling checkCondition on the current adapter, and the result is false
     * when there is none.
     */
    override fun testCondition(callback: ParamCallback<Boolean>?): Boolean {
        return when (currentBanner) {
            highBannerView -> {
                highBannerView?.checkCondition(callback) ?: false
            }
            mediumBannerView -> {
                mediumBannerView?.checkCondition(callback) ?: false

            }
            mainBannerView -> {
                mainBannerView?.checkCondition(callback) ?: false
            }
            else -> currentBanner?.let { it.checkCondition(callback) } ?: false
        }
    }
    /**
     * Like testCondition, but it calls getStringValue and gives "" when there is no current
     * adapter.
     */
    override fun getSdkValue(callback: ParamCallback<String>?): String {
        return when (currentBanner) {
            highBannerView -> {
                highBannerView?.getStringValue(callback) ?: ""
            }
            mediumBannerView -> {
                mediumBannerView?.getStringValue(callback) ?: ""

            }
            mainBannerView -> {
                mainBannerView?.getStringValue(callback) ?: ""
            }
            else -> currentBanner?.let {
                it.getStringValue(callback)
            } ?: ""
        }
    }

    /**
     * Comes from the construction parameters, not from any adapter.
     */
    override fun getAdInfo(): BannerManualDelaysModel? {
        return params.bannerManualDelays
    }

    override fun isVisibleInterstitial(): Boolean {
        return currentBanner?.let { it.isVisibleInterstitial() } ?: false
    }

    /**
     * Only the current adapter is disposed; the other two are not touched here.
     */
    override fun dispose() {
        currentBanner?.dispose()

    }

    override fun isInitialized(): Boolean {
        return currentBanner?.let { it.isInitialized() } ?: false
    }

    override fun setMuted(isMuted: Boolean) {
        currentBanner?.setMuted(isMuted)
    }

    override fun setPosition(position: Int) {
        // The flag is recorded before forwarding, so computeVisibility sees the new state even if
        // no adapter is loading.
        visible.set(position == View.VISIBLE)

        // The empty string is used when there is no current adapter or no placement; it is used
        // only for logging.
        val currentBannerId = this@BannerFloorController.currentBanner?.getPlacement() ?: ""

        setBannerVisibility(position, currentBannerId, highBannerView)
        setBannerVisibility(position, currentBannerId, mediumBannerView)
        setBannerVisibility(position, currentBannerId, mainBannerView)
    }

    /**
     * Returns true if any configured ad unit differs from the value that the matching adapter
     * returns from getAdapterVersion, and also when cascadeFloor is null while the adapters are
     * present.
     */
    override fun hasPlacement(placement: String?): Boolean {
        val bannerConfig = params.cascadeFloor
        val isBannerAdUnitChanged =
            bannerConfig?.adUnitHigh != this.highBannerView?.getAdapterVersion()
                    || bannerConfig?.adUnitMedium != this.mediumBannerView?.getAdapterVersion()
                    || bannerConfig?.adUnitMain != this.mainBannerView?.getAdapterVersion()

        AppLogger.log("[BannerFloorOptimization] isBannerAdUnitChanged: %s", isBannerAdUnitChanged)
        return isBannerAdUnitChanged
    }

    override fun setActivity(activity: Activity) {
        highBannerView?.setActivity(activity)
        mediumBannerView?.setActivity(activity)
        mainBannerView?.setActivity(activity)
    }

    /**
     * Every adapter receives the same listener object.
     */
    override fun setListener(listener: FAdsApplovinMaxListener?) {
        highBannerView?.setListener(listener)
        mediumBannerView?.setListener(listener)
        mainBannerView?.setListener(listener)
    }

    override fun getActivity(): Activity? {
        return currentBanner?.getActivity()
    }

    override fun load2() {
        // float bannerView - need set null
        highBannerView?.load2()
        // Each adapter gets its load2 call before its field is nulled, so the call still reaches
        // it.
        highBannerView = null
        mediumBannerView?.load2()
        mediumBannerView = null
        mainBannerView?.load2()
        mainBannerView = null

        // Empties the store that BannerListCollector filled during init.
        BannerModelStore.clearModels()
    }

    /**
     * Only the current adapter receives the custom data.
     */
    override fun setCustomData(adValueEvent: String, keyOfBlockedZone: String, blockedZone: String) {
        currentBanner?.setCustomData(adValueEvent, keyOfBlockedZone, blockedZone)
    }

    /**
     * Builds the list in the order high, medium, main and returns whatever
     * BannerModelStore.replaceModels returns for it.
     */
    private object BannerListCollector : Function3<MaxAdapter, MaxAdapter, MaxAdapter, List<MaxAdapter>?> {
        override fun invoke(high: MaxAdapter, medium: MaxAdapter, main: MaxAdapter)
                = BannerModelStore.replaceModels(listOf(high, medium, main))
    }
}
