/*
 * Supplies an id string, given the current Activity.
 */
package com.lanbezo.admobmediation

import android.app.Activity

interface UuidProvider {
    fun getUuid(activity: Activity): String
}
