/*
 * Runs work either on one background worker thread or on four Handlers bound to the main looper of
 * the activity given at construction. One Handler is general and one each serves banner,
 * interstitial and reward work, so each group's pending posts can be cancelled without touching
 * the others. If the activity reference is null or already cleared, all four Handlers stay null
 * and every UI post or removal quietly does nothing, while background tasks still run. Most
 * methods are synchronized on the instance and log failures instead of throwing. stopAll shuts
 * down the worker and clears all four queues; after that, background submissions are rejected and
 * only logged.
 */
package com.almedex.applovinmax

import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FadsTaskExecutorImpl(activity: WeakReference<Activity>?) : FadsTaskExecutor {

    /**
     * A pool of exactly one thread, so background tasks run one at a time in the order they were
     * submitted.
     */
    private val threadExecutor: ExecutorService = Executors.newFixedThreadPool(1, FadsThreadFactory())
    private var mainThread: Handler? = null
    private var mainThreadBanner: Handler? = null
    private var mainThreadInter: Handler? = null
    private var mainThreadReward: Handler? = null

    init {
        // The Handlers are created only here; if the weak reference is already empty, they stay
        // null for the whole life of this object.
        activity?.get()?.let {
            mainThread = Handler(it.mainLooper)
            mainThreadBanner = Handler(it.mainLooper)
            mainThreadInter = Handler(it.mainLooper)
            mainThreadReward = Handler(it.mainLooper)
        }
    }

    @Synchronized
    override fun removeFromOnUiThread(function: () -> Unit) {
        try {
            // Removes only posts whose token is this same function instance, as queued by either
            // runOnUiThread overload; a different lambda with an identical body does not match.
            mainThread?.removeCallbacksAndMessages(function)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("removeFromOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadBanner() {
        try {
            // A null token clears every pending post on the banner Handler, whatever posted it.
            mainThreadBanner?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("removeMainThreadBanner error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadInter() {
        try {
            mainThreadInter?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("removeMainThreadInter error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeMainThreadReward() {
        try {
            mainThreadReward?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("removeMainThreadReward error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnBackgroundThread(task: () -> Unit) {
        try {
            // Exceptions thrown by task are not caught here, because they happen later on the
            // worker thread; this catch only sees failures to submit, such as after stopAll.
            threadExecutor.execute { task() }
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnBackgroundThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit) {
        try {
            // The function itself is passed as the token, so removeFromOnUiThread with the same
            // instance can cancel it; the current uptime as the target time means it runs as soon
            // as the queue reaches it.
            mainThread?.postAtTime({
                function()
            }, function, SystemClock.uptimeMillis())
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadBanner(function: () -> Unit) {
        try {
            mainThreadBanner?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadBanner error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadInter(function: () -> Unit) {
        try {
            mainThreadInter?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadInter error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadReward(function: () -> Unit) {
        try {
            mainThreadReward?.post {
                function()
            }
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadReward error: ${e.localizedMessage}")
        }
    }

    override fun stopAll() {
        try {
            // shutdownNow drops queued tasks and interrupts the running one; the executor cannot
            // be restarted, so runOnBackgroundThread stops working for this instance.
            threadExecutor.shutdownNow()
            mainThread?.removeCallbacksAndMessages(null)
            mainThreadBanner?.removeCallbacksAndMessages(null)
            mainThreadInter?.removeCallbacksAndMessages(null)
            mainThreadReward?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("stopAll error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit, delayMillis: Long) {
        try {
            // Same token scheme as the immediate overload, for example delayMillis 500 targets
            // uptime now plus 500 ms and can be cancelled by removeFromOnUiThread until then.
            mainThread?.postAtTime({
                function()
            }, function, SystemClock.uptimeMillis() + delayMillis)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThread error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadBanner(function: () -> Unit, delayMillis: Long) {
        try {
            // Posted without a token, so only removeMainThreadBanner or stopAll can cancel it, not
            // removeFromOnUiThread.
            mainThreadBanner?.postDelayed({
                function()
            }, delayMillis)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadBanner error: ${e.localizedMessage}")
        }
    }

    override fun runOnUiThreadInter(function: () -> Unit, delayMillis: Long) {
        try {
            mainThreadInter?.postDelayed({
                function()
            }, delayMillis)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadInter error: ${e.localizedMessage}")
        }
    }

    @Synchronized
    override fun runOnUiThreadReward(function: () -> Unit, delayMillis: Long) {
        try {
            mainThreadReward?.postDelayed({
                function()
            }, delayMillis)
        } catch (e: Exception) {
            FAdsUtils.writeLogs("runOnUiThreadReward error: ${e.localizedMessage}")
        }
    }
}
