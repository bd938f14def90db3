/*
 * Declares the rewarded waterfall: readiness, visibility and click queries, an enable flag,
 * preparation reported through a Boolean callback, start and show actions, and subscription to
 * enabled and loading state.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.common.RewardedEnabledStateListener

interface RewardedWaterFlow {
    fun isRewardedReady(): Boolean
    fun isFAdsKitRewardedEnable(): Boolean
    fun fAdsKitRewardedEnable(enable: Boolean)
    fun isReadyStateSkipByRewarded(): Boolean
    fun startWaterFlow()
    fun isRewardedVideoVisible(): Boolean
    fun isRewardedShowClicked(): Boolean
    fun prepareWaterFlowRewarded(callback: (Boolean) -> Unit)
    fun currentWaterFlowState(): WaterFlowState
    fun startWaterFlowRewarded()
    fun startTimerIfCallbackClosedDoNotReceived()
    fun stopTimerCheckIsRealImpressionReceived()
    fun needSendRequestWithoutTimer(): Boolean
    fun showRewardedVideo()
    fun subscribeRewardedEnabledState()
    /**
     * Overloads the parameterless subscribe above; only this form takes a caller-supplied
     * listener.
     */
    fun subscribeRewardedEnabledState(listener: RewardedEnabledStateListener)
    fun subscribeRewardedLoadingState()
    fun unsubscribeRewardedLoadingState()
    fun unsubscribeRewardedState()
}
