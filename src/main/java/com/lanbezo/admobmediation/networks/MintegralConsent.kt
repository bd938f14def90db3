/*
 * Translates the shared consent settings into Mintegral SDK calls. The age-restricted flag drives
 * do-not-track and the nullable consent status drives GDPR consent. SDK errors, including a
 * missing Mintegral class, are logged instead of thrown.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.mbridge.msdk.out.MBridgeSDKFactory

internal object MintegralConsent : NetworkConsent {
    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // Passes ageRestricted straight through, so true turns on do-not-track.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(personalManager.getAgeRestricted())
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("Mintegral updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("Mintegral updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            val status = personalManager.getConsentStatus()
            // A null status sends nothing. True maps to 1 and false to 0, because setConsentStatus
            // takes an int.
            if (status != null) {
                if (status) {
                    MBridgeSDKFactory.getMBridgeSDK()
                        .setConsentStatus(activity, 1)
                } else {
                    MBridgeSDKFactory.getMBridgeSDK()
                        .setConsentStatus(activity, 0)
                }
            }
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("Mintegral updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("Mintegral updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
