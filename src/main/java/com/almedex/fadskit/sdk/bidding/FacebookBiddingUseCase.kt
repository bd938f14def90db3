/*
 * Finds the single line item that a bid result names and records the bid's price on it.
 * setUpFacebookBiddingResult resolves the line item by the "liid_network" value and requires an
 * "appId" server param. It then stamps the request time and, when "bid_price" is present, hands
 * off to extractFBbidPrice for a numeric price or to extractFBpriceInCaseError otherwise. The two
 * helpers update the same price, bid-data and analytics state, recording bid_cache or bid_fail
 * events respectively.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

class FacebookBiddingUseCase(
    private val analyticsUseCase: IAnalyticsUseCase,
    private val dateTimeManager: DateTimeManager
) {
    fun setUpFacebookBiddingResult(
        type: String,
        biddingDataModel: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        /* checkout liid network */
        if (biddingDataModel == null || biddingDataModel.biddingValues.isEmpty() || !biddingDataModel.biddingValues.containsKey(
                "liid_network"
            )
        ) return
        // A numeric string such as "17" gives 17, a non-numeric one such as "x" leaves the method,
        // and a null value falls back to 0, which then matches a line item whose liid is 0.
        val fbLineItemId =
            (biddingDataModel.biddingValues["liid_network"] as String?)?.let { it.toIntOrNull() ?: return } ?: 0
        // Only the first line item with that liid is updated; if none matches, nothing changes.
        val biddingModel =
            networkModelLineItems.firstOrNull { it.liid.get() == fbLineItemId } ?: return
        if (!biddingModel.readServerLineItemParams().containsKey("appId")) return
        /* fetch price */
        biddingModel.analytics.cachedTimeRequestBidInMillis.set(dateTimeManager.getTimeInMillis())
        // Without a bid_price key the request time stays set, but no price, bid data or event is
        // recorded.
        if (biddingDataModel.biddingValues.containsKey("bid_price")) {
            val price =
                (biddingDataModel.biddingValues["bid_price"] as String?)?.toDoubleOrNull()
            if (price != null) {
                extractFBbidPrice(biddingModel, price, biddingDataModel, type)
            } else {
                extractFBpriceInCaseError(price, biddingDataModel, biddingModel, type)
            }
        }
    }

    /* fb price is missing or not a number */
    private fun extractFBpriceInCaseError(
        price: Double?,
        biddingDataModel: BiddingDataModel,
        biddingModel: LineItemNetworksModel,
        type: String
    ) {
        // Price is always null when this runs, so the raw bidding values are logged alongside it.
        LogManager.log(LogMessages.BIDDING_FB_PRICE_ERROR.text, price, biddingDataModel.biddingValues)
        biddingModel.biddingPrice = 0.0
        biddingModel.setUpBiddingDataModel(null)
        biddingModel.analytics.cachedTimeRequestBidFailInMillis.set(dateTimeManager.getTimeInMillis())
        analyticsUseCase.saveAnalyticsEvent(
            waterfall = type,
            eventType = "bid_fail",
            modelLineItem = biddingModel
        )
        analyticsUseCase.sendFadsEvent(
            "ad_assert",
            analyticsUseCase.fadsEventApAssertError(
                key = type,
                modelLineItem = biddingModel,
                error = "1"
            ),
            2
        )
    }

    /* fb normal price */
    private fun extractFBbidPrice(
        biddingModel: LineItemNetworksModel,
        price: Double,
        biddingDataModel: BiddingDataModel,
        type: String
    ) {
        // The request time was already stamped by the caller before this runs, so only the price
        // and bid data are set here.
        biddingModel.biddingPrice = price
        biddingModel.setUpBiddingDataModel(biddingDataModel)
        analyticsUseCase.saveAnalyticsEvent(
            waterfall = type,
            eventType = "bid_cache",
            modelLineItem = biddingModel
        )
        LogManager.log(
            LogMessages.BIDDING_PRICE_FROM_NETWORK.text,
            biddingModel.biddingPrice,
            biddingModel.network,
            type
        )
    }
}
