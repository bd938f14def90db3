/*
 * Exposes two values from a Google mediation ad configuration: the key set of its mediation extras
 * and its child-directed treatment tag.
 */
package solmevel

import com.google.android.gms.ads.mediation.MediationAdConfiguration

class MediationConfigWrapper(private val mediationBannerAdConfiguration: MediationAdConfiguration) {
    fun getMediationExtrasKeys(): Set<String>? {
        return mediationBannerAdConfiguration.mediationExtras.keySet()
    }

    fun getChildDirectedTreatment(): Int {
        return mediationBannerAdConfiguration.taggedForChildDirectedTreatment()
    }
}
