package com.lanbezo.applovinmax

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Process-wide state of the AppLovin SDK start: initializeRequested is set once initializeSdk has
 * been asked for.
 */
object FAdsSdkStart {
    @JvmField
    val initializeRequested = AtomicBoolean(false)
}
