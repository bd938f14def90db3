/*
 * Holds a preferences name as a private constant of this object.
 */
package com.lanbezo.admobmediation

object FAdsPrefsName {
    private const val prefsName = "fads_v4"
}
