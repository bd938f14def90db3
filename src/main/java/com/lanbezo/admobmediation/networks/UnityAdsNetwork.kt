package com.lanbezo.admobmediation.networks

import android.app.Activity
import com.lanbezo.admobmediation.ConsentManager
import com.lanbezo.admobmediation.FAdsLogger
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

/**
 * Applies Unity Ads privacy flags through MetaData. Every failure, including a missing SDK, is
 * logged and never thrown.
 */
object UnityAdsNetwork : ConsentUpdater {

    override fun updateGdpr(activity: Activity, personalManager: ConsentManager) {
        try {
            // Nothing is written while consentStatus is null.
            personalManager.consentStatus?.let {
                MetaData(activity).apply {
                    set("gdpr.consent", it)
                    commit()
                }
            }
        } catch (error: NoClassDefFoundError) {
            // Reached when Unity Ads classes are absent at runtime. The Throwable branch catches
            // everything else.
            FAdsLogger.log("Unity updateGDPR [NoClassDefFoundError] error: ${error.localizedMessage}")
        } catch (error: Throwable) {
            FAdsLogger.log("Unity updateGDPR [Throwable] error: ${error.localizedMessage}")
        }
    }

    override fun updateCcpa(activity: Activity, personalManager: ConsentManager) {
        try {
            MetaData(activity).apply {
                set("privacy.consent", personalManager.ageRestricted.not())
                commit()
            }
        } catch (error: NoClassDefFoundError) {
            FAdsLogger.log("Unity updateCCPA [NoClassDefFoundError] error: ${error.localizedMessage}")
        } catch (error: Throwable) {
            FAdsLogger.log("Unity updateCCPA [Throwable] error: ${error.localizedMessage}")
        }
    }

    fun setLogEnabled(isEnabled: Boolean) {
        try {
            UnityAds.setDebugMode(isEnabled)
        } catch (error: Throwable) {
            FAdsLogger.log("Unity logEnable error: ${error.localizedMessage}")
        }
    }
}
