/*
 * Forwards consent, lifecycle and log-level calls to IronSource's static SDK API, so the object
 * keeps no state of its own.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsConsentSettings
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager

internal object IronSourceConsent : NetworkConsent {
    fun setLogDebug(debug: Boolean) {
        if (debug) IronSourceLoggerManager.getLogger().setDebugLevel(0)
        else IronSourceLoggerManager.getLogger().setDebugLevel(3)
    }

    /**
     * Must be called from the host Activity's matching lifecycle callback, together with onPause,
     * so IronSource can follow the Activity's state.
     */
    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun updateCcpa(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            // The ageRestricted flag becomes the string "true" or "false" under the do_not_sell
            // metadata key, since the metadata value is passed as a string.
            IronSource.setMetaData("do_not_sell", personalManager.getAgeRestricted().toString())
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("IronSource updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("IronSource updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: FAdsConsentSettings) {
        try {
            val status = personalManager.getConsentStatus()
            // A null status sends nothing, so IronSource keeps whatever consent it already had.
            if (status != null) {
                IronSource.setConsent(status)
            }
        } catch (e: NoClassDefFoundError) {
            FAdsUtils.log("IronSource updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsUtils.log("IronSource updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
