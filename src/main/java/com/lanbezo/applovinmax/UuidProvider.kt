package com.lanbezo.applovinmax

import android.app.Activity

/**
 * An interface for defining a custom UUID provider logic.
 * */
interface UuidProvider {

    /**
     * Return the computed unique ID for the user.
     *
     * @return A unique ID for the user
     * */
    fun provideUuid(activity: Activity): String
}
