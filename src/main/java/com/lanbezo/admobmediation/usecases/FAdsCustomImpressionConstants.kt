/*
 * Inclusive upper bound on install days for custom impression reporting.
 */
package com.lanbezo.admobmediation.usecases

internal object FAdsCustomImpressionConstants {
    const val maxInstallDays = 7L
}
