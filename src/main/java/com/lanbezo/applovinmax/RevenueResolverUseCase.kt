/*
 * Declares how revenue becomes an FAdsRevenueDataModel and how a paid-revenue event from a MaxAd
 * is handled for an ad type.
 */
package com.lanbezo.applovinmax

import com.applovin.mediation.MaxAd
import app.features.Feature

interface RevenueResolverUseCase {
    fun resolveRevenue(
        impressionHandler: FAdsApplovinMaxListener?,
        fadsUserReporting: Feature?,
        revenue: Double,
        adUnitId: String?,
        placement: String?
    ): FAdsRevenueDataModel

    fun onRevenuePaid(
        ad: MaxAd,
        impressionHandler: FAdsApplovinMaxListener?,
        baseCallback: AdType,
        revenue: Double
    )
}
