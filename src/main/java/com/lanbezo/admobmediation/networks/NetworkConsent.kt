package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsConsentSettings

/**
 * Pushes the GDPR and CCPA state held by FAdsConsentSettings into one ad network SDK.
 */
internal interface NetworkConsent {
    fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings)
    fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings)
}
