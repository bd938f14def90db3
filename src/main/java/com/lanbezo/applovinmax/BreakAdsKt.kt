package com.lanbezo.applovinmax

/**
 * Never invokes function and never reads the listener.
 */
fun checkBreakCallback(listener: FAdsActionListener, function: () -> Unit) {
}

/**
 * Never invokes function and never reads the listener.
 */
fun checkBreakAction(listener: FAdsActionListener, function: () -> Unit) {
}
