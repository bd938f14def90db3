/*
 * Applies a prebid-style bid result to the line item it names. The data model's value map must
 * hold hb_bidder and hb_price; liid_network selects the line item. That item then gets the current
 * time, hb_price as its bidding price, a network name joined with the bidder, the data model
 * itself and a "bid_cache" analytics event. Nothing changes when the data model, its values,
 * either hb key or a matching item is missing.
 */
package com.almedex.fadskit.sdk.bidding

import com.almedex.fadskit.sdk.analytics.IAnalyticsUseCase
import com.almedex.fadskit.sdk.common.system.DateTimeManager
import com.almedex.fadskit.sdk.common.toSafeDouble
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.BiddingDataModel
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

import java.util.concurrent.LinkedBlockingDeque

class PrebidBiddingUseCase(
    private val analyticsUseCase: IAnalyticsUseCase,
    private val dateTimeManager: DateTimeManager
) {

    /**
     * Example: network "A" and bidder "B" give "A-B". A second result on the same item builds on
     * the joined name, giving "A-B-C".
     */
    private fun mergeBidWinNetworkWithPrebidModel(biddingModel: LineItemNetworksModel, winNetworkName: String): String {
        return "${biddingModel.network}-$winNetworkName"
    }

    fun setUpPrebidBiddingResult(
        type: String,
        biddingDataModel: BiddingDataModel?,
        networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    ) {
        biddingDataModel?.let { data ->
            data.biddingValues?.also { biddingValues ->
                val containsPrebidKeys = biddingValues.containsKey("hb_bidder") && biddingValues.containsKey("hb_price")
                if (containsPrebidKeys) {
                    // liid_network must be a numeric string: a missing key gives 0, a non-numeric
                    // one drops the result.
                    val liid = (biddingValues["liid_network"] as String?)?.let { it.toIntOrNull() ?: return } ?: 0
                    // With liid_network missing, only an item whose liid is 0 can match.
                    val biddingModel = networkModelLineItems.firstOrNull { it.liid.get() == liid }
                    biddingModel?.also { model ->
                        model.analytics.cachedTimeRequestBidInMillis.set(dateTimeManager.getTimeInMillis())
                        // A missing hb_price gives 0.0; each value is cast to String?, so a value
                        // of another type throws ClassCastException.
                        model.biddingPrice = (biddingValues["hb_price"] as String?)?.toSafeDouble() ?: 0.0
                        (biddingValues["hb_bidder"] as String?)?.also {
                            model.network = mergeBidWinNetworkWithPrebidModel(model, it)
                        }
                        model.setUpBiddingDataModel(data)
                        analyticsUseCase.saveAnalyticsEvent(type, "bid_cache", model)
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
    }
}
