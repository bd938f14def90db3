/*
 * Turns a mediation native load into a BidMachine native request. loadAd narrows the configuration
 * and delegates to loadNativeAd. That method runs a fresh builder and the extras through the
 * inherited configure step, builds the result and passes the request to the listener.
 */
package fads.kit.adapter

import android.os.Bundle
import ads.AdLoadListener
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration
import io.bidmachine.nativead.NativeRequest

class BidMachineNativeAdapter : BidMachineAdapter() {

    // The base configuration is always a native one for this adapter.
    override fun loadAd(
        configuration: MediationAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        // A configuration of any other kind fails here with ClassCastException.
        loadNativeAd(configuration as MediationNativeAdConfiguration, extras, listener)
    }

    fun loadNativeAd(
        adConfiguration: MediationNativeAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        val request = configure(
            NativeRequest.Builder(), extras
        ).build()
        listener.onSuccess(request)
    }
}
