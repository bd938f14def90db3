/*
 * Error-tolerant runners and number helpers. trySafely and trySafelyOrElse run a block and log the
 * localized message of any Exception, or of a missing method, field or class error, instead of
 * letting it propagate; the block's result is discarded. The remaining functions parse a String to
 * BigDecimal, take absolute values and turn a nullable Double into text.
 */
package com.almedex.applovinmax

import android.text.TextUtils
import java.math.BigDecimal
import logging.AdsLogger

@Synchronized
fun <R> trySafely(block: () -> R) {
    try {
        block()
    } catch (exception: Exception) {
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoSuchMethodError) {
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoSuchFieldError) {
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoClassDefFoundError) {
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    }
}

inline fun <R> trySafelyOrElse(block: () -> R, errorBlock: () -> R) {
    try {
        block()
    } catch (exception: Exception) {
        // errorBlock runs before logging, so if it throws, the original failure is not logged.
        errorBlock()
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoSuchMethodError) {
        errorBlock()
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoSuchFieldError) {
        errorBlock()
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    } catch (exception: NoClassDefFoundError) {
        errorBlock()
        AdsLogger.Companion.log("trySafety error: %s ", exception.localizedMessage)
    }
}

fun String.toBigDecimal(): BigDecimal {
    // Empty text gives ZERO; any other non-numeric text makes the BigDecimal constructor throw
    // NumberFormatException.
    return if (TextUtils.isEmpty(this)) BigDecimal.ZERO else BigDecimal(this)
}

fun Double.absDouble(): Double {
    return if (this < 0) Math.abs(this) else this
}

fun Long.absLong(): Long {
    // Long.MIN_VALUE stays negative, because Math.abs overflows for it.
    return if (this < 0) Math.abs(this) else this
}

fun Double?.toPlainString(): String {
    // Null gives "0"; otherwise the value goes through the standard Double-to-BigDecimal
    // conversion, so 0.1 becomes "0.1".
    return this?.toBigDecimal()?.toString() ?: "0"
}
