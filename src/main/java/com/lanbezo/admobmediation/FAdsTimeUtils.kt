/*
 * Adds sign checks and time conversions to Double and Long.
 */
package com.lanbezo.admobmediation

fun Double.isPositive(): Boolean {
    return this > 0.0
}

fun Double.isNonNegative(): Boolean {
    return this >= 0.0
}

/**
 * toLong truncates toward zero, so 1.2345 s gives 1234 ms, and NaN gives 0.
 */
fun Double.doubleSecondsToMillis(): Long {
    return (this * 1000).toLong()
}

/**
 * The value is treated as minutes: 1.5 gives 90000 ms.
 */
fun Double.minutesToMillis(): Long {
    return (this * 60_000).toLong()
}

fun Long.isPositive(): Boolean {
    return this > 0L
}

fun Long.isNonNegative(): Boolean {
    return this >= 0L
}

/**
 * Plain Long multiplication, so values above Long.MAX_VALUE / 1000 overflow without an error.
 */
fun Long.longSecondsToMillis(): Long {
    return this * 1000L
}
