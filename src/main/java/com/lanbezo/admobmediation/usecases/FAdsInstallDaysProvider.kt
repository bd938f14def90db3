package com.lanbezo.admobmediation.usecases

internal interface FAdsInstallDaysProvider {
    /**
     * A var, so the count can be set after the object is created.
     */
    var installDays: Int
}
