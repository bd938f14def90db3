package com.almedex.fadskit.sdk.common

/**
 * Told when the banner is enabled or disabled
 */
interface BannerEnabledStateListener {
    fun onBannerEnabled(enabled: Boolean)
}
