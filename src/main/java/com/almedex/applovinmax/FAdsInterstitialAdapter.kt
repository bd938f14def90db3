/*
 * Combines one primary interstitial with an optional second waterfall, InterstitialExtraWf, behind
 * the FAdsInterstitial interface. The init block picks FAdsPostBidInterstitial or
 * FAdsWaterfallInterstitial by feature flag and hooks its finish or fail callback so the extra
 * waterfall is created only when needed. refreshAd decides which of the two to reload and records
 * the choice in extraActive. closeAd, showAd and registerCallback then route by that flag, while
 * setters and lifecycle calls go to both ads. destroy releases both ads and nulls them, so later
 * calls through the null-safe members do nothing or return defaults.
 */
package com.almedex.applovinmax

import android.app.Activity
import featureflags.FeatureFlag
import featureflags.FeatureFlagProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import logging.AppLogger
import reporting.UserReportingCommon
import unnamed.AdUseCases.BackgroundTimeTrackingUseCase
import unnamed.AdUseCases.CustomAdImpressionUseCase
import unnamed.AdUseCases.InterstitialReportingThresholdUseCase
import unnamed.AdUseCases.PrepareParamsForEventUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCaseByAdUnit

/**
 * Adapter for Interstitial + Interstitial Extra
 * */
