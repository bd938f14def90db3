// Stand-in for Google Mobile Ads SDK interstitials (see com/google/android/gms/ads/MobileAds.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.onMain

class InterstitialAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    /**
     * This stub only shows the ad; `load` skips the network fetch and mediation that the Google
     * Mobile Ads SDK performs.
     */
    fun show(activity: Activity) = present(activity, null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Every load succeeds here, whatever the request; the real SDK may call
            // `onAdFailedToLoad` instead.
            onMain { callback.onAdLoaded(InterstitialAd(adUnitId)) }
        }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
