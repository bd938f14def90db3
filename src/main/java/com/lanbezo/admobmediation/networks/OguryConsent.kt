/*
 * Passes the US opt-out value and the log level to the Ogury SDK, as the NetworkConsent
 * implementation for that network. Errors, including a missing SDK class, are logged and not
 * rethrown.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.ogury.core.OguryLog
import com.ogury.sdk.Ogury

object OguryConsent : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // The value is the Boolean's text. An age-restricted user sends "true" under
            // "us_optout", and anyone else sends "false".
            Ogury.setPrivacyData(activity, "us_optout", personalManager.getAgeRestricted().toString())
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Ogury updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Ogury updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    fun setLogEnabled(enabled: Boolean) {
        try {
            // Disabled selects NONE, and enabled selects DEBUG.
            val level = if (enabled) OguryLog.Level.DEBUG else OguryLog.Level.NONE
            OguryLog.enable(level)
        } catch (throwable: Throwable) {
            FAdsUtils.log("Ogury logEnable error: ${throwable.localizedMessage}")
        }
    }
}
