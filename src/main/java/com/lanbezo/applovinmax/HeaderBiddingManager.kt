/*
 * Runs one rewarded header-bidding request through FAdsAmazonBidding and passes its keywords and
 * bidders to a ResultCallback. startAuction parks the callback, createRewardedBid issues the
 * request, and deliverResult clears the parked callback and calls it once. After a response has
 * arrived, later auctions get two nulls immediately.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import logging.AppLogger

object HeaderBiddingManager {

    /**
     * A second startAuction before the response arrives replaces this, so the earlier caller never
     * gets a result.
     */
    private var pendingCallback: ResultCallback? = null
    /**
     * Set to false only by a bidding response; a request that throws leaves later auctions
     * enabled.
     */
    private val firstAuction = AtomicBoolean(true)

    /**
     * Runs the rewarded auction only on the first call; later calls get a null result.
     */
    fun startAuction(
        context: Activity,
        fAdsParams: FAdsParams,
        functionBiddingCallback: ResultCallback
    ) {
        try {
            if (firstAuction.get()) {
                pendingCallback = functionBiddingCallback
                createRewardedBid(context, fAdsParams)
            } else {
                AppLogger.log(
                    "HeaderBidding:  %s %s",
                    "rewarded, error startAuction, isFirstAuction : ",
                    firstAuction.get()
                )
                functionBiddingCallback.onResult(null, null)
            }
        } catch (e: Exception) {
            functionBiddingCallback.onResult(null, null)
            AppLogger.log("HeaderBidding:  %s %s ", "error startAuction : ", e.message)
        }
    }

    fun hasBidders(bidders: HashMap<String, HashMap<String, String>>): Boolean {
        return bidders.isNotEmpty()
    }

    /**
     * Cleared before delivery so each callback receives at most one result.
     */
    private fun deliverResult(keywords: String?, bidders: Any?) {
        val callback = pendingCallback
        pendingCallback = null
        callback?.onResult(keywords, bidders)
    }

    private fun createRewardedBid(context: Activity, fAdsConfig: FAdsParams) {
        try {
            FAdsAmazonBidding.requestRewarded(
                context,
                { keywords, bidders ->
                    firstAuction.set(false)
                    FAdsAmazonBidding.resetRewarded()
                    deliverResult(keywords, bidders)
                },
                fAdsConfig
            )
        } catch (e: Exception) {
            FAdsAmazonBidding.resetRewarded()
            // A failure here yields empty keywords, whereas the refusal paths in startAuction pass
            // null.
            deliverResult(keywords = "", bidders = null)
            AppLogger.log("HeaderBidding:  %s %s ", "error createRewardedBid : ", e.message)
        }
    }
}
