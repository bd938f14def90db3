/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package com.lanbezo.admobmediation

fun interface FAdsCallback<T> {
    fun onResult(value: T)
}
