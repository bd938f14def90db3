/*
 * Wraps an InterstitialAdController as an FAdsInterstitial and passes most calls straight through
 * to it. The constructor hands all reporting collaborators to the controller. Then init registers
 * a display callback that cancels the "interstitial" fail-to-show timer, and it installs the event
 * sink. That timer lives in a separate FailToShowTimer, which this class starts and cancels
 * itself. show() checks two test feature flags before delegating: one reports a simulated failure
 * and the other only logs and returns without showing.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import app.features.FeatureChecker
import app.features.FeatureFlag
import ads.core.SolmevelAdManager
import app.ads.applovin.AdLoadFailureReporter
import logging.AppLogger
import fads.reporting.RevenueReporter
import segmentation.AdUnitResolver
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.RevenueListener
import ads.reporting.TimeTracker

class MaxInterstitialAd(
    activity: Activity,
    fAdsParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    adsvoid: AdEventSink?,
    fadsUserReportingCommon: RevenueReporter,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    fadsFailToShowUseCase: FailToShowTimer,
    featureFlagProvider: FeatureChecker,
    fAdsSegmentationWfUseCaseByAdUnit: AdUnitResolver,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsInterstitialReportingThresholdUseCase: RevenueListener,
    fAdsAppSolmevelWrapper: SolmevelAdManager,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter
) : FAdsInterstitial {

    private val failToShowUseCase = fadsFailToShowUseCase
    private val featureFlags = featureFlagProvider
    /**
     * The controller gets every collaborator except the event sink and the fail-to-show timer; the
     * sink is attached in init.
     */
    private val adCore = InterstitialAdController(
        activity,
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
        fAdsAppSolmevelWrapper,
        fAdsAdLoadFailureInfo
    )
    /**
     * This is the controller's display callback. It cancels the "interstitial" fail-to-show timer.
     */
    private val onFailToShowTrigger: () -> Unit = { cancelFailToShowTimer() }

    init {
        // Registered at construction so that a display reported by the controller cancels the
        // pending fail-to-show timer.
        adCore.setDisplayCallback(onFailToShowTrigger)
        adCore.setEventSink(adsvoid)
    }

    /**
     * Only the controller is destroyed here; the fail-to-show timer is not cancelled by this call.
     */
    override fun destroy() { adCore.destroy() }

    override fun onShowFailed() {
        // With the fail-to-show test flag on, the controller receives "TestFailToShow" as the
        // debug message; otherwise it receives null.
        val debugMsg = if (featureFlags.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) "TestFailToShow" else null
        adCore.onShowFailed(debugMsg)
    }

    override fun startFailToShowTimer(type: String, placement: String?, functionCallback: Action) {
        // Type, placement and callback go to FailToShowTimer unchanged; cancelFailToShowTimer
        // later cancels by the fixed type "interstitial".
        failToShowUseCase.startTimer(type, placement, functionCallback)
    }

    override fun show() {
        // Test option: simulate fail to play
        if (featureFlags.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY)) {
            AppLogger.log("!!!_ATTENTION_!!!, Interstitial option fail to play is enabled.")
            // The pending fail-to-show timer is cancelled before the simulated failure is reported
            // through the controller.
            cancelFailToShowTimer()
            adCore.reportShowFailed(
                adCore.adUnit,
                "TestFailToPlay",
                adCore.creativeId,
                adCore.adReviewCreativeId,
                AdNotShownError("interstitial")
            )
            // Returning here keeps adCore.show() from running after the simulated failure.
            return
        }

        // Test option: fail to show, only logged and the ad is not shown
        if (featureFlags.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) {
            AppLogger.log("ATTENTION, Interstitial option fail to show is enabled.")
            // No failure is reported and the timer is left running; adCore.show() is skipped.
            return
        }

        adCore.show()
    }

    /**
     * Readiness is decided entirely by the controller.
     */
    override fun isReady(): Boolean = adCore.isReadyToShow()

    override fun isShowCalled(): Boolean = adCore.isShowCalled()

    override fun setActive(active: Boolean) { adCore.setActive(active) }

    override fun setPlacement(placement: String?) { adCore.setPlacement(placement) }

    override fun setTag(tag: String?) {
        adCore.setTag(tag)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        adCore.setListener(listener)
    }

    override fun setShowCalled(showCalled: Boolean) {
        adCore.setShowCalled(showCalled)
    }

    override fun setParams(fAdsParams: FAdsParams) {
        adCore.setFadsParams(fAdsParams)
    }

    override fun getLastEventTime(): Long {
        return adCore.getLastEventTime()
    }

    override fun getCreativeId(): String = adCore.adUnit.orEmpty()

    override fun getRevenue(): Double {
        return adCore.getRevenue()
    }

    override fun getActivity(): Activity? {
        return adCore.getActivity()
    }

    override fun setAutoShowCallback(function: () -> Unit) {
        adCore.setAutoShowCallback(function)
    }

    /**
     * Not part of FAdsInterstitial; it sets the controller's load-fail callback.
     */
    fun setTriggerCallback(trigger: () -> Unit) {
        adCore.setLoadFailCallback(trigger)
    }

    override fun getNetworkName(): String? {
        return adCore.getPlacement()
    }

    override fun getAdUnitId(): String? {
        return adCore.getTag()
    }

    /** Hands the "interstitial" type to the fail-to-show use case. */
    override fun cancelFailToShowTimer() {
        failToShowUseCase.cancelTimer("interstitial")
    }

    override fun enableClosedStateProtection() {
        adCore.enableClosedStateProtection()
    }
}
