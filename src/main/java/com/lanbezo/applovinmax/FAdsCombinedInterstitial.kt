/*
 * Presents a primary interstitial and an optional extra waterfall ad as one FAdsInterstitial. The
 * primary is either a post-bid or a waterfall implementation, chosen once in init by a feature
 * flag. The extra ad is created lazily when the primary fires its closed trigger. On show, the ad
 * with the higher revenue is displayed, and extraActive records which side is active so that show
 * failures and fail-to-show timers go to that side. Most setters fan out to both sides, while
 * getters mostly read the primary.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import appharbr.SolmevelHelper
import featureflag.ConfigKey
import featureflag.RemoteConfig
import loadfailure.ExpirationHandler
import logging.AppLogger
import reporting.ImpressionListener
import segmentation.FloorHelper
import usecase.AnalyticsTracker
import usecase.BackgroundTimeTracker
import usecase.ResponseInfoHelper
import ads.reporting.RevenueListener
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class FAdsCombinedInterstitial(
    private val activity: Activity,
    private val fAdsParams: FAdsParams,
    private val listener: FAdsApplovinMaxListener?,
    adSegmentationRepository: FAdsSegmentationRepository?,
    private val fadsUserReportingCommon: ImpressionListener,
    private val fAdsRevenueResolverUseCase: FAdsRevenueResolverUseCase,
    private val fAdsCustomAdImpressionUseCase: AnalyticsTracker,
    private val fadsFailToShowUseCase: FailToShowTimer,
    private val featureFlagProvider: RemoteConfig,
    private val tasksManager: TaskScheduler,
    private val fAdsSegmentationWfUseCaseByAdUnit: FloorHelper,
    private val fAdsBackgroundTimeTrackingUseCase: BackgroundTimeTracker,
    private val fAdsPrepareParamsForEventUseCase: ResponseInfoHelper,
    private val fAdsInterstitialReportingThresholdUseCase: RevenueListener,
    private val fAdsAppSolmevelWrapper: SolmevelHelper,
    private val fAdsAdLoadFailureInfo: ExpirationHandler
) : FAdsInterstitial {

    /**
     * Stays null until the primary's trigger runs createExtraWf with the extra-waterfall flag on.
     */
    private var extraWf: InterstitialExtraAd? = null
    /**
     * Handed to the primary as its trigger, so closing the primary is what creates the extra ad.
     */
    private val onClosed = { createExtraWf() }
    /**
     * True while the extra ad is the side being shown. onShowFailed, cancelFailToShowTimer and
     * startFailToShowTimer route on it.
     */
    private val extraActive = AtomicBoolean()

    private var primaryAd: FAdsInterstitial? = null

    /**
     * Returns -1.0 when there is no primary, so any non-negative extra revenue beats it.
     */
    private fun getPrimaryRevenue(): Double {
        return primaryAd?.getRevenue() ?: -1.0
    }

    /**
     * Returns -1.0 when params say to ignore extra revenue or when there is no extra ad, so the
     * extra can then never win activateBestWf.
     */
    private fun getExtraRevenue(): Double {
        if (!fAdsParams.isExtraWfRevenueIgnored()) {
            extraWf?.let {
                return it.getRevenue()
            }
        }
        return -1.0
    }

    private fun createExtraWf() {
        // The null check means only one extra ad is ever created, however often the primary
        // closes.
        if (featureFlagProvider.isFeatureEnabled(ConfigKey.INTERSTITIAL_EXTRA_WF) && extraWf == null) {
            AppLogger.log("Feature InterstitialExtraWF invoked")
            extraWf = InterstitialExtraAd(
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
                fAdsAdLoadFailureInfo
            )
        }
    }

    private fun activateExtraWf() {
        extraWf?.let {
            // Set before show so any callback raised during show is routed to the extra side.
            extraActive.set(true)
            it.setShowCalled(true)
            it.show()
        }
    }

    private fun activatePrimary() {
        primaryAd?.let {
            // Cleared before show so callbacks during show route to the primary.
            extraActive.set(false)
            it.setShowCalled(true)
            it.show()
        }
    }

    private fun activateBestWf() {
        // Strict comparison, so ties go to the primary. With extra 0.6 and primary 0.5 the extra
        // is shown, and with both at 0.5 the primary is shown.
        if (getExtraRevenue() > getPrimaryRevenue()) {
            activateExtraWf()
        } else {
            activatePrimary()
        }
    }

    /**
     * Used when the primary is not ready. It falls back to a loaded extra ad, otherwise nothing is
     * shown and an "ad_assert" event with the connection name and mediation fields is sent.
     */
    private fun handleExtraNotLoaded() {
        if (extraWf?.isLoaded() == true) {
            activateExtraWf()
        } else {
            val nativeHeaders = HashMap<String, String>()
            nativeHeaders["type"] = "interstitialExtraIsNotLoaded"
            val type = FAdsConnectionUtils.getConnectionName(activity, false)
            nativeHeaders["connection"] = type
            FAdsEventUtils.putMediation(nativeHeaders)

            listener?.FAdsEvent(
                "ad_assert", nativeHeaders, FAdsEventPriority.DEFAULT.getLevel()
            )
        }
    }


    /**
     * Both implementations get the same onClosed lambda, through differently named setters.
     */
    init {
        if (featureFlagProvider.isFeatureEnabled(ConfigKey.MEDIATION_POST_BID_INTERSTITIAL)) {
            FAdsPostBidInterstitial(
                activity,
                fAdsParams,
                listener,
                adSegmentationRepository,
                fadsUserReportingCommon,
                fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase,
                fadsFailToShowUseCase,
                featureFlagProvider,
                tasksManager,
                fAdsSegmentationWfUseCaseByAdUnit,
                fAdsBackgroundTimeTrackingUseCase,
                fAdsPrepareParamsForEventUseCase,
                fAdsInterstitialReportingThresholdUseCase,
                fAdsAppSolmevelWrapper,
                fAdsAdLoadFailureInfo
            ).let {
                it.setTrigger(onClosed)
                primaryAd = it
            }
        } else {
            FAdsWaterfallInterstitial(
                activity,
                fAdsParams,
                listener,
                adSegmentationRepository,
                fadsUserReportingCommon,
                fAdsRevenueResolverUseCase,
                fAdsCustomAdImpressionUseCase,
                fadsFailToShowUseCase,
                featureFlagProvider,
                fAdsSegmentationWfUseCaseByAdUnit,
                fAdsBackgroundTimeTrackingUseCase,
                fAdsPrepareParamsForEventUseCase,
                fAdsInterstitialReportingThresholdUseCase,
                fAdsAppSolmevelWrapper,
                fAdsAdLoadFailureInfo
            ).let {
                it.setTriggerCallback(onClosed)
                primaryAd = it
            }
        }
    }

    override fun setTag(placement: String?) {
        primaryAd?.setTag(placement)
        extraWf?.setTag(placement)
    }

    /**
     * Ready when the primary is ready or, failing that, the extra ad is loaded.
     */
    override fun isReady(): Boolean {
        return if (primaryAd?.isReady() != true) {
            extraWf?.isLoaded() == true
        } else true
    }

    /**
     * Only the active side reports the failed show.
     */
    override fun onShowFailed() {
        if (extraActive.get()) {
            extraWf?.onShowFailed(null)
        } else {
            primaryAd?.onShowFailed()
        }
    }

    override fun isShowCalled(): Boolean {
        return if (primaryAd?.isShowCalled() != true) {
            extraWf?.isShowCalled() == true
        } else true
    }

    override fun cancelFailToShowTimer() {
        if (extraActive.get()) {
            // The extra side's timer lives in the shared fail-to-show use case under the fixed key
            // "interstitialExtra".
            fadsFailToShowUseCase.cancelTimer("interstitialExtra")
        } else {
            primaryAd?.cancelFailToShowTimer()
        }
    }

    override fun enableClosedStateProtection() {
        primaryAd?.enableClosedStateProtection()
        extraWf?.enableProtectionIfNotReceived()
    }

    override fun getAdUnitId(): String? {
        // Falls back to the extra ad's placement when there is no primary or it has no ad unit id.
        return primaryAd?.getAdUnitId() ?: extraWf?.getPlacement()
    }

    override fun show() {
        // With the flag off only the primary is tried, even if it is not ready.
        if (featureFlagProvider.isFeatureEnabled(ConfigKey.INTERSTITIAL_EXTRA_WF)) {
            val primary = primaryAd
            if (primary?.isReady() == true) {
                if (extraWf?.isLoaded() == true) {
                    activateBestWf()
                } else {
                    activatePrimary()
                }
            } else {
                handleExtraNotLoaded()
            }
        } else {
            activatePrimary()
        }
    }

    override fun getLastEventTime(): Long {
        val primaryTime = primaryAd?.getLastEventTime() ?: 0L
        val extraTime = extraWf?.getLastDisplayTime() ?: 0L
        // Missing sides count as 0, so the newest timestamp of the two wins.
        return maxOf(primaryTime, extraTime)
    }

    override fun getRevenue(): Double {
        // Reports the primary's revenue only, even when the extra ad was shown.
        return primaryAd?.getRevenue() ?: -1.0
    }

    override fun getCreativeId(): String {
        return primaryAd?.getCreativeId() ?: ""
    }

    override fun setActive(muted: Boolean) {
        primaryAd?.setActive(muted)
        extraWf?.setActive(muted)
    }

    override fun getActivity(): Activity? {
        return primaryAd?.getActivity()
    }

    override fun setParams(fAdsParams: FAdsParams) {
        primaryAd?.setParams(fAdsParams)
        extraWf?.setParams(fAdsParams)
    }

    override fun setListener(maxAdWrapperListener: FAdsApplovinMaxListener?) {
        primaryAd?.setListener(maxAdWrapperListener)
        extraWf?.setListener(maxAdWrapperListener)
    }

    override fun setPlacement(adUnitId: String?) {
        primaryAd?.setPlacement(adUnitId)
        extraWf?.setPlacement(adUnitId)
    }

    /**
     * Intentionally empty; show-called is set on the primary in activatePrimary.
     */
    override fun setShowCalled(showCalled: Boolean) {}

    override fun destroy() {
        // Only the primary is destroyed here.
        primaryAd?.destroy()
    }

    override fun startFailToShowTimer(
        type: String,
        adType: String?,
        functionCallback: Callback
    ) {
        if (extraActive.get()) {
            // The extra side starts its timer through the shared use case with the caller's type,
            // and cancelFailToShowTimer stops the "interstitialExtra" key.
            fadsFailToShowUseCase.startTimer(type, adType, functionCallback)
        } else {
            primaryAd?.startFailToShowTimer(type, adType, functionCallback)
        }
    }
}
