/*
 * Translates the shared consent settings into VunglePrivacySettings. ageRestricted becomes the
 * CCPA status, and a non-null consent status becomes the GDPR status. SDK errors, including a
 * missing Vungle class, are logged instead of thrown.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.vungle.ads.VunglePrivacySettings

internal object VungleConsent : NetworkConsent {
    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // Both branches pass the flag through unchanged, so the result matches calling
            // setCCPAStatus with getAgeRestricted() directly.
            if (personalManager.getAgeRestricted()) {
                VunglePrivacySettings.setCCPAStatus(true)
            } else {
                VunglePrivacySettings.setCCPAStatus(false)
            }
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("Vungle updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("Vungle updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            val status = personalManager.getConsentStatus()
            // A null status makes no call, leaving Vungle's stored GDPR state as it was.
            if (status != null) {
                if (status) {
                    VunglePrivacySettings.setGDPRStatus(true, "")
                } else {
                    VunglePrivacySettings.setGDPRStatus(false, "")
                }
            }
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("Vungle updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("Vungle updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
