/*
 * Picks the revenue to report for a network line item and returns it as a string formatted by
 * MoneyManager. getRealRevenue prefers a nonzero bidding price, then the revenue the network
 * reported, then the ad-panel revenue. The two helpers read those last two values. A null item
 * gives "0.0", and an exception returns the unformatted ad-panel revenue as text.
 */
package com.almedex.fadskit.sdk.analytics

import com.almedex.fadskit.sdk.common.MoneyManager
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import com.almedex.fadskit.sdk.models.LineItemNetworksModel

/**
 * @suppress
 *
 */
internal class AnalyticsRevenueManager {
    companion object {
        @Synchronized
        internal fun getRealRevenue(modelLineItem: LineItemNetworksModel?): String {
            return try {
                modelLineItem?.let {
                    synchronized(it) {
                        // For example, a bidding price of 0.0, network revenue of 0.5 and panel
                        // revenue of 0.3 report 0.5. If the network revenue is absent or
                        // unparsable, the SDK value is 0.0, so 0.3 is reported.
                        if (it.biddingPrice == 0.0) {
                            val revenueFromAdPanel = getRevenueFromAdPanel(it)
                            val revenueFromSDK = getRevenueFromSDK(it)
                            if (revenueFromSDK == 0.0) {
                                MoneyManager.revenueToString(revenueFromAdPanel)
                            } else {
                                MoneyManager.revenueToString(revenueFromSDK)
                            }
                        } else {
                            MoneyManager.revenueToString(it.biddingPrice)
                        }
                    }
                } ?: "0.0"
            } catch (e: Exception) {
                LogManager.log(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)
                modelLineItem?.revenue.toString()
            }
        }

        @Synchronized
        internal fun getRevenueFromAdPanel(modelLineItem: LineItemNetworksModel): Double {
            return modelLineItem.revenue
        }

        @Synchronized
        internal fun getRevenueFromSDK(modelLineItem: LineItemNetworksModel): Double {
            return try {
                // A failed conversion is logged and counted as 0.0, which makes getRealRevenue
                // fall back to the ad-panel value.
                modelLineItem.realRevenueFromNetwork?.toDouble() ?: 0.0
            } catch (e: Exception) {
                LogManager.log(LogMessages.FORMAT_REVENUE_ERROR.text, e.localizedMessage)
                0.0
            }
        }
    }
}
