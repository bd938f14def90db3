/*
 * Passes the host's consent settings to the Unity Ads SDK by writing them into a fresh MetaData
 * built on the given activity and committing it, and switches the SDK's debug mode. Each SDK call
 * is wrapped so that a missing Unity library or any other failure is only logged and never reaches
 * the caller.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.lanbezo.admobmediation.FAdsUtils
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

object UnityAdsNetwork : NetworkConsent {

    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // GDPR metadata is written only when a consent status exists; a null status means
            // nothing is set or committed.
            personalManager.getConsentStatus()?.let {
                MetaData(activity).apply {
                    set("gdpr.consent", it)
                    commit()
                }
            }
        } catch (error: NoClassDefFoundError) {
            FAdsUtils.log("Unity updateGDPR [NoClassDefFoundError] error: ${error.localizedMessage}")
        } catch (error: Throwable) {
            FAdsUtils.log("Unity updateGDPR [Throwable] error: ${error.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // The privacy flag is the inverse of the age restriction, so an age-restricted user
            // gets privacy.consent false and any other user gets true.
            MetaData(activity).apply {
                set("privacy.consent", personalManager.getAgeRestricted().not())
                commit()
            }
        } catch (error: NoClassDefFoundError) {
            FAdsUtils.log("Unity updateCCPA [NoClassDefFoundError] error: ${error.localizedMessage}")
        } catch (error: Throwable) {
            FAdsUtils.log("Unity updateCCPA [Throwable] error: ${error.localizedMessage}")
        }
    }

    fun setLogEnabled(isEnabled: Boolean) {
        try {
            UnityAds.setDebugMode(isEnabled)
        } catch (error: Throwable) {
            FAdsUtils.log("Unity logEnable error: ${error.localizedMessage}")
        }
    }
}
