package com.lanbezo.applovinmax

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the config's "loggingState" asks for state logging.
 */
object FAdsLoggingState {
    private val enabled = AtomicBoolean(false)

    @JvmStatic
    fun setEnabled(value: Boolean) = enabled.set(value)

    @JvmStatic
    fun isEnabled(): Boolean = enabled.get()
}
