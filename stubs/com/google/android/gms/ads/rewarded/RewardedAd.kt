// Stand-in for Google Mobile Ads SDK rewarded ads (see com/google/android/gms/ads/MobileAds.kt).
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.onMain

class RewardedAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    /**
     * The reward is fixed at 1 "reward" here; in the real SDK it comes from the ad unit's
     * settings.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        present(activity) { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            onMain { callback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardItem(val amount: Int, val type: String)
