/*
 * A plain interface, not a fun interface, so Kotlin callers implement it with an object
 * expression.
 */
package com.lanbezo.admobmediation

interface FAdsHandler<T> {
    fun invoke(value: T)
}
