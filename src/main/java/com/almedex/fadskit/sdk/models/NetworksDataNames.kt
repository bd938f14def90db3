/*
 * Holds five string names for one ad network: its configuration, network and per-format adapter
 * names.
 */
package com.almedex.fadskit.sdk.models

data class NetworksDataNames(
    val adapterConfigurationName: String,
    val networkName: String,
    val bannerAdapterName: String,
    val interstitialAdapterName: String,
    val rewardedVideoAdapterName: String
)
