/*
 * Declares bidding callbacks with empty default bodies, so implementers override only those they
 * need.
 */
package com.almedex.fadskit.sdk.rewardedvideo

import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel

interface CustomBiddingListener {

  fun onBiddingLoaded(biddingDataModel: BiddingDataModel?) {

  }

  fun onBiddingError(messages: LogMessages, reason: String?) {

  }

}
