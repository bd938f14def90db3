package com.lanbezo.applovinmax

/**
 * Called once a config has been parsed and applied.
 */
fun interface FAdsEndTimerListener {
    fun invoke()
}
