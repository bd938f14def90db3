package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.lanbezo.admobmediation.AdsUtils
import com.lanbezo.admobmediation.PersonalManager
import com.lanbezo.admobmediation.SafeUtils

object AppLovinConsent : ConsentUpdater {
    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            // Consent is forwarded only once known; a null status leaves AppLovin's setting
            // untouched.
            personalManager.consentStatus?.let { status ->
                AppLovinPrivacySettings.setHasUserConsent(status, activity)
            }
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Applovin updateGDPR [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Applovin updateGDPR [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // Do-not-sell mirrors ageRestricted directly.
            AppLovinPrivacySettings.setDoNotSell(personalManager.ageRestricted, activity)
        } catch (exception: NoClassDefFoundError) {
            AdsUtils.log("Applovin updateCCPA [NoClassDefFoundError] error: ${exception.localizedMessage}")
        } catch (throwable: Throwable) {
            AdsUtils.log("Applovin updateCCPA [Throwable] error: ${throwable.localizedMessage}")
        }
    }

    /**
     * A null activity makes this a no-op because the SDK instance is looked up from it. Errors are
     * logged under the tag, not thrown.
     */
    fun setLogEnabled(activity: Activity?, enabled: Boolean) {
        SafeUtils.trySafelyWithTag("Applovin logEnable error") {
            activity?.let {
                AppLovinSdk.getInstance(it).settings.setVerboseLogging(enabled)
            }
        }
    }
}
