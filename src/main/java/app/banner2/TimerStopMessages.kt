/*
 * Holds three fixed timer-stop status strings, each created lazily on first read.
 */
package app.banner2

object TimerStopMessages {
    val cachedMessage: String by lazy {
        "timer stopped, cached"
    }

    val failedMessage: String by lazy {
        "timer stopped, failed"
    }

    val selfStoppedMessage: String by lazy {
        "timer stopped by itself"
    }
}
