/*
 * Gates debug logging behind a process-wide switch that starts off. writeLog passes the format
 * text and arguments to FadsLogger2.debug only while the switch is on.
 */
package com.lanbezo.fadscontroler

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

class FadsLogger {
    companion object LogController {
        private val loggingEnabled = AtomicBoolean(false)
        fun setLoggingEnabled(it: Boolean) {
            loggingEnabled.set(it)
        }
        @Synchronized
        fun writeLog(text: String?, vararg args: Any?) {
            try {
                if (loggingEnabled.get()) {
                    FadsLogger2.debug(text, *args)
                }
            } catch (e: Exception) {
                Log.e(FADS_TAG, "Error, writeLogs: ${e.message}", e)
            }
        }
    }
}
