/*
 * Turns a JSON ad configuration into settings on a FAdsParams object, and provides helpers that
 * keep small values in a private SharedPreferences file and load the cached or bundled config
 * text. parseAdConfig drives the parse. It clears selectiveInitBlocked, refills the shared
 * initParams map, and picks the tablet, phone or plain section. It then fills banner,
 * interstitial, rewarded, extra, fast and settings fields through private block parsers and
 * outside parser objects. Any ad unit id that containsAdUnitId rejects is not stored and sets
 * selectiveInitBlocked instead. The preferences handle, initParams, launchCount and
 * selectiveInitBlocked are static, so every caller in the process shares them.
 */
package com.lanbezo.applovinmax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.config.FailToShowConfigParser;
import ads.config.FailToShowParser;
import ads.config.InterstitialDelayParser;
import ads.config.NetworkNameMapper;
import ads.config.RewardFlagsParser;
import ads.config.ShowFlagsParser;
import pelnozo.StartDelayParser;
import app.banner.BannerExtraMapper;
import app.banner.BannerSettingsParser;
import app.banner.CascadeFloorMapper;
import ads.bidmachine.BidMachineAdapter;
import app.expiration.NetworkExpired;
import floor.WaterfallInfo;
import solmevel.SolmevelConfigLoader;
import logging.AppLogger;
import fads.reporting.FAdsParamsLoader;
import ads.segmentation.AdUnitFloorParams;
import services.ServiceLocator;
import com.lanbezo.fadscontroler.WebViewInfo;

/**
 * Holds only static members. Callers pass in the Activity, Context, listeners and the FAdsParams
 * to change, and the class keeps the shared handle, map and counters between calls.
 */
