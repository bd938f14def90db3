/*
 * Holds prepared bidding adapters per ad format, keyed by the line item they were made for.
 * Banner, interstitial and rewarded adapters each live in their own ConcurrentHashMap and follow
 * the same store, read, remove and clear pattern. Clearing is the only path that calls
 * onInvalidate on the adapters; store and remove replace or drop a reference without it.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

class BiddingKitCache {

    private val cachedBiddingAdapterBanner =
        ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter>()
    private val cachedBiddingAdapterInter =
        ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter>()
    private val cachedBiddingAdapterReward =
        ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter>()

    fun storeBiddingAdapterBanner(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    ) {
        // put replaces any adapter already stored for this line item without invalidating the old
        // one.
        cachedBiddingAdapterBanner.put(modelLineItem, adapter)
    }

    fun storeBiddingAdapterInter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    ) {
        cachedBiddingAdapterInter.put(modelLineItem, adapter)
    }

    fun storeBiddingAdapterReward(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    ) {
        cachedBiddingAdapterReward.put(modelLineItem, adapter)
    }

    /**
     * Returns the live map rather than a copy, so changes made through it are seen by every other
     * user of this cache.
     */
    fun readAllBiddingAdapterBanner(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter> =
        cachedBiddingAdapterBanner

    fun readAllBiddingAdapterInter(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter> =
        cachedBiddingAdapterInter

    fun readAllBiddingAdapterReward(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter> =
        cachedBiddingAdapterReward

    /**
     * Removes the entry without calling onInvalidate on its adapter; a key that is not present
     * leaves the map unchanged.
     */
    fun removeBiddingAdapterBanner(key: LineItemNetworksModel) {
        cachedBiddingAdapterBanner.remove(key)
    }

    fun removeBiddingAdapterInter(key: LineItemNetworksModel) {
        cachedBiddingAdapterInter.remove(key)
    }

    fun removeBiddingAdapterReward(key: LineItemNetworksModel) {
        cachedBiddingAdapterReward.remove(key)
    }

    fun clearBiddingAdapterBanner() {
        // Adapters are invalidated first and the map is emptied afterwards, so no adapter leaves
        // the cache through this path before onInvalidate has been attempted on it.
        trySafety {
            cachedBiddingAdapterBanner.forEach {
                it.value.onInvalidate()
            }
        }
        cachedBiddingAdapterBanner.clear()
    }

    fun clearBiddingAdapterInter() {
        trySafety {
            cachedBiddingAdapterInter.forEach {
                it.value.onInvalidate()
            }
        }
        cachedBiddingAdapterInter.clear()
    }

    fun clearBiddingAdapterReward() {
        trySafety {
            cachedBiddingAdapterReward.forEach {
                it.value.onInvalidate()
            }
        }
        cachedBiddingAdapterReward.clear()
    }
}
