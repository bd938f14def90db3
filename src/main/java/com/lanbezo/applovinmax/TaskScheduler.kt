/*
 * Contract for posting work to the main thread, with or without a delay or on a separate banner
 * queue, for running background tasks, and for cancelling queued work.
 */
package com.lanbezo.applovinmax

public interface TaskScheduler {
    public fun runOnUiThreadBanner(function: () -> Unit)
    public fun runOnUiThreadBannerDelayed(function: () -> Unit, delay: Long)
    public fun removeFromUiThread(function: () -> Unit)
    public fun runOnUiThread(function: () -> Unit)
    public fun runOnUiThreadDelayed(function: () -> Unit, delay: Long)
    public fun runOnBackgroundThread(task: () -> Unit)
    public fun stopAll()
    public fun removeMainThreadBanner()
}