@SuppressWarnings({"SameParameterValue", "SpellCheckingInspection", "StatementWithEmptyBody", "IfCanBeSwitch", "deprecation"})
@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public final class FAdsConfigUtils {

    // Sent as the "mediation" value, both by buildInitParams and by putMediation. It is protected,
    // static and not final, so code that can reach it may reassign it and change later events.
    protected static String version = "v3";

    // Upper bound on length for the webview user agent in initParams and for the JSON parse error
    // text. For example, a 150-character user agent keeps its first 100 characters.
    public static int maxValueLength = 100;
    // Created lazily from the "fads_storage" file by whichever helper runs first. Every later call
    // reuses that one handle, whatever Activity it passes.
    private static SharedPreferences preferences;

    // One map shared by every call. buildInitParams clears and refills it, and the error paths of
    // parseAdConfig write into the same instance before handing it to the listener, so a listener
    // that keeps the reference will see later changes.
    private final static HashMap<String, String> initParams = new HashMap<>();
    // Supplies the "udgid" value that buildInitParams places in initParams.
    private static final UuidProvider udgidProvider = DefaultUuidProvider.INSTANCE;
    // Goes up by one on each parseAdConfig call that gets past the first log lines.
    // buildInitParams reads it to tell the first parse since the class loaded from later ones.
    private static final AtomicInteger launchCount = new AtomicInteger(0);
    // Reset to false at the start of each parseAdConfig and set to true whenever a configured ad
    // unit id fails containsAdUnitId. It is public so other code can read the result after a
    // parse.
    public static final AtomicBoolean selectiveInitBlocked = new AtomicBoolean(false);
    // Matches the 8-4-4-4-12 hex group layout, with optional surrounding curly braces. For example
    // "{01234567-89ab-cdef-0123-456789abcdef}" matches and the same text without dashes does not.
    private static final Pattern UUID_PATTERN = Pattern.compile("^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$");

    // Queues the runnable on the handler, so it runs later on that handler's looper thread, not
    // inside this call.
    static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    // сохраняем значение флага x  в Preferences
    @SuppressLint("VisibleForTests")
    protected static void storeBool(final Activity activity, String flag, final boolean x) {
        // Any exception is logged and dropped, so the caller gets no signal. An example is a null
        // activity before the handle exists. apply() updates the in-memory map at once and writes
        // to disk in the background, so a readBool right after sees the new value.
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(flag, x);
            editor.apply();
        } catch (Exception e) {
            AppLogger.log("storeBool error: %s ", e.getLocalizedMessage());
        }
    }


    // сохраняем строку в Preferences
    protected static void storeString(Activity activity, String flag, String value) {
        // Follows the same lazy-handle and swallow-and-log pattern as storeBool. The value is
        // written with apply(), so the disk write happens asynchronously.
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(flag, value);
            editor.apply();
        } catch (Exception e) {
            AppLogger.log("storeString error %s ", e.getLocalizedMessage());
        }
    }

    //см есть ли ключ в Preferences
    protected static boolean checkFlagExists(Activity activity, String flag) {
        // result starts as false, so an error reads the same as an absent key. Use this before
        // readBool or readString when a stored false or "" must be told apart from a missing
        // entry.
        boolean result = false;
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            result = preferences.contains(flag);
        } catch (Exception e) {
            AppLogger.log("checkIfFlagExistOnDisk error %s ", e.getLocalizedMessage());
        }
        return result;
    }

    // Удаление ключа
    protected static void removeKey(Activity activity, String keyToRemove) {
        // Removing a key that is not present changes nothing. The removal reaches disk
        // asynchronously through apply().
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            preferences.edit().remove(keyToRemove).apply();
        } catch (Exception e) {
            AppLogger.log("removeKey error %s ", e.getLocalizedMessage());
        }
    }

    // чтение значения из Preferences
    @SuppressLint("VisibleForTests")
    protected static boolean readBool(Activity activity, String flag) {
        boolean result=false;
        // Gives false when the key is missing and also on any error. One such error is a key that
        // holds a non-boolean value, which makes getBoolean throw a ClassCastException that the
        // catch handles.
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            result = preferences.getBoolean(flag, false);
        } catch (Exception e) {
            AppLogger.log("readBool error %s ", e.getLocalizedMessage());
        }
        return result;
    }

    // Gives "" when the key is missing, holds another type, or the lookup fails. A stored empty
    // string therefore looks the same as none, and only checkFlagExists separates them.
    protected static String readString(Activity activity, String flag) {
        String result="";
        try {
            if (preferences == null) {
                preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
            }
            result = preferences.getString(flag, "");
        } catch (Exception e) {
            AppLogger.log("readStringx error %s ", e.getLocalizedMessage());
        }
        return result;
    }

    // Only creates the shared handle. Every other preference helper does this on demand, so
    // calling this first just moves the creation earlier.
    protected static void initPreferences(final Activity activity) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("fads_storage", Context.MODE_PRIVATE);
        }
    }

    // Deletes the cached "FAdsConfigV3" in the app's internal files directory. It returns true
    // only when the file existed, was not a directory, and delete succeeded. After a successful
    // delete, readConfigFile finds no internal file and falls back to the assets copy with the
    // same name.
    static boolean clearConfigCache(Context context) {
        try {
            File configFile = new File(context.getFilesDir(), "FAdsConfigV3");
            if (configFile.exists() && !configFile.isDirectory()) {
                boolean result = configFile.delete();
                if (result) {
                    AppLogger.log("cache cleared");
                    return result;
                } else return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    // Returns false for null. The whole string must match, so "0123456789abcdef" passes, while 15
    // or 17 characters, or letters past f, fail.
    public static boolean isBannerAdUnitString(String adUnit) {
        // A MAX ad unit id: 16 hex characters.
        return adUnit != null && adUnit.matches("[0-9a-fA-F]{16}");
    }

    // Treats input as a dp value and returns the pixel count that convertDpToPx computes for this
    // context.
    public static int resolveResourceInt(Context context, int input) {
        return FAdsApplovinMaxHelper.Companion.convertDpToPx(context, input);
    }

    // Synchronized on the class, so concurrent impressions are handled one at a time. The revenue
    // string comes from BigDecimal.valueOf, for example 0.0025 gives "0.0025". Zero, negative and
    // NaN inputs all leave rev as "0", because NaN > 0 is false. A null network becomes "unknown"
    // first, which keeps the equalsIgnoreCase check below from throwing.
    public static synchronized String sendImpressionData(final FAdsApplovinMaxListener fadsApplovinMaxListener, double revenueData, @Nullable final String adUnit, @Nullable String networkName) {
        if (networkName == null) networkName = "unknown";
        String rev = "0";
        try {
            if (revenueData > 0) rev = BigDecimal.valueOf(revenueData).toString(); else rev = "0";
            AppLogger.log("imp list: sendImpressionData revenue= %s ",rev);
        } catch (Exception e) {
            AppLogger.log("imp list: Error, impression data adUnitId= %s %s %s %s %s", adUnit, ":\n", rev, ":\n", e.getLocalizedMessage());
            rev = "0";
        }
        if (fadsApplovinMaxListener != null) {
            // A "0" revenue raises an "ads_error" event unless the network is APPLOVIN_DIRECTSOLD
            // in any letter case. For example, revenueData -1.0 from network "Foo" returns "0" and
            // sends revenue "0", value "-1.0" and the mapped network name.
            if (rev.equals("0") && !networkName.equalsIgnoreCase("APPLOVIN_DIRECTSOLD")) {
                final HashMap<String, String> params = new HashMap<>();
                try {
                    putMediation(params);
                    params.put("revenue", rev);
                    params.put("value", String.valueOf(revenueData));
                    params.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
                } catch (Exception exception) {
                    AppLogger.log("App_assert error %s ", exception.getLocalizedMessage());
                }
                // Placed outside the inner try, so the event still carries this text even when
                // putMediation or the network mapping threw before the other keys were added.
                params.put("error", "error parsing revenue value");
                fadsApplovinMaxListener.FAdsEvent("ads_error", params, FAdsEventLevel.DEFAULT.getLevel());
            }
        }
        return rev;
    }

    // The ad unit id is stored only if containsAdUnitId accepts it. A rejected id sets the block
    // flag and leaves the previous id in place. Every flag resets to false when its block or key
    // is absent. Everything sits inside a Throwable catch, so a wrongly typed value, such as
    // "settings" given as a string, logs and keeps whatever fields were set before the failure.
    private static void parseInterstitialExtraBlock(FAdsParams currentConfig, JSONObject extractedJsonObject) throws JSONException {
        try {

            if (extractedJsonObject.has("interstitialExtraAdUnit")) {
                String adUnitInterstitialFast = extractedJsonObject.getString("interstitialExtraAdUnit");
                if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(adUnitInterstitialFast)){
                    currentConfig.setAdUnitInterstitialExtra(adUnitInterstitialFast);
                } else {
                    AppLogger.log("[Protection of selective init]: interstitialExtraAdUnit failed to get set from config.");
                    selectiveInitBlocked.set(true);
                }
            }
            // A missing "interstitialExtra" object clears all four derived fields, including the
            // queue, so a config without this block removes the extra interstitial settings from
            // an earlier parse.
            if (extractedJsonObject.has("interstitialExtra")) {
                JSONObject interstitialExtra = extractedJsonObject.getJSONObject("interstitialExtra");
                if (interstitialExtra.has("settings")) {
                    JSONObject settings = interstitialExtra.getJSONObject("settings");
                    if (settings.has("isSkipRealPriceForExtraCompare")) {
                        currentConfig.setSkipRealPriceInterstitialExtra(settings.getInt("isSkipRealPriceForExtraCompare") == 1);
                    } else currentConfig.setSkipRealPriceInterstitialExtra(false);
                    if (settings.has("isLaunchOnStart")) {
                        currentConfig.setLaunchOnStartInterstitial(settings.getInt("isLaunchOnStart") == 1);
                    } else currentConfig.setLaunchOnStartInterstitial(false);
                } else {
                    currentConfig.setSkipRealPriceInterstitialExtra(false);
                    currentConfig.setLaunchOnStartInterstitial(false);
                }
                if (interstitialExtra.has("isSequentialDisabled")) {
                    currentConfig.setSequentialDisabledInterstitialExtra(interstitialExtra.getInt("isSequentialDisabled") == 1);
                } else currentConfig.setSequentialDisabledInterstitialExtra(false);
                // parseManualExpiration returns null both when "manualExpiration" is absent and
                // when it yields no valid entries, so a null queue means no manual expiration
                // rules.
                currentConfig.setInterstitialExtraQueue(parseManualExpiration(interstitialExtra));
            } else {
                currentConfig.setSkipRealPriceInterstitialExtra(false);
                currentConfig.setLaunchOnStartInterstitial(false);
                currentConfig.setSequentialDisabledInterstitialExtra(false);
                currentConfig.setInterstitialExtraQueue(null);
            }
        } catch (Throwable t) {
            AppLogger.log("error parsing extractInterstitialExtraWF: " + t.getMessage());
        }
    }

    // Unlike the interstitial blocks, this has no try/catch, so a JSONException here ends the
    // whole parseAdConfig run in its JSON error handler. When "settings" exists, an absent
    // isSkipRealPriceForExtraCompare or isLaunchOnStart leaves the value from an earlier parse in
    // place. Both are reset to false only when "settings" itself is missing.
    private static void parseRewardedExtraBlock(FAdsParams currentConfig, JSONObject extractedJsonObject) throws JSONException {
        if (extractedJsonObject.has("rewardedExtraAdUnit")) {
            String rewardedExtra = extractedJsonObject.getString("rewardedExtraAdUnit");
            if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(rewardedExtra)){
                currentConfig.setAdUnitRewardedExtra(rewardedExtra);
            } else {
                AppLogger.log("[Protection of selective init]: rewardedExtraAdUnit failed to get set from config.");
                selectiveInitBlocked.set(true);
            }
        }
        if (extractedJsonObject.has("rewardedExtra")) {
            JSONObject rewardedExtra = extractedJsonObject.getJSONObject("rewardedExtra");
            if (rewardedExtra.has("settings")) {
                JSONObject settings = rewardedExtra.getJSONObject("settings");
                if (settings.has("isSkipRealPriceForExtraCompare")) {
                    currentConfig.setSkipRealPriceRewardedExtra(settings.getInt("isSkipRealPriceForExtraCompare") == 1);
                }
                if (settings.has("isLaunchOnStart")) {
                    currentConfig.setLaunchOnStart(settings.getInt("isLaunchOnStart") == 1);
                }
            } else {
                currentConfig.setSkipRealPriceRewardedExtra(false);
                currentConfig.setLaunchOnStart(false);
            }
            if (rewardedExtra.has("isSequentialDisabled")) {
                currentConfig.setSequentialDisabledRewardedExtra(rewardedExtra.getInt("isSequentialDisabled") == 1);
            } else currentConfig.setSequentialDisabledRewardedExtra(false);
            currentConfig.setRewardedExtraQueue(parseManualExpiration(rewardedExtra));
        } else {
            currentConfig.setSkipRealPriceRewardedExtra(false);
            currentConfig.setSequentialDisabledRewardedExtra(false);
            currentConfig.setLaunchOnStart(false);
            currentConfig.setRewardedExtraQueue(null);
        }
    }

    // The structure matches the interstitial extra block, except that the settings object, or null
    // when it is absent, also goes to ShowFlagsParser.parseRepeatOnFail. When the whole
    // "interstitialFast" block is missing, parseRepeatOnFail is not called, so its fields keep
    // their earlier values.
    private static void parseInterstitialFastBlock(FAdsParams currentConfig, JSONObject extractedJsonObject) {
        try {
            if (extractedJsonObject.has("interstitialFastAdUnit")) {
                String adUnitInterstitialFast = extractedJsonObject.getString("interstitialFastAdUnit");
                if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(adUnitInterstitialFast)){
                    currentConfig.setAdUnitInterstitialFast(adUnitInterstitialFast);
                } else {
                    AppLogger.log("[Protection of selective init]: interstitialFastAdUnit failed to get set from config.");
                    selectiveInitBlocked.set(true);
                }
            }
            if (extractedJsonObject.has("interstitialFast")) {
                JSONObject interstitialFast = extractedJsonObject.getJSONObject("interstitialFast");
                if (interstitialFast.has("settings")) {
                    JSONObject settings = interstitialFast.getJSONObject("settings");
                    if (settings.has("isSkipRealPriceForExtraCompare")) {
                        currentConfig.setSkipRealPriceInterstitialFast(settings.getInt("isSkipRealPriceForExtraCompare") == 1);
                    } else currentConfig.setSkipRealPriceInterstitialFast(false);
                    //определяем флаги показа для interstitialFastAdUnit
                    ShowFlagsParser.Companion.parseRepeatOnFail(settings,currentConfig);
                } else {
                    currentConfig.setSkipRealPriceInterstitialFast(false);
                    ShowFlagsParser.Companion.parseRepeatOnFail(null,currentConfig);
                }
                if (interstitialFast.has("isSequentialDisabled")) {
                    currentConfig.setSequentialDisabledInterstitialFast(interstitialFast.getInt("isSequentialDisabled") == 1);
                } else currentConfig.setSequentialDisabledInterstitialFast(false);
                currentConfig.setInterstitialFastWaterfall(parseManualExpiration(interstitialFast));
            } else {
                currentConfig.setSkipRealPriceInterstitialFast(false);
                currentConfig.setSequentialDisabledInterstitialFast(false);
                currentConfig.setInterstitialFastWaterfall(null);
            }
        } catch (Throwable t) {
            AppLogger.log("error parsing extractInterstitialFastWF: %s", t.getMessage());
        }
    }

    // Builds WaterfallInfo only when high, medium and low are all non-empty and all pass
    // containsAdUnitId. Low falls back to the sibling "interstitialAdUnit" and retry defaults to
    // 3. For example {"adUnitHigh":"a","adUnitMedium":"b"} beside interstitialAdUnit "c" gives
    // WaterfallInfo(a, b, c, 3). Any empty id clears the info, while a rejected id only sets the
    // block flag. A missing block changes nothing.
    private static void parseInterstitialFloorOptimization(FAdsParams currentConfig, JSONObject extractedJsonObject) {
        try {
            if (extractedJsonObject.has("interstitialFloorOptimization")) {
                JSONObject jsonFloor = extractedJsonObject.getJSONObject("interstitialFloorOptimization");
                String adUnitHigh = jsonFloor.optString("adUnitHigh", "");
                String adUnitMedium = jsonFloor.optString("adUnitMedium", "");
                String adUnitLow = jsonFloor.optString("adUnitLow", extractedJsonObject.optString("interstitialAdUnit", ""));
                int retry = jsonFloor.optInt("retry", 3);

                if (!adUnitHigh.isEmpty() && !adUnitMedium.isEmpty() && !adUnitLow.isEmpty()) {
                    if (FAdsApplovinMaxHelper.Companion.containsAdUnitId(adUnitHigh) &&
                            FAdsApplovinMaxHelper.Companion.containsAdUnitId(adUnitMedium) &&
                            FAdsApplovinMaxHelper.Companion.containsAdUnitId(adUnitLow)) {
                        currentConfig.setWaterfallInfo(new WaterfallInfo(
                                adUnitHigh, adUnitMedium, adUnitLow, retry));
                    } else {
                        AppLogger.log("[Protection of selective init]: interstitialFloorOptimization failed to get set from config.");
                        selectiveInitBlocked.set(true);
                    }
                } else {
                    currentConfig.setWaterfallInfo(null);
                }
            }
        } catch (Throwable t) {
            AppLogger.log("error parsing interstitialFloorOptimization: %s", t.getMessage());
        }
    }

    // Always runs the three rewarded parsers in the same order and passes null when "settings" is
    // absent. If any of them throws, all three are run again with null, the same calls used for a
    // missing "settings", so the fields end in that state however far the first pass got.
    private static void parseRewardedSettingsBlock(FAdsParams currentConfig, JSONObject extractedJsonObject) {
        try {
            if (extractedJsonObject.has("settings")) {
                JSONObject settings = extractedJsonObject.getJSONObject("settings");
                FAdsSettingsParser.Companion.parseRewardedSettings(settings,currentConfig);
                RewardFlagsParser.Companion.parseRewardFlags(settings,currentConfig);
                FailToShowConfigParser.Companion.parse(settings,currentConfig);
            } else {
                FAdsSettingsParser.Companion.parseRewardedSettings(null, currentConfig);
                RewardFlagsParser.Companion.parseRewardFlags(null,currentConfig);
                FailToShowConfigParser.Companion.parse(null,currentConfig);
            }
        } catch (Throwable t) {
            FAdsSettingsParser.Companion.parseRewardedSettings(null, currentConfig);
            RewardFlagsParser.Companion.parseRewardFlags(null,currentConfig);
            FailToShowConfigParser.Companion.parse(null,currentConfig);
            AppLogger.log("error parsing parseRewardedSettingsBlock: %s ", t.getMessage());
        }
    }

    // The interstitial counterpart of parseRewardedSettingsBlock. It runs the same three-step
    // order and reruns with null after any failure.
    private static void parseInterstitialSettingsBlock(FAdsParams currentConfig, JSONObject extractedJsonObject) {
        try {
            if (extractedJsonObject.has("settings")) {
                JSONObject settings = extractedJsonObject.getJSONObject("settings");
                FAdsSettingsParser.Companion.parseInterstitialSettings(settings,currentConfig);
                ShowFlagsParser.Companion.parseFlags(settings,currentConfig);
                FailToShowParser.Companion.parse(settings,currentConfig);
            } else {
                FAdsSettingsParser.Companion.parseInterstitialSettings(null, currentConfig);
                ShowFlagsParser.Companion.parseFlags(null,currentConfig);
                FailToShowParser.Companion.parse(null,currentConfig);
            }
        } catch (Throwable t) {
            FAdsSettingsParser.Companion.parseInterstitialSettings(null, currentConfig);
            ShowFlagsParser.Companion.parseFlags(null,currentConfig);
            FailToShowParser.Companion.parse(null,currentConfig);
            AppLogger.log("error parsing parseInterstitialSettingsBlock: %s ", t.getMessage());
        }
    }

    // Changes currentConfig in place and returns that same object. setInit(true) and
    // setEndTimerListener run only when parsing finished without an exception, and
    // setEndTimerListener is called with no null check. On a JSON or other failure, the listener
    // gets "ad_initialized" with an error state, and the config keeps whatever fields were set
    // before the failure. buildInitParams runs before parseConfigIdInternal, so the config_id it
    // records is the id left by the previous parse.
    public static FAdsParams parseAdConfig(final Activity activity, final FAdsParams currentConfig, final String json, String adTag, @Nullable String abGroup, final FAdsApplovinMaxListener fadsApplovinMaxListener, final FAdsEndTimerListener setEndTimerListener) {

        // Reset first, so after the call the flag reflects only ids rejected during this parse.
        selectiveInitBlocked.set(false);

        if (adTag == null || adTag.isEmpty()) {
            adTag = "ads";
        }

        try {

            boolean needLog = currentConfig.isLogged();
            // The thread name is looked up only when logging is already on, and is empty
            // otherwise.
            final String threadName = (needLog) ? Thread.currentThread().getName() : "";
            AppLogger.log("v3 ad key: %s, threadName: %s ", adTag, threadName);
            AppLogger.log("v3 ad config: %s ", json);

            // Фиксируем новый запуск
            launchCount.incrementAndGet();

            buildInitParams(activity, abGroup, currentConfig);

            JSONObject fullJson = new JSONObject(json);
            // getJSONObject throws when the tag key is missing or is not an object. That
            // JSONException reaches the handler below, which reports an error_json_parse state.
            JSONObject extractedJsonObject = fullJson.getJSONObject(adTag);

            String configHash = parseConfigIdInternal(fullJson, currentConfig);

            AppLogger.log("v3 ad hash config: %s ", configHash);

            JSONObject ads;
            // The "ads" wrapper is optional. Without it, the tag's own object is searched for the
            // device sections.
            if (extractedJsonObject.has("ads")) {
                ads = extractedJsonObject.getJSONObject("ads");
            } else {
                ads = extractedJsonObject;
            }
            JSONObject phone = ads;
            if (ads != null) {
                // Picks the device section. "tablet" is used only when isTablet() and the key
                // exists, then "phone" if present, and otherwise the ads object itself. So a
                // tablet config with only "phone" still uses the phone settings.
                if (currentConfig.isTablet() && ads.has("tablet")) {
                    phone = ads.getJSONObject("tablet");
                } else if (ads.has("phone")) {
                    phone = ads.getJSONObject("phone");
                }
                AppLogger.log("Ad Config: \n %s ", phone);
                if (phone.has("log")) {
                    // ORed with the current value, so "log":1 can switch verbose logging on, but
                    // "log":0 never switches off logging that an earlier parse or the caller
                    // enabled.
                    currentConfig.setLog(currentConfig.isLogged() || phone.getInt("log") == 1);
                    AppLogger.setVerbose(currentConfig.isLogged());
                }
                try {
                    if (phone.has("loggingState")) {
                        FAdsLoggingState.setEnabled(phone.getInt("loggingState") == 1);
                    }
                } catch (Exception e) {
                    AppLogger.log("loggingState error: %s ", e.getLocalizedMessage());
                }

                if (phone.has("banner")) {
                    JSONObject banner = phone.getJSONObject("banner");
                    if (banner.has("delayLongWaterfall")) {
                        // Both banner delays keep the config units as floats and become 0 when
                        // absent.
                        currentConfig.setBannerDelayLongWaterfall((float) banner.getDouble("delayLongWaterfall"));
                    } else currentConfig.setBannerDelayLongWaterfall(0);
                    if (banner.has("delayLongRequest")) {
                        currentConfig.setBannerDelayLongRequest((float) banner.getDouble("delayLongRequest"));
                    } else currentConfig.setBannerDelayLongRequest(0);

                    if (banner.has("waterfallsDelays")) {
                        try {
                            JSONArray waterfallsDelays = banner.getJSONArray("waterfallsDelays");
                            long[] bannerWaterfallsDelays = new long[waterfallsDelays.length()];
                            for (int i = 0; i < waterfallsDelays.length(); i++) {
                                // Each element goes through its string form, so both integers and
                                // decimals parse. The value is multiplied by 1000 and truncated,
                                // so [0.5, 2, 1.2345] becomes [500, 2000, 1234]. Any bad element
                                // skips the setter and keeps the previous array.
                                double val = Double.valueOf(String.valueOf(waterfallsDelays.get(i)));
                                bannerWaterfallsDelays[i] = (long) (val * 1000);
                            }
                            currentConfig.setBannerWaterfallsDelays(bannerWaterfallsDelays);
                        } catch (Exception e) {
                            AppLogger.log("error parsing waterfallsDelays/banner: %s ", e.getMessage());
                        }
                    } else
                        currentConfig.setBannerWaterfallsDelays(null);

                    // parseSegmentation returns null unless "seg" yields a valid
                    // floors-and-ad-units pairing, so the banner waterfall is cleared when the
                    // block has no valid segmentation.
                    currentConfig.setBannerWaterfall(parseSegmentation(banner));
                    currentConfig.setBannerStartDelay(StartDelayParser.Companion.parse(banner));
                    //определяем флаги показа для baner
                    BannerSettingsParser.Companion.parseBannerSettings(activity, currentConfig, banner);

                }

                // Runs whether or not a "banner" object exists, and reads the whole device
                // section.
                BannerExtraMapper.Companion.parse(currentConfig, phone);

                if (phone.has("interstitial")) {
                    JSONObject interstitial = phone.getJSONObject("interstitial");
                    // The settings parsers run before the delays below. Their own failures are
                    // caught inside the call, so they cannot stop the delay parsing.
                    parseInterstitialSettingsBlock(currentConfig, interstitial);
                    if (interstitial.has("delayLongWaterfall")) {
                        currentConfig.setInterstitialDelayLongWaterfall((float) interstitial.getDouble("delayLongWaterfall"));
                    } else currentConfig.setInterstitialDelayLongWaterfall(0);
                    if (interstitial.has("delayLongRequest")) {
                        currentConfig.setInterstitialDelayLongRequest((float) interstitial.getDouble("delayLongRequest"));
                    } else currentConfig.setInterstitialDelayLongRequest(0);

                    // Same conversion as the banner array: each value times 1000, truncated to
                    // long. A failure keeps the old array, and an absent key sets null.
                    if (interstitial.has("waterfallsDelays")) {
                        try {
                            JSONArray waterfallsDelays = interstitial.getJSONArray("waterfallsDelays");
                            long[] interstitialWaterfallsDelays = new long[waterfallsDelays.length()];
                            for (int i = 0; i < waterfallsDelays.length(); i++) {
                                double val = Double.valueOf(String.valueOf(waterfallsDelays.get(i)));
                                interstitialWaterfallsDelays[i] = (long) (val * 1000);
                            }
                            currentConfig.setInterstitialWaterfallsDelays(interstitialWaterfallsDelays);
                        } catch (Exception e) {
                            AppLogger.log("error parsing waterfallsDelays/interstitial: %s ", e.getMessage());
                        }
                    } else currentConfig.setInterstitialWaterfallsDelays(null);

                    // Segmentation, start delay and manual-expiration queue are each recomputed
                    // from this block, so an absent sub-key clears that field.
                    currentConfig.setInterstitialWaterfall(parseSegmentation(interstitial));
                    currentConfig.setDelayInterstitialStartDelay(StartDelayParser.Companion.parse(interstitial));
                    currentConfig.setInterstitialQueue(parseManualExpiration(interstitial));
                }
                // When "interstitial" or "rewarded" is absent from the device section, none of
                // these fields are touched and they keep their values from an earlier parse.
                if (phone.has("rewarded")) {
                    JSONObject rewarded = phone.getJSONObject("rewarded");
                    parseRewardedSettingsBlock(currentConfig, rewarded);
                    if (rewarded.has("delayLongWaterfall")) {
                        currentConfig.setRewardedDelayLongWaterfall((float) rewarded.getDouble("delayLongWaterfall"));
                    } else currentConfig.setRewardedDelayLongWaterfall(0);
                    if (rewarded.has("delayLongRequest")) {
                        currentConfig.setRewardedDelayLongRequest((float) rewarded.getDouble("delayLongRequest"));
                    } else currentConfig.setRewardedDelayLongRequest(0);


                    // Rewarded delays use the same ×1000 truncation and keep-on-failure rule as
                    // the banner and interstitial arrays.
                    if (rewarded.has("waterfallsDelays")) {
                        try {
                            JSONArray waterfallsDelays = rewarded.getJSONArray("waterfallsDelays");
                            long[] rewardedWaterfallsDelays = new long[waterfallsDelays.length()];
                            for (int i = 0; i < waterfallsDelays.length(); i++) {
                                double val = Double.valueOf(String.valueOf(waterfallsDelays.get(i)));
                                rewardedWaterfallsDelays[i] = (long) (val * 1000);
                            }
                            currentConfig.setRewardedWaterfallsDelays(rewardedWaterfallsDelays);
                        } catch (Exception e) {
                            AppLogger.log("error parsing waterfallsDelays/rewarded: %s ", e.getMessage());
                        }
                    } else currentConfig.setRewardedWaterfallsDelays(null);

                    currentConfig.setRewardedWaterfall(parseSegmentation(rewarded));
                    currentConfig.setRewardedStartDelay(StartDelayParser.Companion.parse(rewarded));
                    currentConfig.setRewardedQueue(parseManualExpiration(rewarded));

                }
                // The catch passes any JSONException on unchanged, so a wrongly typed value inside
                // "settings" ends the whole parse in the outer JSON handler.
                try {
                    if (phone.has("settings")) {
                        JSONObject settings = phone.getJSONObject("settings");
                        if (settings.has("isEventRevenuePaidBanner")) {
                            currentConfig.setEventRevenuePaidBanner(settings.getInt("isEventRevenuePaidBanner") == 1);
                        } else currentConfig.setEventRevenuePaidBanner(false);
                        if (settings.has("isEventRevenuePaidInterstitial")) {
                            currentConfig.setEventRevenuePaidInterstitial(settings.getInt("isEventRevenuePaidInterstitial") == 1);
                        } else currentConfig.setEventRevenuePaidInterstitial(false);
                        if (settings.has("isEventRevenuePaidRewarded")) {
                            currentConfig.setEventRevenuePaidRewarded(settings.getInt("isEventRevenuePaidRewarded") == 1);
                        } else currentConfig.setEventRevenuePaidRewarded(false);
                        if (settings.has("isEventAssert")) {
                            currentConfig.setEventAssert(settings.getInt("isEventAssert") == 1);
                        } else currentConfig.setEventAssert(false);
                        if (settings.has("isShouldRewardFallback")) {
                            currentConfig.setShouldRewardFallback(settings.getInt("isShouldRewardFallback") == 1);
                        } else currentConfig.setShouldRewardFallback(false);
                        if (settings.has("isSelectiveInitEnabled")) {
                            currentConfig.setSelectiveInitEnabled(settings.getInt("isSelectiveInitEnabled") == 1);
                        } else currentConfig.setSelectiveInitEnabled(false);
                        if (settings.has("isCustomAdImpressionEnabled")) {
                            currentConfig.setCustomAdImpressionEnabled(settings.getInt("isCustomAdImpressionEnabled") == 1);
                        } else currentConfig.setCustomAdImpressionEnabled(true);
                        if (settings.has("testModeNetworkIs")) {
                            // The testModeNetworkIs text is kept through setLastError and falls
                            // back to "" when absent.
                            currentConfig.setLastError(settings.getString("testModeNetworkIs"));
                        } else currentConfig.setLastError("");
                        if (settings.has("pauseBeforeShowDebugger")) {
                            // Whole seconds in the config become milliseconds, so 5 becomes 5000,
                            // and an absent key gives 20000.
                            currentConfig.setPauseBeforeShowDebugger(settings.getInt("pauseBeforeShowDebugger") * 1000);
                        } else currentConfig.setPauseBeforeShowDebugger(20000);
                        // Has no else branch and is not reset in the no-settings branch below, so
                        // an earlier value survives a config that omits it.
                        if (settings.has("isBannerAdaptive")) {
                            currentConfig.setBannerAdaptive(settings.getInt("isBannerAdaptive") == 1);
                        }
                        if (settings.has("blockBannerTouchesRightSize")) {
                            // Read as a double and truncated to int, so 12.7 becomes 12. Each side
                            // defaults to 0.
                            currentConfig.setBlockBannerTouchesRightSize((int) settings.getDouble("blockBannerTouchesRightSize"));
                        } else currentConfig.setBlockBannerTouchesRightSize(0);
                        if (settings.has("blockBannerTouchesLeftSize")) {
                            currentConfig.setBlockBannerTouchesLeftSize((int) settings.getDouble("blockBannerTouchesLeftSize"));
                        } else currentConfig.setBlockBannerTouchesLeftSize(0);
                        if (settings.has("blockBannerTouchesTopSize")) {
                            currentConfig.setBlockBannerTouchesTopSize((int) settings.getDouble("blockBannerTouchesTopSize"));
                        } else currentConfig.setBlockBannerTouchesTopSize(0);
                        if (settings.has("blockBannerTouchesBottomSize")) {
                            currentConfig.setBlockBannerTouchesBottomSize((int) settings.getDouble("blockBannerTouchesBottomSize"));
                        } else currentConfig.setBlockBannerTouchesBottomSize(0);
                        if(settings.has("isNeedPaintOverBordersForBlockedBannerTouchesSize")){
                            currentConfig.setNeedPaintOverBorders(settings.getInt("isNeedPaintOverBordersForBlockedBannerTouchesSize") == 1);
                        } else currentConfig.setNeedPaintOverBorders(false);
                        if (settings.has("isBlockBannerTouchesAllNetworks")) {
                            currentConfig.setBlockBannerTouchesAllNetworks(settings.getInt("isBlockBannerTouchesAllNetworks") == 1);
                        } else currentConfig.setBlockBannerTouchesAllNetworks(false);
                        if (settings.has("isNeedCheckConnection")) {
                            currentConfig.setNeedCheckConnection(settings.getInt("isNeedCheckConnection") == 1);
                        } else currentConfig.setNeedCheckConnection(false);
                        if (settings.has("isImmediatelyEvents")) {
                            currentConfig.setImmediatelyEvents((settings.getInt("isImmediatelyEvents") == 1));
                        } else currentConfig.setImmediatelyEvents(false);
                        if (settings.has("isEnabledImmediatelyAdjust")) {
                            currentConfig.setEnabledImmediatelyAdjust(settings.getInt("isEnabledImmediatelyAdjust") == 1);
                        } else currentConfig.setEnabledImmediatelyAdjust(true);
                        if (settings.has("isClickResumeTimeHandler")) {
                            currentConfig.setClickResumeTimeHandler(settings.getInt("isClickResumeTimeHandler") == 1);
                        } else currentConfig.setClickResumeTimeHandler(false);
                        if (settings.has("isEventBannerExpanded")) {
                            currentConfig.setEventBannerExpanded(settings.getInt("isEventBannerExpanded") == 1);
                        } else currentConfig.setEventBannerExpanded(false);
                        if (settings.has("isEventRequestStarted")) {
                            currentConfig.setEventRequestStarted(settings.getInt("isEventRequestStarted") == 1);
                        } else currentConfig.setEventRequestStarted(false);

                        // Must run in both branches because it also resets the map-names flag and
                        // map when settings is null.
                        parseMapNetworkNames(currentConfig, settings);

                        if (settings.has("appStoreUrl")) {
                            currentConfig.setPubmaticAppStoreUrlIn(settings.getString("appStoreUrl"));
                        } else currentConfig.setPubmaticAppStoreUrlIn("");
                        if (settings.has("interstitialReportingThreshold")) {
                            // -1.0 is the value used when no threshold is given.
                            currentConfig.setInterstitialReportingThreshold(settings.getDouble("interstitialReportingThreshold"));
                        } else currentConfig.setInterstitialReportingThreshold(-1.0);
                        if (settings.has("isEventExpiredReloaded")) {
                            currentConfig.setEventExpiredReloaded(settings.getInt("isEventExpiredReloaded") == 1);
                        } else currentConfig.setEventExpiredReloaded(false);
                        if (settings.has("isExpiredChangeShowEvent")) {
                            currentConfig.setExpiredChangeShowEvent(settings.getInt("isExpiredChangeShowEvent") == 1);
                        } else currentConfig.setExpiredChangeShowEvent(false);

                        // These four helpers accept a null settings object, which lets the else
                        // branch reuse them to apply their defaults.
                        parseAudioMuted(settings, currentConfig);
                        parseAnrDetector(settings, currentConfig);
                        parseEventAdLoadFailureInfo(settings, currentConfig);
                        parseAnrDetectorWatcherDisable(settings, currentConfig);

                    } else {
                        // Applies the same defaults that each key gets when it alone is missing,
                        // so a config without "settings" matches one with an empty "settings"
                        // object, apart from isBannerAdaptive.
                        currentConfig.setEventRevenuePaidBanner(false);
                        currentConfig.setEventRevenuePaidInterstitial(false);
                        currentConfig.setEventRevenuePaidRewarded(false);
                        currentConfig.setEventAssert(false);
                        currentConfig.setShouldRewardFallback(false);
                        currentConfig.setSelectiveInitEnabled(false);
                        currentConfig.setCustomAdImpressionEnabled(true);
                        currentConfig.setLastError("");
                        currentConfig.setNeedCheckConnection(false);
                        currentConfig.setImmediatelyEvents(false);
                        currentConfig.setEnabledImmediatelyAdjust(true);
                        currentConfig.setPauseBeforeShowDebugger(20000);
                        parseMapNetworkNames(currentConfig, null);
                        currentConfig.setNeedPaintOverBorders(false);
                        currentConfig.setBlockBannerTouchesAllNetworks(false);
                        currentConfig.setBlockBannerTouchesRightSize(0);
                        currentConfig.setBlockBannerTouchesLeftSize(0);
                        currentConfig.setBlockBannerTouchesTopSize(0);
                        currentConfig.setBlockBannerTouchesBottomSize(0);
                        currentConfig.setClickResumeTimeHandler(false);
                        currentConfig.setEventBannerExpanded(false);
                        currentConfig.setEventRequestStarted(false);
                        currentConfig.setPubmaticAppStoreUrlIn("");
                        currentConfig.setInterstitialReportingThreshold(-1.0);
                        currentConfig.setEventExpiredReloaded(false);
                        currentConfig.setExpiredChangeShowEvent(false);
                        parseAudioMuted(null, currentConfig);
                        parseAnrDetector(null, currentConfig);
                        parseEventAdLoadFailureInfo(null, currentConfig);
                        parseAnrDetectorWatcherDisable(null, currentConfig);
                    }
                } catch (JSONException e) {
                    throw e;
                }

                if (phone.has("bannerDelayLoad")) {
                    // The config value is multiplied by 1000 and truncated, so 2.5 becomes 2500,
                    // with 5000 when absent.
                    currentConfig.setBannerDelayLoad((long) (phone.getDouble("bannerDelayLoad") * 1000));
                } else currentConfig.setBannerDelayLoad(5000);

                if (phone.has("bannerTimeShow")) {
                    currentConfig.setBannerShowTime((long) (phone.getDouble("bannerTimeShow") * 1000));
                } else currentConfig.setBannerShowTime(15000);
                if (phone.has("bannerTimeShowExt")) {
                    // bannerTimeShowExt equal to 1 turns on setLogEnabled. Any other value, or a
                    // missing key, turns it off.
                    currentConfig.setLogEnabled((phone.getInt("bannerTimeShowExt") == 1));
                } else currentConfig.setLogEnabled(false);

                if (phone.has("delayInterstitialInterstitial")) {
                    // Both delays between ads use the same ×1000 conversion and default to 1000.
                    currentConfig.setInterstitialDelayInterstitial((long) (phone.getDouble("delayInterstitialInterstitial") * 1000));
                } else currentConfig.setInterstitialDelayInterstitial(1000);

                currentConfig.setDelayInterstitial(InterstitialDelayParser.Companion.parseDelay(phone));

                if (phone.has("delayRewardedInterstitial")) {
                    currentConfig.setDelayRewardedInterstitial((long) (phone.getDouble("delayRewardedInterstitial") * 1000));
                } else currentConfig.setDelayRewardedInterstitial(1000);

                //определяем и активируем все возможные adUnits из полученного конфига
                if (phone.has("bannerAdUnit")) {
                    // getString coerces or throws on a non-string value, and a throw ends the
                    // parse. An id that containsAdUnitId rejects leaves the old banner unit and
                    // sets the block flag.
                    String bannerAdUnit = phone.getString("bannerAdUnit");

                    if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(bannerAdUnit)){
                        currentConfig.setAdUnitBanner(bannerAdUnit);
                    } else {
                        AppLogger.log("[Protection of selective init]: bannerAdUnit failed to get set from config.");
                        selectiveInitBlocked.set(true);
                    }
                }

                // Runs between the banner and interstitial id parsing and reads the device section
                // directly.
                CascadeFloorMapper.Companion.parse(currentConfig, phone);

                if (phone.has("interstitialAdUnit")) {
                    String interstitialAdUnit = phone.getString("interstitialAdUnit");

                    if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(interstitialAdUnit)){
                        currentConfig.setAdUnitInterstitial(interstitialAdUnit);
                    } else {
                        AppLogger.log("[Protection of selective init]: interstitialAdUnit failed to get set from config.");
                        selectiveInitBlocked.set(true);
                    }
                }

                //определяем параметры фалбеков из конфига
                parseInterstitialFloorOptimization(currentConfig, phone);

                // parseInterstitialExtraBlock catches its own errors, but its declared
                // JSONException keeps this call site inside the outer handler.
                parseInterstitialExtraBlock(currentConfig, phone);

                parseInterstitialFastBlock(currentConfig, phone);


                if (phone.has("rewardedAdUnit")) {
                    String rewardedAdUnit = phone.getString("rewardedAdUnit");
                    if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(rewardedAdUnit)){
                        currentConfig.setAdUnitRewarded(rewardedAdUnit);
                    } else {
                        AppLogger.log("[Protection of selective init]: rewardedAdUnit failed to get set from config.");
                        selectiveInitBlocked.set(true);
                    }
                }

                // Comes after rewardedAdUnit. Because it has no internal catch, a bad value here
                // skips everything below, including setInit.
                parseRewardedExtraBlock(currentConfig, phone);

                // Creative Debugger Enable flag
                if (phone.has("isCreativeDebuggerEnabled")) {
                    currentConfig.setCreativeDebuggerEnabled(phone.getInt("isCreativeDebuggerEnabled") == 1);
                } else currentConfig.setCreativeDebuggerEnabled(true);

                // Show Mediation Debugger flag
                if (phone.has("isShowMediationDebugger")) {
                    currentConfig.setShowMediationDebugger(phone.getInt("isShowMediationDebugger") == 1);
                } else currentConfig.setShowMediationDebugger(false);

                if (phone.has("isSingleBannerView")) {
                    currentConfig.setSingleBannerView(phone.getInt("isSingleBannerView") == 1);
                } else currentConfig.setSingleBannerView(true);

                try {
                    //Amazon creds
                    FAdsBiddingParser.applyConfig(currentConfig, phone);
                    // The bidding config and its parameters are applied inside their own try, so a
                    // failure here only logs and the parse goes on.
                    FAdsAmazonBidding.applyAmazonParams(currentConfig);

                } catch (Exception e) {
                    AppLogger.log("error parsing AMAZON: %s ", e.getMessage());
                }

                // Starts asynchronous loading from the config as it stands at this point, so
                // fields set below this line may not be seen by that load.
                BidMachineAdapter.INSTANCE.loadConfigAsync(currentConfig);

                if (phone.has("filter_events")) {
                    try {
                        JSONArray filter_events = phone.getJSONArray("filter_events");
                        // Deny rules are parsed only when the key exists. When it is absent,
                        // FAdsEventFilter is not called and keeps whatever rules it already has.
                        FAdsEventFilter.parseDenyRules(filter_events);
                    } catch (Exception e) {
                        AppLogger.log("error parsing filter_events: %s ", e.getMessage());
                    }
                }
            }

            // Runs only when everything above succeeded. It gets both the chosen device section
            // and the full JSON, and the last loader hands its result back through
            // setSolmevelData.
            FAdsParamsLoader.Companion.loadParams(phone, fullJson, currentConfig);
            SolmevelConfigLoader.Parser.parse(phone, currentConfig::setSolmevelData);
        } catch (JSONException je) {
            String error;
            // Any copy of the full config text inside the error message is replaced by the word
            // "json". The message is then cut to 100 characters and lowercased with a fixed
            // locale, so a message "Bad Value" becomes the state "error_json_parse_bad value".
            if ((je.getMessage() != null) && (je.getMessage().contains(json)) && (!json.isEmpty())) {
                error = je.getMessage().replace(json, "json");
            } else error = je.getMessage();
            AppLogger.log("error parsing file: %s ", error);
            String errorParseJson;
            if (error.length() > maxValueLength) {
                error = error.substring(0, maxValueLength);
            }
            errorParseJson = "error_json_parse_" + error.toLowerCase(Locale.ENGLISH);
            // The local name shadows the field but points to the same static map. The event
            // therefore carries the fields from buildInitParams, with state and config_id
            // overwritten.
            final HashMap<String, String> initParams = FAdsConfigUtils.initParams;

            initParams.put("state", errorParseJson);
            initParams.put("config_id", "errorParseJson");
            if (fadsApplovinMaxListener != null) {
                fadsApplovinMaxListener.FAdsEvent("ad_initialized", initParams, FAdsEventLevel.DEFAULT.getLevel());
            }
            return currentConfig;
        } catch (Throwable t) {
            // Non-JSON failures get one fixed state string instead of the message text.
            AppLogger.log("error parsing file: %s ", t.getMessage());

            final HashMap<String, String> initParams = FAdsConfigUtils.initParams;
            initParams.put("state", "error_json_parse_global");
            initParams.put("config_id", "errorParseJson");
            if (fadsApplovinMaxListener != null) {
                fadsApplovinMaxListener.FAdsEvent("ad_initialized", initParams, FAdsEventLevel.DEFAULT.getLevel());
            }
            return currentConfig;
        }
        // Reached only on the success path. Both error handlers return before marking the config
        // initialised or calling the end-timer listener.
        currentConfig.setInit(true);
        setEndTimerListener.invoke();
        return currentConfig;
    }

    // The flag becomes true only for an integer 1. A null settings object or a missing key gives
    // false, and a value that is not an integer throws a JSONException to the caller.
    @SuppressWarnings("ConstantConditions")
    private static void parseAnrDetectorWatcherDisable(@Nullable JSONObject settings, FAdsParams currentConfig) throws JSONException {
        if ((settings != null) && (settings.has("isAnrDetectorWatcherDisable"))) {
            currentConfig.setAnrDetectorWatcherDisable((settings.getInt("isAnrDetectorWatcherDisable") == 1));
        } else currentConfig.setAnrDetectorWatcherDisable(false);
    }

    // Same rule as the watcher flag: an integer 1 gives true, while a null object or missing key
    // gives false.
    @SuppressWarnings("ConstantConditions")
    private static void parseAnrDetector(@Nullable JSONObject settings, FAdsParams currentConfig) throws JSONException {
        if ((settings != null) && (settings.has("isAnrDetector"))) {
            currentConfig.setAnrDetector((settings.getInt("isAnrDetector") == 1));
        } else currentConfig.setAnrDetector(false);
    }

    // Same rule: an integer 1 gives true, while a null settings object or missing key gives false.
    @SuppressWarnings("ConstantConditions")
    private static void parseEventAdLoadFailureInfo(@Nullable JSONObject settings, FAdsParams currentConfig) throws JSONException {
        if ((settings != null) && (settings.has("isEventAdLoadFailureInfo"))) {
            currentConfig.setEventAdLoadFailureInfo((settings.getInt("isEventAdLoadFailureInfo") == 1));
        } else currentConfig.setEventAdLoadFailureInfo(false);
    }

    // Starts from true, so audio stays muted unless the config holds isAudioMuted with a value
    // other than 1.
    private static void parseAudioMuted(@Nullable JSONObject settings, FAdsParams currentConfig) throws JSONException {
        boolean muted = true;
        if ((settings != null) && (settings.has("isAudioMuted"))) {
            muted = (settings.getInt("isAudioMuted") == 1);
        }
        currentConfig.setAudioMuted(muted);
    }

    // The stored value is the inverse of the config value, so "isDisableMapNetworkNames":1 stores
    // false and any other integer stores true. A missing key or null settings also stores true.
    // The mapping list keeps pairs with a non-empty fromName and toName, and the last duplicate
    // fromName wins. For example [{"fromName":"A","toName":"B"},{"fromName":"C"}] gives {A=B}.
    @SuppressWarnings("ConstantConditions")
    private static void parseMapNetworkNames(FAdsParams currentConfig, @Nullable JSONObject settings) throws JSONException {
        if ((settings != null) && (settings.has("isDisableMapNetworkNames"))) {
            currentConfig.setDisableMapNetworkNames(!(settings.getInt("isDisableMapNetworkNames") == 1));
        } else currentConfig.setDisableMapNetworkNames(true);

        if ((settings != null) && (settings.has("mapNetworkNames"))) {
            try {
                JSONArray mapNetworkNames = settings.getJSONArray("mapNetworkNames");
                // Each entry is read in its own try, so one malformed entry is skipped and the
                // rest still load. If the array itself cannot be read, setMapNetworkNames is not
                // called and the old map stays.
                final HashMap<String, String> networkNames = new HashMap<>(mapNetworkNames.length());
                for (int i = 0; i < mapNetworkNames.length(); i++) {
                    String fromName = null;
                    String toName = null;
                    try {
                        fromName = mapNetworkNames.getJSONObject(i).getString("fromName");
                        toName = mapNetworkNames.getJSONObject(i).getString("toName");
                    } catch (Exception e) {
                        AppLogger.log("error parsing extractMapNetworkNames. Skip one param: %s ", e.getMessage());
                    }
                    if ((!TextUtils.isEmpty(fromName)) && (!TextUtils.isEmpty(toName))) {
                        networkNames.put(fromName, toName);
                    }
                }
                currentConfig.setMapNetworkNames(networkNames);
            } catch (Exception e) {
                AppLogger.log("error parsing extractMapNetworkNames: %s ", e.getMessage());
            }
        } else {
            // An absent list always becomes a new empty map, never null.
            currentConfig.setMapNetworkNames(new HashMap<>());
        }
    }

    // An explicit JSON null yields a null id. A missing key, or one that getString cannot read,
    // yields "unknown". The id is stored with setAdUnitId, which is the value buildInitParams
    // reports as config_id on the next parse.
    private static String parseConfigIdInternal(JSONObject configJson, FAdsParams currentConfig) {
        String id;
        if (configJson.has("configIdInternal")) {
            try {
                id = (!configJson.isNull("configIdInternal")) ? configJson.getString("configIdInternal") : null;
            } catch (JSONException e) {
                AppLogger.log("error parsing hash config: %s ", e.getMessage());
                id = "unknown";
            }
        } else id = "unknown";

        currentConfig.setAdUnitId(id);
        return id;
    }

    // Keeps entries that have a non-empty network and an expiredInMinutes other than -1, converted
    // through TimeConversions.minutesToMillis. For example
    // [{"network":"X","expiredInMinutes":30},{"network":""}] gives one entry for X. An error in
    // any entry discards the whole list and returns null. An empty result also returns null.
    private static CopyOnWriteArrayList<NetworkExpired> parseManualExpiration(JSONObject adTypeJson) {
        try {
            if (adTypeJson.has("manualExpiration")) {
                JSONArray manualExpiration = adTypeJson.getJSONArray("manualExpiration");
                CopyOnWriteArrayList<NetworkExpired> list = new CopyOnWriteArrayList<>();

                for (int i = 0; i < manualExpiration.length(); i++) {
                    JSONObject jsonObject = manualExpiration.getJSONObject(i);
                    String network = (jsonObject.has("network")) ? jsonObject.getString("network") : "";
                    double expiredInMinutes = (jsonObject.has("expiredInMinutes")) ? jsonObject.getDouble("expiredInMinutes") : -1;

                    if ((!network.equals("")) && (expiredInMinutes != -1)) {
                        list.add(new NetworkExpired(network, TimeConversions.minutesToMillis(expiredInMinutes)));
                    }
                }

                return (list.isEmpty()) ? null : list;
            }
        } catch (Throwable t) {
            AppLogger.log("error parsing parseManualExpirationBlock: %s ", t.getMessage());
        }
        return null;
    }

    // "fl" holds floors and "au" holds ad unit ids. One id that containsAdUnitId rejects discards
    // the whole segmentation. Unit i gets floors[i+1] as its upper bound and floors[i] as its
    // lower bound. For example fl [0.5, 1, 2] with au [a, b] gives a:(1, 0.5) and b:(2, 1).
    // Missing "fl" with ad units present, or both lists empty, fails the size check and returns
    // null.
    @Nullable
    private static CopyOnWriteArrayList<AdUnitFloorParams> parseSegmentation(JSONObject adTypeJson) {
        //noinspection ConstantConditions
        if (!adTypeJson.has("seg")) return null;
        try {
            JSONObject segmentation = adTypeJson.getJSONObject("seg");
            List<String> adUnits = new ArrayList<>();
            List<Double> floors = new ArrayList<>();

            if (segmentation.has("fl")) {
                JSONArray floorsJson = segmentation.getJSONArray("fl");

                for (int i = 0; i < floorsJson.length(); i++) {
                    floors.add(floorsJson.getDouble(i));
                }
            }

            if (segmentation.has("au")) {
                JSONArray adUnitsJson = segmentation.getJSONArray("au");

                for (int i = 0; i < adUnitsJson.length(); i++) {
                    final String unitId = adUnitsJson.getString(i);
                    if(FAdsApplovinMaxHelper.Companion.containsAdUnitId(unitId)){
                        adUnits.add(unitId);
                    }  else return null;
                }
            }

            // Checked before indexing, so floors.get(i + 1) cannot go past the end. With n ad
            // units there are always n + 1 floors.
            if (isSegmentSizeValid(floors, adUnits)) {
                CopyOnWriteArrayList<AdUnitFloorParams> list = new CopyOnWriteArrayList<>();
                // каждый adUnit получает пару соседних флоров: верхний floors[i + 1] и нижний floors[i]
                for (int i = 0; i < adUnits.size(); i++) {
                    list.add(new AdUnitFloorParams(floors.get(i + 1), floors.get(i), adUnits.get(i)));
                }

                return list;
            } else AppLogger.log("[Segmentation WF by adUnit] error parsing: array size comparison condition is not met");
        } catch (Exception e) {
            AppLogger.log("[Segmentation WF by adUnit] error parsing: %s ", e.getMessage());
            return null;
        }
        return null;
    }

    // True only when there is exactly one more floor than ad units: 3 floors and 2 units pass,
    // while 2 and 2 or 4 and 2 fail. The first condition already follows from the second.
    private static boolean isSegmentSizeValid(List<?> floors, List<?> adUnits) {
        return (floors.size() > adUnits.size()) && ((floors.size() - adUnits.size()) == 1);
    }

    // Tries the internal-storage copy first and falls back to the same name in assets when
    // openFileInput throws. Lines are joined with no separator, so line breaks disappear. Any read
    // error is ignored, and whatever was read so far, possibly nothing, is passed to
    // decryptConfig.
    static String readConfigFile(final Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream;
            try {
                inputStream = context.openFileInput("FAdsConfigV3");
            } catch (Exception e) {
                inputStream = context.getAssets().open("FAdsConfigV3");
            }

            if (inputStream == null) return "";

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

        } catch (Exception ignored) {
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the reader also closes the stream under it, and a close error is
                    // ignored so it cannot replace the result.
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return decryptConfig(context,stringBuilder.toString());
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public static float getScreenWidthDp(Activity context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = metrics.widthPixels / metrics.density;
        //noinspection NumericCastThatLosesPrecision
        return (int) dp;
    }

    // Clears the shared map and fills it in a fixed order. If any step throws, the keys after it
    // are missing from the returned map. ab_group_name may be null, which HashMap accepts. The
    // same static instance is returned, not a copy.
    static HashMap<String, String> buildInitParams(Activity activity, @Nullable String abGroupName, FAdsParams config) {
       try {
           initParams.clear();
           initParams.put("mediation", version);
           initParams.put("user_id", config.getUserId());
           initParams.put("sdk_version", "1.8.0.2");
           initParams.put("ab_group_name", abGroupName);
           initParams.put("udgid", udgidProvider.provideUuid(activity));
           initParams.put("connection", FAdsConnection.getConnectionType(activity,false));
           final String userAgent = WebViewInfo.getUserAgent(activity);
           initParams.put("webview", trimToMaxLength(userAgent));
           initParams.put("consent_state", getConsentState(activity));
           // "launch" only when exactly one parse has been counted since class load. Every later
           // parse reports "normal".
           initParams.put("type", launchCount.get() == 1 ? "launch" : "normal");
           initParams.put("config_id", config.getAdUnitId());
       } catch (Exception e){
           AppLogger.log("Ad Config initParams error: %s ", e.getLocalizedMessage());
       }

        return initParams;
    }

    // Decodes Base64 text and then XORs the bytes with the key's bytes, reusing the key from the
    // start each time it runs out. The result is built with the platform default charset. A failed
    // Base64 decode becomes an empty byte array and so an empty result.
    static class ConfigDecoder {
        static String decode(String encodedConfig, String key) {
            byte[] config;
            try {
                config = encodedConfig.getBytes("UTF-8");
            } catch (Exception e1) {
                config = encodedConfig.getBytes();
            }

            byte[] returnString;
            try {
                returnString = Base64.decode(config, Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                returnString = new byte[]{};
            }

            try {
                // Any exception while XORing or building the string is printed and turned into an
                // empty string, so callers never get an exception from this step.
                return new String(xorBytes(returnString, key.getBytes()));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * The output has the length of a. Byte i uses key byte i % b.length, so with a 3-byte key,
         * input byte 4 pairs with key byte 1.
         */
        private static byte[] xorBytes(byte[] a, byte[] b) {
            final byte[] result = new byte[a.length];
            for (int i = 0; i < a.length; i++) result[i] = (byte) (a[i] ^ b[i % b.length]);
            return result;
        }

    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static String trimToMaxLength(String value){
        if(value != null){
            if (value.length() > maxValueLength) {
                value = value.substring(0, maxValueLength);
            }
        }
        return value;
    }

    static void updateConnectionType(final Context context, TaskScheduler taskScheduler, boolean updateImmediately) {
        // Returns at once when the context or scheduler is null, so no background work is queued.
        if(taskScheduler == null || context==null) return;
        final boolean skipDelay = updateImmediately;
        // Work runs off the calling thread. Unless updateImmediately is set, a 50 ms sleep comes
        // before the refresh, and any failure, including an interrupt during the sleep, is only
        // logged.
        taskScheduler.runOnBackgroundThread(() -> {
            try {
                if(!skipDelay) Thread.sleep(50);
                FAdsConnection.updateConnectionType(context);
            } catch (Throwable t) {
                AppLogger.log("updateTypeOfConnection error: %s ", t.getLocalizedMessage());
            }
            // The scheduler takes a Kotlin function, so the lambda must return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
    }

    public static void putIfNotEmpty(Map<String, String> params, String key, String value) {
       // Null and "" are both skipped. An existing key is then left with its old value instead of
       // being removed.
       if (!TextUtils.isEmpty(value)) {
           params.put(key, value);
       }
    }

    // Has three outcomes: "granted" or "notGranted" when consent has been set, and "unknown" when
    // it has not or when reaching the consent manager throws.
    private static String getConsentState(Activity activity) {
        try {
            ServiceLocator serviceLocator = ServiceLocator.Companion.get(activity);
            if (serviceLocator.getConsentManager().isConsentSet()) {
                return serviceLocator.getConsentManager().isConsentGranted() ? "granted" : "notGranted";
            } else {
                return "unknown";
            }
        } catch (Throwable t) {
            AppLogger.log("getFadsConsentState error: %s ", t.getLocalizedMessage());
            return "unknown";
        }
    }

    // Synchronized on the class, the same lock as sendImpressionData. A null map is ignored
    // despite the NonNull annotation.
    public static synchronized void putMediation(@NonNull Map<String, String> params) {
       if (params != null) {
           params.put("mediation", version);
       }
    }

    // Splits a packed ARGB int into alpha, red, green and blue. Alpha uses an unsigned shift, so a
    // set top bit does not extend the sign. For example 0x80FF0010 gives [128, 255, 0, 16].
    public static int[] splitColorChannels(int color) {
        return new int[]{
                (color & 0xFF000000) >>> 24,
                (color & 0x00FF0000) >> 16,
                (color & 0x0000FF00) >> 8,
                color & 0x000000FF
        };
    }

    // конфиг, не начинающийся с '{', расшифровывается ключом из имени пакета
    static String decryptConfig(Context context, String assetsConfig){
        // A null or empty string goes to the decode path. Any exception there leaves the result as
        // "", so a missing or unreadable config produces an empty string, not an error.
        if(assetsConfig != null && !assetsConfig.isEmpty() && assetsConfig.charAt(0) == '{') return assetsConfig;
        else {
            String decrypted = "";
            try {
                decrypted = ConfigDecoder.decode(assetsConfig, context.getPackageName());
            } catch (Exception e) {}
            return decrypted;
        }
    }

}
