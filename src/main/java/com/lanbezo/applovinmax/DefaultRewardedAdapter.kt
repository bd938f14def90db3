/*
 * Adapts the FAdsRewardedAd interface onto one RewardedAdController built from the constructor's
 * dependencies, and forwards every call to it except the two fail-to-show timer calls, which go to
 * the FailToShowTimer. The controller's loaded callback cancels the pending timer under the fixed
 * "rewarded" key, so a finished load stops the fail-to-show countdown. startFailToShowTimer and
 * show are separate steps: one arms the timer, the other asks the controller to show. loadAd
 * chooses its request argument from a feature flag.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import app.features.FeatureChecker
import app.features.FeatureFlag
import app.ads.applovin.AdLoadFailureReporter
import fads.reporting.RevenueReporter
import segmentation.AdUnitResolver
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker
import ads.core.SolmevelAdManager

internal class DefaultRewardedAdapter(
    activity: Activity,
    fAdsParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    fadsUserReportingCommon: RevenueReporter,
    fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: ImpressionReporter,
    featureFlagProvider: FeatureChecker,
    fAdsSegmentationWfUseCaseByAdUnit: AdUnitResolver,
    fadsFailToShowUseCase: FailToShowTimer,
    fAdsBackgroundTimeTrackingUseCase: TimeTracker,
    fAdsPrepareParamsForEventUseCase: AdInfoHelper,
    fAdsAppSolmevelWrapper: SolmevelAdManager,
    fAdsAdLoadFailureInfo: AdLoadFailureReporter
) : FAdsRewardedAd {

    /**
     * Read only by loadAd. setParams hands new params to the controller but never replaces this
     * field, so loadAd keeps taking its tag from the params given at construction.
     */
    private val params = fAdsParams
    private val featureFlagProvider = featureFlagProvider
    private val failToShowUseCase = fadsFailToShowUseCase
    private val appSolmevelWrapper = fAdsAppSolmevelWrapper

    /**
     * Must stay above rewardedAd, because the apply block below reads it while rewardedAd is still
     * being initialized.
     */
    private val onLoadedCallback: () -> Unit = { cancelFailToShowTimer() }

    private val rewardedAd = RewardedAdController(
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
        appSolmevelWrapper,
        fAdsAdLoadFailureInfo
    ).apply {
        // Each load the controller reports through this callback cancels the "rewarded"
        // fail-to-show timer.
        setLoadedCallback(onLoadedCallback)
    }

    /**
     * The caller's ready callback is registered on the controller as its show-inter-on-fail
     * callback, and the dismissed callback below as its auto-show callback.
     */
    override fun setOnReady(funcSetOnReady: () -> Unit) {
        rewardedAd.setShowInterOnFailCallback(funcSetOnReady)
    }

    override fun setOnDismissed(funcSetOnDismissed: () -> Unit) {
        rewardedAd.setAutoShowCallback(funcSetOnDismissed)
    }

    override fun isAdReady(): Boolean {
        return rewardedAd.isAdReady()
    }

    override fun onShowFailed() {
        rewardedAd.handleShowFailure()
    }

    override fun isShowCalled(): Boolean {
        return rewardedAd.isShowCalled()
    }

    /**
     * Cancels by the fixed key "rewarded", the same call the loaded callback makes, whatever
     * placement the timer was started with.
     */
    override fun cancelFailToShowTimer() {
        failToShowUseCase.cancelTimer("rewarded")
    }

    override fun enableClosedStateProtection() {
        rewardedAd.enableProtectionIfClosed()
    }

    override fun getTag(): String? {
        return rewardedAd.getTag()
    }

    override fun getPlacement(): String? {
        return rewardedAd.getPlacement()
    }

    override fun isLoadInProgress(): Boolean {
        return rewardedAd.isLoadInProgress()
    }

    /**
     * Uses the params from construction. With auto-show on, the request carries the tag of the
     * failed show as its type (as the controller's own fail-to-play reload does); without the
     * flag, null is passed.
     */
    override fun loadAd() {
        if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL)) {
            rewardedAd.loadAd(params.getLogTag())
        } else {
            rewardedAd.loadAd(null)
        }
    }

    override fun getLastEventTime(): Long {
        return rewardedAd.getLastEventTime()
    }

    /**
     * Answers with the controller's isReadyToLoad, so it is true exactly when that method returns
     * true.
     */
    override fun hasExpired(): Boolean {
        return rewardedAd.isReadyToLoad()
    }

    override fun setActive(muted: Boolean) {
        rewardedAd.setActive(muted)
    }

    override fun setTag(tag: String?) {
        rewardedAd.setTag(tag)
    }

    override fun setActivity(activity: Activity?) {
        rewardedAd.setActivity(activity)
    }

    override fun getActivity(): Activity? {
        return rewardedAd.getActivity()
    }

    override fun setParams(params: FAdsParams) {
        rewardedAd.setParams(params)
    }

    override fun setShowCalled(isShowCalled: Boolean) {
        rewardedAd.setShowCalled(isShowCalled)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        rewardedAd.setEventListener(listener)
    }

    override fun setPlacement(adUnitId: String?) {
        rewardedAd.setPlacement(adUnitId)
    }

    /**
     * Releases only the controller; an armed fail-to-show timer is cleared only through
     * cancelFailToShowTimer.
     */
    override fun destroy() {
        rewardedAd.destroyRewardedAd()
    }

    /**
     * Only arms the fail-to-show timer. The controller's showAd is reached through show.
     */
    override fun startFailToShowTimer(placement: String?, status: String?, functionCallback: Action) {
        failToShowUseCase.startTimer(placement, status,
            functionCallback
        )
    }

    /**
     * No timer is armed here; startFailToShowTimer must be called on its own for the fail-to-show
     * countdown to run.
     */
    override fun show(placement: String?, status: String?) {
        rewardedAd.showAd(placement, status)
    }
}
