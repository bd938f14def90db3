/*
 * Turns the bidding flag into a decimal string and picks the first waterfall response whose load
 * state is loaded.
 */
package ads.reporting

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo

class AdInfoHelperImpl : AdInfoHelper {

    override fun encodeFlags(flagsParams: FlagsParams): String {
        val flags: Long = if (flagsParams.isBidding) 1L else 0L
        return flags.toString(10)
    }

    override fun findLoadedNetworkResponse(ad: MaxAd): MaxNetworkResponseInfo? {
        // Yields null when the ad has no waterfall, no responses, or no response in the loaded
        // state.
        return ad.waterfall?.networkResponses?.firstOrNull { response ->
            response.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
        }
    }
}
