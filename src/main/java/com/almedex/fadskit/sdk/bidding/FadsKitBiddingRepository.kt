/*
 * Defines storage for prepared bidding adapters per ad format, keyed by line item, with operations
 * to store, read all, remove one and clear. The read methods expose ConcurrentHashMap in their
 * signatures, so callers receive a map they may iterate while other threads change it.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.util.concurrent.ConcurrentHashMap

interface FadsKitBiddingRepository {
    fun storeBiddingAdapterBanner(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventBannerAdapter
    )

    fun storeBiddingAdapterInter(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventInterstitialAdapter
    )

    fun storeBiddingAdapterReward(
        modelLineItem: LineItemNetworksModel,
        adapter: FadsCustomEventRewardedAdapter
    )

    fun readAllBiddingAdapterBanner(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventBannerAdapter>

    fun readAllBiddingAdapterInter(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventInterstitialAdapter>

    fun readAllBiddingAdapterReward(): ConcurrentHashMap<LineItemNetworksModel, FadsCustomEventRewardedAdapter>

    fun removeBiddingAdapterBanner(key: LineItemNetworksModel)

    fun removeBiddingAdapterInter(key: LineItemNetworksModel)

    fun removeBiddingAdapterReward(key: LineItemNetworksModel)

    /**
     * In FadsKitBiddingRepositoryIml these delegate to BiddingKitCache, which invalidates each
     * adapter before emptying the map.
     */
    fun clearBiddingAdapterBanner()

    fun clearBiddingAdapterInter()

    fun clearBiddingAdapterReward()
}
