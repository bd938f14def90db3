package com.almedex.fadskit.sdk.models

/**
 * The reward a network reports when a rewarded video completes
 */
data class RewardModel(val isSuccessful: Boolean, val label: String, val amount: Int)
