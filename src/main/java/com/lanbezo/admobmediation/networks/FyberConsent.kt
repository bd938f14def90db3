package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.AdsUtils
import com.lanbezo.admobmediation.PersonalManager
import com.fyber.inneractive.sdk.external.InneractiveAdManager

/**
 * All calls catch Throwable, so a missing Fyber SDK only produces a log line.
 */
object FyberConsent : ConsentUpdater {
    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            // Unlike the other networks, a null status clears the stored GDPR data instead of
            // leaving it in place.
            personalManager.consentStatus?.let { status ->
                InneractiveAdManager.setGdprConsent(status)
            } ?: InneractiveAdManager.clearGdprConsentData()
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Fyber updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Fyber updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // In a US Privacy string the third character is the sale opt-out, so it is Y only when
            // ageRestricted.
            val privacyString = if (personalManager.ageRestricted) "1YY-" else "1YN-"
            InneractiveAdManager.setUSPrivacyString(privacyString)

            if (!personalManager.childDirected) {
                InneractiveAdManager.setUSPrivacyString("1---")
            }
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Fyber updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Fyber updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    fun setLogEnabled(enabled: Boolean) {
        val level = if (enabled) 0 else 7
        try {
            InneractiveAdManager.setLogLevel(level)
        } catch (throwable: Throwable) {
            AdsUtils.log("Fyber logEnable error: ${throwable.localizedMessage}")
        }
    }
}
