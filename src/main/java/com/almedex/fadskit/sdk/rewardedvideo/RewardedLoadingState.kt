package com.almedex.fadskit.sdk.rewardedvideo

/**
 * Where a rewarded video's load and show stand.
 */
enum class RewardedLoadingState {
    NONE, BIDDING, LOADED, FAILED, TIMER_FAILED, EXPIRED, STARTED, PLAY_ERROR, CLICKED, COMPLETED, CLOSED
}
