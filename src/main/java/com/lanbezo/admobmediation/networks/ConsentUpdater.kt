/*
 * Pushes the current consent state to each supported ad network in a fixed order. For each network
 * it calls updateGdpr and then updateCcpa before moving on to the next.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity

import com.lanbezo.admobmediation.FAdsConsentSettings

internal object ConsentUpdater {
    /**
     * There is no try here. The IronSource, Mintegral and Vungle handlers catch their own errors,
     * so a failure in one of them does not stop the networks after it.
     */
    fun updateAll(activity: Activity, personalManager: FAdsConsentSettings) {
        notifyNetwork(AppLovinConsent, activity, personalManager)
        notifyNetwork(FyberConsent, activity, personalManager)
        notifyNetwork(InMobiConsentHandler, activity, personalManager)
        notifyNetwork(IronSourceConsent, activity, personalManager)
        notifyNetwork(UnityAdsNetwork, activity, personalManager)
        notifyNetwork(MintegralConsent, activity, personalManager)
        notifyNetwork(OguryConsent, activity, personalManager)
        notifyNetwork(PangleConsent, activity, personalManager)
        notifyNetwork(VungleConsent, activity, personalManager)
        notifyNetwork(ChartboostConsent, activity, personalManager)
    }

    private fun notifyNetwork(
        networkConsent: NetworkConsent,
        activity: Activity,
        personalManager: FAdsConsentSettings
    ) {
        networkConsent.updateGdpr(activity, personalManager)
        networkConsent.updateCcpa(activity, personalManager)
    }
}
