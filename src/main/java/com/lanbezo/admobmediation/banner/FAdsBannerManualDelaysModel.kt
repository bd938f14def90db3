/*
 * Holds the parsed banner delays: two flags, global precache and show times, and an optional
 * per-network list. The equals and hashCode overrides compare and hash all five fields in
 * declaration order.
 */
package com.lanbezo.admobmediation.banner

import androidx.annotation.VisibleForTesting

/**
 * This annotation is a lint hint about intended visibility and does not restrict access at
 * runtime.
 */
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class FAdsBannerManualDelaysModel(
    val isOn: Boolean,
    val isDoubleViews: Boolean,
    val globalTimeForPrecache: Long,
    val globalTimeToShow: Long,
    val listOfFAdsBannerTimeToShowByNetworks: List<FAdsBannerTimeToShowByNetworksModel>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FAdsBannerManualDelaysModel

        if (isOn != other.isOn) return false
        if (isDoubleViews != other.isDoubleViews) return false
        if (globalTimeForPrecache != other.globalTimeForPrecache) return false
        if (globalTimeToShow != other.globalTimeToShow) return false
        // List equality compares elements in order, so two equal lists of network models match,
        // and null matches only null.
        if (listOfFAdsBannerTimeToShowByNetworks != other.listOfFAdsBannerTimeToShowByNetworks) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isOn.hashCode()
        result = 31 * result + isDoubleViews.hashCode()
        result = 31 * result + globalTimeForPrecache.hashCode()
        result = 31 * result + globalTimeToShow.hashCode()
        // A null list contributes 0 to the hash, so hashCode agrees with equals.
        result = 31 * result + (listOfFAdsBannerTimeToShowByNetworks?.hashCode() ?: 0)
        return result
    }
}
