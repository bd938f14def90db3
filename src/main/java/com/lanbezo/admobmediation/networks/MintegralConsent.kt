package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsLog
import com.lanbezo.admobmediation.PersonalManager
import com.mbridge.msdk.out.MBridgeSDKFactory

internal object MintegralConsent : NetworkConsent {
    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // Do-not-track follows ageRestricted unchanged.
            MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(personalManager.ageRestricted)
        } catch (e: NoClassDefFoundError) {
            FAdsLog.log("Mintegral updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("Mintegral updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            val status = personalManager.consentStatus
            // Consent maps true to 1 and false to 0; a null status skips the call.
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
            // Missing-class errors and every other Throwable are logged and swallowed.
            FAdsLog.log("Mintegral updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("Mintegral updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
