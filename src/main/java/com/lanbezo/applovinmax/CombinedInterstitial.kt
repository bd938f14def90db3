/*
 * Combines a fast interstitial with a second, lazily built interstitial and presents both as one
 * FAdsInterstitial. The fast ad is built at construction and given a load callback. Each time the
 * fast ad invokes that callback, any existing delegate is destroyed and a new one is built, with
 * its type chosen by a remote feature flag. Showing prefers the delegate when it is ready,
 * compares revenues when both are ready, and otherwise falls back to the fast ad or an ad_assert
 * event. Most calls go to the delegate once it exists and to the fast ad before that, while the
 * setters reach both.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import appharbr.SolmevelHelper
import features.ConfigKey
import features.RemoteConfig
import loading.ExpirationHandler
import segmentation.FloorHelper
import usecases.AnalyticsTracker
import usecases.EventSender
import usecases.ResponseInfoHelper
import ads.reporting.RevenueListener
import userreporting.ImpressionListener
import java.util.HashMap

class CombinedInterstitial(
    private val activity: Activity,
    private val fAdsParams: FAdsParams,
    private val listener: FAdsApplovinMaxListener?,
    private val fadsUserReportingCommon: ImpressionListener,
    private val fAdsRevenueResolverUseCase: RevenueResolverUseCase,
    private val fAdsCustomAdImpressionUseCase: AnalyticsTracker,
    private val fadsFailToShowUseCase: FailToShowTimer,
    private val featureFlagProvider: RemoteConfig,
    private val tasksManager: TaskScheduler,
    private val fAdsSegmentationWfUseCaseByAdUnit: FloorHelper,
    private val fAdsBackgroundTimeTrackingUseCase: EventSender,
    private val fAdsPrepareParamsForEventUseCase: ResponseInfoHelper,
    private val fAdsInterstitialReportingThresholdUseCase: RevenueListener,
    private val fAdsAppSolmevelWrapper: SolmevelHelper,
    private val fAdsAdLoadFailureInfo: ExpirationHandler,
) : FAdsInterstitial {

    /**
     * Stays null until the fast ad first invokes its load callback, and while it is null the
     * routed methods act on the fast ad instead.
     */
    private var delegate: FAdsInterstitial? = null
    /**
     * Must be declared above mainAdDelegate because property initializers run top to bottom, and
     * the fast ad receives this lambda during its own initialization.
     */
    private val timeoutCallback: () -> Unit = { createDelegate() }

    /**
     * First read inside the mainAdDelegate initializer, so it exists from construction; each
     * callback tags the event map as fast and records both readiness flags as they stand when the
     * event arrives.
     */
    private val fastEventListeners = lazy<AdEventTracker> {
        object : AdEventTracker {
            override fun trackTimeout(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackRequest(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackShow(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackClick(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackHidden(eventParams: HashMap<String, String>) {
                // The hidden event is the only one that also calls pause(), and it does so before
                // the states are recorded.
                pause()
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackRevenue(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackError(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackReward(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackChange(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackCustomize(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("fast", isDelegateReady(), isFastReady(), eventParams)
            }
        }
    }

    /**
     * Same forwarding as the fast trackers but labelled main; the first createDelegate call
     * creates it, and every later delegate shares that single instance.
     */
    private val mainEventListeners = lazy<AdEventTracker> {
        object : AdEventTracker {
            override fun trackTimeout(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackRequest(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackShow(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackClick(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackHidden(eventParams: HashMap<String, String>) {
                pause()
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackRevenue(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackError(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackReward(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackChange(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }

            override fun trackCustomize(eventParams: HashMap<String, String>) {
                WaterfallStateReporter.putWaterfallStates("main", isDelegateReady(), isFastReady(), eventParams)
            }
        }
    }

    /**
     * Built once and never replaced, so its load callback and fast trackers are in place for the
     * whole lifetime of this object.
     */
    private val mainAdDelegate =
        InterstitialFastAd(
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
            fAdsAdLoadFailureInfo,
        ).apply {
            // This callback is the only path to createDelegate, so no delegate exists until the
            // fast ad invokes it.
            loadCallback = timeoutCallback
            callbackTarget = fastEventListeners.value
        }

    private fun createDelegate() {
        // The previous delegate is destroyed first so repeated callbacks leave only one live
        // delegate; the flag is read again on each rebuild.
        delegate?.destroy()
        delegate = if (featureFlagProvider.isFeatureEnabled(ConfigKey.INTERSTITIAL_EXTRA_WF)) {
            // Only the extra-waterfall variant receives the task scheduler, while both variants
            // share the same fail-to-show timer and main trackers.
            ExtraWaterfallInterstitial(
                activity,
                fAdsParams,
                listener,
                mainEventListeners.value,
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
                fAdsAdLoadFailureInfo,
            )
        } else {
            DefaultInterstitial(
                activity,
                fAdsParams,
                listener,
                mainEventListeners.value,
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
                fAdsAdLoadFailureInfo,
            )
        }
    }

    private fun hasDelegate() = delegate != null

    private fun isFastReady() = mainAdDelegate.isReadyToShow

    /**
     * Comparing with true makes a missing delegate count as not ready.
     */
    private fun isDelegateReady() = delegate?.isReady() == true

    private fun showInterstitial() {
        // The flag is set on the fast ad itself, which is where isShowCalled reads it for this
        // side.
        mainAdDelegate.isShowCalled = true
        mainAdDelegate.show()
    }

    private fun showDelegate() {
        delegate?.let {
            // Only the delegate path marks the show called; this class's own setShowCalled does
            // nothing.
            it.setShowCalled(true)
            it.show()
        }
    }

    // Shows whichever ready ad reports the higher revenue.
    private fun showByRevenue() {
        // This is this class's getRevenue, so a disabled fast revenue counts as -1.0, and a
        // missing delegate also gives -1.0.
        val fastRevenue = getRevenue()
        val otherRevenue = delegate?.getRevenue() ?: -1.0
        // Ties go to the delegate: fast 0.5 against delegate 0.5 shows the delegate, while fast
        // 0.6 against 0.5 shows the fast ad.
        if (fastRevenue > otherRevenue) showInterstitial() else showDelegate()
    }

    /**
     * Reached whenever the delegate is not ready, including before any delegate has been built.
     */
    private fun reportNotLoaded() {
        if (isFastReady()) {
            showInterstitial()
        } else {
            // With neither ad ready nothing is shown, and an assertion event carrying the
            // connection name and mediation info is sent instead.
            HashMap<String, String>().apply {
                put("type", "interstitialFastIsNotLoaded")
                put("connection", ConnectionUtils.getConnectionName(activity, false))
                MediationInfo.putMediation(this)
                listener?.FAdsEvent("ad_assert", this, EventLevel.DEFAULT.getLevel())
            }
        }
    }

    override fun destroy() {
        // Only one side is destroyed, so once a delegate exists this call leaves the fast ad
        // alone.
        if (hasDelegate()) {
            delegate?.destroy()
        } else {
            mainAdDelegate.destroy()
        }
    }

    override fun isShowCalled(): Boolean {
        // A missing delegate counts as not called, so the result is true as soon as either ad has
        // been asked to show.
        val delegateCalled = delegate?.isShowCalled() ?: false
        return delegateCalled || mainAdDelegate.isShowCalled
    }

    override fun cancelFailToShowTimer() {
        if (hasDelegate()) {
            delegate?.cancelFailToShowTimer()
        } else {
            // Before a delegate exists, the shared timer is cancelled under the fixed key
            // interstitialFast.
            fadsFailToShowUseCase.cancelTimer("interstitialFast")
        }
    }

    override fun enableClosedStateProtection() {
        if (hasDelegate()) {
            delegate?.enableClosedStateProtection()
        } else {
            mainAdDelegate.enableProtection()
        }
    }

    /**
     * Falls back to the fast ad's placement when there is no delegate or when the delegate returns
     * null.
     */
    override fun getNetworkName(): String? = delegate?.getNetworkName() ?: mainAdDelegate.placement

    /**
     * A ready delegate is always used, either directly or through the revenue comparison; the fast
     * ad alone is shown only from reportNotLoaded.
     */
    override fun show() {
        if (delegate?.isReady() == true) {
            if (isFastReady()) showByRevenue() else showDelegate()
        } else {
            reportNotLoaded()
        }
    }

    /**
     * A missing delegate counts as 0, so the later of the two times wins; for example, delegate
     * 1200 against fast 900 returns 1200.
     */
    override fun getLastEventTime(): Long {
        val delegateTime = delegate?.getLastEventTime() ?: 0L
        val fastTime = mainAdDelegate.lastEventTime
        return delegateTime.coerceAtLeast(fastTime)
    }

    override fun getRevenue(): Double {
        // Covers only the fast ad, since the delegate's revenue is read separately in
        // showByRevenue.
        return if (fAdsParams.isFastRevenueDisabled()) -1.0 else mainAdDelegate.getRevenue()
    }

    /**
     * An existing delegate that returns null yields an empty string, but before then the fast ad's
     * ad unit id must be non-null because the assertion throws otherwise.
     */
    override fun getCreativeId(): String = if (hasDelegate()) {
        delegate?.getCreativeId() ?: ""
    } else {
        mainAdDelegate.getAdUnitId()!!
    }

    override fun setActive(value: Boolean) {
        if (hasDelegate()) delegate?.setActive(value) else mainAdDelegate.setActive(value)
    }

    override fun setTag(value: String?) {
        // A delegate built later does not get this tag, because createDelegate does not pass it.
        delegate?.setTag(value)
        mainAdDelegate.tag = value
    }

    override fun setShowCalled(value: Boolean) {
        // nothing to do
    }

    /**
     * True if either side can show, which matches the cases in which show displays something.
     */
    override fun isReady() = isDelegateReady() || isFastReady()

    override fun getActivity(): Activity? {
        return if (hasDelegate()) delegate?.getActivity() else mainAdDelegate.getActivity()
    }

    /**
     * A delegate built later still receives the constructor's parameters, because createDelegate
     * uses the class property rather than this argument; the same holds for setListener.
     */
    override fun setParams(fAdsParams: FAdsParams) {
        delegate?.setParams(fAdsParams)
        mainAdDelegate.setParams(fAdsParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        delegate?.setListener(listener)
        mainAdDelegate.setListener(listener)
    }

    override fun setPlacement(value: String?) {
        delegate?.setPlacement(value)
        mainAdDelegate.setPlacement(value)
    }

    /**
     * The test tag is computed on both branches but used only to restart the fast ad's load when
     * no delegate exists.
     */
    override fun onShowFailed() {
        val extra =
            if (featureFlagProvider.isFeatureEnabled(ConfigKey.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) "TestFailToShow" else null
        if (hasDelegate()) {
            delegate?.onShowFailed()
        } else {
            mainAdDelegate.startLoad(extra)
        }
    }

    /**
     * Before a delegate exists, the timer starts on the shared fail-to-show use case with the
     * caller's type and postfix unchanged.
     */
    override fun startFailToShowTimer(type: String, postfix: String?, functionCallback: Action) {
        if (hasDelegate()) delegate?.startFailToShowTimer(type, postfix, functionCallback)
        else fadsFailToShowUseCase.startTimer(type, postfix, functionCallback)
    }
}
