/*
 * Mutable install-day count that FAdsCustomImpressionUseCase reads for its day gate.
 */
package com.lanbezo.admobmediation.usecases

interface FAdsInstallDaysProvider {
    var installDays: Int
}
