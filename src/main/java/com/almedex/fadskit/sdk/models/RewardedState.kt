/*
 * Immutable snapshot of one rewarded ad load, with optional bid data, error, and revenue and
 * creative id from the network.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.rewardedvideo.RewardedLoadingState

/**
 * Defaults mean no load yet: state NONE, empty network name, the rest null.
 */
data class RewardedState(
    val biddingDataModel: BiddingDataModel? = null,
    val loadingState: RewardedLoadingState = RewardedLoadingState.NONE,
    val network: String = "",
    val error: LogMessages? = null,
    val realRevenueFromNetwork: String? = null,
    val creativeIdFromNetwork: String? = null
)
