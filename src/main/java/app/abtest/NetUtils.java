/*
 * Static helpers for the request code: SharedPreferences storage under one private file name,
 * screen-size checks, form encoding of request bodies, JSON building for events, stream reading
 * and closing, and logging under one tag. Errors are always logged, while debug messages are
 * logged only when SdkConfig.logEnabled is set.
 */
package app.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class NetUtils {

    private static final String SHARED_PREFS_NAME = "bi_test";

    protected static String readString(@NonNull Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as "", so an unset key cannot be told apart from a stored empty
        // string.
        return sharedPreferences.getString(key, "");
    }

    protected static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout. Large and xlarge screens pass while normal and
        // small screens do not, because the size constants increase in that order.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    protected static void saveBoolean(@NonNull Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // apply makes the value visible to reads in this process at once, while the disk write
        // happens asynchronously.
        editor.apply();
    }

    protected static void saveString(@NonNull Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Catches every Throwable, so a close call inside a finally block cannot replace the exception
     * or result already in flight.
     */
    protected static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    protected static boolean isWideScreen(Context context) {
        // Uses the smallest width, which ignores rotation: a device whose shorter side is 800dp
        // qualifies in both orientations, and one at 600dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 728;
    }

    /**
     * Produces application/x-www-form-urlencoded text in the map's key iteration order, which a
     * HashMap does not fix. For example, {a=1, b="x y"} gives a=1&b=x+y, or the same pairs
     * reversed. Keys and values must be non-null.
     */
    protected static String buildQuery(Map<String, String> queries) {
        Set<String> keys = queries.keySet();

        StringBuilder queryStringBuilder = new StringBuilder();
        for (String key : keys) {
            queryStringBuilder.append(urlEncode(key, "UTF-8"));
            queryStringBuilder.append("=");
            queryStringBuilder.append(urlEncode(queries.get(key), "UTF-8"));
            queryStringBuilder.append("&");
        }

        if (queryStringBuilder.length() > 0) {
            // Drops the trailing '&'; an empty map yields "".
            queryStringBuilder.deleteCharAt(queryStringBuilder.length() - 1);
        }

        return queryStringBuilder.toString();

    }

    protected static void log(String message, boolean error) {
        if (error) {
            Log.e("bi_test", message);
        } else if (SdkConfig.logEnabled) {
            Log.d("bi_test", message);
        }
    }

    /**
     * Keys and values go into two parallel arrays at matching indexes, so {k=v} gives keysArray
     * ["k"] and valuesArray ["v"]. An empty name or an empty map omits those fields, and when both
     * are empty the result is "{}".
     */
    protected static String buildEventJson(String eventName, HashMap<String, String> keyValueMap) {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventName)) {
                json.put("eventName", eventName);
            }

            if (keyValueMap != null && !keyValueMap.isEmpty()) {
                JSONArray keysArray = new JSONArray();
                JSONArray valuesArray = new JSONArray();

                for (String key : keyValueMap.keySet()) {
                    String value = keyValueMap.get(key);
                    keysArray.put(key);
                    valuesArray.put(value);
                }

                json.put("keysArray", keysArray);
                json.put("valuesArray", valuesArray);
            }

        } catch (Exception ignored) {
        }
        return json.toString();
    }

    protected static String urlEncode(final @NonNull String s, @NonNull final String encoding) {
        try {
            // The checked encoding exception is rethrown unchecked. With "UTF-8" it cannot occur,
            // because every Java platform must support that charset.
            return URLEncoder.encode(s, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads to the end of the stream in 4096-char chunks and leaves closing the stream to the
     * caller. A null encoding falls back to the platform default charset.
     */
    protected static String readStream(final InputStream is, final int bufferSize, final String encoding) throws IOException {
        Reader in;
        if (encoding == null) {
            in = new InputStreamReader(is);
        } else {
            in = new InputStreamReader(is, encoding);
        }
        // bufferSize only presizes the writer; it is clamped at 0 so that an unknown length of -1
        // is accepted.
        StringWriter writer = new StringWriter(Math.max(0, bufferSize));
        char[] buffer = new char[1024 * 4];
        int c;
        while ((c = in.read(buffer)) != -1) {
            writer.write(buffer, 0, c);
        }
        return writer.toString();
    }

    protected static boolean readBoolean(@NonNull Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

}
