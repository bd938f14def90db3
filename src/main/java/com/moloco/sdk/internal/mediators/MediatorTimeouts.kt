package com.moloco.sdk.internal.mediators

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Medium timeout for the given mediator: 26 seconds for the known mediators, 60 seconds otherwise.
 */
fun getMediumTimeout(adapterName: String?): Duration {
    // Names must match exactly, case included; null or any unlisted name gets the 60-second
    // default.
    return when (adapterName) {
        AdaptersRegistry.AD_MOB -> 26.seconds
        AdaptersRegistry.LEVEL_PLAY -> 26.seconds
        AdaptersRegistry.MAX -> 26.seconds
        else -> 60.seconds
    }
}

/**
 * Short timeout for the given mediator: 8 seconds for the known mediators, 60 seconds otherwise.
 */
fun getShortTimeout(adapterName: String?): Duration {
    return when (adapterName) {
        AdaptersRegistry.AD_MOB -> 8.seconds
        AdaptersRegistry.LEVEL_PLAY -> 8.seconds
        AdaptersRegistry.MAX -> 8.seconds
        else -> 60.seconds
    }
}

/**
 * Timeout for the given mediator: 58 seconds for AdMob, 8 seconds for MAX, 60 seconds otherwise.
 */
fun getTimeoutByName(adapterName: String?): Duration =
    when (adapterName) {
        // LevelPlay is not listed here, so it gets 60 seconds, unlike its 26- and 8-second entries
        // above.
        AdaptersRegistry.AD_MOB -> 58.seconds
        AdaptersRegistry.MAX -> 8.seconds
        else -> 60.seconds
    }

private object AdaptersRegistry {
    const val AD_MOB = "AdMob"
    const val LEVEL_PLAY = "LevelPlay"
    const val MAX = "MAX"
}
