/*
 * Null-check helpers: requireNonNull throws NullPointerException or returns its argument;
 * safeExecute runs the consumer only for non-null receivers.
 */
package com.almedex.applovinmax

import java.util.Objects

fun <T> requireNonNull(obj: T): T {
    return requireNonNull(obj, null)
}

fun <T> requireNonNull(obj: T, message: String?): T {
    Objects.requireNonNull(obj, message)
    return obj
}

fun <T> safeExecute(receiver: T?, consumer: FadsConsumer<T>) {
    requireNonNull(consumer)
    if (receiver != null) {
        consumer.accept(receiver)
    }
}
