/*
 * Shared helpers for guarded execution, number and string conversion, map formatting and event
 * parameters. Each trySafely variant runs a block and catches both exceptions and the linkage
 * errors for a missing method, field or class. It logs the message instead of rethrowing, and the
 * block's result is always discarded.
 */
package com.lanbezo.applovinmax

import android.text.TextUtils
import logging.AppLogger
import java.math.BigDecimal

internal fun <R> trySafely(block: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    }
}

/**
 * Works like trySafely, except that each log line starts with startMessage.
 */
internal fun <R> trySafelyWithMessage(block: () -> R, startMessage: String) {
    try {
        block()
    } catch (e: Exception) {
        AppLogger.log("$startMessage %s ", e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        AppLogger.log("$startMessage %s ", e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        AppLogger.log("$startMessage %s ", e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        AppLogger.log("$startMessage %s ", e.localizedMessage)
    }
}

/**
 * errorBlock runs before the log line, and if errorBlock itself throws, that exception propagates.
 */
internal fun <R> trySafelyOrElse(block: () -> R, errorBlock: () -> R) {
    try {
        block()
    } catch (e: Exception) {
        errorBlock()
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoSuchMethodError) {
        errorBlock()
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoSuchFieldError) {
        errorBlock()
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    } catch (e: NoClassDefFoundError) {
        errorBlock()
        AppLogger.log("trySafety error: %s ", e.localizedMessage)
    }
}

internal fun String.toBigDecimalOrZero(): BigDecimal {
    // An empty string gives zero, while non-numeric text still throws NumberFormatException from
    // the BigDecimal constructor.
    return if (TextUtils.isEmpty(this)) BigDecimal.ZERO else BigDecimal(this)
}

internal fun Double.absDouble(): Double {
    return if (this < 0) Math.abs(this) else this
}

internal fun Double?.toPlainString(): String {
    return this?.let {
        // Null gives "0" and 2.5 gives "2.5", but 1.0E-7 stays in exponent form because toString
        // is used.
        BigDecimal.valueOf(it).toString()
    } ?: "0"
}

internal fun Long.absLong(): Long {
    // Long.MIN_VALUE stays negative, since Math.abs cannot represent its positive value.
    return if (this < 0) Math.abs(this) else this
}

/**
 * Joins the entries as key: value with single spaces between them, writing null for null keys or
 * values. For example {a=1, b=null} gives "a: 1 b: null" in the map's iteration order.
 */
internal fun <K, V> Map<K, V>.mapToString(): String {
    if (this.isEmpty()) return ""
    val result = StringBuilder()
    for ((key, value) in this) {
        if (result.isNotEmpty()) {
            result.append(" ")
        }
        result.append(key ?: "null").append(": ").append(value ?: "null")
    }
    return result.toString()
}

/**
 * Returns false for null or empty strings, and the blank variant below also returns false for
 * whitespace-only strings.
 */
internal fun String?.isNotNullAndNotEmpty(): Boolean = !isNullOrEmpty()

internal fun String?.isNotNullAndNotBlank(): Boolean = !isNullOrBlank()

/**
 * Adds what every event of the module carries (the mediation).
 */
internal fun MutableMap<String, String?>.addCommonAttributes() = FAdsConfigUtils.putMediation(this)

/**
 * Drops the fraction toward zero, so 2.9 gives 2, -2.9 gives -2 and NaN gives 0.
 */
fun Double.toWholeNumber(): Long = toLong()

/**
 * Adds the mediation to an event's parameters, as FAdsConfigUtils.putMediation does.
 */
internal fun MutableMap<String, String>.putMediation() = FAdsConfigUtils.putMediation(this)

/**
 * An event value is cut to the length that the events keep (truncateParam).
 */
internal fun formatEventValue(value: String): String = com.lanbezo.fadscontroler.truncateParam(value).orEmpty()
