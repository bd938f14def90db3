/*
 * Converts a bidder configuration JSON object into per-format maps of bidder name to string
 * parameters, stores them on an FAds.FAdsParams, and also parses comma-separated key:value strings
 * into maps. transform drives the work: it clears the banner, interstitial and rewarded bidder
 * collections, then passes each format object that is present to transformToBidders.
 * transformToBidders turns each bidder's params object into a flat string map through toMap.
 * toMap, toList and fromJson call each other so that nested objects and arrays are reached, but
 * toMap finally stringifies every value.
 */
package com.almedex.fads;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.almedex.fads.HeaderBiddingValues.KEY_BANNER;
import static com.almedex.fads.HeaderBiddingValues.KEY_BIDDERS;
import static com.almedex.fads.HeaderBiddingValues.KEY_BIDDERS_NAME;
import static com.almedex.fads.HeaderBiddingValues.KEY_BIDDERS_PARAMS;
import static com.almedex.fads.HeaderBiddingValues.KEY_INTERSTITIAL;
import static com.almedex.fads.HeaderBiddingValues.KEY_REWARDED;
import static com.almedex.fads.HeaderBiddingValues.TAG;

public final class HeaderBiddingConfigMapper {

    protected HeaderBiddingConfigMapper() {

    }

    /**
     * Dispatches on the JSON value type: JSONObject.NULL becomes null, objects and arrays recurse,
     * and any other value such as a string, number or boolean is returned as is.
     */
    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * Splits on commas, then each piece on colons, keeping the first two parts trimmed;
     * "hb_bidder:x, hb_price:1.20" yields hb_bidder=x and hb_price=1.20. A piece with no colon is
     * dropped, a later duplicate key replaces an earlier one, and null input gives an empty map.
     */
    public static HashMap<String, String> stringToHashMap(@Nullable String keywordsQueryString) {
        HashMap<String, String> map = new HashMap<>();
        try {
            String[] paramsKeywords = new String[0];
            if (keywordsQueryString != null) {
                paramsKeywords = keywordsQueryString.split(",");
            }
            for (String keyword : paramsKeywords) {
                String[] parts = keyword.split(":");
                if (parts.length > 1) {
                    map.put(parts[0].trim(), parts[1].trim());
                }
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error parsing stringToHasMap: " + e.getMessage());
        }
        return map;
    }

    private static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Every value goes through fromJson and then String.valueOf, so {"isTest":true,"n":{"a":1}}
     * becomes isTest="true" and n="{a=1}", and a JSON null becomes the string "null".
     */
    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            map.put(key, String.valueOf(fromJson(value)));
        }
        return map;
    }

    /**
     * @param sspConfig {@link JSONObject} for config normalization of settings for bidder network
     */
    public static void transform(FAds.FAdsParams fAdsParams, JSONObject sspConfig) {
        try {

            // Clearing first means a format missing from the new config ends with no bidders
            // rather than keeping the old ones; an exception after this point leaves the
            // collections only partly refilled.
            fAdsParams.getBannerBidders().clear();
            fAdsParams.getInterstitialBidders().clear();
            fAdsParams.getRewardedBidders().clear();

            if (sspConfig.has(KEY_BANNER))
                fAdsParams.addBannerBidders(transformToBidders(sspConfig.getJSONObject(KEY_BANNER)));

            if (sspConfig.has(KEY_INTERSTITIAL))
                fAdsParams.addInterstitialBidders(transformToBidders(sspConfig.getJSONObject(KEY_INTERSTITIAL)));

            if (sspConfig.has(KEY_REWARDED))
                fAdsParams.addRewardedBidders(transformToBidders(sspConfig.getJSONObject(KEY_REWARDED)));

        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error parsing PrebidConfigMapper: " + e.getMessage());
        }
    }

    /**
     * @param sspConfig {@link JSONObject} for config normalization of settings for bidder network
     */
    @Nullable
    private static HashMap<String, HashMap<String, String>> transformToBidders(JSONObject sspConfig) {
        // Returns null both when the format object has no bidders array and when parsing fails. A
        // named entry without a params object makes getJSONObject throw, so the whole result is
        // dropped. Entries without a name are skipped, and a repeated name keeps the last params.
        try {
            HashMap<String, HashMap<String, String>> bidders = new HashMap<>();
            if (sspConfig.has(KEY_BIDDERS)) {
                JSONArray biddersArray = sspConfig.getJSONArray(KEY_BIDDERS);
                for (int i = 0; i < biddersArray.length(); i++) {
                    JSONObject bankAccountObj = biddersArray.getJSONObject(i);
                    if (bankAccountObj.has(KEY_BIDDERS_NAME)) {
                        bidders.put(bankAccountObj.getString(KEY_BIDDERS_NAME), toMap(bankAccountObj.getJSONObject(KEY_BIDDERS_PARAMS)));
                    }
                }
                return bidders;
            }
        } catch (Exception e) {
            FAdsUtils.writeLogs(TAG + "error parsing transformToBidders: " + e.getMessage());
        }
        return null;
    }
}
