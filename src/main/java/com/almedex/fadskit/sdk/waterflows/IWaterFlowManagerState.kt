package com.almedex.fadskit.sdk.waterflows

/**
 * The show state of one water flow's ad: ready, shown, clicked, and when it became ready
 */
interface IWaterFlowManagerState {
    fun isOnAdCreativeShowClicked(): Boolean
    fun isOnAdCreativeVisible(): Boolean
    fun isOnAdReady(): Boolean
    fun onAdCreativeShowClicked()
    fun onAdCreativeVisible()
    fun onAdReady()
    fun onAdReadyTime(time: Long)
    fun onAdReadyTime(): Long
    fun resetOnAdReady()
    fun resetStateOnAdCreativeShowClicked()
    fun resetStateOnAdCreativeVisible()
}
