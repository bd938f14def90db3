package com.almedex.fadskit.sdk.logs

import android.util.Log

/**
 * FadsKit's log: each message, with its parameters after it, goes to the Android log under one tag.
 */
class LogManager {

    companion object {
        private const val TAG = "FadsKit"

        @JvmStatic
        fun log(text: String?, vararg params: Any?) {
            Log.d(TAG, if (params.isEmpty()) text.toString() else "$text ${params.joinToString(" ")}")
        }
    }
}