internal class FAdsInterstitialAdapter(
    private val activity: Activity,
    private val fAdsParams: FAdsParams,
    private val listener: FAdsApplovinMaxListener?,
    adLoadListener: FAdsAdLoadListener?,
    private val fadsUserReportingCommon: UserReportingCommon,
    private val fAdsRevenueResolverUseCase: FAdsRevenueResolverUseCase,
    private val fAdsCustomAdImpressionUseCase: CustomAdImpressionUseCase,
    private val fadsFailToShowUseCase: FAdsFailToShowUseCase,
    private val featureFlagProvider: FeatureFlagProvider,
    private val tasksManager: ThreadDispatcher,
    private val fAdsSegmentationWfUseCase: SegmentationWfUseCase,
    private val fAdsSegmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    private val fAdsBackgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase,
    private val fAdsPrepareParamsForEventUseCase: PrepareParamsForEventUseCase,
    private val fAdsInterstitialReportingThresholdUseCase: InterstitialReportingThresholdUseCase
) : FAdsInterstitial {

    /**
     * Records whether the extra waterfall was the last ad chosen by refreshAd; it starts false, so
     * before any refresh all routed calls go to the primary ad.
     */
    private val extraActive = AtomicBoolean()
    private var primaryAd: FAdsInterstitial? = null
    private var interstitialExtraWf: InterstitialExtraWf? = null

    init {
        // The flag is read once here, so the primary ad type stays fixed for the lifetime of this
        // adapter.
        if (featureFlagProvider.isEnabled(FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL)) {
            primaryAd = FAdsPostBidInterstitial(
                activity,
                fAdsParams,
                listener,
                adLoadListener,
                fadsUserReportingCommon,
                fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase,
                fadsFailToShowUseCase,
                featureFlagProvider,
                tasksManager,
                fAdsSegmentationWfUseCase,
                fAdsSegmentationWfUseCaseByAdUnit,
                fAdsBackgroundTimeTrackingUseCase,
                fAdsPrepareParamsForEventUseCase,
                fAdsInterstitialReportingThresholdUseCase
            ).also {
                // The post-bid ad creates the extra waterfall when it finishes, whereas the
                // waterfall variant below creates it on failure.
                it.setOnFinishCallback { createExtraWf() }
            }
        } else {
            primaryAd = FAdsWaterfallInterstitial(
                activity,
                fAdsParams,
                listener,
                adLoadListener,
                fadsUserReportingCommon,
                fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase,
                fadsFailToShowUseCase,
                featureFlagProvider,
                fAdsSegmentationWfUseCase,
                fAdsSegmentationWfUseCaseByAdUnit,
                fAdsBackgroundTimeTrackingUseCase,
                fAdsPrepareParamsForEventUseCase,
                fAdsInterstitialReportingThresholdUseCase
            ).also {
                it.setFailTrigger { createExtraWf() }
            }
        }


    }

    /**
     * Returns -1.0 when params are torn or no extra waterfall exists, the same value
     * getPrimaryRevenue returns for a missing primary ad.
     */
    private fun getExtraRevenue() = if (!fAdsParams.isTorn()) {
        interstitialExtraWf?.getRevenue() ?: -1.0
    } else -1.0

    private fun getPrimaryRevenue(): Double = primaryAd?.getRevenue() ?: -1.0

    private fun createExtraWf() {
        // Returns early when the flag is off or an instance already exists, so repeated finish or
        // fail callbacks create at most one extra waterfall until destroy clears it.
        if (!featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF) || interstitialExtraWf != null) return
        AppLogger.log("Feature InterstitialExtraWF invoked")

        interstitialExtraWf = InterstitialExtraWf(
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
            fAdsPrepareParamsForEventUseCase,
            fAdsInterstitialReportingThresholdUseCase
        )
    }

    /**
     * Marks the extra as active and asks it to reload with auto-reload on; if the extra waterfall
     * was never created, nothing happens and extraActive keeps its old value.
     */
    private fun showExtra() {
        interstitialExtraWf?.let {
            extraActive.set(true)
            it.setAutoReload(true)
            it.refreshAd()
        }
    }

    private fun showPrimary() {
        primaryAd?.let {
            extraActive.set(false)
            it.setAutoReload(true)
            it.refreshAd()
        }
    }

    private fun chooseAdToShow() {
        // The comparison is strict: with extra 0.5 and primary 0.3 the extra is shown, but with
        // equal values, for example both -1.0, the primary wins.
        val bestToShow = getExtraRevenue() > getPrimaryRevenue()
        if (bestToShow) showExtra() else showPrimary()
    }

    private fun showFallback() {
        // Reached only when the primary is not ready; if the extra is not ready either, nothing is
        // reloaded and an ad_assert event of type interstitialExtraIsNotLoaded is sent with the
        // connection name and common params.
        if (interstitialExtraWf?.isReady() == true) showExtra() else {
            hashMapOf<String, String>().apply {
                this["type"] =
                    "interstitialExtraIsNotLoaded"
                this["connection"] = FAdsConnectionUtils.getConnectionName(
                    activity,
                    false
                )
                FAdsEventUtils.addCommonParams(this)
            }.also {
                listener?.FAdsEvent(
                    "ad_assert",
                    it,
                    FAdsEventPriority.DEFAULT.getPriority()
                )
            }
        }
    }

    override fun setPlacement(placement: String?) {
        primaryAd?.setPlacement(placement)
        interstitialExtraWf?.setPlacement(placement)
    }

    override fun isReady(): Boolean {
        // True if either ad is loaded, although refreshAd may still reload only one of them.
        return primaryAd?.isReady() == true || interstitialExtraWf?.isReady() == true
    }

    override fun closeAd() {
        // Routes by the last refresh choice; the extra waterfall's closeAd takes an argument,
        // passed here as null.
        if (extraActive.get())
            interstitialExtraWf?.closeAd(null)
        else primaryAd?.closeAd()
    }

    override fun isAdShowing(): Boolean {
        return primaryAd?.isAdShowing() == true || interstitialExtraWf?.isAdShowing() == true
    }

    override fun showAd() {
        // When the extra waterfall is active, no show call is made here; only the fail-to-show
        // timer kept under interstitialExtra is cancelled.
        if (extraActive.get())
            fadsFailToShowUseCase.cancelTimer("interstitialExtra")
        else primaryAd?.showAd()
    }

    override fun onPause() {
        primaryAd?.onPause()
        interstitialExtraWf?.onPause()
    }

    override fun refreshAd() {

        // With the flag off, the primary is reloaded. With the flag on and the primary ready,
        // revenues are compared if the extra is also ready; otherwise the primary is reloaded. If
        // the primary is not ready, showFallback runs.
        if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF)) {
            when {
                primaryAd?.isReady() == true -> {
                    when (interstitialExtraWf?.isReady() == true) {
                        true -> chooseAdToShow()
                        false -> showPrimary()
                    }
                }
                else -> showFallback()
            }
        } else {
            showPrimary()
        }
    }

    override fun getLoadDuration(): Long {
        // Takes the longer of the two load durations and treats a missing ad as 0; for example,
        // primary 1200 with no extra gives 1200.
        return max(primaryAd?.getLoadDuration() ?: 0L, interstitialExtraWf?.getLoadDuration() ?: 0L)
    }

    override fun getRevenue(): Double {
        // Reports only the primary revenue, even when the extra waterfall was chosen.
        return primaryAd?.getRevenue() ?: -1.0
    }

    override fun getNetworkName(): String? {
        // Falls back to the extra waterfall only when the primary is null or reports no network
        // name.
        return primaryAd?.getNetworkName() ?: interstitialExtraWf?.getNetworkName()
        
    }

    override fun getCreativeId(): String {
        return primaryAd?.getCreativeId() ?: ""
    }

    override fun setMuted(muted: Boolean) {
        primaryAd?.setMuted(muted)
        interstitialExtraWf?.setMuted(muted)
    }

    override fun getActivity(): Activity? {
        return primaryAd?.getActivity()
    }

    override fun setParams(fAdsParams: FAdsParams) {
        primaryAd?.setParams(fAdsParams)
        interstitialExtraWf?.setParams(fAdsParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        primaryAd?.setListener(listener)
        interstitialExtraWf?.setListener(listener)
    }

    override fun setCustomData(customData: String?) {
        primaryAd?.setCustomData(customData)
        interstitialExtraWf?.setCustomData(customData)
    }

    /**
     * Both references are nulled so that later calls skip them.
     */
    override fun destroy() {
        primaryAd?.destroy()
        primaryAd = null
        interstitialExtraWf?.destroy()
        interstitialExtraWf = null
    }

    override fun registerCallback(type: String, functionCallback: FunctionCallback) {
        // When the extra is active, the callback goes to the fail-to-show use case under the given
        // type instead of to an ad.
        when (extraActive.get()) {
            true -> fadsFailToShowUseCase.startTimer(type, functionCallback)
            false -> primaryAd?.registerCallback(type, functionCallback)
        }
    }

    override fun setAutoReload(value: Boolean) {
    }
}
