package com.almedex.applovinmax

import com.applovin.mediation.MaxAd
import featureflag.FeatureFlag

/**
 * Interface that needs for extracting and sending ad sdk and revenue data
 * */
internal interface FAdsRevenueDataSender {

    /**
     * Returns the revenue both as a number and as text for the given ad unit and network.
     */
    fun handleRevenue(
        listener: FAdsApplovinMaxListener?,
        flag: FeatureFlag?,
        revenue: Double,
        adUnitId: String?,
        networkName: String?
    ): FAdsRevenueDataModel

    /**
     * Sends the revenue event for one ad of the given format.
     */
    fun sendAdSdkData(
        ad: MaxAd,
        listener: FAdsApplovinMaxListener?,
        format: FAdsAdFormat,
        revenue: Double
    )
}
