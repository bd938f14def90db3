package com.almedex.applovinmax

/**
 * Priority levels with their numeric values.
 */
internal enum class EventPriority(private val priority: Int) {
    /**
     * Numeric values rise with importance, from DEBUG at 1 to IMPORTANT at 3.
     */
    DEBUG(1),
    DEFAULT(2),
    IMPORTANT(3);

    fun getPriority() = priority
}
