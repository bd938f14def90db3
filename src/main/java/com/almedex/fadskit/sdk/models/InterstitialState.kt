/*
 * Immutable snapshot of one interstitial load: its loading state, network name, optional bid data
 * and error, and the revenue and creative id the network reported.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.interstitial.InterstitialLoadingState
import com.almedex.fadskit.sdk.logs.LogMessages

data class InterstitialState(
    val biddingDataModel: BiddingDataModel? = null,
    val loadingState: InterstitialLoadingState = InterstitialLoadingState.NONE,
    val network: String = "",
    val error: LogMessages? = null,
    val realRevenueFromNetwork: String? = null,
    val creativeIdFromNetwork: String? = null,
)
