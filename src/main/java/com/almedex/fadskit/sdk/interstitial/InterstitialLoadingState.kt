package com.almedex.fadskit.sdk.interstitial

/**
 * Where an interstitial's load and show stand.
 */
enum class InterstitialLoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, EXPIRED, SHOWN, IMPRESSION, CLICKED, DISMISSED
}
