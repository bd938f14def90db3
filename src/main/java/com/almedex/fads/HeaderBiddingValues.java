/*
 * Holds the JSON keys, log tag and size limit shared by the header bidding config parsing, keyword
 * building and bidder setup code.
 */
package com.almedex.fads;

/**
 * Class for Header Bidding constants
 */
final class HeaderBiddingValues {

    /**
     * Names of the per-format objects that HeaderBiddingConfigMapper.transform looks for in the
     * config JSON.
     */
    public static final String KEY_BANNER = "banner";
    public static final String KEY_INTERSTITIAL = "interstitial";
    public static final String KEY_REWARDED = "rewarded";
    public static final String KEY_BIDDERS = "bidders";
    public static final String KEY_BIDDERS_NAME = "name";
    public static final String KEY_BIDDERS_PARAMS = "params";
    public static final String KEY_BID_CONF_ID = "configId";
    public static final String KEY_BID_ACC_ID = "accountId";
    public static final String KEY_BID_TEST_MODE = "isTest";
    public static final String KEY_PRE_BID = "prebid";
    public static final String KEY_BIDDING_VALUE = "openrtb2/auction";
    public static final String KEY_BIDDING_DEV = "https://prebid-server-dev.adnet.example/";
    public static final String KEY_BIDDING_PROD = "https://prebid-server.adnet.example/";

    protected HeaderBiddingValues() {

    }

    public static final String TAG = "HeaderBidding: ";
    /**
     * Maximum character length of a keyword string; HeaderBiddingUtils.handleMoPubKeywordsUpdate
     * returns null for anything longer.
     */
    public static final int QUERY_STRING_LIMIT = 4000;
}
