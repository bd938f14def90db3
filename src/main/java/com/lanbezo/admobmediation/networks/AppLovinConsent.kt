/*
 * Passes the stored consent choices to the AppLovin SDK and toggles its verbose logging, as the
 * NetworkConsent implementation for that network. Each call is wrapped so that a missing SDK class
 * (NoClassDefFoundError) or any other Throwable is logged and not passed on to the caller.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.lanbezo.admobmediation.trySafelyWithTag

object AppLovinConsent : NetworkConsent {
    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // A null consent status leaves AppLovin's user-consent setting unchanged.
            personalManager.getConsentStatus()?.let { status ->
                AppLovinPrivacySettings.setHasUserConsent(status, activity)
            }
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Applovin updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Applovin updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // The do-not-sell flag follows getAgeRestricted, so a restricted user gets do-not-sell
            // set to true and any other user gets false.
            AppLovinPrivacySettings.setDoNotSell(personalManager.getAgeRestricted(), activity)
        } catch (exception: NoClassDefFoundError) {
            FAdsUtils.log("Applovin updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            FAdsUtils.log("Applovin updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    fun setLogEnabled(activity: Activity?, enabled: Boolean) {
        trySafelyWithTag("Applovin logEnable error") {
            // With a null activity, nothing is changed.
            activity?.let {
                AppLovinSdk.getInstance(it).settings.setVerboseLogging(enabled)
            }
        }
    }
}
