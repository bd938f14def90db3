/*
 * Runs delayed tasks on an activity's main looper through one Handler and cancels them all at
 * once.
 */
package app.expiration

import android.app.Activity
import android.os.Handler

import java.lang.ref.WeakReference

import logging.AppLogger

internal class UiThreadExecutor(activityContextReference: WeakReference<Activity?>?) : TaskExecutor {
    private var handler: Handler? = null

    init {
        // With a null reference or an already collected activity, the handler stays null, so
        // posting and cancelling do nothing.
        if (activityContextReference != null) {
            val activity = activityContextReference.get()
            if (activity != null) {
                handler = Handler(activity.mainLooper)
            }
        }
    }

    @Synchronized
    override fun postDelayed(function: Function0<Unit>, delay: Long) {
        try {
            handler?.postDelayed({
                invokeTask(task = function)
            }, delay)
        } catch (e: Exception) {
            AppLogger.log(s = "FAdsExpiredUseCaseTaskExecutorImpl, runOnUiThread error: %s ", *arrayOf(e.localizedMessage))
        }
    }

    @Synchronized
    override fun cancel() {
        try {
            // A null token removes every pending callback and message on this handler, not only
            // the last posted task.
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            AppLogger.log(s = "FAdsExpiredUseCaseTaskExecutorImpl, removeFromOnUiThread error: %s ", *arrayOf(e.localizedMessage))
        }
    }

    private fun invokeTask(task: Function0<Unit>) {
        task.invoke()
    }
}
