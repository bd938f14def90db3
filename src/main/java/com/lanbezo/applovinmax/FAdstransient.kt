package com.lanbezo.applovinmax

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide state of the AppLovin SDK start: b() is set once initializeSdk has been asked for.
 */
object FAdstransient {
    @JvmField
    val a = SdkStart()

    class SdkStart {
        private val requested = AtomicBoolean(false)
        fun b(): AtomicBoolean = requested
    }
}
