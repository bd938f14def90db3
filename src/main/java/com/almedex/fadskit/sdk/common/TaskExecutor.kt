/*
 * Declares where work runs: a background thread, the UI thread with an optional delay, or separate
 * banner, interstitial and rewarded UI entry points, each with a matching removal call, plus
 * single-block removal and stopAll.
 */
package com.almedex.fadskit.sdk.common

interface TaskExecutor {
    fun runOnBackgroundThread(block: () -> Unit)

    fun runOnUiThread(block: () -> Unit)
    fun runOnUiThread(block: () -> Unit, delay: Long)

    fun runOnUiThreadBanner(block: () -> Unit)

    fun runOnUiThreadInter(block: () -> Unit)
    fun runOnUiThreadInter(block: () -> Unit, delay: Long)

    fun runOnUiThreadReward(block: () -> Unit)
    fun runOnUiThreadReward(block: () -> Unit, delay: Long)

    fun removeMainThreadBanner()
    fun removeMainThreadInter()
    fun removeMainThreadReward()
    fun removeFromOnUiThread(block: () -> Unit)
    fun stopAll()
}
