/*
 * Wraps an InterstitialAdCore behind the InterstitialAd interface and forwards most calls to it
 * unchanged. At construction the core is given this wrapper's showAd as its trigger and the
 * caller's main listener. Whenever the core invokes that trigger, the fail-to-show timer
 * registered as "interstitial" is cancelled; registerCallback is what starts such a timer under
 * the caller's type. The ad is displayed from refreshAd, not from showAd. Two feature flags let a
 * tester replace a real show with a simulated failure.
 */
package com.almedex.applovinmax

import android.app.Activity
import featureflags.FeatureFlag
import featureflags.FeatureFlagProvider
import logging.AppLogger
import reporting.UserReportingCommon
import unnamed.BackgroundTimeTrackingUseCase
import unnamed.CustomAdImpressionUseCase
import unnamed.InterstitialReportingThresholdUseCase
import unnamed.PrepareParamsForEventUseCase
import unnamed.SegmentationWfUseCase
import unnamed.SegmentationWfUseCaseByAdUnit

internal class DefaultInterstitialAd constructor(
    activity: Activity,
    adParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    mainListener: AdEventsListener?,
    userReportingCommon: UserReportingCommon,
    revenueResolver: RevenueResolverUseCase,
    customImpressionUseCase: CustomAdImpressionUseCase,
    private val failToShowUseCase: FailToShowUseCase,
    private val featureFlagProvider: FeatureFlagProvider,
    segmentationWfUseCase: SegmentationWfUseCase,
    segmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    backgroundTimeTracking: BackgroundTimeTrackingUseCase,
    prepareParamsForEvent: PrepareParamsForEventUseCase,
    reportingThresholdUseCase: InterstitialReportingThresholdUseCase
) : InterstitialAd {

    /**
     * Declared above legacyAd because the apply block below passes it to the core. Property
     * initializers run in declaration order, so if this were declared after legacyAd it would
     * still be null when setTrigger runs.
     */
    private val trigger = { showAd() }

    private val legacyAd: InterstitialAdCore = InterstitialAdCore(
        activity = activity,
        adParams = adParams,
        listener = listener,
        userReportingCommon = userReportingCommon,
        revenueResolver = revenueResolver,
        customImpressionUseCase = customImpressionUseCase,
        featureFlagProvider = featureFlagProvider,
        segmentationWfUseCase = segmentationWfUseCase,
        segmentationWfUseCaseByAdUnit = segmentationWfUseCaseByAdUnit,
        backgroundTimeTracking = backgroundTimeTracking,
        prepareParamsForEvent = prepareParamsForEvent,
        reportingThresholdUseCase = reportingThresholdUseCase
    ).apply {
        setTrigger(trigger)
        setMainListener(mainListener)
    }

    override fun setMuted(muted: Boolean) {
        legacyAd.setMuted(muted)
    }

    override fun getActivity(): Activity? {
        return legacyAd.getActivity()
    }

    override fun isReady(): Boolean {
        return legacyAd.isReady()
    }

    override fun closeAd() {
        // With the fail-to-show test flag on, the core is closed with the "TestFailToShow" error
        // text; otherwise the error passed is null.
        val error = if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) {
            "TestFailToShow"
        } else {
            null
        }
        legacyAd.closeAd(error)
    }

    override fun isAdShowing(): Boolean {
        return legacyAd.isAdShowing()
    }

    /**
     * Displays nothing: it only cancels the timer started under "interstitial". The core reaches
     * it through the trigger, and refreshAd calls it before reporting a simulated play failure.
     */
    override fun showAd() {
        failToShowUseCase.cancelTimer("interstitial")
    }

    override fun onPause() {
        legacyAd.onPause()
    }

    override fun refreshAd() {
        // Fail-to-play is checked first, so it wins when both test flags are on. Example: with
        // both enabled, the timer is cancelled and a "TestFailToPlay" failure is reported with the
        // core's creative id, ad unit id and placement, and no ad is shown.
        if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY)) {
            AppLogger.log("!!!_ATTENTION_!!!, Interstitial option fail to play is enabled.")
            showAd()
            legacyAd.reportFailure(
                legacyAd.getCreativeId(),
                "TestFailToPlay",
                legacyAd.getAdUnitId(),
                legacyAd.getPlacement(),
                AdFormat("interstitial")
            )
        } else if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) {
            // This branch only logs and shows nothing; the fail-to-show flag's error text is
            // applied later, in closeAd.
            AppLogger.log("ATTENTION, Interstitial option fail to show is enabled.")
        } else {
            legacyAd.show()
        }
    }

    override fun getLoadDuration(): Long {
        return legacyAd.getLoadDuration()
    }

    override fun getRevenue(): Double {
        return legacyAd.getRevenue()
    }

    override fun getNetworkName(): String? {
        return legacyAd.getNetworkName()
    }

    override fun getCreativeId(): String {
        // The core may return null, and callers of this wrapper then get an empty string.
        return legacyAd.getCreativeId() ?: ""
    }

    override fun setParams(adParams: FAdsParams) {
        legacyAd.setParams(adParams)
    }

    override fun setPlacement(placement: String?) {
        legacyAd.setPlacement(placement)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        legacyAd.setListener(listener)
    }

    override fun setAutoReload(autoReload: Boolean) {
        legacyAd.setAutoReload(autoReload)
    }

    override fun setCustomData(customData: String?) {
        legacyAd.setCustomData(customData)
    }

    override fun destroy() {
        legacyAd.destroy()
    }

    override fun registerCallback(type: String, functionCallback: FunctionCallback) {
        // Starts a timer keyed by type. Only a timer started with "interstitial" is one that
        // showAd later cancels.
        failToShowUseCase.startTimer(type, functionCallback)
    }

    /**
     * Not part of the interface, so only an owner holding this concrete type can pass a failure
     * trigger through to the core.
     */
    fun setFailTrigger(trigger: () -> Unit) {
        legacyAd.setFailTrigger(trigger)
    }
}
