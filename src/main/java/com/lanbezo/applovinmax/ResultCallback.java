package com.lanbezo.applovinmax;

/**
 * Result callback is used to perform callback for auction.
 */

@FunctionalInterface
public interface ResultCallback {
    /**
     * Both arguments may be null; HeaderBiddingAuction passes null, null when no auction runs.
     */
    void onResult(String bid, Object responseData);
}
