/*
 * Counts interstitial revenue callbacks in persistent storage. On the first one, with
 * IS_INTERSTITIAL_REPORTING_THRESHOLD enabled, it tells the listener when the revenue reaches the
 * configured threshold. The counter survives restarts because it lives in the KeyValueStore.
 */
package ads.reporting

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.KeyValueStore
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger

class InterstitialRevenueReporter(
    private val featureFlagProvider: FeatureChecker,
    private val fAdsParams: FAdsParams,
    private val systemStorage: KeyValueStore,
    private val listener: FAdsApplovinMaxListener?
) : RevenueListener {

    /**
     * Each read increments the stored counter, so reading this twice counts two shows.
     */
    private val isFirstShow: Boolean
        get() = incrementShowCounter() == 1L

    private fun incrementShowCounter(): Long {
        val prev = systemStorage.getLong("fAds_interstitial_show_counter")
        // A negative stored value is treated as zero, so the next count is 1.
        val clamped = if (prev < 0L) 0L else prev
        val new = clamped + 1L
        systemStorage.putLong3("fAds_interstitial_show_counter", new)
        AppLogger.log("[InterstitialReportingThreshold] %s", "count of interstitial shows: $new")
        return new
    }

    override fun onRevenue(revenue: String?) {
        // isFirstShow is evaluated first, so the counter grows on every call, even when the flag
        // is off.
        if (isFirstShow && featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_INTERSTITIAL_REPORTING_THRESHOLD)) {
            val revenueDouble = revenue?.toDouble() ?: 0.0
            val threshold = fAdsParams.interstitialReportingThreshold
            AppLogger.log("[InterstitialReportingThreshold] %s", "interstitial revenue: $revenueDouble, threshold: $threshold")
            if (revenueDouble >= threshold) {
                listener?.FAdsInterstitialReportingOverThreshold() ?: run {
                    AppLogger.log("[InterstitialReportingThreshold] %s", "listener == null")
                }
            }
        }
    }
}
