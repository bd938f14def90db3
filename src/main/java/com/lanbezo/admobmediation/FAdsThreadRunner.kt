/*
 * Contract for scheduling ad work. It covers immediate or delayed posts to the UI thread, on a
 * general channel or on banner, interstitial and reward channels. It also covers clearing a
 * channel's pending work, running background tasks and stopping everything at once.
 */
package com.lanbezo.admobmediation

interface FAdsThreadRunner {
    fun removeMainThreadBanner()
    fun removeMainThreadReward()
    fun removeMainThreadInter()
    fun runOnUiThread(function: () -> Unit)
    fun stopAll()
    fun runOnUiThreadDelayed(function: () -> Unit, delay: Long)
    fun runOnUiThreadRewardDelayed(function: () -> Unit, delay: Long)
    fun runOnUiThreadInterDelayed(function: () -> Unit, delay: Long)
    fun runOnUiThreadBannerDelayed(function: () -> Unit, delay: Long)
    fun removeFromUiThread(function: () -> Unit)
    fun runOnBackgroundThread(task: () -> Unit)
    fun runOnUiThreadInter(function: () -> Unit)
    fun runOnUiThreadBanner(function: () -> Unit)
    fun runOnUiThreadReward(function: () -> Unit)
}
