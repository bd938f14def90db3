/*
 * Passes every adapter-storage call straight through to one BiddingKitCache and keeps no state of
 * its own. The banner and interstitial store and remove calls run inside runCatching and discard
 * the result, so an exception from the cache is swallowed there. The rewarded store and remove
 * calls and all three clears call the cache directly, so an exception there would reach the
 * caller.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter

class FadsKitBiddingRepositoryIml(
    private val biddingKitCache: BiddingKitCache
) : FadsKitBiddingRepository {

    override fun storeBiddingAdapterBanner(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    ) {
        runCatching {
            biddingKitCache.storeBiddingAdapterBanner(
                modelLineItem,
                adapter
            )
        }
    }

    override fun storeBiddingAdapterInter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
        runCatching {
            biddingKitCache.storeBiddingAdapterInter(
                modelLineItem,
                adapter
            )
        }
    }

    override fun storeBiddingAdapterReward(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        biddingKitCache.storeBiddingAdapterReward(
            modelLineItem,
            adapter
        )
    }

    /**
     * Returns the cache's own map, so reads and writes through it act on the live cache.
     */
    override fun readAllBiddingAdapterBanner() =
        biddingKitCache.readAllBiddingAdapterBanner()

    override fun readAllBiddingAdapterInter() =
        biddingKitCache.readAllBiddingAdapterInter()

    override fun readAllBiddingAdapterReward() =
        biddingKitCache.readAllBiddingAdapterReward()

    override fun removeBiddingAdapterBanner(key: LineItemNetworksModel) {
        runCatching {
            biddingKitCache.removeBiddingAdapterBanner(key)
        }
    }

    override fun removeBiddingAdapterInter(key: LineItemNetworksModel) {
        runCatching {
            biddingKitCache.removeBiddingAdapterInter(key)
        }
    }

    override fun removeBiddingAdapterReward(key: LineItemNetworksModel) {
        biddingKitCache.removeBiddingAdapterReward(key)
    }

    /**
     * The cache invalidates each banner adapter before emptying the map, so callers need not
     * invalidate them first.
     */
    override fun clearBiddingAdapterBanner() {
        biddingKitCache.clearBiddingAdapterBanner()
    }

    override fun clearBiddingAdapterInter() {
        biddingKitCache.clearBiddingAdapterInter()
    }

    override fun clearBiddingAdapterReward() {
        biddingKitCache.clearBiddingAdapterReward()
    }

}
