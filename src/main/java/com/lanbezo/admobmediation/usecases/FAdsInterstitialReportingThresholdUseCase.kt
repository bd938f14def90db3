/*
 * Checks the revenue of the very first interstitial show against a threshold and notifies the
 * listener when the threshold is reached. Each onValue call first increments a persisted show
 * counter, so only the call that moves it to 1 can go on. That call continues only while
 * IS_INTERSTITIAL_REPORTING_THRESHOLD is on, and the threshold is read from
 * params.waterfallRetryDelay.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsStorage
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate

internal class FAdsInterstitialReportingThresholdUseCase(
    private val featureFlagProvider: FeatureGate,
    private val params: FAdsParams,
    private val systemStorage: FAdsStorage,
    private val listener: FAdsAdmobMediationListener?
) : FAdsInterstitialRevenueHandler {

    private fun incrementShowCount(): Long {
        // A negative stored value is clamped to 0, so -1 becomes 1 after the increment.
        val updated = maxOf(systemStorage.getLong(FAdsInterstitialReportingConstants.showCounterKey), 0L) + FAdsInterstitialReportingConstants.showCountThreshold
        systemStorage.putLong2(FAdsInterstitialReportingConstants.showCounterKey, updated)
        FAdsUtils.log("${FAdsInterstitialReportingConstants.interstitialLogTag} count of interstitial shows: $updated")
        return updated
    }

    override fun onValue(value: String?) {
        // The counter is incremented before the flag is checked, so a show while the flag is off
        // still uses up the first-show slot.
        if (!isFirstInterstitialShow())
            return
        if (!featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_INTERSTITIAL_REPORTING_THRESHOLD))
            return

        val revenue = value?.toDouble() ?: 0.0
        val threshold = params.waterfallRetryDelay
        FAdsUtils.log("${FAdsInterstitialReportingConstants.interstitialLogTag} interstitial revenue: $revenue, threshold: $threshold")

        if (revenue >= threshold) {
            // With a null listener, the call only logs.
            listener?.FAdsInterstitialReportingOverThreshold() ?: FAdsUtils.log("${FAdsInterstitialReportingConstants.interstitialLogTag} listener == null")
        }
    }

    private fun isFirstInterstitialShow(): Boolean {
        val current = incrementShowCount()
        return current == 1L
    }
}
