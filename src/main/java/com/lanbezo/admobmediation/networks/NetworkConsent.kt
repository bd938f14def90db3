package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.PersonalManager

/**
 * Pushes the GDPR and CCPA state held by PersonalManager into one ad network SDK.
 */
internal interface NetworkConsent {
    fun updateCcpa(activity: Activity, personalManager: PersonalManager)
    fun updateGdpr(activity: Activity, personalManager: PersonalManager)
}
