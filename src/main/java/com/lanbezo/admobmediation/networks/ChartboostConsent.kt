package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import com.lanbezo.admobmediation.AdsUtils
import com.lanbezo.admobmediation.PersonalManager

/**
 * Pushes stored privacy choices into Chartboost. Errors, including a missing SDK class, are only
 * logged, so syncing consent never crashes the caller.
 */
object ChartboostConsent : ConsentUpdater {
    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            // A null consent status means no choice was made, so nothing is sent and Chartboost
            // keeps its previous setting.
            personalManager.consentStatus?.let { status ->
                val consent = if (status) {
                    GDPR.GDPR_CONSENT.BEHAVIORAL
                } else {
                    GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                }
                Chartboost.addDataUseConsent(activity, GDPR(consent))
            }
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Chartboost updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Chartboost updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // The sale opt-out follows ageRestricted, not a separate CCPA flag.
            val ccpaConsent = if (personalManager.ageRestricted) {
                CCPA.CCPA_CONSENT.OPT_OUT_SALE
            } else {
                CCPA.CCPA_CONSENT.OPT_IN_SALE
            }
            Chartboost.addDataUseConsent(activity, CCPA(ccpaConsent))
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Chartboost updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Chartboost updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }
}
