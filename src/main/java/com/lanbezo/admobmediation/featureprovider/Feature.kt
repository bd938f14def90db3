/*
 * Contract for a toggle: a numeric id plus a default on/off state.
 */
package com.lanbezo.admobmediation.featureprovider

interface Feature {
    val id: Int

    val isDefault: Boolean
}
