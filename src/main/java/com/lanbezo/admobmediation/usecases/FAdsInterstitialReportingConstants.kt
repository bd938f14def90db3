/*
 * Storage key, per-show increment and log tag for interstitial revenue threshold reporting.
 */
package com.lanbezo.admobmediation.usecases

internal object FAdsInterstitialReportingConstants {
    const val showCounterKey = "fAds_interstitial_show_counter"
    const val showCountThreshold = 1L
    const val interstitialLogTag = "[InterstitialReportingThreshold]"
}
