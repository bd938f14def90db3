package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsLog
import com.lanbezo.admobmediation.PersonalManager
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager

internal object IronSourceConsent : NetworkConsent {
    fun setLogDebug(debug: Boolean) {
        if (debug) IronSourceLoggerManager.getLogger().setDebugLevel(0)
        else IronSourceLoggerManager.getLogger().setDebugLevel(3)
    }

    /**
     * onResume and onPause have no try/catch, unlike the consent methods, so SDK errors reach the
     * caller.
     */
    fun onResume(activity: Activity) {
        IronSource.onResume(activity)
    }

    fun onPause(activity: Activity) {
        IronSource.onPause(activity)
    }

    override fun updateCcpa(activity: Activity, personalManager: PersonalManager) {
        try {
            // do_not_sell receives "true" or "false" from Boolean.toString, following
            // ageRestricted.
            IronSource.setMetaData("do_not_sell", personalManager.ageRestricted.toString())
        } catch (e: NoClassDefFoundError) {
            FAdsLog.log("IronSource updateCCPA [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("IronSource updateCCPA [Throwable] error: ${e.localizedMessage}")
        }
    }

    override fun updateGdpr(activity: Activity, personalManager: PersonalManager) {
        try {
            val status = personalManager.consentStatus
            // A null consentStatus sends nothing; otherwise the Boolean goes to setConsent
            // unchanged.
            if (status != null) {
                IronSource.setConsent(status)
            }
        } catch (e: NoClassDefFoundError) {
            // Failures are logged and swallowed, so the consent update never throws.
            FAdsLog.log("IronSource updateGDPR [NoClassDefFoundError] error: ${e.localizedMessage}")
        } catch (e: Throwable) {
            FAdsLog.log("IronSource updateGDPR [Throwable] error: ${e.localizedMessage}")
        }
    }
}
