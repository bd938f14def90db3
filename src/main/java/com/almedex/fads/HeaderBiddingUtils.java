/*
 * Helper routines that move header bidding key/value data between maps and the comma-separated
 * key:value string form that HeaderBiddingConfigMapper.stringToHashMap parses.
 */
package com.almedex.fads;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import static com.almedex.fads.HeaderBiddingValues.QUERY_STRING_LIMIT;
import static com.almedex.fads.HeaderBiddingValues.TAG;

/**
 * Support Utils class to provide the functionality for Bidders
 */
final class HeaderBiddingUtils {

    private HeaderBiddingUtils() {
        //Do nothing
    }

    /**
     * Returns null when the map is null, lacks the key, or maps the key to null, so callers supply
     * their own default.
     */
    @Nullable
    public static String getHbBidderValue(@Nullable HashMap<String, String> sourceValues, String key) {
        String result = null;
        if (sourceValues != null && sourceValues.containsKey(key)) {
            result = sourceValues.get(key);
        }
        return result;
    }

    /**
     * Builds "key:value," for each entry and keeps the trailing comma, so {hb_bidder=x} gives
     * "hb_bidder:x,"; entry order follows HashMap iteration. A null or empty map, or a result
     * longer than QUERY_STRING_LIMIT characters, returns null.
     */
    public static synchronized String handleMoPubKeywordsUpdate(Map<String, String> keywordMap) {
        String keywordsString = null;
        try {
            if (keywordMap != null && !keywordMap.keySet().isEmpty()) {
                HashMap<String, String> keywords = new HashMap<>();
                for (String keyword: keywordMap.keySet()) {
                    keywords.put(keyword, keywordMap.get(keyword));
                }
                StringBuilder keywordsBuilder = new StringBuilder();
                for (String key : keywords.keySet()) {
                    keywordsBuilder.append(key)
                            .append(":")
                            .append(keywords.get(key))
                            .append(",");
                }
                keywordsString = keywordsBuilder.toString();
                FAdsUtils.writeLogs(TAG + "try to handleMoPubKeywordsUpdate: \n" + keywordsString);
                if (keywordsString.length() > QUERY_STRING_LIMIT) {
                    FAdsUtils.writeLogs(TAG + "error QUERY_STRING_LIMIT: \n" + keywordsString.length());
                    keywordsString = null;
                }

            }
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error handleMoPubKeywordsUpdate" + e.getLocalizedMessage());
        }
        return keywordsString;
    }

    /**
     * Writes the winning bidder under the key "bidder" only when the targeting string contains
     * "hb_bidder" and parsing it yields a non-empty value; otherwise inputValue is left unchanged.
     */
    public static void setUpBidderWinValue(@Nullable String targeting, HashMap<String, String> inputValue) {
        if (!TextUtils.isEmpty(targeting)) {
            if (targeting != null && targeting.contains("hb_bidder")) {
                String hbBidder = HeaderBiddingConfigMapper.stringToHashMap(targeting).get("hb_bidder");
                if (!TextUtils.isEmpty(hbBidder)) {
                    inputValue.put("bidder", hbBidder);
                }
            } else {
                FAdsUtils.writeLogs("setUpBidderWinValue cannot find hb_bidder: " + targeting);
            }
        }
    }

    /**
     * Copies every entry into inputValue, overwriting keys it already holds; a null map adds
     * nothing.
     */
    public static synchronized void setUpBundleCustomTargetingValues(@Nullable Map<String, String> customTargeting, HashMap<String, String> inputValue) {
        try {
            if (customTargeting != null) {
                for (String key : customTargeting.keySet()) {
                    inputValue.put(key, customTargeting.get(key));
                }
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs("HeaderBidding: " + "error setUpBundleCustomTargetingValues : " + e.getMessage());
        }
    }
}
