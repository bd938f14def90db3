/*
 * Keeps the ad's ready, creative-visible and show-clicked flags plus its ready timestamp in atomic
 * fields, so any thread can read or update them without locking. Each flag starts false, is set by
 * its on method and cleared by its reset method.
 */
package com.almedex.fadskit.sdk.waterflows

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class WaterFlowManagerStateImpl : IWaterFlowManagerState {

    private val isAdCreativeVisible = AtomicBoolean(false)

    private val isAdReady = AtomicBoolean(false)

    private val isAdShowClicked = AtomicBoolean(false)

    private val timeStampAdReady = AtomicLong()

    override fun isOnAdCreativeShowClicked(): Boolean = isAdShowClicked.get()

    override fun isOnAdCreativeVisible(): Boolean = isAdCreativeVisible.get()

    override fun isOnAdReady(): Boolean = isAdReady.get()

    override fun onAdCreativeShowClicked() {
        isAdShowClicked.set(true)
    }

    override fun onAdCreativeVisible() {
        isAdCreativeVisible.set(true)
    }

    override fun onAdReady() {
        isAdReady.set(true)
    }

    override fun onAdReadyTime(time: Long) {
        timeStampAdReady.set(time)
    }

    /**
     * Returns 0 until onAdReadyTime(time) is first called; no method here resets it, so
     * resetOnAdReady leaves the last stored time in place.
     */
    override fun onAdReadyTime(): Long = timeStampAdReady.get()

    override fun resetOnAdReady() {
        isAdReady.set(false)
    }

    override fun resetStateOnAdCreativeShowClicked() {
        isAdShowClicked.set(false)
    }

    override fun resetStateOnAdCreativeVisible() {
        isAdCreativeVisible.set(false)
    }
}
