/*
 * Feeds consent state and the log level to the Fyber InneractiveAdManager SDK, as the
 * NetworkConsent implementation for that network. Every SDK call sits in a try block that logs a
 * missing class or any other Throwable and returns normally.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager

object FyberConsent : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // setGdprConsent returns nothing, so let yields Unit. The elvis branch therefore runs
            // only when the status is null, and it clears the stored GDPR data.
            personalManager.getConsentStatus()?.let { status ->
                InneractiveAdManager.setGdprConsent(status)
            } ?: InneractiveAdManager.clearGdprConsentData()
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Fyber updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Fyber updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // This string stays in force only when the user is age restricted or child directed,
            // because the call below replaces it otherwise. Neither flag set gives "1YN-" and then
            // "1---". Child directed but not restricted keeps "1YN-".
            val privacyString = if (personalManager.getAgeRestricted()) "1YY-" else "1YN-"
            InneractiveAdManager.setUSPrivacyString(privacyString)

            if (!personalManager.getChildDirected() && !personalManager.getAgeRestricted()) {
                InneractiveAdManager.setUSPrivacyString("1---")
            }
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Fyber updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Fyber updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    fun setLogEnabled(enabled: Boolean) {
        // Enabled maps to level 0 and disabled to level 7, as passed to setLogLevel.
        val level = if (enabled) 0 else 7
        try {
            InneractiveAdManager.setLogLevel(level)
        } catch (throwable: Throwable) {
            FAdsUtils.log("Fyber logEnable error: ${throwable.localizedMessage}")
        }
    }
}
