/*
 * Runs a primary InterstitialAdManager and, once the manager fires its trigger, a second
 * interstitial delegate built from the same dependencies. The delegate is an
 * ExtraWaterfallInterstitialAd when the INTERSTITIAL_EXTRA_WF flag is on, and a
 * DefaultInterstitialAd otherwise. Lifecycle and query calls go to the delegate when one exists
 * and to the manager otherwise, while setters go to both. refreshAd picks what to show from which
 * side is ready and, when both are, from revenue. Two listeners, one on each side, report every ad
 * event under mode "fast" or "main" together with both sides' current readiness.
 */
package com.almedex.applovinmax

import android.app.Activity
import featureflags.FeatureFlag
import featureflags.FeatureFlagProvider
import java.util.HashMap
import kotlin.math.max
import reporting.UserReportingCommon
import unnamed.BackgroundTimeTrackingUseCase
import unnamed.CustomAdImpressionUseCase
import unnamed.InterstitialReportingThresholdUseCase
import unnamed.PrepareParamsForEventUseCase
import unnamed.SegmentationWfUseCase
import unnamed.SegmentationWfUseCaseByAdUnit

class FastInterstitialAd(
    private val activity: Activity,
    private val adParams: FAdsParams,
    private val listener: FAdsApplovinMaxListener?,
    private val userReportingCommon: UserReportingCommon,
    private val revenueResolver: RevenueResolverUseCase,
    private val customImpressionUseCase: CustomAdImpressionUseCase,
    private val failToShowUseCase: FailToShowUseCase,
    private val featureFlagProvider: FeatureFlagProvider,
    private val tasksManager: ThreadDispatcher,
    private val segmentationWfUseCase: SegmentationWfUseCase,
    private val segmentationWfUseCaseByAdUnit: SegmentationWfUseCaseByAdUnit,
    private val backgroundTimeTracking: BackgroundTimeTrackingUseCase,
    private val prepareParamsForEvent: PrepareParamsForEventUseCase,
    private val reportingThresholdUseCase: InterstitialReportingThresholdUseCase
) : InterstitialAd {

    /**
     * Given to the manager in init. Each time the manager calls it, createDelegate assigns a newly
     * built delegate, replacing the reference to any earlier one.
     */
    private val trigger = { createDelegate() }
    /**
     * Assigned in init. The trigger and both lazy listeners are declared above init, so they are
     * already initialized when the manager is built and wired up.
     */
    private val manager: InterstitialAdManager
    /**
     * Null until the manager first fires the trigger, and reset to null by destroy. hasDelegate
     * tests this field to decide where calls are routed.
     */
    private var delegate: InterstitialAd? = null
    /**
     * Attached to the manager. The readiness flags are read when each event arrives, not when the
     * listener is created. onAdLoad first calls showAd, which cancels the "interstitialFast" timer
     * while no delegate exists.
     */
    private val fastListener: Lazy<AdEventsListener> =
        lazy {
            object : AdEventsListener {
                override fun onAdLoad(eventParams: HashMap<String, String>) {
                    showAd()
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdLoadFailed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdDisplay(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdDisplayFailed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdClick(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdHidden(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onRewardEarned(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdRevenuePaid(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdExpanded(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdCollapsed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "fast",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }
            }
        }

    /**
     * Passed to every delegate that createDelegate builds; because the Lazy caches its value,
     * successive delegates share one instance. Its onAdLoad calls showAd, which forwards to the
     * delegate once one exists.
     */
    private val mainListener: Lazy<AdEventsListener> =
        lazy {
            object : AdEventsListener {
                override fun onAdLoad(eventParams: HashMap<String, String>) {
                    showAd()
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdLoadFailed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdDisplay(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdDisplayFailed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdClick(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdHidden(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onRewardEarned(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdRevenuePaid(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdExpanded(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }

                override fun onAdCollapsed(eventParams: HashMap<String, String>) {
                    EventReporter.report(
                        mode = "main",
                        hasDelegate = isDelegateReady(),
                        hasPrimary = isPrimaryReady(),
                        eventParams = eventParams
                    )
                }
            }
        }

    /**
     * Calling getFastListener here forces the fast listener's Lazy to create it, so the manager
     * holds the listener from the start.
     */
    init {
        manager = InterstitialAdManager(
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
            setFastListener(getFastListener())
        }
    }

    private fun createDelegate() {
        // The flag is read on every trigger call, so successive delegates can be of different
        // types if the flag changes in between.
        delegate = if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF)) {
            ExtraWaterfallInterstitialAd(
                activity = activity,
                params = adParams,
                listener = listener,
                mainListener = getMainListener(),
                userReportingCommon = userReportingCommon,
                revenueResolver = revenueResolver,
                customImpressionUseCase = customImpressionUseCase,
                failToShowUseCase = failToShowUseCase,
                featureFlagProvider = featureFlagProvider,
                tasksManager = tasksManager,
                segmentationWfUseCase = segmentationWfUseCase,
                segmentationWfUseCaseByAdUnit = segmentationWfUseCaseByAdUnit,
                backgroundTimeTracking = backgroundTimeTracking,
                prepareParamsForEvent = prepareParamsForEvent,
                reportingThresholdUseCase = reportingThresholdUseCase
            )
        } else {
            DefaultInterstitialAd(
                activity = activity,
                adParams = adParams,
                listener = listener,
                mainListener = getMainListener(),
                userReportingCommon = userReportingCommon,
                revenueResolver = revenueResolver,
                customImpressionUseCase = customImpressionUseCase,
                failToShowUseCase = failToShowUseCase,
                featureFlagProvider = featureFlagProvider,
                segmentationWfUseCase = segmentationWfUseCase,
                segmentationWfUseCaseByAdUnit = segmentationWfUseCaseByAdUnit,
                backgroundTimeTracking = backgroundTimeTracking,
                prepareParamsForEvent = prepareParamsForEvent,
                reportingThresholdUseCase = reportingThresholdUseCase
            )
        }
    }

    private fun getFastListener(): AdEventsListener {
        return fastListener.value
    }

    private fun getMainListener(): AdEventsListener {
        return mainListener.value
    }

    private fun hasDelegate(): Boolean {
        return delegate != null
    }

    /**
     * In this class "primary" means the manager.
     */
    private fun isPrimaryReady(): Boolean {
        return manager.isReady()
    }

    /**
     * A missing delegate counts as not ready.
     */
    private fun isDelegateReady(): Boolean {
        return delegate?.isReady() ?: false
    }

    private fun showPrimary() {
        // Force-show is set before every show requested through this class.
        manager.setForceShow(true)
        manager.show()
    }

    private fun showDelegate() {
        delegate?.apply {
            // Auto-reload is switched on for the delegate before refreshAd. For a
            // DefaultInterstitialAd, refreshAd applies its test-flag checks and otherwise shows
            // the core ad.
            setAutoReload(true)
            refreshAd()
        }
    }

    private fun showBestAvailable() {
        // Compares the manager's revenue from getRevenue with the delegate's, where a missing
        // delegate counts as -1.0. The test is a strict greater-than, so ties go to the delegate.
        // Examples: 0.05 against 0.02 shows the primary; 0.03 against 0.03 shows the delegate;
        // with revenue disabled the primary reports -1.0, which never beats a delegate reporting
        // -1.0 or more.
        if (getRevenue() > (delegate?.getRevenue() ?: -1.0)) {
            showPrimary()
        } else {
            showDelegate()
        }
    }

    /**
     * Reached whenever the delegate is not ready. It shows the primary if the manager is ready;
     * otherwise nothing is shown and an "ad_assert" event, with the connection name and default
     * params added, goes to the listener, or is dropped when the listener is null.
     */
    private fun reportNotLoaded() {
        if (manager.isReady()) {
            showPrimary()
        } else {
            val params = HashMap<String, String>()
            params["type"] = "interstitialFastIsNotLoaded"
            params["connection"] = ConnectionUtils.getConnectionName(activity, false)
            DefaultEventParams.addDefaults(params)
            listener?.FAdsEvent("ad_assert", params, EventAction.DEFAULT.action)
        }
    }

    override fun closeAd() {
        // The error text is used only when there is no delegate. The delegate's closeAd takes no
        // error argument.
        val error = if (featureFlagProvider.isEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) {
            "TestFailToShow"
        } else {
            null
        }
        if (hasDelegate()) {
            delegate?.closeAd()
        } else {
            manager.closeAd(error)
        }
    }

    override fun setAutoReload(autoReload: Boolean) {
    }

    override fun isAdShowing(): Boolean {
        // True if either side is showing; a missing delegate counts as not showing.
        return (delegate?.isAdShowing() ?: false) || manager.isAdShowing()
    }

    override fun showAd() {
        // Both listeners' onAdLoad land here. Before a delegate exists this cancels the
        // "interstitialFast" timer; afterwards the delegate's own showAd runs instead.
        if (hasDelegate()) {
            delegate?.showAd()
        } else {
            failToShowUseCase.cancelTimer("interstitialFast")
        }
    }

    override fun onPause() {
        if (hasDelegate()) {
            delegate?.onPause()
        } else {
            manager.onPause()
        }
    }

    /**
     * Shows an ad if it is loaded.
     * When both ads are loaded, the fast ad is shown only if its revenue is higher than the delegate's.
     */
    override fun refreshAd() {
        // A null delegate makes the comparison false, so this case also goes to reportNotLoaded,
        // which still shows the primary when the manager is ready.
        if (delegate?.isReady() == true) {
            if (manager.isReady()) {
                showBestAvailable()
            } else {
                showDelegate()
            }
        } else {
            reportNotLoaded()
        }
    }

    override fun getLoadDuration(): Long {
        // A missing delegate counts as 0. Example: delegate 1200 and manager 800 give 1200; no
        // delegate and manager 800 give 800.
        val timeSpent = delegate?.getLoadDuration() ?: 0L

        return max(timeSpent, manager.getLoadDuration())
    }

    override fun getRevenue(): Double {
        // Reports only the manager's revenue. -1.0 marks revenue as disabled, and
        // showBestAvailable compares against that same value.
        return if (adParams.isRevenueDisabled()) {
            -1.0
        } else {
            manager.getRevenue()
        }
    }

    override fun getNetworkName(): String? {
        // Falls back to the manager when there is no delegate or when the delegate returns a null
        // name.
        return delegate?.getNetworkName() ?: manager.getNetworkName()
    }

    override fun getCreativeId(): String {
        // On the delegate path a null id becomes an empty string. Without a delegate, the
        // manager's id is taken with a non-null assertion, so a null id from the manager throws.
        return if (hasDelegate()) {
            delegate?.getCreativeId() ?: ""
        } else {
            manager.getCreativeId()!!
        }
    }

    override fun setMuted(muted: Boolean) {
        if (hasDelegate()) {
            delegate?.setMuted(muted)
        } else {
            manager.setMuted(muted)
        }
    }

    override fun setPlacement(placement: String?) {
        // Applied to both sides, so whichever one refreshAd shows uses this placement.
        delegate?.setPlacement(placement)
        manager.setPlacement(placement)
    }

    override fun isReady(): Boolean {
        // Either side being ready is enough, which matches refreshAd's fallback to the primary.
        return isDelegateReady() || isPrimaryReady()
    }

    override fun getActivity(): Activity? {
        return if (hasDelegate()) {
            delegate?.getActivity()
        } else {
            manager.getActivity()
        }
    }

    override fun setParams(adParams: FAdsParams) {
        // Sent to both sides when the delegate exists. createDelegate itself builds each delegate
        // from the constructor's params.
        delegate?.setParams(adParams)
        manager.setParams(adParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        delegate?.setListener(listener)
        manager.setListener(listener)
    }

    override fun setCustomData(customData: String?) {
        delegate?.setCustomData(customData)
        manager.setCustomData(customData)
    }

    /**
     * The manager is destroyed first, then the delegate. Nulling the field makes hasDelegate
     * false, so later calls are routed to the manager.
     */
    override fun destroy() {
        manager.destroy()
        delegate?.destroy()
        delegate = null
    }

    override fun registerCallback(type: String, functionCallback: FunctionCallback) {
        // With a delegate, the timer is started inside it. Otherwise it is started here keyed by
        // type, and showAd cancels only the one keyed "interstitialFast".
        if (hasDelegate()) {
            delegate?.registerCallback(type, functionCallback)
        } else {
            failToShowUseCase.startTimer(type, functionCallback)
        }
    }
}
