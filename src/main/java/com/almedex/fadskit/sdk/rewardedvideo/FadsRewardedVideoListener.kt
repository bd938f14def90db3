package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.sdk.logs.LogMessages

/**
 * Extends CustomBiddingListener, so rewarded listeners also receive bidding results. Those
 * callbacks are optional, while every rewarded callback below must be implemented.
 */
interface FadsRewardedVideoListener : CustomBiddingListener {
  /**
   * Called when rewarded media has loaded.
   */
  fun onRewardedVideoLoadSuccess()

  /**
   * Called when rewarded media fails to load due to an error.
   */
  fun onRewardedVideoLoadFailure(errorCode: LogMessages)

  /**
   * Called when an ad starts playing.
   */
  fun onRewardedVideoStarted()

  /**
   * Called whenever an error occurs while playing an rewarded.
   */
  fun onRewardedVideoPlaybackError(errorCode: LogMessages)

  /**
   * Called when an ad is clicked.
   */
  fun onRewardedVideoClicked()

  /**
   * Called when an ad finishes playing.
   */
  fun onRewardedVideoCompleted()

  /**
   * Called when an ad is hidden.
   */
  fun onRewardedVideoClosed()


  /**
   * Called when an ad is expired.
   */
  fun onRewardedExpired()

}
