/*
 * Declares the interstitial waterfall: load, visibility and click queries, an enable flag,
 * preparation reported through a Boolean callback, start and show actions, and subscription to
 * enabled and loading state.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.common.InterstitialEnabledStateListener

interface InterstitialWaterFlow {
    fun isInterstitialLoaded(): Boolean
    fun isFAdsKitInterstitialEnable(): Boolean
    fun fAdsKitInterstitialEnable(enable: Boolean)
    fun isReadyStateSkipByDelay(): Boolean
    fun isInterstitialVisible(): Boolean
    fun isInterstitialShowClicked(): Boolean
    fun prepareWaterFlowInterstitial(callback: (Boolean) -> Unit)
    fun startWaterFlowInterstitial()
    fun startTimerIfCallbackClosedDoNotReceived()
    fun stopTimerCheckIsRealImpressionReceived()
    fun needSendRequestWithoutTimer(): Boolean
    fun showInterstitial()
    fun subscribeInterstitialEnabledState()
    /**
     * Overloads the parameterless subscribe above; only this form lets the caller pass its own
     * listener.
     */
    fun subscribeInterstitialEnabledState(listener: InterstitialEnabledStateListener)
    fun subscribeInterstitialLoadingState()
    fun currentWaterFlowState(): WaterFlowState
    fun startWaterFlow()
    fun unsubscribeInterstitialLoadingState()
    fun unsubscribeInterstitialState()
}
