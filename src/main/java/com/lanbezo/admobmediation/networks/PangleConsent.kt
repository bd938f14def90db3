package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.AdsUtils
import com.lanbezo.admobmediation.PersonalManager
import com.google.ads.mediation.pangle.PangleMediationAdapter

/**
 * Both updates catch Throwable, so a missing Pangle adapter only produces a log line.
 */
object PangleConsent : ConsentUpdater {
    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            // Pangle takes 1 for consent and 0 for refusal. With no stored choice nothing is sent.
            personalManager.consentStatus?.let { status ->
                PangleMediationAdapter.setGDPRConsent(if (status) 1 else 0)
            }
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Pangle updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Pangle updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // Do-not-sell is 1 when ageRestricted, else 0.
            PangleMediationAdapter.setDoNotSell(if (personalManager.ageRestricted) 1 else 0)
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Pangle updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Pangle updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }
}
