/*
 * Turns a mediation interstitial load into a BidMachine interstitial request. loadAd narrows the
 * configuration and delegates to loadInterstitialAd. That method runs a fresh builder and the
 * extras through the inherited configure step, builds the result and passes the request to the
 * listener.
 */
package fads.kit.adapter

import android.os.Bundle
import ads.AdLoadListener
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import io.bidmachine.interstitial.InterstitialRequest

class BidMachineInterstitialAdapter : BidMachineAdapter() {

    // The base configuration is always an interstitial one for this adapter.
    override fun loadAd(
        configuration: MediationAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        // A configuration of any other kind fails here with ClassCastException.
        loadInterstitialAd(configuration as MediationInterstitialAdConfiguration, extras, listener)
    }

    fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        val request = configure(
            InterstitialRequest.Builder(), extras
        ).build()
        listener.onSuccess(request)
    }
}
