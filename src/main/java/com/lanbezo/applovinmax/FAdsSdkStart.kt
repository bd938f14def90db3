package com.lanbezo.applovinmax

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide state of the AppLovin SDK start: initializeRequested() is set once initializeSdk has
 * been asked for.
 */
object FAdsSdkStart {
    @JvmField
    val state = SdkStart()

    class SdkStart {
        private val requested = AtomicBoolean(false)
        fun initializeRequested(): AtomicBoolean = requested
    }
}
