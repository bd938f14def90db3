/*
 * Nullable helpers: requireNonNull throws NullPointerException for null and otherwise returns the
 * value; ifNotNull passes the value to the callback only when it is non-null.
 */
package com.lanbezo.admobmediation

/**
 * Delegates to the overload below with a null message.
 */
inline fun <T: Any> T?.requireNonNull(): T = requireNonNull(null)

inline fun <T: Any> T?.requireNonNull(message: String?): T {
    if (this == null) {
        throw NullPointerException(message)
    }

    return this
}

inline fun <T: Any> T?.ifNotNull(consumer: FAdsCallback<T>) {
    consumer.requireNonNull()
    if (this != null) {
        consumer.onResult(this)
    }
}
