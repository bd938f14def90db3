/*
 * Turns paid-revenue callbacks into "ad_sdk_data" analytics events and resolves the revenue to
 * report, zeroing direct-sold impressions when their feature is enabled. onRevenuePaid fills a
 * params map whose event name depends on the ad format and a per-format flag. It sends that map
 * first through AdjustEventSender and then as a regular listener event. resolveRevenue returns a
 * FAdsRevenueDataModel pairing the revenue with the impression-data string.
 */
package com.lanbezo.applovinmax

import com.applovin.mediation.MaxAd
import app.features.Feature
import app.features.FeatureChecker
import app.features.FeatureFlag
import logging.AppLogger
import ads.config.NetworkNameMapper
import ads.reporting.AdjustEventSender
import java.util.HashMap

class FAdsRevenueResolverUseCaseImpl(private val featureFlagProvider: FeatureChecker) : RevenueResolverUseCase {

    /**
     * Reused by every onRevenuePaid call and cleared at its start, so no keys from a previous
     * format carry over.
     */
    private val reportParams = HashMap<String, String>()

    override fun onRevenuePaid(
        ad: MaxAd,
        listener: FAdsApplovinMaxListener?,
        format: AdType,
        revenue: Double
    ) {
        reportParams.clear()
        // For a disabled format flag or any other format the method returns early, and nothing is
        // sent.
        when (format) {
            AdType.BANNER -> {
                if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EVENT_REVENUE_PAID_BANNER)) {
                    reportParams["event"] = "revenue_paid_banner"
                } else return
            }
            AdType.INTERSTITIAL -> {
                if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EVENT_REVENUE_PAID_INTERSTITIAL)) {
                    reportParams["event"] = "revenue_paid_interstitial"
                } else return
            }
            AdType.REWARDED_VIDEO -> {
                if (featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_EVENT_REVENUE_PAID_REWARDED)) {
                    reportParams["event"] = "revenue_paid_rewarded"
                } else return
            }
            else -> return
        }
        reportParams["network"] = NetworkNameMapper.mapNetworkName(ad.networkName)
        reportParams["adUnit"] = ad.adUnitId
        FAdsConfigUtils.putMediation(reportParams)
        val sendImpressionData = FAdsConfigUtils.sendImpressionData(listener, revenue, ad.adUnitId, ad.networkName)
        // A null or empty impression-data string is reported as "0.0".
        if (!sendImpressionData.isNullOrEmpty() && sendImpressionData.isNotEmpty()) {
            reportParams["revenue"] = sendImpressionData.toString()
        } else {
            reportParams["revenue"] = "0.0"
        }
        // The same map instance goes to both senders, in this order.
        AdjustEventSender.sendEventImmediately(
            listener, featureFlagProvider, "ad_sdk_data",
            reportParams, FAdsEventLevel.DEFAULT.level
        )
        listener?.FAdsEvent("ad_sdk_data", reportParams, FAdsEventLevel.DEFAULT.level)
    }

    override fun resolveRevenue(
        fAdsApplovinMaxListener: FAdsApplovinMaxListener?,
        feature: Feature?,
        revenue: Double,
        adUnitId: String?,
        networkName: String?
    ): FAdsRevenueDataModel {
        // Direct-sold results skip sendImpressionData entirely and report revenue 0.0 with the
        // string "0.0".
        return if (isDirectSold(networkName, feature)) {
            AppLogger.log(
                "Attention, skipDirectSoldRevenue for network: %s",
                networkName
            )
            FAdsRevenueDataModel(0.0, 0.0.toString())
        } else {
            val sendImpressionData = FAdsConfigUtils.sendImpressionData(
                fAdsApplovinMaxListener, revenue, adUnitId, networkName
            )
            FAdsRevenueDataModel(revenue, sendImpressionData)
        }
    }

    fun isDirectSold(networkName: String?, feature: Feature?): Boolean {
        // Requires a non-null, enabled feature and a network name matching "APPLOVIN_DIRECTSOLD"
        // ignoring case, so "applovin_directsold" also counts.
        return feature != null && featureFlagProvider.isFeatureEnabled(feature) && networkName != null && networkName.equals("APPLOVIN_DIRECTSOLD", true)
    }


}
