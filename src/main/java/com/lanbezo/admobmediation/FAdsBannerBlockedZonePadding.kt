/*
 * Describes one edge line of a blocked banner zone: the side its padding is measured from, and how
 * far from that side it lies.
 */
package com.lanbezo.admobmediation

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class FAdsBannerBlockedZonePadding(
    val paddingSide: String,
    val padding: Float,
)
