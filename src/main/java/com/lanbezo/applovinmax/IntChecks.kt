package com.lanbezo.applovinmax

/** Validation helper for Int values. */
object IntChecks {
    /** Returns true if the integer is non-negative (>= 0). */
    @JvmStatic
    fun isNonNegative(value: Int): Boolean = value >= 0
}
