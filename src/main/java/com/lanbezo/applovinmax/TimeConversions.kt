package com.lanbezo.applovinmax

/**
 * Time and number conversion utilities.
 *
 * Key conversions:
 * - [minutesToMillis]: converts a Double-valued minute count to Long millis
 *   (e.g., 0.5 minutes → 30000L ms)
 * - [secondsToMillis]: multiplies Long seconds by 1000 (e.g., 2L seconds → 2000L ms)
 * - [truncateToLong]: converts a Double to a Long, truncating decimals
 * - [doubleSecondsToMillis]: scales Double seconds to milliseconds
 * - [scaleToMillis]: general-purpose scale conversion for Double values
 *
 * Sign checks:
 * - [isPositive], [isNonPositiveDouble], [isNonNegativeLong],
 *   [isPositiveDouble], [isNonNegativeDouble]
 */
object TimeConversions {
    /**
     * Scale a Double value to a Long by multiplying by a factor.
     * Defaults to seconds → millis (multiply by 1000).
     */
    @JvmStatic
    fun scaleToMillis(value: Double, multiplier: Int = 1000): Long = (value * multiplier).toLong()

    /**
     * Convert seconds (Long) to milliseconds.
     *
     * @param seconds Duration in seconds
     * @return Duration in milliseconds
     */
    @JvmStatic
    fun secondsToMillis(seconds: Long): Long = seconds * 1000L

    /**
     * Convert Double seconds to milliseconds.
     *
     * @param seconds Duration in seconds as a Double
     * @return Duration in milliseconds as a Long
     */
    @JvmStatic
    fun doubleSecondsToMillis(seconds: Double): Long = (seconds * 1000L).toLong()

    /**
     * Convert minutes (Double) to milliseconds.
     *
     * @param minutes Duration in minutes as a Double
     * @return Duration in milliseconds as a Long
     */
    @JvmStatic
    fun minutesToMillis(minutes: Double): Long = (minutes * 60_000L).toLong()

    /**
     * Truncate a Double value to a Long via Double.toLong() semantics.
     *
     * @param value The Double value to truncate
     * @return Truncated Long value
     */
    @JvmStatic
    fun truncateToLong(value: Double): Long = value.toLong()

    /** Returns true if the Long value is strictly positive (> 0). */
    @JvmStatic
    fun isPositive(value: Long): Boolean = value > 0L

    /** Returns true if the Double value is non-positive (<= 0). */
    @JvmStatic
    fun isNonPositiveDouble(value: Double): Boolean = value <= 0.0

    /** Returns true if the Long value is non-negative (>= 0). */
    @JvmStatic
    fun isNonNegativeLong(value: Long): Boolean = value >= 0L

    /** Returns true if the Double value is strictly positive (> 0.0). */
    @JvmStatic
    fun isPositiveDouble(value: Double): Boolean = value > 0.0

    /** Returns true if the Double value is non-negative (>= 0.0). */
    @JvmStatic
    fun isNonNegativeDouble(value: Double): Boolean = value >= 0.0
}
