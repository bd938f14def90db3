/*
 * getTryValue always returns null, and checkTryAction never runs its function.
 */
package com.lanbezo.applovinmax

fun FAdsHooks.getTryValue(): String? {
    return null
}

fun checkTryAction(hooks: FAdsHooks, function: () -> Unit) {
}
