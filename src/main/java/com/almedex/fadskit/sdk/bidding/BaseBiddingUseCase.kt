/*
 * Declares the operations a bidding use case offers over a waterfall's line items. They track how
 * many bidding networks are in play, stamp failure and timeout times, attach tokens, build
 * line-item params from a chosen line item and network data, and spread a bid's price across the
 * line items.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import com.almedex.fadskit.sdk.models.NetworksDataNames
import org.json.JSONObject
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

interface BaseBiddingUseCase {
    /**
     * Returns an AtomicInteger rather than a plain Int, so callers can read and change the same
     * counter in place.
     */
    fun readBiddingNetworksSize(): AtomicInteger
    fun setUpBiddingNetworksSize(value: Int)
    fun setUpCachedTimeRequestBidFail(
        type: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    )

    fun setUpCachedTimeRequestBidTimeOut(
        type: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    )

    fun setUpBiddingTokensForNetwork(modelLineItem: LineItemNetworksModel)
    fun setUpCustomBidderTokens(modelLineItem: LineItemNetworksModel): JSONObject?
    fun createLineItemParamsFromBiddingModel(
        modelWithMaxPriceLineItem: LineItemNetworksModel?,
        dataModel: NetworksDataNames?
    ): Map<String, String>

    /**
     * The AtomicBoolean parameter is mutable, so an implementation can report a found model
     * through it as well as through the Boolean result.
     */
    fun checkIsBiddingModelNotFound(
        index: Int,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        isBiddingModelFound: AtomicBoolean
    ): Boolean

    fun setUpForNetworksBiddingPrice(
        type: String,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>,
        biddingDataModel: BiddingDataModel?
    )
}
