/*
 * Wraps a BidMachine rewarded ad as an FAdsFullscreenFAdsAdObject. load builds a request with an
 * optional price floor, creates the ad, attaches a Listener and keeps the ad in rewardedAd.
 * canShow, show, getPriceCPM and destroy then read that field. The Listener forwards SDK events to
 * the caller's FAdsAdObjectLoadListener, passing this wrapper rather than the SDK's RewardedAd.
 */
package com.almedex.applovinmax.networks.bidmachine

import android.content.Context

import com.almedex.applovinmax.networks.bidmachine.BidMachineNetwork.toPriceFloorParams
import com.almedex.applovinmax.trySafety

import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest
import io.bidmachine.utils.BMError

internal class BidMachineRewardedFAdsAdObject : FAdsFullscreenFAdsAdObject() {
    /**
     * Null before load and after destroy; canShow then returns false, show does nothing and
     * getPriceCPM returns null.
     */
    private var rewardedAd: RewardedAd? = null

    override fun getCreativeId(): String {
        TODO("Not yet implemented")
    }

    override fun load(context: Context, placementId: String?, priceFloor: Double?,
                      loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>) {
        trySafety {
            val rewardedRequest = RewardedRequest.Builder()
                    .setPriceFloorParams(priceFloor?.toPriceFloorParams()).build()
            val rewardedAd = RewardedAd(context)
            // Attached before load, so the load result reaches loadListenerFAds.
            rewardedAd.setListener(Listener(loadListenerFAds))
            rewardedAd.load(rewardedRequest)
            this.rewardedAd = rewardedAd
        }
    }

    override fun getLineItemLatency(): Long {
        TODO("Not yet implemented")
    }

    override fun canShow(): Boolean {
        return rewardedAd?.canShow() ?: false
    }

    override fun isShowCalled(): Boolean {
        TODO("Not yet implemented")
    }

    override fun show() {
        rewardedAd?.show()
    }

    override fun destroy() {
        trySafety {
            // The listener is cleared before destroy so no further events reach loadListenerFAds.
            rewardedAd?.setListener(null)
            rewardedAd?.destroy()
            rewardedAd = null
        }
    }

    override fun getNetwork(): String {
        TODO("Not yet implemented")
    }

    override fun isLoading(): Boolean {
        TODO("Not yet implemented")
    }

    override fun isShowCalled(isInvoked: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getPriceCPM(): Double? {
        // Reads the price from the auction result; it is null when no ad is held or no result
        // exists yet.
        return rewardedAd?.auctionResult?.price
    }

    internal inner class Listener(private val loadListenerFAds: FAdsAdObjectLoadListener<FAdsAdObject>) : RewardedListener {
        override fun onAdShown(rewardedAd: RewardedAd) {
            TODO("Not yet implemented")
        }

        override fun onAdRewarded(rewardedAd: RewardedAd) {
            loadListenerFAds.onAdRewarded(this@BidMachineRewardedFAdsAdObject)
        }

        override fun onAdImpression(rewardedAd: RewardedAd) {
            loadListenerFAds.onAdImpression(this@BidMachineRewardedFAdsAdObject)
        }

        override fun onAdExpired(rewardedAd: RewardedAd) {
            loadListenerFAds.onAdExpired(this@BidMachineRewardedFAdsAdObject)
        }

        override fun onAdShowFailed(rewardedAd: RewardedAd, bmError: BMError) {
            // Only the BMError message is passed on.
            loadListenerFAds.onAdShowFailed(this@BidMachineRewardedFAdsAdObject, bmError.message)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            loadListenerFAds.onLoaded(this@BidMachineRewardedFAdsAdObject)
        }

        override fun onAdLoadFailed(rewardedAd: RewardedAd, bmError: BMError) {
            loadListenerFAds.onFailToLoad(this@BidMachineRewardedFAdsAdObject, bmError.message)
        }

        override fun onAdClosed(rewardedAd: RewardedAd, finished: Boolean) {
            // The finished flag is dropped; the reward is reported only through onAdRewarded.
            loadListenerFAds.onAdClosed(this@BidMachineRewardedFAdsAdObject)
        }

        override fun onAdClicked(rewardedAd: RewardedAd) {
            loadListenerFAds.onAdClicked(this@BidMachineRewardedFAdsAdObject)
        }
    }
}
