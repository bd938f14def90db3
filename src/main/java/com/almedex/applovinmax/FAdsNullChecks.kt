/*
 * Small null-safe helpers: letIfNotNull and consumeIfNotNull run a block or consumer only for a
 * non-null value, the two String checks return true only for non-null text containing a
 * non-whitespace character, and nullToEmpty replaces null.
 */
package com.almedex.applovinmax

import androidx.annotation.VisibleForTesting

inline fun <T1 : Any, R : Any> letIfNotNull(value: T1?, block: (T1) -> R?): R? {
    return value?.let(block)
}

@Synchronized
fun <T> T?.consumeIfNotNull(consumer: FAdsConsumer<T>) {
    if (this != null) {
        consumer.accept(this)
    }
}

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
fun String?.isNotBlank(): Boolean {
    val text = this
    return text != null && !text.isBlank() && text.isNotEmpty()
}

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
fun String?.isNotEmptyString(): Boolean {
    val text = this
    return text != null && !text.isBlank() && text.isNotEmpty()
}

fun String?.nullToEmpty(): String {
    return this ?: ""
}
