package com.almedex.fadskit.sdk.common

/**
 * Told when the interstitial is enabled or disabled
 */
interface InterstitialEnabledStateListener {
    fun onInterstitialEnabled(isEnabled: Boolean)
}
