/*
 * Translates the stored consent choices into Chartboost's GDPR and CCPA consent objects, as the
 * NetworkConsent implementation for that network. Both methods hand the object to
 * Chartboost.addDataUseConsent with the activity. A missing class or any other Throwable is logged
 * and not rethrown.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.privacy.model.CCPA
import com.chartboost.sdk.privacy.model.GDPR
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings

object ChartboostConsent : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // true maps to BEHAVIORAL and false to NON_BEHAVIORAL. A null status adds no GDPR
            // consent at all.
            personalManager.getConsentStatus()?.let { status ->
                val consent = if (status) {
                    GDPR.GDPR_CONSENT.BEHAVIORAL
                } else {
                    GDPR.GDPR_CONSENT.NON_BEHAVIORAL
                }
                Chartboost.addDataUseConsent(activity, GDPR(consent))
            }
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Chartboost updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Chartboost updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // CCPA consent comes from getAgeRestricted: restricted gives OPT_OUT_SALE, and
            // anything else gives OPT_IN_SALE, so every call sends one of the two.
            val ccpaConsent = if (personalManager.getAgeRestricted()) {
                CCPA.CCPA_CONSENT.OPT_OUT_SALE
            } else {
                CCPA.CCPA_CONSENT.OPT_IN_SALE
            }
            Chartboost.addDataUseConsent(activity, CCPA(ccpaConsent))
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Chartboost updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Chartboost updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }
}
