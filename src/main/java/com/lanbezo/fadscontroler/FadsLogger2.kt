/*
 * Writes debug messages to the Android log under one tag. The companion object is itself such a
 * logger, and it holds a list of loggers and a volatile array of them.
 */
package com.lanbezo.fadscontroler

import android.util.Log

open class FadsLogger2 {

    abstract class TaggedLogger(private val tag: String = FADS_TAG) {
        private val threadTag = ThreadLocal<String>()

        open fun debug(message: String?, vararg args: Any?) {
            // A null message is logged as an empty string. A blank message or an empty argument
            // list skips String.format entirely, so a plain message containing a lone "%" is
            // printed as-is instead of throwing.
            val messageToLog = if (message.isNullOrBlank() || args.isEmpty()) {
                message ?: ""
            } else {
                formatMessage(message, args)
            }
            Log.println(Log.DEBUG, tag, messageToLog)

        }

        open fun formatMessage(message: String, args: Array<out Any?>): String {
            return String.format(message, *args)
        }
    }

    companion object : TaggedLogger() {

        private val loggers = mutableListOf<TaggedLogger>()

        @Volatile
        private var loggerSnapshot = emptyArray<TaggedLogger>()
    }

}
