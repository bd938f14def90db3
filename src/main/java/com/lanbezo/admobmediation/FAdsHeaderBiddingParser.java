/*
 * Turns a JSON config into per-format bidder maps on an FAdsParams, and splits "key:value" strings
 * into maps. parseHeaderBidding first empties the three bidder maps and then reads the banner,
 * interstitial and rewarded nodes in that order. Each node's "bidders" array becomes a map from
 * bidder name to its params, and jsonToStringMap and jsonToObject flatten every param value to a
 * string. Errors are logged and swallowed, so a bad config leaves the maps partly or fully empty
 * instead of throwing.
 */
package com.lanbezo.admobmediation;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@VisibleForTesting
public final class FAdsHeaderBiddingParser {
  protected FAdsHeaderBiddingParser() {}

  public static void parseHeaderBidding(@NotNull FAdsParams params, @NotNull JSONObject cfg) {
    try {
      // Clearing first means that a format missing from the config ends with no bidders instead of
      // keeping the earlier ones.
      params.getBannerBidders().clear();
      params.getInterstitialBidders().clear();
      params.getRewardedBidders().clear();
      // getJSONObject throws if the value under the key is not an object, and the outer catch then
      // ends parsing, so the formats after it stay empty.
      if (cfg.has(FAdsAdTypeKeys.BANNER_KEY)) {
        JSONObject bannerNode = cfg.getJSONObject(FAdsAdTypeKeys.BANNER_KEY);
        HashMap<String, HashMap<String, String>> biddersConfig = transformToBidders(bannerNode);
        if (biddersConfig != null) {
          params.addBannerBidders(biddersConfig);
        }
        // do this after biddersConfig read
        parseHardwareAcceleration(bannerNode, params);
      }
      if (cfg.has(FAdsAdTypeKeys.INTERSTITIAL_KEY)) {
        params.addInterstitialBidders(transformToBidders(cfg.getJSONObject(FAdsAdTypeKeys.INTERSTITIAL_KEY)));
      }
      if (cfg.has(FAdsAdTypeKeys.REWARDED_KEY)) {
        params.addRewardedBidders(transformToBidders(cfg.getJSONObject(FAdsAdTypeKeys.REWARDED_KEY)));
      }
    } catch (Throwable ignore) {
      // Any failure, including a hardwareAcceleration value that getInt cannot convert, skips the
      // remaining formats; bidders already added are kept.
      FAdsUtils.log("HeaderBidding: error parsing Banner mapper: " + ignore.getMessage());
      // ignore mapping
    }
  }

  /**
   * Returns a map even on error, keeping the entries read before the failure. Example: bidders
   * [{name:a, params:{k:1}}, {name:b}] gives {a={k=1}}, because b has no params, so getJSONObject
   * throws and the loop ends.
   */
  private static HashMap<String, HashMap<String, String>> transformToBidders(@NotNull JSONObject adTypeNode) {
    HashMap<String, HashMap<String, String>> res = new HashMap<>();
    try {
      if (adTypeNode.has("bidders")) {
        JSONArray biddersJson = adTypeNode.getJSONArray("bidders");
        for (int i = 0; i < biddersJson.length(); i++) {
          JSONObject bidder = biddersJson.getJSONObject(i);
          // Entries without a name are skipped, and a repeated name overwrites the earlier entry.
          if (bidder.has("name")) {
            String bidderName = bidder.getString("name");
            JSONObject bidderParams = bidder.getJSONObject("params");
            HashMap<String, String> params = jsonToStringMap(bidderParams);
            res.put(bidderName, params);
          }
        }
      }
    } catch (Exception e) {
      FAdsUtils.log("HeaderBidding: error parsing transformToBidders: " + e.getMessage());
      // ignore mapping
    }

    return res;
  }

  /**
   * Split string into map structure.
   *
   * @param stringParam input param, pairs "key:value" separated by ","
   * @return map of the pairs read
   */
  public static HashMap<String, String> stringToHashMap(@Nullable String stringParam) {
    HashMap<String, String> res = new HashMap<>();
    try {
      String[] sPairs = new String[0];
      // A null input leaves the array empty, so the result is an empty map.
      if (stringParam != null) {
        sPairs = stringParam.split(",");
      }
      for (String s : sPairs) {
        // Only the first two pieces are used, so "a:b:c" maps a to b, and a piece with no ':' is
        // dropped. Example: "x:1, y :2,z" gives {x=1, y=2}.
        String[] p = s.split(":");
        if (p.length > 1) {
          String bidderKey = p[0].trim();
          String bidderValue = p[1].trim();
          res.put(bidderKey, bidderValue);
        }
      }
    } catch (Exception e) {
      FAdsUtils.log("HeaderBidding: error parsing stringToHasMap: " + e.getMessage());
    }
    return res;
  }

  private static HashMap<String, String> jsonToStringMap(JSONObject json) throws JSONException {
    HashMap<String, String> res = new HashMap<>();
    Iterator<String> it = json.keys();
    while (it.hasNext()) {
      String key = it.next();
      // Values become strings: 5 gives "5", JSON null gives "null", a nested object gives the
      // HashMap form such as {k=v}, and an array gives the List form such as [1, 2].
      String value = String.valueOf(jsonToObject(json.get(key)));
      res.put(key, value);
    }
    return res;
  }

  private static List jsonArrayToList(JSONArray array) throws JSONException {
    List list = new ArrayList();
    for (int i = 0; i < array.length(); i++) {
      list.add(jsonToObject(array.get(i)));
    }
    return list;
  }

  private static Object jsonToObject(Object object) throws JSONException {
    // JSONObject.NULL is a single sentinel object, so an identity check finds JSON null, which
    // becomes Java null.
    if (object == (JSONObject.NULL)) {
      return null;
    }
    if (object instanceof JSONObject) {
      return jsonToStringMap((JSONObject) object);
    }
    if (object instanceof JSONArray) {
      return jsonArrayToList((JSONArray) object);
    }
    return object;
  }

  /**
   * An absent key leaves the flag unchanged. A value of 1 sets it true and any other integer sets
   * it false.
   */
  private static void parseHardwareAcceleration(JSONObject bannerNode, FAdsParams params) throws JSONException {
    if (bannerNode.has("hardwareAcceleration")) {
      int hardwareAcceleration = bannerNode.getInt("hardwareAcceleration");
      params.setHardwareAcceleration(hardwareAcceleration == 1);
    }
  }
}
