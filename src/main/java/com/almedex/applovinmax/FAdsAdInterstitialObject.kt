package com.almedex.applovinmax

/**
 * Holds the event parameters of an interstitial ad.
 */
data class FAdsAdInterstitialObject(val eventParams: HashMap<String, String>)
