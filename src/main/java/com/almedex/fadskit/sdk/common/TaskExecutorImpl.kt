/*
 * Runs work either on a two-thread background pool or on the main looper of the activity passed
 * in, through four separate Handlers: a general one and one each for banner, inter and reward
 * work. Each queue can be cleared on its own, and stopAll shuts down the pool and empties all
 * four. Every call catches exceptions and logs them under TASK_EXECUTOR_ERROR instead of throwing.
 * If the weak reference or its activity is null at construction, no Handler is created, so every
 * UI post and removal does nothing.
 */
package com.almedex.fadskit.sdk.common

import android.app.Activity
import android.os.Handler
import android.os.SystemClock

import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages

import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class TaskExecutorImpl(activity: WeakReference<Activity>?) :
    TaskExecutor {

    /**
     * Two worker threads, so at most two background tasks run at once and further tasks wait in
     * the pool's queue.
     */
    private val threadExecutor: ExecutorService = Executors.newFixedThreadPool(2, FadsKitThreadFactory())
    /**
     * All four Handlers share the same main looper, so only the per-queue removal sets them apart.
     */
    private var mainThread: Handler? = null
    private var mainThreadBanner: Handler? = null
    private var mainThreadInter: Handler? = null
    private var mainThreadReward: Handler? = null


    init {
        activity?.get()?.also {
            mainThread = Handler(it.mainLooper)
            mainThreadBanner = Handler(it.mainLooper)
            mainThreadInter = Handler(it.mainLooper)
            mainThreadReward = Handler(it.mainLooper)
        }
    }

    @Synchronized
    override fun removeFromOnUiThread(function: () -> Unit) {
        try {
            // Handler matches the token by identity, so this cancels only posts made by
            // runOnUiThread with this exact lambda instance as token.
            mainThread?.removeCallbacksAndMessages(function)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun removeMainThreadBanner() {
        try {
            // A null token removes every pending callback on this Handler only, leaving the
            // general, inter and reward queues untouched.
            mainThreadBanner?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun removeMainThreadInter() {
        try {
            mainThreadInter?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun removeMainThreadReward() {
        try {
            mainThreadReward?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnBackgroundThread(task: () -> Unit) {
        try {
            // Once stopAll has shut the pool down, execute throws RejectedExecutionException,
            // which is caught and logged here.
            threadExecutor.execute { task.invoke() }
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit) {
        try {
            // The lambda itself is the token, which is what lets removeFromOnUiThread cancel it;
            // the current uptime queues it behind messages already due.
            mainThread?.postAtTime({
                function.invoke()
            }, function, SystemClock.uptimeMillis())
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }

    }

    @Synchronized
    override fun runOnUiThreadBanner(function: () -> Unit) {
        try {

            mainThreadBanner?.post { function.invoke() }
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnUiThreadInter(function: () -> Unit) {
        try {
            mainThreadInter?.post { function.invoke() }
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnUiThreadReward(function: () -> Unit) {
        try {
            mainThreadReward?.post { function.invoke() }
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    override fun stopAll() {
        try {
            // shutdownNow interrupts running tasks and discards queued ones; the pool cannot be
            // restarted, so later background calls only log.
            threadExecutor.shutdownNow()
            mainThread?.removeCallbacksAndMessages(null)
            mainThreadBanner?.removeCallbacksAndMessages(null)
            mainThreadInter?.removeCallbacksAndMessages(null)
            mainThreadReward?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit, l: Long) {
        try {
            // The delay is added to uptime, e.g. l = 500 at uptime 10000 runs at 10500, and the
            // lambda is still the cancellation token.
            mainThread?.postAtTime({ function.invoke() }, function, SystemClock.uptimeMillis() + l)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    override fun runOnUiThreadInter(function: () -> Unit, l: Long) {
        try {
            // Posted without a token, so only removeMainThreadInter or stopAll can cancel it.
            mainThreadInter?.postDelayed({ function.invoke() }, l)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }

    @Synchronized
    override fun runOnUiThreadReward(function: () -> Unit, l: Long) {
        try {
            mainThreadReward?.postDelayed({ function.invoke() }, l)
        } catch (e: Exception) {
            LogManager.log(LogMessages.TASK_EXECUTOR_ERROR.name, e.localizedMessage ?: "")
        }
    }
}
