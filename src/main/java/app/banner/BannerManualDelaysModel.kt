/*
 * Holds manual banner delay settings for one wfId: an on flag, global precache and show times, a
 * revenue multiplier, optional per-network times and an optional response wait. VisibleForTesting
 * marks it as package-private outside tests, and toString uses its own labels.
 */
package app.banner

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class BannerManualDelaysModel(
    val wfId: String,
    val isOn: Boolean,
    val isDoubleViews: Boolean,
    val globalTimeForPrecache: Long,
    val globalTimeToShow: Long,
    val revenueTimeMultiplier: Double,
    val timeToShowByNetworks: List<BannerNetworkTimeModel>?,
    val timeToWaitResponse: Long?
) {
    override fun toString(): String =
        "FAdsBannerManualDelaysModel(wfId=$wfId, isOn=$isOn, isDoubleViews=$isDoubleViews" +
            ", globalTimeForPrecache=$globalTimeForPrecache, globalTimeToShow=$globalTimeToShow" +
            ", revenueTimeMultiplier=$revenueTimeMultiplier" +
            ", listOfFAdsBannerTimeToShowByNetworks=$timeToShowByNetworks" +
            ", timeToWaitResponse=$timeToWaitResponse)"
}
