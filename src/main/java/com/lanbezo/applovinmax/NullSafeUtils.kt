package com.lanbezo.applovinmax

import java.util.function.Consumer
import androidx.annotation.VisibleForTesting

/** Null-safe utility functions. */
object NullSafeUtils {
    /** Execute a block only if the value is non-null (Kotlin scope function). */
    @JvmStatic
    fun <T1 : Any, R> ifNotNull(value: T1?, block: (T1) -> R): R? {
        // Returns null both when value is null and when block itself returns null.
        return if (value != null) block(value) else null
    }

    /** Return a string or empty string if null. */
    @JvmStatic
    fun orEmpty(value: String?): String = value ?: ""

    /** Returns true if [v] is non-null, non-empty, and non-blank. */
    @JvmStatic
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun isNotBlank(v: String?): Boolean = v != null && !v.isBlank() && v.isNotEmpty()

    /** Execute a block only if both values are non-null (Kotlin scope function). */
    @JvmStatic
    fun <T1 : Any, R> ifBothNotNull(first: T1?, second: T1?, block: (T1, T1) -> R): R? {
        // Block runs only when neither value is null. A null argument gives null, the same as a
        // null result from block.
        return if (first != null && second != null) block(first, second) else null
    }

    /** Pass the value to the consumer if it is non-null. */
    @JvmStatic
    @Synchronized
    fun <T> ifPresent(value: T?, consumer: Consumer<T>) {
        // A null value leaves consumer uncalled; no default is passed in its place.
        value?.let { consumer.accept(it) }
    }

    /** Returns true if [v] is non-null, non-empty, and non-blank. */
    @JvmStatic
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun isNotEmpty(v: String?): Boolean = v != null && !v.isBlank() && v.isNotEmpty()
}
