/*
 * Holds a private label constant for time-dependent features.
 */
package com.lanbezo.admobmediation.usecases

object TimeDependentLabels {
    private const val TIME_DEPENDENT_LABEL = "[Time-dependent feature]"
}
