/*
 * Converts bidder configuration into string maps. stringToHashMap parses a comma-separated
 * "key:value" list. transformToBidders reads a "bidders" JSON array into a map keyed by bidder
 * name. toMap, toList and fromJson recurse through nested JSON, and toMap flattens every value to
 * a string with String.valueOf.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.logs.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrebidConfigMapper {

    public static final String KEY_BIDDERS = "bidders";
    public static final String KEY_BIDDERS_NAME = "name";
    public static final String KEY_BIDDERS_PARAMS = "params";

    /**
     * The class is final and every member is static, so no instance is needed. A protected
     * constructor in a final class is callable only from within this package.
     */
    protected PrebidConfigMapper() {

    }

    /**
     * Unwraps a JSON value: JSONObject.NULL becomes null, objects become maps, arrays become
     * lists, and anything else is returned unchanged.
     */
    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        }
        return json;
    }


    /***
     *
     * Input string format a:b,c:b
     */
    @NonNull
    public static HashMap<String, String> stringToHashMap(@Nullable String attBids) {

        HashMap<String, String> hashMap = new HashMap<>();

        try {
            String[] pairs = new String[0];
            if (attBids != null) {
                pairs = attBids.split(",");
            }

            for (String pair : pairs) {

                // Pairs without a colon are dropped, parts after a second colon are ignored, and
                // duplicate keys keep the last value. For example, "a : 1, b:2:x, c" gives {a=1,
                // b=2}.
                String[] entity = pair.split(":");
                if (entity.length > 1)
                    hashMap.put(entity[0].trim(), entity[1].trim());

            }
        } catch (Exception e) {
            LogManager.Companion.log("Error parsing stringToHasMap: " + e.getMessage());
        }
        return hashMap;
    }

    @Nullable
    private static HashMap<String, HashMap<String, String>> transformToBidders(JSONObject jsonObject) {

        try {

            HashMap<String, HashMap<String, String>> bidders = new HashMap<>();
            // Returns null when the "bidders" key is absent or on any exception. An entry without
            // "name" is skipped, but a named entry without "params" throws and makes the whole
            // result null. A repeated name keeps the last entry.
            if (jsonObject.has(KEY_BIDDERS)) {

                JSONArray biddersObj = jsonObject.getJSONArray(KEY_BIDDERS);

                for (int i = 0; i < biddersObj.length(); i++) {

                    JSONObject jsonBiddersObj = biddersObj.getJSONObject(i);
                    if (jsonBiddersObj.has(KEY_BIDDERS_NAME)) {

                        bidders.put(
                                jsonBiddersObj.getString(KEY_BIDDERS_NAME),
                                toMap(jsonBiddersObj.getJSONObject(KEY_BIDDERS_PARAMS))
                        );

                    }
                }

                return bidders;
            }
        } catch (Exception e) {
            LogManager.Companion.log("Error parsing transformToBidders: " + e.getMessage());
        }

        return null;
    }

    private static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static HashMap<String, String> toMap(JSONObject object) throws JSONException {
        HashMap<String, String> map = new HashMap<>();

        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            // Nested values are flattened to strings. For example,
            // {"floor":1.5,"ids":[1,2],"x":null} gives floor="1.5", ids="[1, 2]" and x="null".
            map.put(key, String.valueOf(fromJson(value)));
        }
        return map;
    }


}
