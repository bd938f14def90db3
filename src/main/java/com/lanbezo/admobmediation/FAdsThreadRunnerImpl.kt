/*
 * Schedules ad work. Lambdas go to the activity's main looper through one general Handler and
 * three per-format Handlers, and background tasks go to a small thread pool. Each Handler is
 * created once in init and reached only through ?., so every UI method shares the same null case.
 * The per-format split lets one format's pending posts be cleared without touching the others.
 * stopAll ends the pool and empties every Handler queue, and afterwards background work can't run
 * again.
 */
package com.lanbezo.admobmediation

import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class FAdsThreadRunnerImpl(activityRef: WeakReference<Activity>?) : FAdsThreadRunner {

    /**
     * All four Handlers share one looper. removeCallbacksAndMessages(null) on a Handler clears
     * only what was posted through that Handler, so each format can be reset on its own.
     */
    private var uiHandler: Handler? = null
    private var bannerHandler: Handler? = null
    private var interHandler: Handler? = null
    private var rewardHandler: Handler? = null

    /**
     * One core thread, up to three threads, and idle extra threads end after 5 minutes.
     * SynchronousQueue holds no backlog, so a fourth concurrent task is handed to CallerRunsPolicy
     * and runs on the calling thread.
     */
    private val backgroundExecutor: ExecutorService = ThreadPoolExecutor(
        1,
        3,
        5L,
        TimeUnit.MINUTES,
        SynchronousQueue(),
        FAdsThreadFactory(),
        ThreadPoolExecutor.CallerRunsPolicy()
    )

    init {
        // If the reference is null or the activity is already gone, all Handlers stay null and
        // every post or remove below silently does nothing.
        activityRef?.get()?.let { activity ->
            uiHandler = Handler(activity.mainLooper)
            bannerHandler = Handler(activity.mainLooper)
            interHandler = Handler(activity.mainLooper)
            rewardHandler = Handler(activity.mainLooper)
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit) {
        try {
            uiHandler?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadDelayed(function: () -> Unit, delay: Long) {
        try {
            // The lambda itself is the token, so removeFromUiThread with the same lambda instance
            // cancels this post. For example, posting f with delay 500 and then calling
            // removeFromUiThread(f) before 500 ms pass means f never runs.
            uiHandler?.postAtTime({
                function()
            }, function, SystemClock.uptimeMillis() + delay)
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadInter(function: () -> Unit) {
        try {
            interHandler?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadInter error: ${e.localizedMessage}")
        }
    }

    override fun runOnUiThreadInterDelayed(function: () -> Unit, delay: Long) {
        try {
            interHandler?.postDelayed({
                function()
            }, delay)
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadInter error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadBanner(function: () -> Unit) {
        try {
            bannerHandler?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadBanner error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadBannerDelayed(function: () -> Unit, delay: Long) {
        try {
            bannerHandler?.postDelayed({
                function()
            }, delay)
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadBanner error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadReward(function: () -> Unit) {
        try {
            rewardHandler?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadReward error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadRewardDelayed(function: () -> Unit, delay: Long) {
        try {
            rewardHandler?.postDelayed({
                function()
            }, delay)
        } catch (e: Exception) {
            FAdsUtils.log("runOnUiThreadReward error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeFromUiThread(function: () -> Unit) {
        try {
            // Removes only entries whose token is this exact lambda instance, which are those
            // posted by runOnUiThreadDelayed. Plain runOnUiThread posts carry no token and are not
            // removed.
            uiHandler?.removeCallbacksAndMessages(function)
        } catch (e: Exception) {
            FAdsUtils.log("removeFromOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadBanner() {
        try {
            // Null matches everything, so all pending banner posts are dropped while the general
            // and other format queues stay intact.
            bannerHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.log("removeMainThreadBanner error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadReward() {
        try {
            rewardHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.log("removeMainThreadReward error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadInter() {
        try {
            interHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.log("removeMainThreadInter error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnBackgroundThread(task: () -> Unit) {
        try {
            // When all three threads are busy, CallerRunsPolicy runs the task on the caller while
            // it still holds this object's lock, which blocks other synchronized calls until the
            // task ends. After stopAll, CallerRunsPolicy discards the task because the executor is
            // shut down.
            backgroundExecutor.execute {
                task()
            }
        } catch (e: Exception) {
            FAdsUtils.log("runOnBackgroundThread error: ${e.localizedMessage}")
        }
    }

    override fun stopAll() {
        try {
            // shutdownNow interrupts running tasks, and the executor can't be restarted. The
            // Handler clears that follow remove every pending post on all four channels.
            backgroundExecutor.shutdownNow()
            uiHandler?.removeCallbacksAndMessages(null)
            bannerHandler?.removeCallbacksAndMessages(null)
            interHandler?.removeCallbacksAndMessages(null)
            rewardHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.log("stopAll error: ${e.localizedMessage}")
        }
    }
}
