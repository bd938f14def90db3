package com.lanbezo.applovinmax

import com.applovin.mediation.MaxAd
import featureflag.ConfigKey
import featureflag.Feature
import featureflag.RemoteConfig
import logging.AppLogger as AppLogger
import networkname.NetworkNameResolver
import usecase.EventSender
import java.util.HashMap

class FAdsRevenueResolverUseCaseImpl(private val featureFlagProvider: RemoteConfig) : FAdsRevenueResolverUseCase {

    /**
     * Reused across calls and cleared at the start of each one. The same instance goes to both
     * senders below.
     */
    private val reportParams = HashMap<String, String>()

    override fun onRevenuePaid(
        ad: MaxAd,
        listener: FAdsApplovinMaxListener?,
        format: FAdsAdFormat,
        revenue: Double
    ) {
        reportParams.clear()
        // Only banner, interstitial and rewarded formats are reported, each behind its own flag.
        // Anything else returns without sending.
        when (format) {
            FAdsAdFormat.BANNER -> {
                if (featureFlagProvider.isFeatureEnabled(ConfigKey.IS_EVENT_REVENUE_PAID_BANNER)) {
                    reportParams["event"] = "revenue_paid_banner"
                } else return
            }
            FAdsAdFormat.INTERSTITIAL -> {
                if (featureFlagProvider.isFeatureEnabled(ConfigKey.IS_EVENT_REVENUE_PAID_INTERSTITIAL)) {
                    reportParams["event"] = "revenue_paid_interstitial"
                } else return
            }
            FAdsAdFormat.REWARDED_VIDEO -> {
                if (featureFlagProvider.isFeatureEnabled(ConfigKey.IS_EVENT_REVENUE_PAID_REWARDED)) {
                    reportParams["event"] = "revenue_paid_rewarded"
                } else return
            }
            else -> return
        }
        reportParams["network"] = NetworkNameResolver.mapNetworkName(ad.networkName)
        reportParams["adUnit"] = ad.adUnitId
        FAdsEventUtils.putMediation(reportParams)
        // Revenue falls back to "0.0" when the helper returns null or empty.
        val sendImpressionData = FAdsEventUtils.sendImpressionData(listener, revenue, ad.adUnitId, ad.networkName)
        if (!sendImpressionData.isNullOrEmpty() && sendImpressionData.isNotEmpty()) {
            reportParams["revenue"] = sendImpressionData.toString()
        } else {
            reportParams["revenue"] = "0.0"
        }
        // Sent twice with the same map: once through the immediate path and once as a regular
        // event.
        EventSender.sendEventImmediately(
            listener, featureFlagProvider, "ad_sdk_data",
            reportParams, FAdsEventPriority.DEFAULT.getLevel()
        )
        listener?.FAdsEvent("ad_sdk_data", reportParams, FAdsEventPriority.DEFAULT.getLevel())
    }

    override fun resolveRevenue(
        fAdsApplovinMaxListener: FAdsApplovinMaxListener?,
        feature: Feature?,
        revenue: Double,
        adUnitId: String?,
        networkName: String?
    ): FAdsRevenueResult {
        // Direct-sold revenue is reported as 0.0, and impression data is not sent for it.
        return if (isDirectSold(networkName, feature)) {
            AppLogger.log(
                "Attention, skipDirectSoldRevenue for network: %s",
                networkName
            )
            FAdsRevenueResult(0.0, 0.0.toString())
        } else {
            val sendImpressionData = FAdsEventUtils.sendImpressionData(
                fAdsApplovinMaxListener, revenue, adUnitId, networkName
            )
            FAdsRevenueResult(revenue, sendImpressionData)
        }
    }

    /**
     * False whenever the feature is null or disabled, or the network name is null.
     */
    fun isDirectSold(networkName: String?, feature: Feature?): Boolean {
        return feature != null && featureFlagProvider.isFeatureEnabled(feature) && networkName != null && o8.p_2.continue_(networkName, "APPLOVIN_DIRECTSOLD", true)
    }


}
