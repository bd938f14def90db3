/*
 * Holds the keys, server URLs, log prefix and timeout shared by the header-bidding code; the class
 * has no instance members and serves only as a constant holder.
 */
package com.lanbezo.admobmediation;

final class PrebidConstants {
    protected PrebidConstants() {
    }

    public static final String PREBID = "prebid";
    public static final String BIDDERS = "bidders";
    public static final String ACCOUNT_ID = "accountId";
    /**
     * Path appended to a server base URL; both URLs end with a slash, so plain concatenation gives
     * a single separator.
     */
    public static final String AUCTION_PATH = "openrtb2/auction";
    public static final String NAME = "name";
    public static final String CONFIG_ID = "configId";
    public static final String IS_TEST = "isTest";
    public static final String PARAMS = "params";

    public static final String PROD_SERVER_URL = "https://prebid-server.adserver.example/";
    public static final String DEV_SERVER_URL = "https://prebid-server-dev.adserver.example/";

    public static final String LOG_PREFIX = "HeaderBidding: ";

    public static final int TIMEOUT = 4000;
}
