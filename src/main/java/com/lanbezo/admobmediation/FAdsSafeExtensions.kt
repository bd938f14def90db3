/*
 * Helpers that turn failures into log lines or defaults. They cover map lookup with a fallback for
 * missing or null values, and number parsing that treats an empty string as zero. The try wrappers
 * run a block and log instead of rethrowing. Each wrapper discards the block's result and returns
 * Unit.
 */
package com.lanbezo.admobmediation

import android.text.TextUtils
import com.lanbezo.admobmediation.reporting.FAdsUserReporting
import java.math.BigDecimal

/**
 * Returns defaultValue both when the key is absent and when it maps to null. Example: mapOf("a" to
 * null).getOrDefaultNonNull("a", 5) gives 5.
 */
fun <K, V> Map<out K, V>.getOrDefaultNonNull(key: K, defaultValue: V?): V? =
    if (containsKey(key)) get(key) ?: defaultValue else defaultValue

fun String.parseDoubleOrZero(): Double =
    if (TextUtils.isEmpty(this)) {
        0.0
    } else {
        this.toDouble()
    }

/**
 * Catches Exception and three linkage errors. Other Errors, such as OutOfMemoryError, still
 * propagate.
 */
fun <R> trySafely(block: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    }
}

/**
 * Unlike trySafely, the final Throwable catch logs every error, each prefixed with the given tag.
 */
fun <R> trySafelyWithTag(startMsgError: String, block: () -> R) {
    try {
        block()
    } catch (e: NoSuchMethodError) {
        FAdsUtils.log("$startMsgError: " + e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        FAdsUtils.log("$startMsgError: " + e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        FAdsUtils.log("$startMsgError: " + e.localizedMessage)
    } catch (e: Throwable) {
        FAdsUtils.log("$startMsgError: " + e.localizedMessage)
    }
}

/**
 * Catches the same set as trySafely under a different log prefix. It takes no lock of its own.
 */
fun <R, T : FAdsUserReporting> T.tryThreadSafely(block: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        FAdsUtils.log("tryThreadSafety error: " + e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        FAdsUtils.log("tryThreadSafety error: " + e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        FAdsUtils.log("tryThreadSafety error: " + e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        FAdsUtils.log("tryThreadSafety error: " + e.localizedMessage)
    }
}

/**
 * errorBlock runs before the log call. If errorBlock itself throws, that exception escapes and
 * nothing is logged.
 */
fun <R> trySafelyOrElse(block: () -> R, errorBlock: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        errorBlock()
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        errorBlock()
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        errorBlock()
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        errorBlock()
        FAdsUtils.log("trySafety error: " + e.localizedMessage)
    }
}

/**
 * BigDecimal(String) keeps the exact decimal text: "0.10" keeps scale 2. Non-numeric text throws
 * NumberFormatException.
 */
fun String.parseBigDecimalOrZero(): BigDecimal =
    if (TextUtils.isEmpty(this)) {
        BigDecimal.ZERO
    } else {
        BigDecimal(this)
    }

@Synchronized
fun <T> T?.consumeIfNotNull(consumer: FAdsCallback<T>) {
    this?.let { notNullValue ->
        consumer.onResult(notNullValue)
    }
}

/**
 * Runs action on each element in list order; an empty list runs nothing.
 */
fun <T> List<T>.forEachNotEmpty(action: (T) -> Unit) {
    if (isNotEmpty()) {
        forEach {
            action(it)
        }
    }
}
