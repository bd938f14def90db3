/*
 * Timing and scaling constants; unsetValue (-1) marks a timestamp or coordinate that has not been
 * recorded.
 */
package com.lanbezo.admobmediation.usecases

internal object FAdsTimingConstants {
    const val minResumeMs = 100
    const val coordinateScale = 10000
    const val unsetValue = -1L
}
