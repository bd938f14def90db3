/*
 * Forwards GDPR consent and the do-not-sell choice to Pangle through the Google mediation
 * adapter's static setters, as the NetworkConsent implementation for that network. Errors,
 * including a missing adapter class, are only logged.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.google.ads.mediation.pangle.PangleMediationAdapter

object PangleConsent : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // The Boolean is passed as an int, with true as 1 and false as 0. A null status sends
            // nothing.
            personalManager.getConsentStatus()?.let { status ->
                PangleMediationAdapter.setGDPRConsent(if (status) 1 else 0)
            }
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Pangle updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Pangle updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // Do-not-sell is 1 for age-restricted users and 0 otherwise, so every call sets a
            // value.
            PangleMediationAdapter.setDoNotSell(if (personalManager.getAgeRestricted()) 1 else 0)
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Pangle updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Pangle updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }
}
