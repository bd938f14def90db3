/*
 * Runs the interstitial header bidding request through FAdsAmazonBidding and hands its result to
 * the caller's callback. startAuction stores the callback and starts the request. Once any request
 * answers, the first-auction flag is cleared and later startAuction calls answer (null, null)
 * without requesting. The stored callback is cleared before it is invoked, so each stored callback
 * gets one result.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import logging.AppLogger;

/**
 * Runs the header bidding auction for interstitial ads.
 */

final class HeaderBiddingAuction {

    private static final AtomicBoolean isFirstAuction = new AtomicBoolean(true);
    @Nullable private static ResultCallback pendingCallback;

    /**
     * Does nothing when no callback is stored, for example when a result arrives after the stored
     * one was already used.
     */
    private static void notifyResult(String bid, Object responseData) {
        if (pendingCallback != null) {
            ResultCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onResult(bid, responseData);
        }
    }

    static void startAuction(Activity activity, @NotNull FAdsParams config,
                             ResultCallback callback) {
        try {
            if (isFirstAuction.get()) {
                pendingCallback = callback;
                startInterstitialBid(activity, config);
            } else {
                AppLogger.log("HeaderBidding: %s %s ", "inter, error startAuction, isFirstAuction : ", isFirstAuction.get());
                callback.onResult(null, null);
            }
        } catch (Exception e) {
            // Any exception while starting still answers the caller, with a null bid.
            callback.onResult(null, null);
            AppLogger.log("HeaderBidding: %s %s ", "error startAuction : ", e.getMessage());
        }
    }

    static boolean hasBids(HashMap<String, HashMap<String, String>> map) {
        // A null map throws NullPointerException rather than returning false.
        return !map.isEmpty();
    }

    private static void startInterstitialBid(Activity activity, FAdsParams config) {
        try {
            FAdsAmazonBidding.requestInterstitial(activity, new ResultCallback() {
                @Override public void onResult(@Nullable String bid,
                                               Object responseData) {
                    isFirstAuction.set(false);
                    FAdsAmazonBidding.resetInterstitial();
                    notifyResult(bid, responseData);
                }
            }, config);
        } catch (Throwable e) {
            // A throw here leaves the first-auction flag set, so a later startAuction can retry;
            // the stored callback gets an empty bid instead of null.
            FAdsAmazonBidding.resetInterstitial();
            notifyResult("", null);
            AppLogger.log("HeaderBidding: %s %s ", "error createInterBid : ", e.getMessage());
        }
    }
}
