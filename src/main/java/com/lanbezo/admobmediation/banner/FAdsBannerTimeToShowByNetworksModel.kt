/*
 * One per-network delay entry; a null time makes the provider use the global value.
 */
package com.lanbezo.admobmediation.banner

import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
data class FAdsBannerTimeToShowByNetworksModel(
    val network: String?,
    val timeForPrecache: Long?,
    val timeToShow: Long?,
)
