package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.models.BannerState

/**
 * Interface for the ad format
 */
interface BannerLoadingStateListener {
    /**
     * Callback for the loading state of the banner.
     */
    fun onBannerState(state: BannerState)
}
