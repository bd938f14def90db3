/*
 * Hands the stored GDPR choice to InMobi through the mediation adapter's InMobiConsent helper, and
 * sets InMobi's SDK log level. As the NetworkConsent implementation, it is called alongside the
 * other networks. Calls are wrapped so that a missing class or any other Throwable is only logged.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.google.ads.mediation.inmobi.InMobiConsent
import com.inmobi.sdk.InMobiSdk
import org.json.JSONObject

object InMobiConsentHandler : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // When no consent status is stored, no consent object is built or sent.
            personalManager.getConsentStatus()?.let { status ->
                val consent = status
                val consentObject = JSONObject()
                // The boolean carries the stored choice; "gdpr" is "1" because a stored
                // choice means the user is in GDPR scope.
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, consent)
                consentObject.put("gdpr", "1")
                // A new JSONObject is built on each call, so the object sent holds only these two
                // keys.
                InMobiConsent.updateGDPRConsent(consentObject)
            }
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("InMobi updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("InMobi updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
    }

    fun setLogEnabled(enabled: Boolean) {
        try {
            // Enabled gives DEBUG, and disabled turns InMobi logging off with NONE.
            InMobiSdk.setLogLevel(if (enabled) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.NONE)
        } catch (throwable: Throwable) {
            FAdsUtils.log("InMobi logEnable error: ${throwable.localizedMessage}")
        }
    }
}
