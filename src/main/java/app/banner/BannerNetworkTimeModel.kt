/*
 * Holds one network's precache and show times, all nullable; BannerManualDelaysModel keeps a list
 * of these per network.
 */
package app.banner

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class BannerNetworkTimeModel(
    val network: String?,
    val timeForPrecache: Long?,
    val timeToShow: Long?
) {
    override fun toString(): String =
        "FAdsBannerTimeToShowByNetworksModel(network=$network, timeForPrecache=$timeForPrecache" +
            ", timeToShow=$timeToShow)"
}
