package com.lanbezo.admobmediation.usecases

/**
 * Gets the revenue text of each paid interstitial event.
 */
internal fun interface FAdsInterstitialRevenueHandler {
    fun onValue(value: String?)
}
