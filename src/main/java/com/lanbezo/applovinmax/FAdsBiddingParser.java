/*
 * Reads a JSON config with optional "banner", "interstitial" and "rewarded" objects and writes
 * per-format settings into an FAdsParams model. For each present format it sets the
 * sequential-caching flag and builds a map from bidder name to that bidder's params flattened into
 * strings; only the banner section also sets the hardware acceleration flag. Errors are caught and
 * logged, not thrown, so a malformed section can leave the model partly updated.
 */
package com.lanbezo.applovinmax;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.AppLogger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens nested JSON layout models dynamically resolving header bidding parameters into structured arrays.
 */
@VisibleForTesting
public final class FAdsBiddingParser {

    /**
     * Applies header bidding settings for banner, interstitial and rewarded ads.
     *
     * @param model Config to update.
     * @param config JSON holding the per-format settings.
     */
    public static void applyConfig(@NotNull final FAdsParams model, @NotNull final JSONObject config) {
        // One try covers all three formats, so an exception in an earlier section skips every
        // later one.
        try {
            // Clear previous maps
            model.getBannerLongRequestMap().clear();
            // These maps are cleared even when the config holds none of the three format keys.
            model.getInterstitialMap().clear();
            model.getInterstitialWaterfallMap().clear();

            // Parse banner
            if (config.has("banner")) {
                // getJSONObject throws if "banner" is not an object, which sends control to the
                // outer catch.
                final JSONObject banner = config.getJSONObject("banner");
                applySequentialCaching(banner, "banner", model);
                // buildBidderMap always returns a map, possibly empty when neither "bidders" nor
                // "postBidders" is present.
                final HashMap<String, HashMap<String, String>> bannerBidders = buildBidderMap(banner);
                if (bannerBidders != null) {
                    model.setBannerBidders(bannerBidders);
                }
                // A non-numeric "hardwareAcceleration" throws here and skips the interstitial and
                // rewarded sections.
                applyAcceleration(banner, model);
            }

            // Parse interstitial
            if (config.has("interstitial")) {
                final JSONObject interstitial = config.getJSONObject("interstitial");
                applySequentialCaching(interstitial, "interstitial", model);
                final HashMap<String, HashMap<String, String>> interstitialBidders = buildBidderMap(interstitial);
                // An empty map is stored when the section has no bidder keys, replacing any
                // earlier interstitial bidders.
                model.setInterstitialBidders(interstitialBidders);
            }

            // Parse rewarded
            if (config.has("rewarded")) {
                final JSONObject rewarded = config.getJSONObject("rewarded");
                applySequentialCaching(rewarded, "rewarded", model);
                final HashMap<String, HashMap<String, String>> rewardedBidders = buildBidderMap(rewarded);
                model.setRewardedBidders(rewardedBidders);
            }
        } catch (final Throwable throwable) {
            // Failures from any of the three formats are logged with this same banner wording.
            AppLogger.log("HeaderBidding: ", " error parsing Banner mapper: %s", throwable.getMessage());
        }
    }

    /** Collects bidders and post-bidders by name. */
    @NonNull
    private static HashMap<String, HashMap<String, String>> buildBidderMap(@NotNull final JSONObject data) {
        // Entries parsed before an exception stay in the map, and the map is still returned.
        final HashMap<String, HashMap<String, String>> bidders = new HashMap<>();
        try {
            if (data.has("bidders")) {
                parseBidders(data, bidders, "bidders");
            }
            if (data.has("postBidders")) {
                // Parsed after "bidders", so a name present in both lists keeps the "postBidders"
                // params through HashMap.put.
                parseBidders(data, bidders, "postBidders");
            }
        } catch (final Exception e) {
            AppLogger.log("HeaderBidding: ", "error parsing transformToBidders: %s", e.getMessage());
        }
        return bidders;
    }

    /** Puts each named bidder of the given array with its params into the map. */
    private static HashMap<String, HashMap<String, String>> parseBidders(
            @NotNull final JSONObject data, final HashMap<String, HashMap<String, String>> response, final String key) throws JSONException {
        final JSONArray bidders = data.getJSONArray(key);
        for (int i = 0, total = bidders.length(); i < total; i++) {
            final JSONObject item = bidders.getJSONObject(i);
            // Items without "name" are skipped; an item with a name but no "params" object throws
            // and stops the remaining items.
            if (item.has("name")) {
                final String bidderName = item.getString("name");
                response.put(bidderName, parseParams(item.getJSONObject("params")));
            }
        }
        return response;
    }

    /** Converts each value of the object to its string form. */
    private static HashMap<String, String> parseParams(final JSONObject value) throws JSONException {
        final HashMap<String, String> result = new HashMap<>();
        for (final Iterator<String> iter = value.keys(); iter.hasNext();) {
            final String key = iter.next();
            final Object data = value.get(key);
            // Nested values are flattened to their toString form: {"floor":1.5,"ids":[1,2]} gives
            // "floor"="1.5" and "ids"="[1, 2]", and a JSON null becomes "null".
            result.put(key, String.valueOf(unwrapJson(data)));
        }
        return result;
    }

    /** Converts a JSON array to a list of unwrapped values. */
    private static List toList(final JSONArray array) throws JSONException {
        final List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(unwrapJson(array.get(i)));
        }
        return list;
    }

    /** Turns JSON nulls, objects and arrays into null, maps and lists. */
    private static Object unwrapJson(final Object o) throws JSONException {
        // JSONObject.NULL is a shared sentinel, so identity comparison detects JSON nulls.
        if (o == JSONObject.NULL) {
            return null;
        }
        if (o instanceof JSONObject)
            return parseParams((JSONObject) o);
        else if (o instanceof JSONArray)
            return toList((JSONArray) o);
        else
            return o;
    }

    /** Reads the hardware acceleration flag. */
    private static void applyAcceleration(final JSONObject data, final FAdsParams model) throws JSONException {
        if (data.has("hardwareAcceleration")) {
            // Only the integer 1 enables acceleration; 0, 2 or any other int disables it.
            final boolean useHardwareAcceleration = data.getInt("hardwareAcceleration") == 1;
            model.setHardwareAcceleration(useHardwareAcceleration);
        }
    }

    /** Reads whether sequential caching is disabled for the given ad format. */
    private static void applySequentialCaching(final JSONObject data, final String key, final FAdsParams model) {
        // Has its own catch, so a bad flag does not stop bidder parsing for the same format.
        try {
            if (data.has("isSequentialDisabled")) {
                // "isSequentialDisabled": 1 yields true; any other integer yields false.
                final boolean isSequentialCachingDisabled = data.getInt("isSequentialDisabled") == 1;
                // The caller's format key chooses which of the three setters receives the flag;
                // any other key sets nothing.
                if (key.equals("banner")) {
                    model.setBannerSequentialDisabled(isSequentialCachingDisabled);
                }
                if (key.equals("interstitial")) {
                    model.setInterstitialSequentialDisabled(isSequentialCachingDisabled);
                }
                if (key.equals("rewarded")) {
                    model.setRewardedSequentialDisabled(isSequentialCachingDisabled);
                }
            }
        } catch (final Throwable throwable) {
            AppLogger.log("HeaderBidding: ", "error parsing setUpSequentialCaching: %s", throwable.getMessage());
        }
    }
}
