/*
 * Turns a paid ad impression into analytics. sendAdSdkData builds an ad_sdk_data event for banner,
 * interstitial or rewarded ads when that format's feature flag is on. handleRevenue reports
 * revenue unless the network counts as direct-sold. Both take the reported revenue string from
 * FAdsEventUtils.sendImpressionData, and one eventParams map is reused across sendAdSdkData calls.
 */
package com.almedex.applovinmax

import com.applovin.mediation.MaxAd
import featureflag.AdFeatureFlag
import featureflag.FeatureFlag
import featureflag.FeatureFlagProvider
import logging.AppLogger
import network.NetworkNameFormatter
import unnamed.AdAnalytics

/**
 * Helper class that wraps logic for extracting and sending ad sdk and revenue data
 * */
internal class FAdsRevenueDataSenderImpl(featureFlagProvider: FeatureFlagProvider) :
    FAdsRevenueDataSender {

    private val featureFlags = featureFlagProvider
    /**
     * Cleared and refilled on each sendAdSdkData call, so the map instance handed to the reporters
     * is changed by the next call.
     */
    private val eventParams = hashMapOf<String, String>()

    override fun sendAdSdkData(
        ad: MaxAd,
        listener: FAdsApplovinMaxListener?,
        format: FAdsAdFormat,
        revenue: Double
    ) {
        eventParams.clear()
        // Each of the three formats yields an event name only when its flag is enabled; any other
        // format, or a disabled flag, returns here after eventParams has already been cleared.
        val eventName = when (format) {
            FAdsAdFormat.BANNER -> {
                if (featureFlags.isEnabled(AdFeatureFlag.IS_EVENT_REVENUE_PAID_BANNER)) {
                    "revenue_paid_banner"
                } else return
            }

            FAdsAdFormat.INTERSTITIAL -> {
                if (featureFlags.isEnabled(AdFeatureFlag.IS_EVENT_REVENUE_PAID_INTERSTITIAL)) {
                    "revenue_paid_interstitial"
                } else return
            }

            FAdsAdFormat.REWARDED_VIDEO -> {
                if (featureFlags.isEnabled(AdFeatureFlag.IS_EVENT_REVENUE_PAID_REWARDED)) {
                    "revenue_paid_rewarded"
                } else return
            }

            else -> return
        }
        eventParams["event"] = eventName
        val networkName = ad.networkName
        eventParams["network"] = NetworkNameFormatter.format(networkName)
        val adUnit = ad.adUnitId
        eventParams["adUnit"] = adUnit

        FAdsEventUtils.addCommonParams(eventParams)
        val stringRevenue =
            FAdsEventUtils.sendImpressionData(
            listener,
            revenue,
            ad.adUnitId,
            ad.networkName
        )
        // A null or empty revenue string is reported as 0.0.
        if (!stringRevenue.isNullOrEmpty()) {
            eventParams["revenue"] = stringRevenue.toString()
        } else {
            eventParams["revenue"] = "0.0"
        }

        AdAnalytics.EventReporter.sendEvent(
            listener,
            featureFlags,
            "ad_sdk_data",
            eventParams,
            FAdsEventPriority.DEFAULT.priority
        )
        // The same event name and map are also passed straight to the listener, in addition to the
        // EventReporter call above.
        listener?.let { fadsApplovinMaxListener ->
            fadsApplovinMaxListener.FAdsEvent(
                "ad_sdk_data",
                eventParams,
                FAdsEventPriority.DEFAULT.priority
            )
        }
    }

    override fun handleRevenue(
        listener: FAdsApplovinMaxListener?,
        flag: FeatureFlag?,
        revenue: Double,
        adUnitId: String?,
        networkName: String?
    ): FAdsRevenueDataModel {
        // Direct-sold impressions return zero revenue and skip sendImpressionData entirely; all
        // others return the given revenue with the string produced by sendImpressionData.
        return if (isDirectSold(networkName, flag)) {
            AppLogger.log(
                "Attention, skipDirectSoldRevenue for network: %s",
                networkName
            )
            FAdsRevenueDataModel(0.0, "0.0")
        } else {
            val revenueString = FAdsEventUtils.sendImpressionData(
                listener,
                revenue,
                adUnitId,
                networkName
            )
            FAdsRevenueDataModel(revenue, revenueString)
        }
    }

    /**
     * True only when the flag is non-null and enabled and the network name contains
     * APPLOVIN_DIRECTSOLD, ignoring case, e.g. applovin_directsold_x; a null flag or a null
     * network gives false.
     */
    fun isDirectSold(network: String?, flag: FeatureFlag?): Boolean {
        return flag?.let {
            featureFlags.isEnabled(flag)
                    && network?.contains(
                "APPLOVIN_DIRECTSOLD",
                ignoreCase = true
            ) ?: false
        } ?: false
    }
}
