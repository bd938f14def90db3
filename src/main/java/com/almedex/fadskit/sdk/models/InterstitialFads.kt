/*
 * Interstitial timing settings: delays after failed loads and a bid wait time.
 */
package com.almedex.fadskit.sdk.models

data class InterstitialFads(
    val delayFailed: ArrayList<Float> = arrayListOf(10000F),
    val waitBids: Float = 5000F
)
