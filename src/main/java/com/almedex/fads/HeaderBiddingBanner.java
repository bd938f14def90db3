package com.almedex.fads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import static com.almedex.fads.HeaderBiddingValues.KEY_BID_CONF_ID;
import static com.almedex.fads.HeaderBiddingValues.KEY_PRE_BID;
import static com.almedex.fads.HeaderBiddingValues.TAG;

/**
 * Class for integration Header Bidding SDK with support multiple bidders
 */
final class HeaderBiddingBanner {

    /**
     * Milliseconds despite the name, since postDelayed takes milliseconds: the timeout is 5
     * seconds.
     */
    private static final long TIME_IN_SEC = 5000;
    /**
     * Set only by startTimerBidding and cleared only by cancelTimerRequestBidding, so only one
     * timeout is pending at a time.
     */
    private static boolean isTimerStarted;
    /**
     * Bound to the main looper, so the timeout runnable always runs on the main thread.
     */
    private static final Handler timer = new Handler(Looper.getMainLooper());
    private static String  mergedBidderKeywords = "";
    private static long timeBidderStartLoad = 0;
    /**
     * Elapsed auction time in whole seconds as text; stays "" until the first cancel.
     */
    private static String timeBidderEndLoad = "";

    /**
     * The single caller waiting for the result. It is cleared after one delivery so a late bidder
     * or the timeout cannot deliver twice.
     */
    private static FunctionBiddingCallback globalFunctionCallback = null;

    protected HeaderBiddingBanner() {
    }

