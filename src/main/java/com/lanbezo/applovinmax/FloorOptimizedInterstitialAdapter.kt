/*
 * Drives one interstitial slot across three InterstitialAdController2 waterfalls, built from the
 * placement's high, medium and main ad units, and switches between them as their logging callbacks
 * fire. A round starts on HIGH: trackRevenue on HIGH moves to MEDIUM, on MEDIUM to MAIN, and on
 * MAIN counts a retry and starts a new round, while the other callbacks call startRound(true).
 * Once retryCount reaches maxRetries, startRound keeps only MAIN active. activeWaterfall follows
 * each switch and receives the single-target calls, while tag, listener, placement and destroy go
 * to all three.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import app.features.FeatureChecker
import app.ads.applovin.AdLoadFailureReporter
import logging.AppLogger
import fads.reporting.RevenueReporter
import segmentation.AdUnitResolver
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.RevenueListener
import ads.reporting.TimeTracker
import kotlin.math.max

internal class FloorOptimizedInterstitialAdapter(
    activity: Activity,
    fAdsParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    fadsUserReportingCommon: RevenueReporter,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    fadsFailToShowUseCase: FailToShowUseCase,
    featureFlagProvider: FeatureChecker,
    fAdsSegmentationWfUseCaseByAdUnit: AdUnitResolver,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsInterstitialReportingThresholdUseCase: RevenueListener,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter
) :
    FAdsInterstitial {

    private val failToShowUseCase = fadsFailToShowUseCase

    /**
     * Read once at construction, and setParams does not change it. With a value of 0, every
     * startRound call goes straight to MAIN only, though HIGH stays active until the first call.
     */
    private val maxRetries = fAdsParams.getAdPlacement().getMaxRetries()
    /**
     * Grows only in MAIN's trackRevenue. It is reset by MAIN's trackDisplay and by any
     * startRound(true) made while still under the limit.
     */
    private var retryCount = 0

    init {
        AppLogger.log("[Interstitial floor optimization] feature for WFs enabled. " + "Count of retries: $maxRetries")
        AppLogger.log("[Interstitial floor optimization] Start new round [HIGH]")
    }

    /**
     * The overrides read the waterfall vals declared further down. This works because those vals
     * are only read when a callback runs, not while the listener objects are being built.
     */
    private val highWaterfallListener: AdEventCallback = object : DefaultAdEventCallback {
        override fun trackHidden(eventParams: HashMap<String, String>) {
            startRound(true)
        }

        // Turns HIGH off, MEDIUM on and MAIN off, and points activeWaterfall at MEDIUM; retryCount
        // is left unchanged.
        override fun trackRevenue(eventParams: HashMap<String, String>) {
            AppLogger.log("[Interstitial floor optimization] onAdLoadFailed [HIGH]")
            AppLogger.log("[Interstitial floor optimization] downgrade WF [HIGH -> MEDIUM]")
            AppLogger.log("[Interstitial floor optimization] [HIGH] setActive:")
            highWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MEDIUM] setActive:")
            mediumWaterfall.setActive(true)
            activeWaterfall = mediumWaterfall
            AppLogger.log("[Interstitial floor optimization] [MAIN] setActive:")
            mainWaterfall.setActive(false)
        }

        override fun trackDisplay(eventParams: HashMap<String, String>) {
            AppLogger.log("onAdHidden high")
            startRound(true)
        }

        override fun trackClose(eventParams: HashMap<String, String>) {
            AppLogger.log("onAdFailedToShow high")
            startRound(true)
        }
    }

    private val mediumWaterfallListener: AdEventCallback = object : DefaultAdEventCallback {
        override fun trackHidden(eventParams: HashMap<String, String>) {
            startRound(true)
        }

        // Second step down: only MAIN stays active and becomes activeWaterfall, still without
        // counting a retry.
        override fun trackRevenue(eventParams: HashMap<String, String>) {
            AppLogger.log("[Interstitial floor optimization] onAdLoadFailed [MEDIUM]")
            AppLogger.log("[Interstitial floor optimization] downgrade WF [MEDIUM -> MAIN]")
            AppLogger.log("[Interstitial floor optimization] [HIGH] setActive:")
            highWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MEDIUM] setActive:")
            mediumWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MAIN] setActive:")
            mainWaterfall.setActive(true)
            activeWaterfall = mainWaterfall
        }

        override fun trackDisplay(eventParams: HashMap<String, String>) {
            AppLogger.log("onAdHidden medium")
            startRound(true)
        }

        override fun trackClose(eventParams: HashMap<String, String>) {
            startRound(true)
        }

    }

    private val mainWaterfallListener: AdEventCallback = object : DefaultAdEventCallback {
        override fun trackHidden(eventParams: HashMap<String, String>) {
            startRound(true)
        }

        // Counts a retry, then calls startRound(false), which keeps the count. With maxRetries 2,
        // the first call makes the count 1, and since 1 < 2 a new round starts on HIGH. The next
        // arrival here makes it 2; 2 < 2 fails, so only MAIN stays on.
        override fun trackRevenue(eventParams: HashMap<String, String>) {
            AppLogger.log("[Interstitial floor optimization] onAdLoadFailed [MAIN]")
            incrementRetryCount()
            startRound(false)
        }

        // The count is reset before startRound, so from here the next round begins on HIGH even
        // after retries ran out, unless maxRetries is 0.
        override fun trackDisplay(eventParams: HashMap<String, String>) {
            AppLogger.log("onAdHidden main")
            resetRetryCount()
            startRound(true)
        }

        override fun trackClose(eventParams: HashMap<String, String>) {
            startRound(true)
        }
    }

    /**
     * All three controllers get this same callback, so showing on any of them calls pause.
     */
    private val onShowCallback: () -> Unit = { pause() }

    private val highWaterfall = InterstitialAdController2(
        activity,
        fAdsParams.getAdPlacement().getHighAdUnit(),
        fAdsParams,
        listener,
        fadsUserReportingCommon,
        fAdsRevenueResolverUseCase,
        fAdsCustomAdImpressionUseCase,
        featureFlagProvider,
        fAdsSegmentationWfUseCaseByAdUnit,
        fAdsBackgroundTimeTrackingUseCase,
        fAdsPrepareParamsForEventUseCase,
        fAdsInterstitialReportingThresholdUseCase,
        fAdsAdLoadFailureInfo
    ).apply {
        // Only HIGH is switched on at construction, matching activeWaterfall's starting value.
        // MEDIUM and MAIN keep their controller's default.
        setActive(true)
        setShowCallback(onShowCallback)
        setLoggingCallback(highWaterfallListener)
    }

    private val mediumWaterfall = InterstitialAdController2(
        activity,
        fAdsParams.getAdPlacement().getMediumAdUnit(),
        fAdsParams,
        listener,
        fadsUserReportingCommon,
        fAdsRevenueResolverUseCase,
        fAdsCustomAdImpressionUseCase,
        featureFlagProvider,
        fAdsSegmentationWfUseCaseByAdUnit,
        fAdsBackgroundTimeTrackingUseCase,
        fAdsPrepareParamsForEventUseCase,
        fAdsInterstitialReportingThresholdUseCase,
        fAdsAdLoadFailureInfo
    ).apply {
        setShowCallback(onShowCallback)
        setLoggingCallback(mediumWaterfallListener)
    }

    private val mainWaterfall = InterstitialAdController2(
        activity,
        fAdsParams.getAdPlacement().getMainAdUnit(),
        fAdsParams,
        listener,
        fadsUserReportingCommon,
        fAdsRevenueResolverUseCase,
        fAdsCustomAdImpressionUseCase,
        featureFlagProvider,
        fAdsSegmentationWfUseCaseByAdUnit,
        fAdsBackgroundTimeTrackingUseCase,
        fAdsPrepareParamsForEventUseCase,
        fAdsInterstitialReportingThresholdUseCase,
        fAdsAdLoadFailureInfo
    ).apply {
        setShowCallback(onShowCallback)
        setLoggingCallback(mainWaterfallListener)
    }

    /**
     * Fixed priority order HIGH, MEDIUM, MAIN. getNetworkName depends on this order, and the
     * broadcast setters and destroy iterate it.
     */
    private val waterfalls = ArrayList<InterstitialAdController2>().apply {
        add(highWaterfall)
        add(mediumWaterfall)
        add(mainWaterfall)
    }

    /**
     * Starts on HIGH to agree with the setActive(true) above. Every branch that switches a
     * waterfall on also reassigns this field.
     */
    private var activeWaterfall = highWaterfall

    // Restarts from the HIGH waterfall while retries remain, otherwise keeps only MAIN active.
    private fun startRound(success: Boolean) {
        if (retryCount < maxRetries) {
            // success clears the count only under the limit. Once retries are used up, a success
            // callback from HIGH or MEDIUM leaves retryCount as it is, so MAIN stays the only
            // active waterfall until MAIN's trackDisplay resets the count.
            if (success) {
                resetRetryCount()
            }
            AppLogger.log("[Interstitial floor optimization] Start new round [HIGH]")
            AppLogger.log("[Interstitial floor optimization] [HIGH] setActive:")
            highWaterfall.setActive(true)
            AppLogger.log("[Interstitial floor optimization] [MEDIUM] setActive:")
            mediumWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MAIN] setActive:")
            mainWaterfall.setActive(false)
            activeWaterfall = highWaterfall
        } else {
            AppLogger.log("[Interstitial floor optimization] Retries have been exceeded. Use only [MAIN] waterfall")
            AppLogger.log("[Interstitial floor optimization] [HIGH] setActive:")
            highWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MEDIUM] setActive:")
            mediumWaterfall.setActive(false)
            AppLogger.log("[Interstitial floor optimization] [MAIN] setActive:")
            mainWaterfall.setActive(true)
            activeWaterfall = mainWaterfall
        }
    }

    private fun incrementRetryCount() {
        retryCount++
    }

    private fun resetRetryCount() {
        retryCount = 0
    }


    override fun cancelFailToShowTimer() {
        failToShowUseCase.cancelTimer("inter")
    }

    override fun enableClosedStateProtection() {
        activeWaterfall.enableClosedStateProtection()
    }

    /**
     * Returns the placement of the last waterfall, in HIGH, MEDIUM, MAIN order, whose placement is
     * non-empty, so MAIN wins when it has one. With none set, the result is the empty string,
     * never null.
     */
    override fun getNetworkName(): String? {
        var network = ""
        for (waterfall in waterfalls) {
            val placement = waterfall.getPlacement()
            if (!placement.isNullOrEmpty()) network = placement
        }
        return network
    }

    /**
     * Takes the first ready waterfall by priority but falls back to MAIN without checking it, so
     * some controller is always asked to show. activeWaterfall is not changed here.
     */
    override fun show() {
        if (highWaterfall.isReadyToShow()) {
            activateWaterfall(highWaterfall)
        } else if (mediumWaterfall.isReadyToShow()) {
            activateWaterfall(mediumWaterfall)
        } else {
            activateWaterfall(mainWaterfall)
        }
    }

    /**
     * Newest event among the three waterfalls: times 100, 250 and 180 give 250.
     */
    override fun getLastEventTime(): Long {
        return max(
            highWaterfall.getLastEventTime(),
            max(mediumWaterfall.getLastEventTime(), mainWaterfall.getLastEventTime())
        )
    }

    override fun getRevenue(): Double {
        return activeWaterfall.getRevenue()
    }

    /**
     * Reports MAIN's ad unit whichever waterfall is active.
     */
    override fun getCreativeId(): String {
        return mainWaterfall.getAdUnit()
    }

    override fun setTag(placement: String?) {
        for (waterfall in waterfalls) {
            waterfall.setTag(placement)
        }
    }

    override fun isReady(): Boolean {
        return activeWaterfall.isReadyToShow()
    }

    /**
     * Reloads only the active waterfall, with null as the request argument.
     */
    override fun onShowFailed() {
        activeWaterfall.loadAd(null)
    }

    override fun isShowCalled(): Boolean {
        return activeWaterfall.isLoading()
    }

    override fun setActive(isMuted: Boolean) {
        activeWaterfall.setActive(isMuted)
    }

    /**
     * New params are dropped with only a log line, so maxRetries and the three ad units stay as
     * they were built.
     */
    override fun setParams(params: FAdsParams) {
        AppLogger.log("[Interstitial floor optimization] setFadsParamsUpdated is disabled in the active session")
    }

    override fun getActivity(): Activity? {
        return activeWaterfall.getActivity()
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        for (waterfall in waterfalls) {
            waterfall.setListener(listener)
        }
    }

    override fun setShowCalled(shouldAutoReload: Boolean) {
        activeWaterfall.setShowCalled(shouldAutoReload)
    }

    override fun setPlacement(adUnitId: String?) {
        for (waterfall in waterfalls) {
            waterfall.setPlacement(adUnitId)
        }
    }

    /**
     * Marks show as called on the chosen controller before showing. activeWaterfall is not
     * reassigned here.
     */
    private fun activateWaterfall(waterfall: InterstitialAdController2) {
        waterfall.setShowCalled(true)
        waterfall.show()
    }

    override fun destroy() {
        for (waterfall in waterfalls) {
            waterfall.destroy()
        }
    }

    /**
     * Passes the caller's placement straight to the timer, while cancelFailToShowTimer cancels by
     * the fixed key "inter".
     */
    override fun startFailToShowTimer(placement: String, status: String?, functionCallback: Action) {
        failToShowUseCase.startTimer(
            placement, status,
            functionCallback
        )
    }

}
