/*
 * Holds the AdMob module's shared static helpers: debug logging behind a switch, event-parameter
 * building, revenue conversion, screen math, preference access and config parsing. loadConfig
 * parses the config into FAdsParams, turns logging on, passes the parsed object to the other
 * parsers and caches the text in the module's preferences. Event helpers add the connection name
 * from FAdsConnectivity. They read it through a weak reference to the activity that updateActivity
 * or onModuleInitialized last stored.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdValue;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.HashMap;
import java.util.Locale;

import app.nativead.mediation.AdapterNames;

/**
 * Shared helpers of the AdMob module: logging, event params, the module's preferences and the
 * config parse.
 */
public final class FAdsUtils {

    public static final String CONSENT_KEY = "fads_consent_granted";
    private static final String TAG = "FAds";
    /**
     * loadConfig stores the last config that parsed under this key in the module's own
     * preferences. getCachedConfig reads it back, or gets "" when nothing was stored.
     */
    private static final String CONFIG_KEY = "fads_cached_config";
    /**
     * getMaxAllowedStringForFirebase cuts strings to this many characters.
     */
    private static final int FIREBASE_MAX_LENGTH = 100;

    /**
     * Volatile, so a value set by loadConfig on one thread is seen by log calls on other threads.
     */
    private static volatile boolean logEnabled = false;
    @Nullable
    private static WeakReference<Activity> currentActivity = null;

    private FAdsUtils() {
    }

    // region logging

    static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Only debug output depends on the switch. logError always writes.
     */
    public static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logEvent(String message, @Nullable Map<String, String> params) {
        log(message + " " + params);
    }

    public static void logParams(String message, @Nullable Map<String, String> params) {
        logEvent(message, params);
    }

    public static void logWithParams(String message, @Nullable Map<String, String> params) {
        logEvent(message, params);
    }

    public static void logWithCoordinates(String tag, String message, float x, float y) {
        log(tag + message + " x: " + x + ", y: " + y);
    }

    // endregion

    // region event params

    /**
     * Adds what every event carries: connection and the module's tag.
     */
    public static void addCommonParams(@Nullable Map<String, String> params) {
        // A null map is ignored instead of throwing.
        if (params == null) {
            return;
        }
        Activity activity = currentActivity != null ? currentActivity.get() : null;
        if (activity != null) {
            // Passing false reads the cached name, so no system lookup is made here except on the
            // very first call.
            putIfPresent(params, "connection", FAdsConnectivity.getConnectionName(activity, false));
        }
        // Every map that reaches this point gets mediation=v4, whether or not an activity is
        // known.
        putIfPresent(params, "mediation", "v4");
    }

    public static void addSessionParams(@Nullable Map<String, String> params) {
        addCommonParams(params);
    }

    public static void prepareEventParams(@Nullable Map<String, String> params) {
        addCommonParams(params);
    }

