package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.RewardModel

/**
 * Callbacks a custom rewarded video adapter uses to report load, playback and user events, each
 * keyed by ad unit id. Only completion carries a set of unit ids, plus the granted reward.
 */
interface FadsCustomEventRewardedAdapterListener {

    /**
     * Called when Custom Event Rewarded Video cached successfully.
     */
    fun onRewardedVideoLoadSuccess(adUnitId: String)

    /**
     * Called when Custom Event Rewarded Video failed to load.
     */
    fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: LogMessages)

    /**
     * Called when Rewarded Video Started Playback Successfully.
     */
    fun onRewardedVideoStarted(adUnitId: String)

    /**
     * Called when Rewarded Video Started cause some error during display.
     */
    fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: LogMessages)

    /**
     * Called when rewarded dialog was closed.
     */
    fun onRewardedVideoClosed(adUnitId: String)

    /**
     * Called when rewarded dialog was completed successfully.
     */
    fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: RewardModel)

    /**
     * Called when rewarded dialog was clicked.
     */
    fun onRewardedVideoClicked(adUnitId: String)
}
