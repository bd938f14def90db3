/*
 * Runs a task on the main thread after 5 seconds; stop cancels every pending task on this handler.
 * BidMachineNetwork uses it as its initialization timeout.
 */
package com.almedex.applovinmax.networks.bidmachine

import android.os.Handler
import android.os.Looper

internal class BidMachineTimers {

    private val handler = Handler(Looper.getMainLooper())

    fun post(function : () -> Unit) {
        handler.postDelayed(function, 5000L)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
