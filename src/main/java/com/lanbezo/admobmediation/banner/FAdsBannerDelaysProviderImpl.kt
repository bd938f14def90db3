package com.lanbezo.admobmediation.banner

import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils

private const val logPrefix = "[Precache banner]: "

class FAdsBannerDelaysProviderImpl(
    private val fAdsParams: FAdsParams,
) : FAdsBannerDelaysProvider {

    /**
     * When names repeat, the first matching entry wins. A null bannerAd or list gives null.
     */
    private fun findNetworkEntry(networkName: String): FAdsBannerTimeToShowByNetworksModel? =
        fAdsParams.bannerAd?.listOfFAdsBannerTimeToShowByNetworks
            ?.find { it.network == networkName }

    /**
     * Example: timeToShow 15000 and precache 5000 give a request at 10000. A precache longer than
     * timeToShow gives a negative result.
     */
    override fun getTimeForRequest(networkName: String?): Long {
        val timeToShow: Long = getTimeToShow(networkName)

        // A per-network value takes precedence over the global one.
        val networkTimeForPreload: Long? = networkName?.let { networkName ->
            findNetworkEntry(networkName)?.timeForPrecache
        } ?: fAdsParams.bannerAd?.globalTimeForPrecache

        // The request is made this long after the banner starts, leaving the precache time before showing.
        val requestTime: Long = timeToShow.minus(networkTimeForPreload ?: defaultTimeForPrecache)

        FAdsUtils.log("${logPrefix} getTimeForRequest: $requestTime")

        return requestTime
    }

    override fun getTimeToShow(networkName: String?): Long {
        // A null name skips the per-network value; the global value is used, else defaultTimeToShow.
        val networkTimeToShow: Long? = networkName?.let { networkName ->
            findNetworkEntry(networkName)?.timeToShow
        } ?: fAdsParams.bannerAd?.globalTimeToShow

        val timeToShow: Long = networkTimeToShow ?: defaultTimeToShow

        FAdsUtils.log("${logPrefix} getTimeToShow: $timeToShow")

        return timeToShow
    }
}
