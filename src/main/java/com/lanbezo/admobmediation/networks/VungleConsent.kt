package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsLog
import com.lanbezo.admobmediation.PersonalManager
import com.vungle.ads.VunglePrivacySettings

internal object VungleConsent : NetworkConsent {
    /**
     * CCPA status follows ageRestricted directly: true when age restricted, false otherwise.
     */
    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            if (personalManager.ageRestricted) {
                VunglePrivacySettings.setCCPAStatus(true)
            } else {
                VunglePrivacySettings.setCCPAStatus(false)
            }
        } catch (e: NoClassDefFoundError) {
            FAdsLog.log("Vungle updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("Vungle updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            val status = personalManager.consentStatus
            // A null consentStatus makes no GDPR call at all.
            if (status != null) {
                if (status) {
                    VunglePrivacySettings.setGDPRStatus(true, "")
                } else {
                    VunglePrivacySettings.setGDPRStatus(false, "")
                }
            }
        } catch (e: NoClassDefFoundError) {
            FAdsLog.log("Vungle updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("Vungle updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
