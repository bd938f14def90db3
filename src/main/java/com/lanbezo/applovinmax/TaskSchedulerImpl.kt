/*
 * Implements TaskScheduler with a small thread pool for background work and Handlers on the
 * activity's main looper for UI work. Banner posts go to their own Handler, so
 * removeMainThreadBanner cancels them without touching other UI work. Delayed posts use the passed
 * function as the message token, which removeFromUiThread matches. Each method catches and logs
 * exceptions instead of throwing.
 */
package com.lanbezo.applovinmax

import logging.AppLogger
import android.app.Activity
import android.os.Handler
import android.os.SystemClock
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskSchedulerImpl(weakReference: WeakReference<Activity>?) : TaskScheduler {
    private val backgroundExecutor: ExecutorService
    private var uiHandler: Handler? = null
    private var bannerHandler: Handler? = null
    private var secondaryHandler: Handler? = null
    private var tertiaryHandler: Handler? = null

    init {
        // One core thread and up to three in total, with no queue. SynchronousQueue hands each
        // task straight to a thread, and when all three are busy CallerRunsPolicy runs the task on
        // the calling thread. Idle extra threads end after five minutes.
        backgroundExecutor = ThreadPoolExecutor(
            /* corePoolSize = */ 1,
            /* maximumPoolSize = */ 3,
            /* keepAliveTime = */ 5L,
            /* unit = */ TimeUnit.MINUTES,
            /* workQueue = */ SynchronousQueue(),
            /* threadFactory = */ NamedThreadFactory(),
            /* handler = */ java.util.concurrent.ThreadPoolExecutor.CallerRunsPolicy()
        )
        val innerContext = weakReference?.get()
        // With a null or cleared reference no Handlers exist, so every UI method does nothing
        // while background work still runs.
        if (innerContext != null) {
            uiHandler = Handler(innerContext.mainLooper)
            bannerHandler = Handler(innerContext.mainLooper)
            secondaryHandler = Handler(innerContext.mainLooper)
            tertiaryHandler = Handler(innerContext.mainLooper)
        }
    }

    @Synchronized
    override fun runOnUiThreadBanner(function: () -> Unit) {
        try {
            bannerHandler?.post {
                function()
            }
        } catch (e: Exception) {
            AppLogger.log("runOnUiThreadBanner error: %s ", e.localizedMessage)
        }
    }

    @Synchronized
    override fun runOnUiThreadBannerDelayed(function: () -> Unit, delay: Long) {
        try {
            // The token is the original function, not the wrapping lambda, so cancelling needs
            // that same function instance.
            bannerHandler?.postAtTime({ function() }, function, SystemClock.uptimeMillis() + delay)
        } catch (e: Exception) {
            AppLogger.log("runOnUiThreadBanner error: %s ", e.localizedMessage)
        }
    }

    @Synchronized
    override fun removeFromUiThread(function: () -> Unit) {
        try {
            // This cancels only token-matched delayed posts; plain posts carry no token and stay
            // queued.
            uiHandler?.removeCallbacksAndMessages(function)
            bannerHandler?.removeCallbacksAndMessages(function)
        } catch (e: Exception) {
            AppLogger.log("removeFromOnUiThread error: %s ", e.localizedMessage)
        }
    }

    @Synchronized
    override fun runOnUiThread(function: () -> Unit) {
        try {
            uiHandler?.post { function() }
        } catch (e: Exception) {
            AppLogger.log("runOnUiThread error: %s ", e.localizedMessage)
        }
    }

    @Synchronized
    override fun runOnUiThreadDelayed(function: () -> Unit, delay: Long) {
        try {
            uiHandler?.postAtTime({ function() }, function, SystemClock.uptimeMillis() + delay)
        } catch (e: Exception) {
            AppLogger.log("runOnUiThread error: %s ", e.localizedMessage)
        }
    }

    override fun runOnBackgroundThread(task: () -> Unit) {
        try {
            backgroundExecutor.execute { task() }
        } catch (e: Exception) {
            AppLogger.log("runOnBackgroundThread error: %s ", e.localizedMessage)
        }
    }

    override fun stopAll() {
        try {
            // After this, later background tasks are silently dropped, because CallerRunsPolicy
            // skips tasks once the pool is shut down.
            backgroundExecutor.shutdownNow()
            uiHandler?.removeCallbacksAndMessages(null)
            bannerHandler?.removeCallbacksAndMessages(null)
            secondaryHandler?.removeCallbacksAndMessages(null)
            tertiaryHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            AppLogger.log("stopAll error: %s ", e.localizedMessage)
        }
    }

    @Synchronized
    override fun removeMainThreadBanner() {
        try {
            bannerHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            AppLogger.log("removeMainThreadBanner error: %s ", e.localizedMessage)
        }
    }
}
