package com.almedex.fadscontroler.tcfconsent

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

/**
 * Holds the consent information of the activity that the TCF consent screen runs in, while it runs.
 */
internal object ConsentStarter {

    var consentInformation: ConsentInformation? = null
        private set

    fun init(activity: Activity) {
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
    }

    fun release() {
        consentInformation = null
    }
}
