/*
 * Groups a blocked banner zone's two horizontal and two vertical boundary lines with the networks
 * the zone applies to. The list entry "all" matches any network, and identitySide is the label
 * passed to the blocked-click callback.
 */
package com.lanbezo.admobmediation

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class FAdsBannerBlockedZonesHolder(
    val identitySide: String,
    val networksList: ArrayList<String>,
    val horz1Line: FAdsBannerBlockedZonePadding,
    val horz2Line: FAdsBannerBlockedZonePadding,
    val vert1Line: FAdsBannerBlockedZonePadding,
    val vert2Line: FAdsBannerBlockedZonePadding,
)
