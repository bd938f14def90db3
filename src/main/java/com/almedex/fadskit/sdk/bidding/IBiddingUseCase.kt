/*
 * Declares the bidding contract that ad formats work against, with line items passed as
 * `LineItemNetworksModel` values, often gathered in a `LinkedBlockingDeque`. It covers building
 * custom bidder token payloads and starting or cancelling a bid-timeout timer. It also covers
 * fetching prices through callbacks, reporting win and loss, and turning the winning line item
 * into string parameters. The `storeBiddingAdapter` overloads are the only members with bodies,
 * and those bodies do nothing.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter

import java.util.concurrent.LinkedBlockingDeque

import org.json.JSONObject

internal interface IBiddingUseCase {

    /**
     * Returns a nullable `JSONObject`, so callers must handle a line item that yields no token
     * payload.
     */
    fun createCustomBiddersToken(modelLineItem: LineItemNetworksModel): JSONObject?

    fun isTimerTaskRequestWaitBiddingTimeOutDelayTaskNotRunning(): Boolean

    fun isAdapterWasInvokedForInit(key: String): Boolean

    fun setUpTimeRequestBidTimeOut(networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>)

    /**
     * Results come back through the callbacks, not a return value. The second callback gets a
     * possibly null `NetworksDataNames` together with a line item from the queue.
     */
    fun fetchBiddingPrice(
            callbackBiddingReady: () -> Unit,
            callbackToLoadBiddingData: (NetworksDataNames?, LineItemNetworksModel) -> Unit,
            networksQueue: LinkedBlockingDeque<LineItemNetworksModel>
    )

    /**
     * The line item may be null, and `onBiddingData` may receive a null `BiddingDataModel`, so
     * both sides must handle null.
     */
    fun notifyBidderWin(
            modelLineItem: LineItemNetworksModel?,
            onBiddingData: (BiddingDataModel?) -> Unit
    )

    fun notifyBidderLoss(winModelLineItem: LineItemNetworksModel)

    fun cancelTimerRequestWaitBiddingTimeOutDelayTask()

    fun unsubscribeCreateAdsLoadingStateListener()

    /**
     * `onTimeout` is the action tied to the delay, which is given in milliseconds.
     */
    fun startTimerRequestWaitBiddingTimeOutDelayTask(
            onTimeout: () -> Unit,
            delayMillis: Long
    )

    /**
     * All three overloads default to `Unit`, so an implementation that keeps no adapters need not
     * override them. The overload is chosen by the static type of the adapter argument.
     */
    fun storeBiddingAdapter(
            modelLineItem: LineItemNetworksModel,
            adapter: FadsCustomEventBannerAdapter
    ) = Unit

    fun storeBiddingAdapter(
            modelLineItem: LineItemNetworksModel,
            adapter: FadsCustomEventInterstitialAdapter
    ) = Unit

    fun storeBiddingAdapter(
            modelLineItem: LineItemNetworksModel,
            adapter: FadsCustomEventRewardedAdapter
    ) = Unit

    /**
     * Produces a string-to-string parameter map from the chosen line item and the network data.
     * Either input may be null.
     */
    fun createLineItemParamsFromBiddingModel(
            modelWithMaxPriceLineItem: LineItemNetworksModel?,
            dataModel: NetworksDataNames?
    ): Map<String, String>
}
