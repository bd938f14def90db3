/*
 * Turns a mediation rewarded load into a BidMachine rewarded request. loadAd narrows the
 * configuration and delegates to loadRewardedAd. That method runs a fresh builder and the extras
 * through the inherited configure step, builds the result and passes the request to the listener.
 */
package fads.kit.adapter

import android.os.Bundle
import ads.AdLoadListener
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import io.bidmachine.rewarded.RewardedRequest

class BidMachineRewardedAdapter : BidMachineAdapter() {

    // The base configuration is always a rewarded one for this adapter.
    override fun loadAd(
        configuration: MediationAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        // A configuration of any other kind fails here with ClassCastException.
        loadRewardedAd(configuration as MediationRewardedAdConfiguration, extras, listener)
    }

    fun loadRewardedAd(
        adConfiguration: MediationRewardedAdConfiguration,
        extras: Bundle,
        listener: AdLoadListener
    ) {
        val request = configure(
            RewardedRequest.Builder(), extras
        ).build()
        listener.onSuccess(request)
    }
}
