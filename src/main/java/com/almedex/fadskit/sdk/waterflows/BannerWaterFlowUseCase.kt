/*
 * Declares what a banner waterfall exposes to its callers: listener subscription, enable flags,
 * delay and timeout values, banner size setup, restarts, line item lookup and an asynchronous
 * bidding preparation step.
 */
package com.almedex.fadskit.sdk.waterflows

import com.almedex.fadskit.sdk.banner.FadsBannerSize
import com.almedex.fadskit.sdk.common.BannerEnabledStateListener
import com.almedex.fadskit.sdk.common.BannerLoadingStateListener
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

interface BannerWaterFlowUseCase {
    fun subscribeBannerEnabledState(listener: BannerEnabledStateListener)
    fun subscribeBannerLoadingState(listener: BannerLoadingStateListener)
    /**
     * Only loading-state listeners have a removal method here; enabled-state subscriptions have no
     * matching unsubscribe in this interface.
     */
    fun unsubscribeBannerLoadingState(listener: BannerLoadingStateListener)
    fun checkIsNeedSendRequestWithoutTimer(): Boolean
    fun needWaitEndOfLoading(): Boolean
    fun sendFadsEvents()
    fun setUpBannerSize(size: FadsBannerSize)
    fun incrementBannerUserRequestId()
    fun fAdsKitBannerEnable(enable: Boolean)
    fun isFAdsKitBannerEnable(): Boolean
    fun isAccelerationEnabled(): Boolean
    fun getBannerDelayLoadSec(): Long
    fun getBannerDelayShowSec(): Long
    fun currentWaterFlowState(): WaterFlowState
    fun sentCustomEventImpressionBanner(modelLineItem: LineItemNetworksModel?)
    fun restartWaterFlow(isColdStart: Boolean)
    /**
     * The outcome arrives through the Boolean callback rather than a return value, so any
     * follow-up start logic has to run inside it.
     */
    fun prepareBiddingBeforeStartWaterFlow(callback: (Boolean) -> Unit)
    fun getModelByLineItemId(liidNetworkId:Int):LineItemNetworksModel?
    fun needWaitEndOfLoading(isWait: Boolean)
    fun getBannerRequestTimeoutSec(): Long
}