    public static void addDeviceInfo(Map<String, String> params) {
        // Plain put, so both keys are always written, unlike the putIfPresent helpers.
        params.put("device_model", Build.MODEL);
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * Empty values are left out.
     */
    public static void putIfPresent(Map<String, String> params, String key, @Nullable String value) {
        // TextUtils.isEmpty is true for both null and "", so the key stays absent instead of being
        // mapped to a null or empty value.
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    public static void putOptional(Map<String, String> params, String key, @Nullable String value) {
        putIfPresent(params, key, value);
    }

    public static void putParam(Map<String, String> params, String key, @Nullable String value) {
        putIfPresent(params, key, value);
    }

    public static String sanitizeMessage(@Nullable String message) {
        // Newlines become spaces before the length cap. A null message becomes "".
        return getMaxAllowedStringForFirebase(message == null ? "" : message.replace('\n', ' '));
    }

    public static String formatError(@Nullable String message) {
        return sanitizeMessage(message);
    }

    public static String getMaxAllowedStringForFirebase(String text) {
        // A 150-character string keeps only its first 100 characters. Strings of 100 or fewer come
        // back unchanged.
        return text.length() > FIREBASE_MAX_LENGTH ? text.substring(0, FIREBASE_MAX_LENGTH) : text;
    }

    /**
     * The first event of the module: config id, ab group and the ad units it starts with.
     */
    public static HashMap<String, String> buildEventParams(Activity activity, @Nullable String abGroup, FAdsParams params) {
        HashMap<String, String> result = new HashMap<>();
        putIfPresent(result, "ab_group_name", abGroup);
        putIfPresent(result, "banner", params.getAdUnitBanner());
        putIfPresent(result, "interstitial", params.getAdUnitInterstitial());
        putIfPresent(result, "rewarded", params.getAdUnitRewarded());
        // The connection is taken from the activity passed in, so it is present even when no
        // current activity has been stored. addCommonParams then writes the same cached name again
        // if one is.
        putIfPresent(result, "connection", FAdsConnectivity.getConnectionName(activity, false));
        addCommonParams(result);
        return result;
    }

    // endregion

    // region revenue

    /**
     * Revenue of one paid event in currency units, as text; the listener gets it for Adjust.
     */
    public static String computeRevenue(@Nullable FAdsAdmobMediationListener listener, @Nullable AdValue adValue, String adUnitId, @Nullable String adapterClassName) {
        // Micros become currency units; for example, 1,500,000 micros gives 1.5. A null AdValue
        // counts as 0.0 in USD.
        double revenue = adValue != null ? adValue.getValueMicros() / 1_000_000.0 : 0.0;
        String currency = adValue != null ? adValue.getCurrencyCode() : "USD";
        if (listener != null) {
            // The listener gets the unrounded double. Only the returned text is formatted.
            listener.FAdsAdjustReporting(revenue, currency, AdapterNames.INSTANCE.getAdapterName(adapterClassName), adUnitId);
        }
        // Locale.US forces a dot as the decimal separator whatever the device locale, so 1.5
        // becomes "1.500000".
        return String.format(Locale.US, "%.6f", revenue);
    }

    public static String getRevenue(@Nullable FAdsAdmobMediationListener listener, @Nullable AdValue adValue, String adUnitId, @Nullable String adapterClassName) {
        return computeRevenue(listener, adValue, adUnitId, adapterClassName);
    }

    // endregion

    // region screen

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel. At density 2.75, 50 dp is 137.5 px, which gives 138.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidthDp(Context context) {
        // The cast truncates. A 1080 px wide screen at density 2.75 is 392.7 dp, which gives 392.
        return (int) (context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);
    }

    public static int getAdWidth(Context context) {
        return getScreenWidthDp(context);
    }

    /**
     * Splits a colour int into alpha, red, green and blue.
     */
    public static int[] colorToArgb(int color) {
        // For 0x80FF0000 the result is [128, 255, 0, 0]. The mask on each shift keeps every
        // channel in 0 to 255.
        return new int[]{(color >>> 24) & 0xFF, (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF};
    }

    // endregion

    // region threads and activity

    public static void postOnHandler(Handler handler, Runnable task) {
        handler.post(task);
    }

    /**
     * Remembers the activity the ads are bound to and refreshes the cached connection type off the
     * main thread.
     */
    public static void updateActivity(Activity activity, FAdsThreadRunner runner, boolean splash) {
        // The stored activity is replaced before the connection refresh is queued. The refresh
        // runs on a background thread, so the system lookup stays off the main thread.
        currentActivity = new WeakReference<>(activity);
        runner.runOnBackgroundThread(() -> {
            FAdsConnectivity.updateConnectionType(activity);
            return kotlin.Unit.INSTANCE;
        });
    }

    public static void onModuleInitialized(Activity activity) {
        // Stores the activity without refreshing the connection. The first getConnectionName call
        // fills the cache later.
        currentActivity = new WeakReference<>(activity);
        log("FAds module initialized");
    }

    // endregion

    // region preferences

    private static SharedPreferences prefs(Context context) {
        // A private file that is separate from the default preferences, which setIntFlag and
        // removeFlag write.
        return context.getSharedPreferences("fads_storage_v4", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk asynchronously.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getBoolean(context, key);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void removePref(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String readString(Context context, String key) {
        // A missing key reads as "".
        return prefs(context).getString(key, "");
    }

    public static void writeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Flags such as gad_rdp live in the default preferences, where the ad SDK reads them.
     */
    public static void setIntFlag(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void removeFlag(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    // endregion

    // region config

    public static String getCachedConfig(Context context) {
        return readString(context, CONFIG_KEY);
    }

    /**
     * Reads the config: the object under tag (default "ads"), its inner "ads" if any, then
     * "tablet" or "phone" when present. A config that parses is cached for the next start without
     * one. The listener gets "ad_initialized" with state "error_config" when it does not parse.
     */
    public static void loadConfig(Context context, FAdsParams params, @Nullable String config, @Nullable String tag,
                                  @Nullable String abGroup, @Nullable FAdsAdmobMediationListener listener) {
        try {
            // Text that does not parse as a JSON object throws here and goes to the catch below.
            JSONObject root = new JSONObject(config);
            // optJSONObject gives null when the key is missing or its value is not an object.
            // Parsing then continues from the root.
            JSONObject ads = root.optJSONObject(TextUtils.isEmpty(tag) ? "ads" : tag);
            if (ads == null) {
                ads = root;
            }
            // Only one level of nested "ads" is unwrapped.
            if (ads.has("ads")) {
                ads = ads.getJSONObject("ads");
            }
            JSONObject device = ads;
            // A tablet whose config has no "tablet" object falls through to "phone". With neither
            // key present, the ads object itself is used. For example, {"ads":{"phone":{...}}}
            // with no tag on a tablet reads the phone object.
            if (params.isTablet() && ads.has("tablet")) {
                device = ads.getJSONObject("tablet");
            } else if (ads.has("phone")) {
                device = ads.getJSONObject("phone");
            }
            // The OR means a config can turn logging on but never off once the params have it on.
            params.setLogEnabled(params.isLogEnabled() || device.optInt("log", 0) == 1);
            setLogEnabled(params.isLogEnabled());
            params.setAdUnitBanner(device.optString("bannerAdUnit", ""));
            params.setAdUnitInterstitial(device.optString("interstitialAdUnit", ""));
            params.setAdUnitRewarded(device.optString("rewardedAdUnit", ""));
            // Seconds become milliseconds, with the fraction truncated by the cast; for example,
            // 1.5 gives 1500.
            params.setDelayInterstitial((long) (device.optDouble("delayInterstitial", 0) * 1000));
            params.setDelayRewarded((long) (device.optDouble("delayRewarded", 0) * 1000));
            // FeatureProvider reads these three fields as the fail-to-play/fail-to-show test options,
            // which are off unless the config turns them on.
            params.setBannerAutoRefresh(device.optInt("interstitialTestFailToPlay", 0) == 1);
            params.setRewardedAutoLoad(device.optInt("interstitialTestFailToShow", 0) == 1);
            params.setInterstitialAutoLoad(device.optInt("rewardedTestFailToPlay", 0) == 1);
            FAdsHeaderBiddingParser.parseHeaderBidding(params, device);
            com.lanbezo.admobmediation.networks.AmazonAdapter.INSTANCE.initAmazonParams(params);
            com.lanbezo.admobmediation.networks.bidmachine.BidMachineAds.INSTANCE.fetchParams(params);
            FAdsBannerSettingsLoader.Companion.loadSettings(context, params, device);
            com.lanbezo.admobmediation.reporting.ReportingParams.ParamsParser.parseConfigs(device, ads, params);
            // Marked initialized only after every parser has returned. An exception in any of them
            // skips this line and the cache write.
            params.setInitialized(true);
            // Only a config that parsed completely is cached, so a broken one never replaces the
            // last good copy.
            writeString(context, CONFIG_KEY, config);
        } catch (Exception e) {
            // Settings written to params before the exception keep their values.
            logError("config parse error: " + e.getLocalizedMessage());
            if (listener != null) {
                HashMap<String, String> info = new HashMap<>();
                putIfPresent(info, "ab_group_name", abGroup);
                info.put("state", "error_config");
                listener.FAdsEvent("ad_initialized", info, FAdsPriority.DEFAULT.getPriority());
            }
        }
    }

    // endregion
}
