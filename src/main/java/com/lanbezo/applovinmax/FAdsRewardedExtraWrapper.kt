/*
 * Wraps two rewarded-ad sources behind one FAdsRewardedAd: a base waterfall controller built at
 * construction and an extra waterfall manager built later, when the base controller fires its
 * extra-waterfall callback. Setters, activation and destroy go to both sources, while tag,
 * placement, activity and load progress are read only from the base. The show method picks a
 * source from a feature flag, the readiness of each source and a revenue comparison. extraShowing
 * records that pick so a later onShowFailed reaches the same source, and either source's loaded or
 * reset callback cancels the shared fail-to-show timer.
 */
package com.lanbezo.applovinmax

import app.ads.applovin.AdLoadFailureReporter
import android.app.Activity
import app.features.FeatureChecker
import app.features.FeatureFlag
import ads.core.SolmevelAdManager
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import logging.AppLogger
import fads.reporting.RevenueReporter
import segmentation.AdUnitResolver
import ads.reporting.AdInfoHelper
import ads.reporting.ImpressionReporter
import ads.reporting.TimeTracker

/**
 * The arguments are kept in fields so the extra manager can be built later; the base controller
 * gets every argument except the fail-to-show timer, which only this wrapper uses.
 */
class FAdsRewardedExtraWrapper(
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
     * Replaced by setActivity only when the new value is non-null, so the extra manager is always
     * built with a non-null activity.
     */
    private var activity: Activity
    private val segmentationWf: AdUnitResolver
    private var params: FAdsParams
    private var listener: FAdsApplovinMaxListener?
    private val userReporting: RevenueReporter
    private val revenueResolver: RevenueResolverUseCase
    private val customAdImpression: ImpressionReporter
    private val featureFlags: FeatureChecker
    private val failToShow: FailToShowTimer
    private val backgroundTimeTracking: TimeTracker
    private val prepareParamsForEvent: AdInfoHelper
    private val appSolmevelWrapper: SolmevelAdManager
    private val adLoadFailureInfo: AdLoadFailureReporter
    private val baseWf: RewardedAdController

    /**
     * Null until the base controller triggers loadExtraWf, and set back to null by destroy; every
     * use of it is null-guarded.
     */
    private var rewardedExtraManager: RewardedAdManager? = null
    /**
     * True after showExtra and false after showBase; onShowFailed reads it to route the failure.
     */
    private val extraShowing = AtomicBoolean(false)

    init {
        this.activity = activity
        params = fAdsParams
        this.listener = listener
        userReporting = fadsUserReportingCommon
        revenueResolver = fAdsRevenueResolverUseCase
        customAdImpression = fAdsCustomAdImpressionUseCase
        featureFlags = featureFlagProvider
        segmentationWf = fAdsSegmentationWfUseCaseByAdUnit
        failToShow = fadsFailToShowUseCase
        backgroundTimeTracking = fAdsBackgroundTimeTrackingUseCase
        prepareParamsForEvent = fAdsPrepareParamsForEventUseCase
        appSolmevelWrapper = fAdsAppSolmevelWrapper
        adLoadFailureInfo = fAdsAdLoadFailureInfo
        val fAdsRewardedControllerPublic = RewardedAdController(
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
            fAdsAppSolmevelWrapper,
            fAdsAdLoadFailureInfo
        )
        // When the base controller reports a load, any pending fail-to-show timer is cancelled.
        val failCallback = { cancelFailToShowTimer() }
        fAdsRewardedControllerPublic.setLoadedCallback(failCallback)
        val startCallback = { loadExtraWf() }
        fAdsRewardedControllerPublic.setExtraWaterfallCallback(startCallback)
        baseWf = fAdsRewardedControllerPublic
    }

    /**
     * Creates and loads the extra manager at most once while it exists; later callbacks do nothing
     * until destroy clears the field.
     */
    private fun loadExtraWf() {
        if (rewardedExtraManager == null) {
            AppLogger.log("Feature RewardedExtraWF invoked")
            // The manager is built from the latest values given to the constructor or to
            // setActivity, setParams and setListener.
            val fAdsRewardedManager = RewardedAdManager(
                activity,
                params,
                listener,
                userReporting,
                revenueResolver,
                customAdImpression,
                featureFlags,
                segmentationWf,
                backgroundTimeTracking,
                prepareParamsForEvent,
                adLoadFailureInfo
            )
            val callback = { cancelFailToShowTimer() }
            fAdsRewardedManager.setResetCallback(callback)
            // Activated and stored before loading, so readiness checks and fan-out calls made
            // during the load already see it.
            fAdsRewardedManager.setActive(true)
            rewardedExtraManager = fAdsRewardedManager
            fAdsRewardedManager.loadAd(null)
        }
    }

    /**
     * Does nothing here; the show-called flag is set on the chosen source in showExtra or
     * showBase.
     */
    override fun setShowCalled(flag: Boolean) {}

    override fun setTag(tag: String?) {
        baseWf.setTag(tag)
        rewardedExtraManager?.setTag(tag)
    }

    /**
     * True when either source has an ad, so show can still succeed when only the extra manager is
     * loaded.
     */
    override fun isAdReady(): Boolean =
        baseWf.isAdReady() || rewardedExtraManager?.isAdReady() == true

    /**
     * Sends the failure to whichever source was last shown; before any show, it goes to the base.
     */
    override fun onShowFailed() {
        if (extraShowing.get()) {
            rewardedExtraManager?.handleShowFailure()
        } else {
            baseWf.handleShowFailure()
        }
    }

    /**
     * True if show was called on either source.
     */
    override fun isShowCalled(): Boolean =
        baseWf.isShowCalled() || rewardedExtraManager?.isShowCalled() == true

    /**
     * The timer is cancelled under the fixed key "rewardedExtra", whichever source triggered it.
     */
    override fun cancelFailToShowTimer() {
        failToShow.cancelTimer("rewardedExtra")
    }

    /**
     * Each source gets its own kind of protection: the base is protected if closed, the extra
     * manager if not received.
     */
    override fun enableClosedStateProtection() {
        baseWf.enableProtectionIfClosed()
        rewardedExtraManager?.enableProtectionIfNotReceived()
    }

    override fun getTag(): String? = baseWf.getTag()

    override fun getPlacement(): String? = baseWf.getPlacement()

    /**
     * Only the base load state is reported; an extra load in progress is not counted.
     */
    override fun isLoadInProgress(): Boolean = baseWf.isLoadInProgress()

    /**
     * Loads only the base; the extra manager loads itself once loadExtraWf creates it.
     */
    override fun loadAd() {
        baseWf.loadAd(null)
    }

    /**
     * A missing extra manager counts as 0, e.g. base 1200 with no extra returns 1200.
     */
    override fun getLastEventTime(): Long {
        val lastEventTime = baseWf.getLastEventTime()
        val lastEventTime2 = rewardedExtraManager?.getLastEventTime() ?: 0L
        return max(lastEventTime, lastEventTime2)
    }

    /**
     * Expired when the base is ready to load again or the extra manager reports it is hidden.
     */
    override fun hasExpired(): Boolean {
        val z = baseWf.isReadyToLoad()
        val rewardedExtraManager: RewardedAdManager? = rewardedExtraManager
        return z || rewardedExtraManager?.isHidden() == true
    }

    fun getBaseValue(): Double = baseWf.getRevenue()

    // -1.0 means the extra waterfall never wins the revenue comparison
    private fun getExtraValue(): Double =
        when {
            params.skipRealPriceRewardedExtra -> -1.0
            rewardedExtraManager == null -> -1.0
            else -> rewardedExtraManager!!.getEffectiveRevenue()
        }

    /**
     * Reached only when the base has no ad: shows the extra ad if it is ready, otherwise shows
     * nothing and sends an ad_assert event with the type, connection and mediation fields.
     */
    private fun showOrReportNotLoaded(placement: String?, customData: String?) {
        if (rewardedExtraManager?.isAdReady() == true) {
            showExtra(placement, customData)
            return
        }
        val map = HashMap<String, String>()
        map["type"] = "rewardedExtraIsNotLoaded"
        map["connection"] = FAdsConnection.getConnectionType(activity, false)
        FAdsConfigUtils.putMediation(map)
        listener?.FAdsEvent("ad_assert", map, FAdsEventLevel.DEFAULT.level)
    }

    override fun setActive(flag: Boolean) {
        baseWf.setActive(flag)
        rewardedExtraManager?.setActive(flag)
    }

    private fun showExtra(placement: String?, customData: String?) {
        val fAdsRewardedManager = rewardedExtraManager ?: return
        // Set before showing so an onShowFailed() made during the show goes to the extra manager.
        extraShowing.set(true)
        fAdsRewardedManager.setShowCalled(true)
        fAdsRewardedManager.showWithPlacement(placement, customData)
    }

    override fun getActivity(): Activity? = baseWf.getActivity()

    private fun showBase(placement: String?, customData: String?) {
        // Cleared so onShowFailed() goes back to the base waterfall.
        extraShowing.set(false)
        baseWf.setShowCalled(true)
        baseWf.showAd(placement, customData)
    }

    private fun showByRevenue(placement: String?, customData: String?) {
        // A strict comparison, so on a tie the base is shown: extra 0.02 vs base 0.015 shows
        // extra, 0.02 vs 0.02 shows base, and an extra value of -1.0 loses to any base revenue
        // above -1.0.
        if (getExtraValue() > getBaseValue()) {
            showExtra(placement, customData)
        } else {
            showBase(placement, customData)
        }
    }

    /**
     * A null activity still goes to both sources, but the stored field keeps its old value.
     */
    override fun setActivity(activity: Activity?) {
        if (activity != null) this.activity = activity
        baseWf.setActivity(activity)
        rewardedExtraManager?.setActivity(activity)
    }

    override fun setParams(fAdsParams: FAdsParams) {
        params = fAdsParams
        baseWf.setParams(fAdsParams)
        rewardedExtraManager?.setParams(fAdsParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        this.listener = listener
        baseWf.setEventListener(listener)
        rewardedExtraManager?.setListener(listener)
    }

    override fun setPlacement(adUnitId: String?) {
        baseWf.setPlacement(adUnitId)
        rewardedExtraManager?.setPlacement(adUnitId)
    }

    /**
     * After this, fan-out calls reach only the base and getExtraValue returns -1.0 until
     * loadExtraWf builds a new manager.
     */
    override fun destroy() {
        baseWf.destroyRewardedAd()
        rewardedExtraManager?.destroy()
        rewardedExtraManager = null
    }

    override fun startFailToShowTimer(placement: String?, customData: String?, callback: Action) {
        // This only starts the fail-to-show timer; the ad itself is shown from show.
        failToShow.startTimer(placement, customData, callback)
    }

    // With the extra waterfall enabled, the loaded ad with the higher revenue is shown
    override fun show(placement: String?, customData: String?) {
        // With the flag off the base is always shown; with it on, the extra manager is used only
        // when the base is not ready or when both are ready and the extra value is higher.
        if (!featureFlags.isFeatureEnabled(FeatureFlag.REWARDED_EXTRA_WF)) {
            showBase(placement, customData)
        } else if (!baseWf.isAdReady()) {
            showOrReportNotLoaded(placement, customData)
        } else if (rewardedExtraManager == null || rewardedExtraManager?.isAdReady() != true) {
            showBase(placement, customData)
        } else {
            showByRevenue(placement, customData)
        }
    }

    override fun setOnReady(action: () -> Unit) {
        checkBreakAction(this, action)
    }

    override fun setOnDismissed(action: () -> Unit) {
        checkBreakCallback(this, action)
    }
}
