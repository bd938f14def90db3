package com.almedex.fadskit.sdk.common

import com.almedex.fadskit.sdk.models.InterstitialState

/**
 * Interface for the ad format
 */
interface InterstitialLoadingsStateListener {
    /**
     * Callback for the loading state of the interstitial.
     */
    fun onInterstitialState(state: InterstitialState)
}
