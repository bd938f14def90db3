/*
 * Small helpers shared across the package: null-guarded callbacks, string checks and conversions,
 * BigDecimal formatting, and wrappers that run a block and log failures instead of throwing them.
 */
package com.almedex.applovinmax

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import java.math.BigDecimal

@Synchronized
fun <T> objectNotNull(receiver: T?, consumer: FadsConsumer<T>) {
    if (receiver != null) {
        consumer.accept(receiver)
    }
}

fun String.bigDecimalOrDefault(): BigDecimal {
    // Only null-free empty text maps to ZERO; non-numeric text such as "abc" makes the BigDecimal
    // constructor throw NumberFormatException.
    return if (TextUtils.isEmpty(this)) BigDecimal.ZERO
    else BigDecimal(this)
}

fun String.replaceLast(oldValue: String, newValue: String): String {
    // Only a trailing match is replaced, e.g. "a.txt".replaceLast(".txt", ".csv") gives "a.csv";
    // blank receivers come back unchanged.
    return if (isNotBlankOrNotEmpty() && endsWith(oldValue)) {
        this.substring(0, length - oldValue.length) + newValue
    } else this
}

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
fun String?.isBlankOrEmptyOrNull(): Boolean {
    return this?.isBlank() == true || this?.count() == 0 == true || this == null
}

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
fun String?.isNotBlankOrNotEmpty(): Boolean {
    return this != null
            && !this.isBlank() && this.count() > 0
}

fun String?.toEmptyStringIfNull() = this ?: ""


/**
 * valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its long binary expansion;
 * null gives "0".
 */
fun Double?.toBigDecimalString() = this?.let {
    BigDecimal.valueOf(it).toString()
} ?: "0"

fun Double.toPositiveDouble() = if (this < 0) {
    Math.abs(this)
} else {
    this
}

/**
 * The block's result is discarded; errors other than the two linkage errors listed still
 * propagate.
 */
fun <R> trySafety(block: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    } catch (e: NoSuchMethodError) {
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    } catch (e: NoSuchFieldError) {
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    }
}

fun <R> tryWithErrorCallback(block: () -> R, errorBlock: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        // errorBlock runs before logging, so if it throws, the log line is skipped.
        errorBlock()
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    } catch (e: NoSuchMethodError) {
        errorBlock()
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    } catch (e: NoSuchFieldError) {
        errorBlock()
        FAdsUtils.writeLogs("trySafety error: ${e.localizedMessage}")
    }
}