    /**
     * Method to add new keyword from bidder to existing
     * @param newKeywords {@link String} new keyword to append existing
     */
    private static synchronized void addBidderKeywords(String newKeywords) {
        try {
            if (!TextUtils.isEmpty(newKeywords)) {
                FAdsUtils.writeLogs(TAG + "addBidderKeywords : " + newKeywords);
                // Joined with no separator. Each bidder string must end with its own delimiter,
                // for example "k:v,", or adjacent pairs run together when later split on commas.
                mergedBidderKeywords = mergedBidderKeywords + newKeywords;
                FAdsUtils.writeLogs(TAG + "mergedBidderKeywords : " + mergedBidderKeywords);
            }
        }  catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error addBidderKeywords : " + e.getMessage());
        }
    }

    /**
     * Method to cancel the request of bidder and clean all handlers
     */
    private static void cancelTimerRequestBidding() {
        try {
            isTimerStarted = false;
            // Recorded here because every ending path, early or timed out, passes through this
            // method. "1" is used only if convert throws.
            timeBidderEndLoad = convert(timeBidderStartLoad, "1");
            // A null token removes every pending callback on this handler, including the timeout
            // runnable.
            timer.removeCallbacksAndMessages(null);
            FAdsUtils.writeLogs(TAG + "cancelTimerRequestBidding ok: " + timeBidderEndLoad);
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error cancelTimerRequestBidding : " + e.getMessage());
        }
    }

    /**
     * Elapsed seconds since time, rounded up: 2300 ms gives 2.3, ceil gives 3, so the result is
     * "3". Exactly 0 ms gives "0".
     */
    public static String convert(long time, String defaultValue) {
        try {
            return (String.valueOf(Math.round(Math.ceil((System.currentTimeMillis() - time) / 1000f))));
        } catch (Exception e) {
            FAdsUtils.writeLogs("Error convert " + e.getLocalizedMessage());
        }
        return defaultValue;
    }

    /**
     * Method to call the chain of bidder's loads
     * @param width {@code int} for banner ad unit width size
     * @param height {@code int} for banner ad unit height size
     * @param configId {@link String} for Prebid ad unit
     */
    public static void createBannerBid(int width, int height, String configId, FAds.FAdsParams fAdsParams) {
        try {

            // Set before either bidder starts so convert measures the whole auction.
            timeBidderStartLoad = System.currentTimeMillis();
            FAdsUtils.writeLogs(TAG + "timeBidderStartLoad: " + timeBidderStartLoad);

            AmazonNetwork.amazonBannerLoad(new FunctionBiddingCallback() {
                @Override
                public void invoke(String status) {

                    addBidderKeywords(status);

                    FAdsUtils.writeLogs(TAG + "AmazonNetwork result keywords: " + status);
                    // Only the bidder that finishes last ends the auction. If Prebid is still
                    // loading, its own callback does the ending.
                    if (!PrebidNetwork.getIsPrebidBannerLoading()) {
                        AmazonNetwork.resetLoading();
                        PrebidNetwork.resetLoading();
                        // Cancel runs before delivery so the timeout cannot also fire and
                        // isTimerStarted is free for the next auction.
                        cancelTimerRequestBidding();
                        endTimerRequestBidding();
                        FAdsUtils.writeLogs(TAG + "AmazonNetwork FunctionBiddingCallback: ");
                    }
                }
            }, fAdsParams);

            // Prebid is requested only when a config id was supplied. Amazon is always requested.
            if (isNeedLoadBannerAdUnit(configId)) {
                PrebidNetwork.load(configId, width, height,  new FunctionBiddingCallback() {
                    @Override
                    public void invoke(String status) {
                        addBidderKeywords(status);
                        // Mirror of the Amazon callback: end only if Amazon has already finished.
                        if (!AmazonNetwork.checkIsAmazonLoading()) {
                            AmazonNetwork.resetLoading();
                            PrebidNetwork.resetLoading();
                            cancelTimerRequestBidding();
                            endTimerRequestBidding();
                        }
                    }
                });
                FAdsUtils.writeLogs(TAG + "PrebidNetwork FunctionBiddingCallback: ");
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error createBannerBid : " + e.getMessage());
        }
    }

    /**
     *  Method to return the merged bidder keywords to the waiting callback
     */
    private static void endTimerRequestBidding() {
        // If startTimerBidding has not run yet, nothing is delivered here. The keywords remain
        // readable through getMergedBidderKeywords.
        if (globalFunctionCallback != null) {
            // An empty result is reported as null, never as "".
            if (TextUtils.isEmpty(mergedBidderKeywords)) {
                globalFunctionCallback.invoke(null);
            } else {
                globalFunctionCallback.invoke(mergedBidderKeywords);
            }
            globalFunctionCallback = null;
        }
    }

    public static String getMergedBidderKeywords() {
        return mergedBidderKeywords;
    }

    /**
     * True when either a Prebid or an "amazon" bidder entry is configured.
     */
    public static boolean isAllowStartAuction(HashMap<String, HashMap<String, String>> biddersParams) {
        return biddersParams.containsKey(KEY_PRE_BID) || biddersParams.containsKey("amazon");
    }

    /**
     * Validation method for not empty ad unit id to check if we need to load bidder for ad unit
     *
     * @param adUniId {@link String} for ad unit for bidder
     * @return {@link Boolean} need to load if true
     */
    private static boolean isNeedLoadBannerAdUnit(String adUniId) {
        return !TextUtils.isEmpty(adUniId);
    }

    public static boolean isTimeBidderStarted() {
        return isTimerStarted;
    }

    public static void sendEventResultOfBidding() {
        HeaderBiddingEvents.sendBiddingBiddedEvent(PrebidNetwork.getBundleCustomTargeting(), timeBidderEndLoad);
    }

    /**
     * Method to start the bidder workflow
     * @param width {@code int} for banner ad unit width size
     * @param height {@code int} for banner ad unit height size
     * @param biddersParams {@link HashMap} for appended bidders and for each its own params
     */
    public static void startAuction(int width, int height, HashMap<String, HashMap<String, String>> biddersParams, FAds.FAdsParams fAdsParams)  {
        try {
            String configId = null;
            HashMap<String, String> prebidneworkVal = biddersParams.get(KEY_PRE_BID);
            if (prebidneworkVal != null) {
                configId = prebidneworkVal.get(KEY_BID_CONF_ID);
            }

            // Clears the previous auction's result. The timer flag and the pending callback are
            // not reset here.
            timeBidderStartLoad = 0;
            mergedBidderKeywords = "";

            createBannerBid(width, height, configId, fAdsParams);
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error startAuction : " + e.getMessage());
        }
    }

    /**
     * Method to start the timer to fire the bidder result
     * @param functionCallback {@link FunctionBiddingCallback} to return the value to caller
     */
    public static void startTimerBidding(final FunctionBiddingCallback functionCallback) {
        try {
            // A second call while the timer runs is ignored, and its callback is never invoked.
            if (!isTimerStarted) {
                isTimerStarted = true;
                globalFunctionCallback = functionCallback;
                // After 5 seconds, delivers whatever keywords have been merged, even if a bidder
                // is still loading.
                timer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AmazonNetwork.resetLoading();
                        PrebidNetwork.resetLoading();
                        cancelTimerRequestBidding();
                        endTimerRequestBidding();
                    }
                }, TIME_IN_SEC);
            }
        } catch (Exception e) {
            // Reports null on failure so the caller is not left waiting.
            if (globalFunctionCallback != null) {
                globalFunctionCallback.invoke(null);
            }
            FAdsUtils.writeLogs(TAG + "error createBannerBid : " + e.getMessage());
        }
    }
}
