/*
 * JSON keys for the three ad-type nodes that FAdsHeaderBiddingParser.parseHeaderBidding reads.
 */
package com.lanbezo.admobmediation;

final class FAdsAdTypeKeys {
  public static final String BANNER_KEY = "banner";
  public static final String INTERSTITIAL_KEY = "interstitial";
  public static final String REWARDED_KEY = "rewarded";
}
