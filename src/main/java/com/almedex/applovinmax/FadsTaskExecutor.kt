/*
 * Declares how work is scheduled on a background or UI thread, with Inter, Reward and Banner
 * variants that can be run immediately, delayed, or removed separately.
 */
package com.almedex.applovinmax

interface FadsTaskExecutor {
    fun runOnBackgroundThread(block: () -> Unit)
    fun runOnUiThread(block: () -> Unit)
    fun runOnUiThread(block: () -> Unit, delayMillis: Long)
    fun removeFromOnUiThread(block: () -> Unit)
    fun runOnUiThreadInter(block: () -> Unit)
    fun runOnUiThreadReward(block: () -> Unit)
    fun runOnUiThreadBanner(block: () -> Unit)
    fun runOnUiThreadInter(block: () -> Unit, delayMillis: Long)
    fun runOnUiThreadReward(block: () -> Unit, delayMillis: Long)
    fun runOnUiThreadBanner(block: () -> Unit, delayMillis: Long)
    fun removeMainThreadInter()
    fun removeMainThreadBanner()
    fun removeMainThreadReward()
    fun stopAll()
}
