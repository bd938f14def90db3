/*
 * Defines one string constant used as the key for the post-bidding A/B test.
 */
package com.almedex.applovinmax

const val KEY_FADS_SUPPORTED_AB_TEST_POST_BIDDING = "FAdsAB-PostBidding"
