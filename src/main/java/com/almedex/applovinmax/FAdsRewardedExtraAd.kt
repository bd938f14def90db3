/*
 * Puts two rewarded-ad waterfalls behind one FAdsAdController. The main OwnerWf is built at
 * construction. The extra RewardedExtraWf is created lazily, when OwnerWf invokes the load action
 * handed to it in init. Most controller calls go to OwnerWf and, when it exists, to the extra
 * waterfall as well. showAd picks the waterfall from the REWARDED_EXTRA_WF flag, from which
 * waterfalls are ready and from a revenue comparison, and records the choice in isPendingShow so a
 * later show() targets the same one. registerCallback starts the fail-to-show timer, and the
 * fallback action shared by both waterfalls cancels it.
 */
package com.almedex.applovinmax

import android.app.Activity
import featureflags.FeatureFlag
import featureflags.FeatureFlagProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import logging.AdsLogger
import reporting.UserReportingCommon
import unnamed.AdUseCases.BackgroundTimeTrackingUseCase
import unnamed.AdUseCases.CustomAdImpressionUseCase
import unnamed.AdUseCases.PrepareParamsForEventUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCase
import unnamed.SegmentationUseCases.SegmentationWfUseCaseByAdUnit

class FAdsRewardedExtraAd(
    private val activity: Activity,
    private val params: FAdsParams,
    private val listener: FAdsApplovinMaxListener?,
    private val userReportingCommon: UserReportingCommon,
    private val revenueResolverUseCase: FAdsRevenueResolverUseCase,
    private val customAdImpressionUseCase: CustomAdImpressionUseCase,
    private val featureFlagProvider: FeatureFlagProvider,
    private val segmentationWfUseCase: SegmentationWfUseCase,
    private val segmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    private val failToShowUseCase: FAdsFailToShowUseCase,
    private val backgroundTimeTrackingUseCase: BackgroundTimeTrackingUseCase,
    private val prepareParamsForEventUseCase: PrepareParamsForEventUseCase,
) : FAdsAdController {
    /**
     * Null until the load action first runs and again after destroy, so every use goes through a
     * safe call.
     */
    private var rewardedExtraWf: RewardedExtraWf? = null

    /**
     * Given to both waterfalls as their fallback; it cancels the "rewardedExtra" timer that
     * registerCallback started.
     */
    private val fallbackAction: () -> Unit = {
        reportShowFailure()
    }

    /**
     * Handed to OwnerWf in init, so OwnerWf decides when the extra waterfall gets built.
     */
    private val loadAction: () -> Unit = {
        loadRewardedExtraWf()
    }

    // Set while the extra waterfall's ad is the one sent to show.
    private val isPendingShow = AtomicBoolean()

    private var ownerWf: OwnerWf = OwnerWf(
        activity,
        params,
        listener,
        userReportingCommon,
        revenueResolverUseCase,
        customAdImpressionUseCase,
        featureFlagProvider,
        segmentationWfUseCase,
        segmentationWfUseCaseByAdUnit,
        backgroundTimeTrackingUseCase,
        prepareParamsForEventUseCase
    )

    /**
     * Returns -1.0 when the params disable extra revenue or no extra waterfall exists, so
     * showByRevenue then picks the extra ad only if the main estimate is below -1.0.
     */
    private fun getRevenue(): Double {
        // The local copy lets the null check smart-cast the mutable property.
        val rewardedExtraWf = rewardedExtraWf
        return if (params.isExtraWfRevenueDisabled() || rewardedExtraWf == null) {
            -1.0
        } else {
            rewardedExtraWf.getRevenue()
        }
    }

    /**
     * Builds the extra waterfall only while the field is null, so repeated load actions do nothing
     * until destroy clears it; the new waterfall starts muted and shares the fallback action.
     */
    private fun loadRewardedExtraWf() {
        if (rewardedExtraWf == null) {
            AdsLogger.Companion.log("Feature RewardedExtraWF invoked")
            rewardedExtraWf = RewardedExtraWf(
                activity,
                params,
                listener,
                userReportingCommon,
                revenueResolverUseCase,
                customAdImpressionUseCase,
                featureFlagProvider,
                segmentationWfUseCase,
                segmentationWfUseCaseByAdUnit,
                backgroundTimeTrackingUseCase,
                prepareParamsForEventUseCase
            ).apply {
                setFallbackAction(fallbackAction)
                setMuted(true)
            }
            rewardedExtraWf?.clearPendingCallback(null)
        }
    }

    /**
     * Property initializers above run first, so ownerWf and both lambdas already exist when they
     * are wired here.
     */
    init {
        ownerWf.setFallbackAction(fallbackAction)
        ownerWf.setLoadAction(loadAction)
    }

    override fun getActivity(): Activity {
        return ownerWf.getActivity()
    }

    /**
     * True if either waterfall can serve; the extra one counts only once loaded.
     */
    override fun isReady(): Boolean {
        return ownerWf.isReady() || rewardedExtraWf?.isLoaded() == true
    }

    /**
     * Follows the choice made by the last showAd: with isPendingShow set, the call goes to the
     * extra waterfall (and does nothing if it has been destroyed), otherwise to OwnerWf.
     */
    override fun show() {
        if (isPendingShow.get()) {
            rewardedExtraWf?.show()
        } else {
            ownerWf.show()
        }
    }

    override fun isAvailable(): Boolean {
        return ownerWf.isAvailable() || rewardedExtraWf?.isShowable() == true
    }

    override fun reportShowFailure() {
        failToShowUseCase.cancelTimer("rewardedExtra")
    }

    override fun onPause() {
        ownerWf.onPause()
        rewardedExtraWf?.onPause()
    }

    override fun isInBackground(): Boolean {
        return ownerWf.isInBackground()
    }

    /**
     * Only OwnerWf's pending callback is cleared; the extra waterfall's is cleared once, when it
     * is created.
     */
    override fun clearPendingCallback() {
        ownerWf.clearPendingCallback(null)
    }

    override fun getBackgroundTime(): Long {
        // A missing extra waterfall counts as 0; for example, 1200 and 800 gives 1200.
        return max(ownerWf.getBackgroundTime(), rewardedExtraWf?.getBackgroundTime() ?: 0L)
    }

    override fun isReadyForShow(): Boolean {
        return ownerWf.isReadyForShow() || rewardedExtraWf?.isReadyForShow() == true
    }

    /**
     * The main waterfall's revenue, compared against getRevenue in showByRevenue.
     */
    fun getRevenueEstimate(): Double {
        return ownerWf.getRevenue()
    }

    /**
     * Clearing isPendingShow first makes later show() calls go to OwnerWf.
     */
    private fun showDirect(placement: String?, keyForRevenue: String?) {
        isPendingShow.set(false)
        ownerWf.setFlag(true)
        ownerWf.showAd(placement, keyForRevenue)
    }

    /**
     * Reached only when OwnerWf is not ready: if the extra ad is not loaded, nothing is shown and
     * an "ad_assert" event carrying the type, the connection name and the common params goes to
     * the listener, if one is set.
     */
    private fun showOrAssert(placement: String?, keyForRevenue: String?) {
        if (rewardedExtraWf?.isLoaded() == true) {
            showWithFlag(placement, keyForRevenue)
        } else {
            val eventParams = HashMap<String, String>()
            eventParams["type"] = "rewardedExtraIsNotLoaded"
            eventParams["connection"] = FAdsConnectionUtils.getConnectionName(activity, false)
            FAdsEventParams.addCommon(eventParams)
            listener?.FAdsEvent("ad_assert", eventParams, FAdsEventTarget.DEFAULT.getValue())
        }
    }

    override fun setMuted(isMuted: Boolean) {
        ownerWf.setMuted(isMuted)
        rewardedExtraWf?.setMuted(isMuted)
    }

    /**
     * Sets isPendingShow before showing so a later show() targets the extra waterfall; does
     * nothing when it is null.
     */
    private fun showWithFlag(placement: String?, keyForRevenue: String?) {
        rewardedExtraWf?.let {
            isPendingShow.set(true)

            it.setFlag(true)
            it.showAd(placement, keyForRevenue)
        }
    }

    /**
     * Strictly greater wins, so a tie shows the main ad; for example, 0.02 against 0.015 shows the
     * extra ad, and 0.02 against 0.02 shows the main one.
     */
    private fun showByRevenue(placement: String?, keyForRevenue: String?) {
        if (getRevenue() > getRevenueEstimate()) {
            showWithFlag(placement, keyForRevenue)
        } else {
            showDirect(placement, keyForRevenue)
        }
    }

    /**
     * Forwarded to both waterfalls; an extra waterfall created later is still built from the
     * constructor's activity, params and listener, not from values set here.
     */
    override fun setActivity(activity: Activity?) {
        ownerWf.setActivity(activity)
        rewardedExtraWf?.setActivity(activity)
    }

    override fun setParams(params: FAdsParams) {
        ownerWf.setParams(params)
        rewardedExtraWf?.setParams(params)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        ownerWf.setListener(listener)
        rewardedExtraWf?.setListener(listener)
    }

    /**
     * Nulling the field lets a later load action build a fresh extra waterfall.
     */
    override fun destroy() {
        ownerWf.destroy()
        rewardedExtraWf?.destroy()
        rewardedExtraWf = null
    }

    /**
     * The timer started here is cancelled through reportShowFailure, which is also the fallback
     * action.
     */
    override fun registerCallback(placement: String?, functionCallback: FunctionCallback) {
        failToShowUseCase.startTimer(placement, functionCallback)
    }

    /**
     * With the extra waterfall enabled and both ads loaded, the one with the higher revenue is shown.
     */
    override fun showAd(placement: String?, keyForRevenue: String?) {

        // Flag off: the main ad shows. Main ready and extra loaded: revenue decides. Only main
        // ready: main. Main not ready: the extra ad, or an assert event.
        if (featureFlagProvider.isEnabled(FeatureFlag.REWARDED_EXTRA_WF)) {
            if (ownerWf.isReady()) {
                if (rewardedExtraWf?.isLoaded() == true) {
                    showByRevenue(placement, keyForRevenue)
                } else {
                    showDirect(placement, keyForRevenue)
                }
            } else {
                showOrAssert(placement, keyForRevenue)
            }
        } else {
            showDirect(placement, keyForRevenue)
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // Nothing to do on visibility changes.
    }
}
