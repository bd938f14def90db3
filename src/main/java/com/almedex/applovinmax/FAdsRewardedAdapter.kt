/*
 * Wraps a single FAdsRewardedController and forwards nearly every FAdsRewarded call to it
 * unchanged. Show-timeout handling goes through the shared FAdsFailToShowUseCase instead.
 * registerCallback starts a timer there, and the controller's fail-to-show callback, installed at
 * construction, cancels the rewarded timer through onAdFailedToShow.
 */
package com.almedex.applovinmax

import android.app.Activity
import featureflags.FeatureFlagProvider
import reporting.UserReportingCommon
import unnamed.AdUseCases.BackgroundTimeTrackingUseCase
import unnamed.AdUseCases.CustomAdImpressionUseCase
import unnamed.AdUseCases.PrepareParamsForEventUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCaseByAdUnit

class FAdsRewardedAdapter(
    activity: Activity,
    fAdsParams: FAdsParams,
    listener: FAdsApplovinMaxListener?,
    fadsUserReportingCommon: UserReportingCommon,
    fAdsRevenueResolverUseCase: FAdsRevenueResolverUseCase,
    fAdsCustomAdImpressionUseCase: CustomAdImpressionUseCase,
    featureFlagProvider: FeatureFlagProvider,
    fAdsSegmentationWfUseCase: SegmentationWfUseCase,
    fAdsSegmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    fadsFailToShowUseCase: FAdsFailToShowUseCase,
    fAdsBackgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase,
    fAdsPrepareParamsForEventUseCase: PrepareParamsForEventUseCase
) : FAdsRewarded {

    /**
     * This is the same use case instance passed to the constructor; timers are started under the
     * caller's type but cancelled under the fixed key rewarded.
     */
    private val adCallback: FAdsFailToShowUseCase = fadsFailToShowUseCase
    /**
     * This is handed to the controller, so when the controller fails to show an ad, it calls back
     * into this adapter.
     */
    private val reloadAction: () -> Unit = { onAdFailedToShow() }
    /**
     * Built in the property initializer, which runs before the init block below, so the callback
     * can be attached right away.
     */
    private val rewardedAd: FAdsRewardedController =
        FAdsRewardedController(
            activity,
            fAdsParams,
            listener,
            fadsUserReportingCommon,
            fAdsRevenueResolverUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider,
            fAdsSegmentationWfUseCase,
            fAdsSegmentationWfUseCaseByAdUnit,
            fAdsBackgroundTimeTrackingUseCase,
            fAdsPrepareParamsForEventUseCase
        )

    init {
        rewardedAd.setFailToShowCallback(reloadAction)
    }



    override fun setMuted(muted: Boolean) {
        rewardedAd.setMuted(muted)
    }

    override fun getActivity(): Activity? {
        return rewardedAd.getActivity()
    }

    override fun isReady(): Boolean {
        return rewardedAd.isReady()
    }

    override fun release() {
        rewardedAd.release()
    }

    override fun isLoaded(): Boolean {
        return rewardedAd.isLoaded()
    }

    override fun sendEvent(eventName: String?, eventValue: String?) {
        rewardedAd.sendEvent(eventName, eventValue)
    }

    /**
     * Cancels only the rewarded key, whatever type registerCallback used to start the timer.
     */
    override fun onAdFailedToShow() {
        adCallback.cancelTimer("rewarded")
    }


    override fun load() {
        rewardedAd.load()
    }

    override fun hasPendingReward(): Boolean {
        return rewardedAd.hasPendingReward()
    }

    /**
     * Resetting means passing a null placement to the controller.
     */
    override fun resetPlacement() {
        rewardedAd.setPlacement(null)
    }

    override fun getTimeSinceLoad(): Long {
        return rewardedAd.getTimeSinceLoad()
    }

    override fun isLoading(): Boolean {
        return rewardedAd.isLoading()
    }

    override fun setActivity(activity: Activity?) {
        rewardedAd.setActivity(activity)
    }

    override fun setAutoShow(value: Boolean) {
        rewardedAd.setAutoShow(value)
    }

    override fun setParams(fAdsParams: FAdsParams) {
        rewardedAd.setParams(fAdsParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        rewardedAd.setListener(listener)
    }

    override fun initialize() {
        rewardedAd.initialize()
    }

    /**
     * Skips the controller: the fail-to-show use case keeps the callback and starts its timer, and
     * adType may be null.
     */
    override fun registerCallback(adType: String?, functionCallback: FunctionCallback) {
        adCallback.startTimer(adType, functionCallback)
    }

}
