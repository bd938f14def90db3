/*
 * Maps a network key to a Double delay by exact, case-sensitive match; other keys give 0.0.
 */
package com.almedex.fadskit.sdk.ads

import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames.AMAZON_NETWORK
import com.almedex.fadskit.sdk.ads.FadsMediationNetworkFullNames.FACEBOOK_NETWORK

object DefaultConfigForExpiredAdNetworks {
    fun getDelay(key: String) = when (key) {
        FACEBOOK_NETWORK.text -> 60.0
        AMAZON_NETWORK.text -> 10.0
        else -> 0.0
    }
}
