/*
 * Reports the outcome of a banner bidding round as an analytics event to a registered
 * FAdsListener, which is held only through a weak reference so this class does not keep it alive.
 */
package com.almedex.fads;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Class which wrap Bidder's events
 */
final class HeaderBiddingEvents {

    private static WeakReference<FAdsListener> fAdsListenerWeakReference;

    protected HeaderBiddingEvents() {

    }

    /**
     * Method to send the bidding result event to the listener
     */
    public static void sendBiddingBiddedEvent(Map<String, String> customTargeting, String time) {
        // Nothing is sent until setFAdsListenerWeakReference has been called, or after the
        // listener has been garbage collected.
        if (fAdsListenerWeakReference != null) {
            FAdsListener fAdsListener = fAdsListenerWeakReference.get();
            if (fAdsListener != null) {
                HashMap<String, String> parsedPricesKeywordsBidders = new HashMap<>();
                HashMap<String, String> inputValues = new HashMap<>();
                String amazonBid = AmazonNetwork.getAmazonPriceKeywords();
                // Each value is turned into a non-null string so the listener always receives all
                // four keys; a missing time becomes "0" and the other missing values become empty.
                parsedPricesKeywordsBidders.put("amazon_key", amazonBid == null ? "" : amazonBid);
                HeaderBiddingUtils.setUpBundleCustomTargetingValues(customTargeting, inputValues);
                String bidderPrebid = HeaderBiddingUtils.getHbBidderValue(inputValues, "hb_bidder");
                String bidderPrice = HeaderBiddingUtils.getHbBidderValue(inputValues, "hb_price");
                parsedPricesKeywordsBidders.put("prebid_bidder", bidderPrebid == null ? "" : bidderPrebid);
                parsedPricesKeywordsBidders.put("prebid_price", bidderPrice == null ? "" : bidderPrice);
                parsedPricesKeywordsBidders.put("time_1s", time == null ? "0" : time);
                fAdsListener.FAdsEvent(
                        "ad_banner_bidding_bidded",
                        parsedPricesKeywordsBidders,
                        FAdsService.FIREBASE.toString()
                );
            }
        }
    }

    /**
     * Each call replaces any earlier listener, so only the most recent one receives events.
     */
    public static void setFAdsListenerWeakReference(FAdsListener fAdsListener) {
        fAdsListenerWeakReference = new WeakReference<>(fAdsListener);
    }
}
