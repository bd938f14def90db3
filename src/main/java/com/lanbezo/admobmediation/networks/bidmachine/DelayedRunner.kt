/*
 * Runs an action on the main thread after BidMachineTimeouts.TIMEOUT_MS (5,000 ms) unless it is
 * cancelled first. cancel passes a null token, which removes every pending task on this runner's
 * handler, not just the last one scheduled.
 */
package com.lanbezo.admobmediation.networks.bidmachine

import android.os.Handler
import android.os.Looper

class DelayedRunner {
    private val handler = Handler(Looper.getMainLooper())

    private fun invokeAction(action: () -> Unit) {
        action.invoke()
    }

    fun schedule(action: () -> Unit) {
        handler.postDelayed(
            { invokeAction(action) },
            BidMachineTimeouts.TIMEOUT_MS
        )
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(
            null
        )
    }
}
