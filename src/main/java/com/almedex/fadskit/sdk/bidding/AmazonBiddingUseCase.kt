/*
 * Applies one bid result to a waterfall's line items by matching a price key.
 * setUpAmazonBiddingResult reads a "pricemap" key from the bid's values. It then visits every line
 * item whose server params carry their own "pricemap" JSON and looks that key up in the line
 * item's map. A hit gives the line item a price, attaches the bid data and records a bid_cache
 * event. A miss zeroes the price, detaches any bid data and records bid_fail plus an ad_assert
 * event. Line items without a "pricemap" param are left untouched.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.common.Json
import com.almedex.fadskit.sdk.common.MoneyManager
import com.almedex.fadskit.sdk.common.isNotNullOrEmpty
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel
import java.util.concurrent.LinkedBlockingDeque

class AmazonBiddingUseCase(
    private val analyticsUseCaseImpl: IAnalyticsUseCase,
    private val dateTimeManager: DateTimeManager
) {
    fun setUpAmazonBiddingResult(
        type: String,
        biddingDataModel: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        // Without a response object there is nothing to attach, so no line item is changed, logged
        // or reported.
        if (biddingDataModel == null || biddingDataModel.dtbAdResponse == null) return
        val pricemap =
            biddingDataModel.biddingValues["pricemap"] as String?
        if (pricemap != null && pricemap.isNotNullOrEmpty()) networkModelLineItems.forEach { model ->
            if (model.readServerLineItemParams()
                    .containsKey("pricemap")
            ) {
                // The line item's param holds a JSON object string whose keys are the price keys a
                // bid may return and whose values are price strings; for example {"k1":"1.5"} with
                // bid key "k1" yields 1.5 before formatting.
                val pricemapForLineItem =
                    Json.jsonStringToMap(model.readServerLineItemParams().getValue("pricemap"))
                if (pricemapForLineItem.containsKey(pricemap)) {
                    // The bid-request time is stamped only on a match; the miss branch stamps the
                    // fail time instead.
                    model.analytics.cachedTimeRequestBidInMillis.set(dateTimeManager.getTimeInMillis())
                    model.biddingPrice =
                        MoneyManager.formatRevenueFromEcmpForUnit(
                            (pricemapForLineItem.getValue(pricemap) as String).toDouble()
                        ).toDouble()
                    model.setUpBiddingDataModel(biddingDataModel)
                    analyticsUseCaseImpl.saveAnalyticsEvent(
                        waterfall = type,
                        eventType = "bid_cache",
                        modelLineItem = model
                    )
                } else {
                    LogManager.log(
                        LogMessages.BIDDING_AMAZON_PRICE_ERROR.text,
                        pricemap,
                        pricemapForLineItem
                    )
                    model.biddingPrice = 0.0
                    model.setUpBiddingDataModel(null)
                    model.analytics.cachedTimeRequestBidFailInMillis.set(dateTimeManager.getTimeInMillis())
                    analyticsUseCaseImpl.saveAnalyticsEvent(
                        waterfall = type,
                        eventType = "bid_fail",
                        modelLineItem = model
                    )
                    analyticsUseCaseImpl.sendFadsEvent(
                        "ad_assert",
                        analyticsUseCaseImpl.fadsEventApAssertError(
                            key = type,
                            modelLineItem = model,
                            error = "1"
                        ),
                        2
                    )
                }
                // Runs after either branch, so a miss logs a price of 0.0.
                LogManager.log(
                    LogMessages.BIDDING_PRICE_FROM_NETWORK.text,
                    model.biddingPrice,
                    model.network,
                    type
                )
            }
        }
    }
}
