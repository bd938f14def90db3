/*
 * Provides static helpers for an ad layer: key-value persistence in two SharedPreferences stores,
 * an encoded config file, parsing that JSON config into FAds.FAdsParams, impression revenue
 * reporting, and small JSON, UUID and pixel conversions. The config path runs from writeToFile
 * (pick the platform section, XOR with the package name, Base64) to readFromFile (internal file,
 * else asset, then decodeString) and then to initParams, which fills a params object. The helpers
 * for the private store share the static prefs field, while the "Common" helpers, readString and
 * putString use the default shared preferences. Most methods catch exceptions and return a default
 * value.
 */
package com.almedex.fads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mopub.network.ImpressionData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FAdsUtils {

    private static final String TAG = "MoPub[F]";

    /**
     * Name of the private preferences file that prefs is opened from. The field is not final, so
     * reassigning it only has an effect before prefs is first created.
     */
    protected static String SHARED_STORAGE = "fads_storage";
    protected static String CONSENT_GRANTED = "fads_grant_consent";

    /**
     * Matches five hex groups of 8-4-4-4-12 characters in either case. Each brace is optional on
     * its own, so "123e4567-e89b-12d3-a456-426614174000" matches with or without "{" and "}".
     */
    private static final Pattern UUID_REGEX_PATTERN =
            Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$");

    /**
     * The same name is used for the app-private file under getFilesDir and for the bundled asset
     * that readFromFile falls back to.
     */
    private static final String FILE_CONFIG = "FAdsConfig";

    /**
     * Caches the display density. Zero means it has not been measured yet, and getDensity treats
     * it that way.
     */
    private static float density;

    /**
     * Created lazily from the first Activity that any private-store helper receives. Later calls
     * reuse it and ignore their own activity argument for opening the store.
     */
    static SharedPreferences prefs;

    /**
     * Returns true only when the "FAds_init" flag is absent or false, and it sets the flag to true
     * every time. The first call after install returns true and later calls return false until
     * cleanPersistanceStorage resets the flag. Unlike the other helpers, this method has no try
     * block, so a failure while opening prefs reaches the caller.
     */
    protected static boolean initPersistanceStorage(final Activity activity) {

        if (prefs == null)
            prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

        boolean result = false;
        final String key = "FAds_init";

        final boolean flag = prefs.getBoolean(key, false);
        if (!flag)
            result = true;

        // The flag is written even when it is already true. apply persists it asynchronously, but
        // prefs shows the new value at once.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.apply();

        return result;
    }

    /**
     * Resets the flag that initPersistanceStorage checks, so its next call returns true again.
     * commit writes synchronously, so the reset is on disk before this method returns.
     */
    protected static void cleanPersistanceStorage(final Activity activity) {

        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FAds_init", false);
            editor.commit();
        } catch (Exception ignore) {

        }
    }

    /**
     * Writes to the default shared preferences, not to the private store behind prefs. A value
     * stored here is not visible to readInt, which reads the private store.
     */
    protected static void storeCommonInt(final Activity activity, final String key, final int value) {

        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception ignore) {

        }
    }

    protected static void storeCommonString(final Activity activity, final String key, final String value) {

        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception ignore) {

        }
    }

    /**
     * Reads from the default store and returns "" when the key is absent or the read fails. A
     * stored empty string therefore looks the same as a missing key.
     */
    protected static String readString(final Activity activity, final String key) {

        String result = "";
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            result = prefs.getString(key, "");

        } catch (Exception e) {
            FAdsUtils.writeLogs("readString " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Writes to the same default store that readString reads. Under SharedPreferences rules,
     * passing a null val removes the key, and clearConsentValues relies on this.
     */
    protected static void putString(final Activity activity, final String key, final String val) {

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = prefs.edit();

            editor.putString(key, val);
            editor.apply();

        } catch (Exception e) {
            FAdsUtils.writeLogs("putString " + e.getLocalizedMessage());
        }
    }

    /**
     * Removes a key from the default store only. A key with the same name in the private store is
     * left as it is.
     */
    protected static void removeCommonKey(final Activity activity, final String key) {

        try {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception ignore) {

        }
    }

    /**
     * Writes into the private store that readInt reads, opening prefs first if needed. A failure
     * is logged and the value is not saved.
     */
    protected static void storeInt(final Activity activity, final String key, final int value) {
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            FAdsUtils.writeLogs("storeInt error " + e.getLocalizedMessage());
        }
    }

    protected static void storeBool(final Activity activity, final String key, final boolean value) {
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns false both for a missing key and for a failed read, so a stored false cannot be told
     * apart from absence without checkIfFlagExistOnDisk.
     */
    protected static boolean readBool(final Activity activity, final String key) {

        boolean flag = false;
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            flag = prefs.getBoolean(key, false);
        } catch (Exception e) {
            FAdsUtils.writeLogs("readBool error " + e.getLocalizedMessage());
        }

        return flag;
    }

    /**
     * Returns -1 for a missing key or a failed read, so a value stored as -1 is indistinguishable
     * from absence.
     */
    protected static int readInt(final Activity activity, final String key) {

        int result = -1;
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            result = prefs.getInt(key, -1);
        } catch (Exception e) {
            FAdsUtils.writeLogs("readInt error " + e.getLocalizedMessage());
        }

        return result;
    }

    protected static void removeKey(final Activity activity, final String key) {
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            prefs.edit().remove(key).apply();
        } catch (Exception e) {
            FAdsUtils.writeLogs("removeKey error " + e.getLocalizedMessage());
        }
    }

    /**
     * Reports whether the key exists in the private store, whatever its type or value. It gives
     * false if the store cannot be opened.
     */
    protected static boolean checkIfFlagExistOnDisk(final Activity activity, final String key) {
        boolean result = false;
        try {
            if (prefs == null)
                prefs = activity.getSharedPreferences(SHARED_STORAGE, Context.MODE_PRIVATE);

            result = prefs.contains(key);
        } catch (Exception e) {
            FAdsUtils.writeLogs("checkIfFlagExistOnDisk error " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Returns the publisher revenue as a decimal string, or "0" when there is no impression data
     * or parsing fails. For non-null data, the listener receives the JSON text and then gets an
     * "ads_error" event tagged with the Firebase service name whenever the result is "0".
     * BigDecimal.valueOf goes through Double.toString, so 1.0E-5 becomes "0.000010", and a real
     * revenue of 0.0 becomes "0.0". A real zero therefore does not trigger the error event.
     */
    protected static String sendImpressionData(final FAdsListener fAdsListener, final ImpressionData impressionData, final String adUnit) {

        String revenue = "0";
        String cur_data = null;

        if (impressionData == null) {
            FAdsUtils.writeLogs("imp list: impression data not available for adUnitId= " + adUnit);
        } else {
            try {
                // An indent of 2 makes the logged and forwarded JSON multi-line. The catch block
                // falls back to the compact form.
                cur_data = impressionData.getJsonRepresentation().toString(2);
                FAdsUtils.writeLogs("imp list: impression data adUnitId= " + adUnit + ":\n" + cur_data);

                final BigDecimal rev = BigDecimal.valueOf(impressionData.getPublisherRevenue().doubleValue());
                revenue = rev.toString();

                FAdsUtils.writeLogs("imp list: sendImpressionData revenue= " + revenue);

            } catch (Exception e) {
                FAdsUtils.writeLogs("imp list: Error, impression data adUnitId= " + adUnit + ":\n" + cur_data + ":\n" + e.getLocalizedMessage());

                cur_data = impressionData.getJsonRepresentation().toString();
                revenue = "0";
            }

            if (fAdsListener != null) {
                fAdsListener.onImpressionCallbackReceived(cur_data);

                // Only the initial value and the catch path produce exactly "0", because a parsed
                // double always prints with a decimal point.
                if (revenue.equals("0"))
                {
                    final HashMap<String, String> map = new HashMap<>();
                    map.put("error", "error parsing revenue value");

                    fAdsListener.FAdsEvent("ads_error",
                            map,
                            FAdsService.FIREBASE.toString());
                }
            }
        }

        return revenue;
    }

    /**
     * Text that starts with '{' is taken as plain JSON and returned unchanged. Anything else,
     * including null or empty text, goes through StringCoder.decode with the package name as key.
     * Any failure yields "". A null input fails inside decode and comes back as "".
     */
    static String decodeString(final Context context, final String encTxt) {

        try {
            if (encTxt == null || encTxt.isEmpty() || encTxt.charAt(0) != '{') {
                String decodeConfig = "";
                try {
                    decodeConfig = StringCoder.decode(encTxt, context.getPackageName());
                } catch (Exception ignored) {
                    decodeConfig = "";
                }

                return decodeConfig;

            } else {
                return encTxt;
            }
        } catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Converts "fads_refresh_time" from whole seconds to milliseconds, so "30" gives 30000. A
     * missing key, an empty value, a decimal such as "1.5", non-numeric text or a null map all
     * give 0.
     */
    public static long parseRefreshTime(final Map<String, String> params) {

        long refreshValue = 0;
        try
        {
            if (params.containsKey("fads_refresh_time"))
            {
                final String value = params.get("fads_refresh_time");
                if (!TextUtils.isEmpty(value)) {
                    refreshValue = Long.parseLong(value) * 1000;
                }
            }
        }
        catch (Exception ignore)
        {

        }

        return refreshValue;
    }

    /**
     * Reversible pair: encode takes the UTF-8 bytes, XORs them with the repeating key bytes and
     * Base64-encodes the result. decode undoes these steps in reverse order. Base64.DEFAULT wraps
     * the output in lines, and readFromFile joins the lines again before decoding.
     */
    static class StringCoder {

        /**
         * Input that is not valid Base64 becomes an empty byte array, so the result is "". The
         * decoded bytes are read back with the platform default charset.
         */
        static String decode(String text, String key) {

            byte[] bs = {};
            try {
                bs = text.getBytes("UTF-8");
            } catch (Exception ex) {
                bs = text.getBytes();
            }

            byte[] base64coded = {};
            try {
                base64coded = Base64.decode(bs, Base64.DEFAULT);
            } catch (Exception e) {
                base64coded = new byte[]{};
                e.printStackTrace();
            }

            try {
                final byte[] decodedArr = xorWithKey(base64coded, key.getBytes());
                return new String(decodedArr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        /**
         * Returns "" if the XOR or Base64 step throws, for example when the key is empty.
         */
        static String encode(String message, String key) {

            byte[] bs = {};
            try {
                bs = message.getBytes("UTF-8");
            } catch (UnsupportedEncodingException ex) {
                bs = message.getBytes();
            }

            try {
                final byte[] encodedArr = xorWithKey(bs, key.getBytes());
                return new String(Base64.encode(encodedArr, Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * The key repeats over the data. With 5 data bytes and a 3-byte key, the key indexes used
         * are 0,1,2,0,1. The output is always as long as a, and XOR-ing the output again with the
         * same key restores the input. An empty key causes division by zero once a is non-empty,
         * and the callers catch that.
         */
        private static byte[] xorWithKey(byte[] a, byte[] b) {

            final byte[] out = new byte[a.length];

            for (int i = 0; i < a.length; i++) {
                out[i] = (byte) (a[i] ^ b[i % b.length]);
            }

            return out;
        }
    }

    /**
     * If a platform is given, only that sub-object of the config JSON is stored. Otherwise the
     * whole text is stored. The text is encoded with the package name and overwrites the private
     * config file. Invalid JSON or a missing platform key is logged and nothing is written.
     */
    static void writeToFile(final Context context, final String config, final String platform) {

        try {
            final String data = platform != null && !platform.isEmpty() ?
                    new JSONObject(config).getJSONObject(platform).toString() : config;

            final String packageName = context.getPackageName();

            final String decodeConfig = StringCoder.encode(data, packageName);

            if (decodeConfig != null) {
                final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILE_CONFIG, Context.MODE_PRIVATE));
                try {
                    outputStreamWriter.write(decodeConfig);
                } finally {
                    outputStreamWriter.close();
                }
            }
        } catch (Exception e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns true only when a regular config file existed and was deleted. Afterwards
     * readFromFile falls back to the bundled asset.
     */
    static boolean clearCache(final Context context) {
        try {
            final File cacheFile = new File(context.getFilesDir(), FILE_CONFIG);
            if (cacheFile.exists() && !cacheFile.isDirectory()) {
                final boolean deleted = cacheFile.delete();
                if (deleted) {
                    FAdsUtils.writeLogs("cache cleared");
                }
                return deleted;
            }
        } catch (Exception ignore) {
            return false;
        }

        //return false if file not exist.
        return false;
    }

    /**
     * Tries the private file first and opens the bundled asset only if that fails. Lines are
     * appended without separators, which joins the wrapped Base64 from encode. Passing the result
     * through decodeString means either encoded text or plain JSON is accepted. If neither source
     * opens, the result is "".
     */
    static String readFromFile(final Context context) {
        final StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = null;
            try {
                inputStream = context.openFileInput(FILE_CONFIG);
            } catch (Exception e) {
                inputStream = context.getAssets().open(FILE_CONFIG);
            }


            if (inputStream != null) {
                String receiveString = "";

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
            }
        } catch (Exception e) {
            // whatever was read before the failure is still decoded below
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (IOException ignored) {

            }
        }

        return decodeString(context, stringBuilder.toString());
    }

    /**
     * Fills the given object in place and returns the same object. Each key is optional, and a key
     * that is absent leaves the existing field value. Values given in seconds become milliseconds.
     * An exception that reaches the outer catch (invalid JSON, no section for platformKey, or no
     * "phone"/"tablet" object) keeps the fields assigned so far and skips setInit(true).
     */
    static FAds.FAdsParams initParams(FAds.FAdsParams result, final String configHolder, String platformKey) {
        try {

            if (platformKey == null || platformKey.isEmpty()) {
                platformKey = "android";
            }

            final JSONObject jsonObj = new JSONObject(configHolder).getJSONObject(platformKey);

            // If the selected platform section itself holds an "android" object, that nested
            // object is used as the config. Otherwise the section is used directly.
            final JSONObject jsonConfig = jsonObj.has("android") ?
                    jsonObj.getJSONObject("android") : jsonObj;

            if (jsonConfig != null) {
                writeLogs("Ad Config: \n" + jsonConfig);

                // OR-ing with the current value means the config can turn logging on but cannot
                // turn off logging that is already on.
                if (jsonConfig.has("log"))
                    result.log = result.log || jsonConfig.getInt("log") == 1;

                try {
                    if (jsonConfig.has("logging_state"))
                        FAdsLogger.setNeedStateLog(jsonConfig.getInt("logging_state") == 1);
                } catch (Exception ignore) {

                }

                // Unlike the delays below, these long-waterfall and long-request values are kept
                // as floats with no scaling.
                if (jsonConfig.has("banner_delay_longwaterfall"))
                    result.bannerLongWaterfall = (float) jsonConfig.getDouble("banner_delay_longwaterfall");
                if (jsonConfig.has("interstitial_delay_longwaterfall"))
                    result.interstitialLongWaterfall = (float) jsonConfig.getDouble("interstitial_delay_longwaterfall");
                if (jsonConfig.has("rewarded_delay_longwaterfall"))
                    result.rewardedLongWaterfall = (float) jsonConfig.getDouble("rewarded_delay_longwaterfall");

                if (jsonConfig.has("banner_delay_longrequest"))
                    result.bannerLongRequest = (float) jsonConfig.getDouble("banner_delay_longrequest");
                if (jsonConfig.has("interstitial_delay_longrequest"))
                    result.interstitialLongRequest = (float) jsonConfig.getDouble("interstitial_delay_longrequest");
                if (jsonConfig.has("rewarded_delay_longrequest"))
                    result.rewardedLongRequest = (float) jsonConfig.getDouble("rewarded_delay_longrequest");

                // Seconds to milliseconds with fractions kept: 2.5 becomes 2500.
                if (jsonConfig.has("banner_delay_load"))
                    result.bannerDelayLoad = (long) (jsonConfig.getDouble("banner_delay_load") * 1000);
                if (jsonConfig.has("banner_time_show"))
                    result.bannerShowTime = (long) (jsonConfig.getDouble("banner_time_show") * 1000);
                // Only the integer 1 means true; any other number sets false.
                if (jsonConfig.has("banner_time_show_ext"))
                    result.bannerShowTimeExt = jsonConfig.getInt("banner_time_show_ext") == 1;
                if (jsonConfig.has("delay_interstitial_interstitial"))
                    result.delayInterstitial = (long) (jsonConfig.getDouble("delay_interstitial_interstitial") * 1000);

                if (jsonConfig.has("delay_rewarded_interstitial"))
                    result.delayRewarded = (long) (jsonConfig.getDouble("delay_rewarded_interstitial") * 1000);

                /* Setup Network Initializations: START*/
                if (jsonConfig.has("pubNativeAppId"))
                    result.pubNativeAppId = jsonConfig.getString("pubNativeAppId");
                if (jsonConfig.has("innerActiveAppId"))
                    result.inneractiveAppId = jsonConfig.getString("innerActiveAppId");
                if (jsonConfig.has("oguryAppId"))
                    result.oguryAppId = jsonConfig.getString("oguryAppId");

                if (jsonConfig.has("initAllAdAdapters"))
                    result.isNeedInitAllAdapters = jsonConfig.getInt("initAllAdAdapters") == 1;

                // Each entry of "networks" maps its "name" to its "params" object, converted to
                // string values. Entries without a name are skipped, and a later entry with the
                // same name replaces an earlier one. A named entry must carry a "params" object,
                // because getJSONObject otherwise throws into the outer catch.
                if (jsonConfig.has("configuration_preinitialization")) {
                    final JSONObject configuration_preinitialization = jsonConfig.getJSONObject("configuration_preinitialization");

                    if (configuration_preinitialization.has("init_delay_sdk"))
                        result.initTimeOutNetworksInitialization = (long) (configuration_preinitialization.getDouble("init_delay_sdk") * 1000);

                    if (configuration_preinitialization.has("networks")) {
                        result.initializationNetworks = new HashMap<String, Map<String, String>>();
                        final Map<String, Map<String, String>> holder = new HashMap<String, Map<String, String>>();

                        final JSONArray networks = configuration_preinitialization.getJSONArray("networks");
                        if (networks != null) {
                            for (int index = 0; index < networks.length(); index++) {
                                final JSONObject networkParams = networks.getJSONObject(index);
                                if (networkParams.has("name")) {
                                    holder.put(networkParams.getString("name"), FAdsUtils.toMap(networkParams.getJSONObject("params")));
                                }
                            }
                        }

                        // The map is replaced only after the whole array has been read into
                        // holder, so a failure part-way through does not replace it.
                        result.initializationNetworks.clear();
                        result.initializationNetworks.putAll(holder);
                    }
                }
                /* Setup Network Initializations: END*/

                try {

                    // Placed in its own try block, so a non-numeric value here does not stop the
                    // rest of the parse.
                    if (jsonConfig.has("amazonLimitRequest"))
                        result.amazonLimitRequest = (long) (jsonConfig.getDouble("amazonLimitRequest") * 1000);
                } catch (Exception ignore) {

                }

                // Each delay array lists seconds. Every element is turned into a string, parsed as
                // a double and truncated to whole seconds before scaling, so 1.5 becomes 1000 ms,
                // not 1500. Banner parsing has its own try block, but interstitial and rewarded
                // share this outer one, so an error in the interstitial array also skips the
                // rewarded array.
                try {
                    if (jsonConfig.has("waterfalls_delays")) {
                        final JSONObject waterfalls_delays = jsonConfig.getJSONObject("waterfalls_delays");
                        if (waterfalls_delays.has("banner_delay")) {
                            try {
                                final JSONArray banner_delays = waterfalls_delays.getJSONArray("banner_delay");
                                if (banner_delays != null) {
                                    final long[] holder = new long[banner_delays.length()];
                                    for (int index = 0; index < banner_delays.length(); index++) {
                                        holder[index] = Double.valueOf(String.valueOf(banner_delays.get(index))).longValue() * 1000;
                                    }

                                    result.bannerRequestDelay = holder;
                                }
                            } catch (Exception e) {
                                writeLogs("error parsing banner_delay: " + e.getMessage());
                            }
                        }

                        if (waterfalls_delays.has("interstitial_delay")) {
                            final JSONArray int_delays = waterfalls_delays.getJSONArray("interstitial_delay");
                            if (int_delays != null) {
                                final long[] holder = new long[int_delays.length()];
                                for (int index = 0; index < int_delays.length(); index++) {
                                    holder[index] = Double.valueOf(String.valueOf(int_delays.get(index))).longValue() * 1000;
                                }

                                result.interstitialRequestDelay = holder;
                            }
                        }

                        if (waterfalls_delays.has("rewarded_delay")) {
                            final JSONArray int_delays = waterfalls_delays.getJSONArray("rewarded_delay");
                            if (int_delays != null) {
                                final long[] holder = new long[int_delays.length()];
                                for (int index = 0; index < int_delays.length(); index++) {
                                    holder[index] = Double.valueOf(String.valueOf(int_delays.get(index))).longValue() * 1000;
                                }

                                result.rewardedRequestDelay = holder;
                            }
                        }

                    }
                } catch (Exception e) {
                    writeLogs("error parsing waterfalls_delays: " + e.getMessage());
                }

                // The device type picks the "tablet" or "phone" object. getJSONObject throws if
                // that object is missing, which ends parsing before setInit runs.
                final JSONObject jsonAdUnit = result.isTablet ? jsonConfig.getJSONObject("tablet") : jsonConfig.getJSONObject("phone");
                if (jsonAdUnit != null) {
                    if (jsonAdUnit.has("banner_adunit"))
                        result.adUnitBanner = jsonAdUnit.getString("banner_adunit");
                    if (jsonAdUnit.has("interstitial_adunit"))
                        result.adUnitInterstitial = jsonAdUnit.getString("interstitial_adunit");
                    if (jsonAdUnit.has("rewarded_adunit"))
                        result.adUnitRewarded = jsonAdUnit.getString("rewarded_adunit");

                    // Ad-unit strings set above stay in place even if anything in this block
                    // fails, because its errors are only logged.
                    try {
                        if (jsonAdUnit.has("amazonAppKey"))
                            result.amazonAppKey = jsonAdUnit.getString("amazonAppKey");
                        if (jsonAdUnit.has("amazonBannerSlotUUID"))
                            result.amazonBannerSlotUUID = jsonAdUnit.getString("amazonBannerSlotUUID");
                        if (jsonAdUnit.has("amazonInterstitialSlotUUID"))
                            result.amazonInterstitialSlotUUID = jsonAdUnit.getString("amazonInterstitialSlotUUID");
                        if (jsonAdUnit.has("amazonInterstitialIsStatic"))
                            result.amazonIsStatic = jsonAdUnit.getInt("amazonInterstitialIsStatic") == 1;
                        if (jsonAdUnit.has("amazonTest"))
                            result.amazonTest = jsonAdUnit.getInt("amazonTest") == 1;

                        // The banner-bidder check reads result after transform has processed the
                        // ad-unit JSON, so the order of these calls matters.
                        HeaderBiddingConfigMapper.transform(result, jsonAdUnit);

                        if (!result.getBannerBidders().isEmpty()) {
                            AmazonNetwork.initializeAmazonParams(result);
                            AmazonNetwork.setAmazonBannerSlotUUID(result, result.getBannerBidders());
                        }

                    } catch (Exception e) {
                        writeLogs("error parsing AMAZON: " + e.getMessage());
                    }
                }

                // The raw "filter_events" array goes to FAdsEventProcced.formParams. A failure
                // there is logged and does not affect the fields already set.
                if (jsonConfig.has("filter_events")) {
                    try {
                        FAdsEventProcced.formParams(jsonConfig.getJSONArray("filter_events"));
                    } catch (Exception e) {
                        writeLogs("error parsing filter_events: " + e.getMessage());
                    }
                }
            }

            // Reached only when no exception escaped to the outer catch, so callers can use the
            // init flag to tell a complete parse from a partial one.
            result.setInit(true);
        } catch (Exception e) {
            writeLogs("error parsing file: " + e.getMessage());
        }

        return result;
    }

    /**
     * Recursively converts a JSON value into plain Java values: JSONObject.NULL becomes null,
     * objects become maps, arrays become lists, and other values pass through unchanged.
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
     * Returns a raw list whose nested objects and arrays have been converted by fromJson.
     */
    public static List toList(JSONArray array) throws JSONException {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * Every value is converted to a string. {"id":5,"x":null} gives "5" and "null", and a nested
     * object gives the Map text form, such as "{a=1}".
     */
    public static Map<String, String> toMap(JSONObject jsonobj) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator keys = jsonobj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, String.valueOf(fromJson(jsonobj.get(key))));
        }
        return map;
    }

    /**
     * Wraps the input as the value of an unquoted key so the lenient tokener can parse it.
     * ["a","b"] gives {"a","b"}. Input that is not a JSON array makes getJSONArray throw, and the
     * result stays empty.
     */
    public static String[] jsonArrayToStringArray(final String jsonArray) {
        String[] result = {};

        final String tempStr = "{key:" + jsonArray + "}";
        try {
            final JSONArray jsonArr = ((JSONObject) new JSONTokener(tempStr).nextValue()).getJSONArray("key");
            result = new String[jsonArr.length()];
            for (int index = 0; index < jsonArr.length(); index++) {
                result[index] = jsonArr.getString(index);
            }
        } catch (JSONException ignore) {

        }

        return result;
    }

    /**
     * Returns at once when the shared FAds instance reports that logging is off.
     */
    public static void writeLogs(final String msg, final HashMap<String, String> params) {

        if (!FAdsObject.getFAdsInstance().isLogEnabled())
            return;

        if (params != null && params.size() > 0) {
            final String res = msg + ". with params:\n" + params.toString();
        }
    }

    public static void writeLogs(final String msg) {

        if (!FAdsObject.getFAdsInstance().isLogEnabled())
            return;
    }

    /**
     * Returns false for null, and otherwise returns whether the whole string fits
     * UUID_REGEX_PATTERN.
     */
    public static boolean isValidUUID(final String value) {
        if (value == null) {
            return false;
        }

        return UUID_REGEX_PATTERN.matcher(value).matches();
    }

    static void writeLogsForce(String msg) {
    }

    /**
     * Handler.post always queues the runnable to run later on the handler's looper thread, even
     * when the caller is already on that thread.
     */
    static void runOnUiThread(Handler mUiHandler, final Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * Runs at most once: if the marker in the private store is unset and the consent string in the
     * default store is "1" or empty, which includes absent, the string is removed by putting null.
     * The marker is then set so later calls skip this step.
     */
    public static void clearConsentValues(Activity activity) {

        final String consentStr = readString(activity, "IABConsent_ConsentString");

        final boolean removed = FAdsUtils.readBool(activity, "almedex_ub_con_removed");
        if (!removed && (consentStr.equals("1") || consentStr.equals(""))) {
            FAdsUtils.putString(activity, "IABConsent_ConsentString", null);

            FAdsUtils.storeBool(activity, "almedex_ub_con_removed", true);
        }
    }

    /**
     * Measures the default display only on the first call and then returns the cached value. The
     * activity argument is ignored after that.
     */
    protected static float getDensity(final Activity activity) {

        if (density != 0) {
            return density;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        density = metrics.density;

        return density;

    }

    /**
     * Rounds to the nearest pixel: 48 dp at density 2.75 is 132.0, giving 132, and 10 dp at
     * density 1.5 gives 15.
     */
    protected static int dpToPx(final Activity activity, final int dps) {

        return Math.round(dps * getDensity(activity));
    }
}
