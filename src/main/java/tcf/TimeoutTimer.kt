package tcf

import android.os.Handler
import android.os.Looper

/**
 * One-shot timer that reports consent timeouts to callers after a fixed delay.
 */
internal class TimeoutTimer(private val timerHandler: Handler = Handler(Looper.getMainLooper())) {

    /**
     * Posts the timeout callback to run one time after 30 seconds.
     */
    fun schedule(function: () -> Unit) {
        // The delay is a fixed 30000 ms (30 s). Every call posts a new callback without removing
        // earlier ones.
        timerHandler.postDelayed({ function() }, 30000L)
    }

    /**
     * Cancels outstanding timeout callbacks when a UMP result has arrived.
     */
    fun cancel() {
        // A null token removes every callback and message on this handler. Each timer builds its
        // own Handler by default, so callbacks posted through other handlers are not touched.
        timerHandler.removeCallbacksAndMessages(null)
    }
}
