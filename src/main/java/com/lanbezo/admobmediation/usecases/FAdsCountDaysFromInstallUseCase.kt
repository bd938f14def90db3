/*
 * Holds the install-day count read by the custom impression day gate; it starts at -1 and logs
 * every assignment.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsUtils

internal class FAdsCountDaysFromInstallUseCase : FAdsInstallDaysProvider {
    override var installDays: Int = -1
        set(value) {
            FAdsUtils.log("[Time-dependent feature] Set number of days: $value")
            field = value
        }
}
