/*
 * Reports paid revenue for a MAX ad to the listener as an "ad_sdk_data" event. It does so only for
 * banner, interstitial or rewarded formats whose matching flag in FAdsParams is on. It fills one
 * map held as a field, naming the event by format and adding network, ad unit and revenue.
 */
package com.almedex.applovinmax

import com.applovin.mediation.MaxAd

class FAdsRevenuePaidEventUseCaseImpl : FAdsRevenuePaidEventUseCase {

    val map = HashMap<String, String>()

    override fun invoke(ad: MaxAd, listener: FAdsApplovinMaxListener?, format: AdFormat, params: FAdsParams) {
        with(map) {
            // The map is cleared before the format check, so an early return leaves it empty. The
            // listener receives this same instance, and the next call clears it again.
            clear()
            when (format) {
                AdFormat.BANNER -> {
                    if (params.isEventRevenuePaidBanner()) {
                        put("event", "revenue_paid_banner")
                    } else {
                        return
                    }
                }
                AdFormat.INTERSTITIAL -> {
                    if (params.isEventRevenuePaidInterstitial()) {
                        put("event", "revenue_paid_interstitial")
                    } else {
                        return
                    }
                }
                AdFormat.REWARDED_VIDEO -> {
                    if (params.isEventRevenuePaidRewarded()) {
                        put("event", "revenue_paid_rewarded")
                    } else {
                        return
                    }
                }
                else -> return
            }
            put("network", ad.networkName)
            put("adUnit", ad.adUnitId)
            // Revenue comes from FAdsUtils.sendImpressionData; a null or empty result is sent as
            // "0.0".
            put("revenue", FAdsUtils.sendImpressionData(listener, ad.revenue, ad.adUnitId, ad.networkName)
                    ?.takeIf { it.isNotEmpty() }?.toString() ?: "0.0")
        }
        // Nothing is sent when the listener is null.
        listener?.FAdsEvent(
                "ad_sdk_data",
                map,
                EventLevel.DEFAULT.level()
        )
    }
}
