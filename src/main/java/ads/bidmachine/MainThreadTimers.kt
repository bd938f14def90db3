/*
 * Runs deferred tasks on the main thread's Looper after a fixed 5000 ms delay; cancelAll() drops
 * every task still pending on this instance's Handler.
 */
package ads.bidmachine

import android.os.Handler
import android.os.Looper

class MainThreadTimers {
    private val handler = Handler(Looper.getMainLooper())

    private fun runTask(task: () -> Unit) {
        task()
    }

    fun schedule(function: () -> Unit) {
        handler.postDelayed(
            { runTask(function) },
            5000L
        )
    }

    internal fun cancelAll() {
        handler.removeCallbacksAndMessages(null)
    }
}
