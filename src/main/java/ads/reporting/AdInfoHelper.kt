/*
 * Contract for encoding bidding flags as text and finding an ad's loaded network response.
 */
package ads.reporting

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo

interface AdInfoHelper {

    fun encodeFlags(flagsParams: FlagsParams): String

    fun findLoadedNetworkResponse(ad: MaxAd): MaxNetworkResponseInfo?
}
