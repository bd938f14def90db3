/*
 * Routes game analytics events to Firebase Analytics and Adjust, holding them in per-key caches
 * until the SDKs are ready and replaying them afterwards. trackEvent merges caller parameters with
 * session id, user id, timestamp and, for impression events, revenue fields. It then converts them
 * to a Bundle for Firebase and to callback parameters for an Adjust event whose token comes from
 * ParamStore. firebaseAnalytics is set by initAnalytics, while adjustReady and currentAdid are set
 * once Adjust returns its adid after initAdjust, and that callback flushes both caches.
 * Attribution changes are written to Firebase user properties after a delay, and remote config
 * values and the installation token are forwarded when Firebase delivers them.
 */
package com.garvatia.liner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.ads2.TypedParams;
import app.analytics.AnalyticsKeys;
import app.analytics.ErrorType;
import app.analytics.ParamStore;
import app.analytics.SessionStats;
import app.analytics.TypedValue;
import app.game2.GfxUtil;
import app.game2.Logger2;
import app.game3.WebBridgeHelper;

public class AnalyticsTracker {

    /**
     * Stays null until initAnalytics runs with collection enabled, or until
     * setAttributionUserProperties fetches an instance; while null, Firebase events are cached.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Becomes true only when the adid callback started in initAdjust arrives; until then Adjust
     * events are cached, and Firebase events are cached as well even if Firebase is up.
     */
    private static boolean adjustReady = false;

    /**
     * Overwritten by every adid callback, including with null or empty values; flushes and
     * trackEvent attach it only when it is non-empty or when Adjust is ready.
     */
    public static String currentAdid = "";
    public static String pushToken = "";

    /**
     * Set just before the remote config fetch starts so onRemoteConfigFetched can report how long
     * the fetch took.
     */
    private static long configStartTime = 0L;

    /**
     * Produces the DATE_TIME parameter in the device's default time zone; Locale.US keeps the
     * digits ASCII regardless of the user's locale.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * FIREBASE and ALL add session statistics to the Firebase parameters, and only ALL also adds
     * them to Adjust; ADS_FIREBASE and ADS_ALL send the same base parameters without them, and
     * ADS_ALL additionally reaches Adjust.
     */
    public enum TrackTarget {
        ADJUST,
        FIREBASE,
        ALL,
        ADS_FIREBASE,
        ADS_ALL
    }

    /**
     * Firebase events waiting to be sent, keyed by action name; each list keeps arrival order for
     * replay.
     */
    private static final ConcurrentHashMap<String, List<Bundle>> pendingFirebaseEvents
            = new ConcurrentHashMap<>();

    /**
     * Adjust events waiting for the adid, keyed by event token, so several action names mapping to
     * one token share a list.
     */
    private static final ConcurrentHashMap<String, List<AdjustEvent>> pendingAdjustEvents
            = new ConcurrentHashMap<>();

    /**
     * Copies the caller's map so it is never modified, then writes the session and user ids last,
     * which means a caller value under either key is replaced.
     */
    private static HashMap<String, TypedValue> addDefaultParams(HashMap<String, TypedValue> rawParams) {
        HashMap<String,TypedValue> dst;
        if (rawParams == null)
            dst = new HashMap<>();
        else
            dst = new HashMap<>(rawParams);

        dst.put("APP_SESSION_UUID", new TypedValue(GameContext.sessionId, TypedValue.ValueType.STRING));
        dst.put("USER_ID", new TypedValue(GameContext.userId, TypedValue.ValueType.STRING));
        return dst;
    }

    public static void trackEvent(String actionName,
                                  HashMap<String, TypedValue> params,
                                  TrackTarget target) {
        // Parameter order matters: defaults first, then DATE_TIME, then marketing fields, each
        // later step overwriting earlier keys of the same name.
        HashMap<String,TypedValue> buildParams = addDefaultParams(params);
        String dateTime = AnalyticsTracker.dateFormat.format(new Date());
        TypedValue value = new TypedValue(dateTime, TypedValue.ValueType.STRING);
        buildParams.put("DATE_TIME", value);
        // Reads the caller's original map rather than buildParams, so only caller-supplied revenue
        // and value keys trigger the impression rewrite.
        addSpecialMarketingParams(actionName, params, buildParams);

        // Separate copies let session statistics be added to Firebase without leaking into Adjust
        // for the FIREBASE target.
        HashMap<String,TypedValue> firebaseParams = new HashMap<>(buildParams);
        HashMap<String,TypedValue> adjustParams = new HashMap<>(buildParams);
        HashMap<String,TypedValue> sessionParams = null;

        if (target == TrackTarget.FIREBASE || target == TrackTarget.ALL) {
            String adIdProvider = "";
            if (adjustReady) {
                adIdProvider = AnalyticsTracker.currentAdid;
            }
            // The adid is passed only once Adjust is ready; before that session statistics are
            // built with an empty string.
            sessionParams = SessionStats.buildEventParams(adIdProvider);
            firebaseParams.putAll(sessionParams);
        }
        if (target == TrackTarget.ALL && sessionParams != null) {
            adjustParams.putAll(sessionParams);
        }

        if (target == TrackTarget.FIREBASE || target == TrackTarget.ALL ||
            target == TrackTarget.ADS_FIREBASE || target == TrackTarget.ADS_ALL) {
            Bundle bundle = toBundle(firebaseParams);
            // Firebase sending waits for both the Firebase instance and the Adjust adid, so a
            // Firebase event sent before Adjust is ready goes into the cache and is replayed by
            // flushFirebaseCache.
            if (firebaseAnalytics == null || !adjustReady) {
                cacheFirebaseEvent(actionName, bundle);
            } else {
                firebaseAnalytics.logEvent(actionName, bundle);
                Logger2.logMessage("send_event FIR: '" + actionName + "'. Params: " + bundle);
            }
        }

        if (target == TrackTarget.ADJUST || target == TrackTarget.ALL || target == TrackTarget.ADS_ALL) {
            String token = ParamStore.lookup(actionName);
            // An action with no registered token is logged and dropped, not cached, so it never
            // reaches Adjust even after initialization.
            if (token == null || token.isEmpty()) {
                Logger2.logTagged("events", "send_event ADJ ERROR: Token is null or empty for action: " + actionName);
            } else {
                AdjustEvent adjustEvent = new AdjustEvent(token);

                // Adjust callback parameters are strings only; typed values are flattened with
                // getValueAsString and null entries become empty strings.
                for (Map.Entry<String, TypedValue> entry : adjustParams.entrySet()) {
                    String key = entry.getKey();
                    if (key == null) continue;
                    TypedValue tv = entry.getValue();
                    String vs = (tv != null) ? tv.getValueAsString() : null;
                    vs = nullToEmpty(vs);
                    adjustEvent.addCallbackParameter(key, vs);
                }

                if (adjustReady) {
                    Adjust.trackEvent(adjustEvent);
                    Logger2.logMessage("send_event ADJ: '" + actionName + "', token: '" + token + "'. Params: " + adjustEvent.getCallbackParameters() + " , Params size: " + adjustParams.size());
                } else {
                    // Cached under the event's token and replayed by flushAdjustCache, which also
                    // attaches the adid at that time.
                    cacheAdjustEvent(adjustEvent);
                }
            }
        }
    }

    /**
     * Splits the message into chunked parameters via SessionStats, tags it as exception or error,
     * and sends it to both SDKs as the internal error event.
     */
    public static void trackError(String message, boolean isException) {
        HashMap<String,TypedValue> params = SessionStats.splitIntoChunks(message);
        if (isException) {
            String s = ErrorType.exception.name();
            TypedValue v = new TypedValue(s, TypedValue.ValueType.STRING);
            params.put(AnalyticsKeys.typeKey, v);
        } else {
            String s = ErrorType.error.name();
            TypedValue v = new TypedValue(s, TypedValue.ValueType.STRING);
            params.put(AnalyticsKeys.typeKey, v);
        }

        trackEvent(AnalyticsKeys.internalErrorKey, params, TrackTarget.ALL);
    }

    /**
     * For an action name containing "_impression" whose caller params hold both "revenue" and
     * "value", replaces "value" with revenue as a DOUBLE and sets currency to USD. For example
     * revenue "0.0042" becomes value 0.0042; revenue "n/a" becomes 0 and is logged.
     */
    private static void addSpecialMarketingParams(String actionName,
                                                  HashMap<String, TypedValue> params,
                                                  HashMap<String, TypedValue> paramsToAdd) {
        if (actionName != null && actionName.contains("_impression")) {
            if (params != null && params.containsKey("revenue") && params.containsKey("value")) {
                TypedValue tvRevenue = params.get("revenue");
                if (tvRevenue != null) {
                    double value;
                    try {
                        value = Double.parseDouble(tvRevenue.getValue().toString());
                    } catch (NumberFormatException e) {
                        value = 0;
                        log("events", "addSpecialMarketingParams error.");
                    }
                    TypedValue tvValue = new TypedValue(value, TypedValue.ValueType.DOUBLE);
                    paramsToAdd.put("value", tvValue);
                    TypedValue tvCurrencyType = new TypedValue("USD", TypedValue.ValueType.STRING);
                    paramsToAdd.put("currency", tvCurrencyType);
                }
            }
        }
    }

    /**
     * Builds an Adjust Play Store subscription record and sends it directly, without the
     * adjustReady check or caching used for ordinary events.
     */
    public static void trackSubscription(long price, String currency, String sku,
                                         String orderId, String signature,
                                         String purchaseToken, long purchaseTime) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(price, currency, sku, orderId, signature, purchaseToken);
        subscription.setPurchaseTime(purchaseTime);
        log("BillingManager", "trackSubscription. price: " + price + ", currency: " + currency + ", product: " + sku + ", orderId: " + orderId + ", purchaseTime: " + purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    /**
     * Uses putIfAbsent so the first event for a key creates its list in one step; later events
     * append to the existing list under the class lock shared with the flush methods.
     */
    private static synchronized void cacheFirebaseEvent(String key, Bundle bundle) {
        if (bundle == null) return;

        List<Bundle> list = pendingFirebaseEvents.get(key);
        if (list == null) {
            List<Bundle> newList = new ArrayList<>();
            newList.add(bundle);
            list = pendingFirebaseEvents.putIfAbsent(key, newList);
            if (list == null) {
                return;
            }
        }
        list.add(bundle);
    }

    /**
     * Events without a token are ignored because the token is the cache key.
     */
    private static synchronized void cacheAdjustEvent(AdjustEvent event) {
        if (event == null) return;

        String key = event.getEventToken();
        if (key == null || key.isEmpty()) {
            return;
        }

        List<AdjustEvent> list = pendingAdjustEvents.get(key);
        if (list == null) {
            List<AdjustEvent> newList = new ArrayList<>();
            newList.add(event);
            list = pendingAdjustEvents.putIfAbsent(key, newList);
            if (list == null) {
                // Успешно добавили новый список с событием
                return;
            }
        }
        list.add(event);
    }

    /**
     * Runs under the same class lock as the cache methods, so no event can be appended to a list
     * while it is being replayed.
     */
    private static synchronized void flushAdjustCache() {
        if (pendingAdjustEvents.isEmpty()) return;

        for (Map.Entry<String, List<AdjustEvent>> entry : pendingAdjustEvents.entrySet()) {
            List<AdjustEvent> list = entry.getValue();
            for (AdjustEvent event : list) {
                // Events are sent only when Adjust is ready; the whole cache is cleared afterwards
                // regardless, so anything skipped here is lost.
                if (event != null && adjustReady) {
                    if (currentAdid != null && !currentAdid.isEmpty()) {
                        event.addCallbackParameter(AnalyticsKeys.adjustIdKey, currentAdid);
                    }
                    Adjust.trackEvent(event);
                    Logger2.logMessage("send_event ADJ from cache: '" + event.getEventToken() + "'. Params: " + event.getCallbackParameters());
                }
            }
        }
        // The reported size counts distinct tokens, not events: three cached events under two
        // tokens log 2.
        log("events", "Flushed all cached AdjustEvents: " + pendingAdjustEvents.size());
        pendingAdjustEvents.clear();
    }

    /**
     * This is called at the end of initAnalytics and when Adjust reports its adid. It sends even
     * when Adjust is not ready, and adds the adid only if it is.
     */
    private static synchronized void flushFirebaseCache() {
        // Returning while Firebase is not initialized keeps the cache intact for a later call.
        if (firebaseAnalytics == null) return;
        if (pendingFirebaseEvents.isEmpty()) return;

        for (Map.Entry<String, List<Bundle>> entry : pendingFirebaseEvents.entrySet()) {
            String key = entry.getKey();
            List<Bundle> list = entry.getValue();
            for (Bundle bundle : list) {
                if (adjustReady && currentAdid != null && !currentAdid.isEmpty()) {
                    bundle.putString(AnalyticsKeys.adjustIdKey, currentAdid);
                }
                firebaseAnalytics.logEvent(key, bundle);
                Logger2.logMessage("send_event FIR from cache: '" + key + "'. Params: " + bundle);
            }
        }
        // As with the Adjust flush, the logged size is the number of action names, not bundles.
        log("events", "Flushed all cached FirebaseEvents" + " " + pendingFirebaseEvents.size());
        pendingFirebaseEvents.clear();
    }

    /**
     * Wraps each string as a STRING value; null keys are dropped and null values become empty
     * strings, so {"a": null} yields a: "".
     */
    public static HashMap<String, TypedValue> toParamMap(HashMap<String, String> stringMap) {
        HashMap<String,TypedValue> dst = new HashMap<>();
        if (stringMap == null) {
            return dst;
        }

        for (Map.Entry<String, String> kv : stringMap.entrySet()) {
            String key = kv.getKey();
            String val = kv.getValue();
            if (key == null) continue;
            if (val == null) val = "";
            TypedValue tv = new TypedValue(val, TypedValue.ValueType.STRING);
            dst.put(key, tv);
        }
        return dst;
    }

    private static String nullToEmpty(String s) {
        return (s == null) ? "" : s;
    }

    /**
     * Converts typed values to Bundle entries by declared type; entries with a null or blank key
     * or a null TypedValue are skipped and logged.
     */
    private static Bundle toBundle(HashMap<String, TypedValue> typedParams) {
        Bundle bundle = new Bundle();

        if (typedParams == null) return bundle;

        for (Map.Entry<String, TypedValue> entry : typedParams.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.trim().isEmpty()) {
                log("events", "Skipped invalid param: key=" + key + ", param=" + entry.getValue());
                continue;
            }

            TypedValue param = entry.getValue();
            if (param == null) {
                log("events", "Skipped invalid param: key=" + key + ", param=" + null);
                continue;
            }
            Object value = param.getValue();

            // A null value is replaced by the type's zero value, so a DOUBLE with no value is sent
            // as 0.0 rather than omitted.
            if (value == null) {
                log("events", "value=null. Using default value of type " + param.getType());
                switch (param.getType()) {
                    case STRING:  value = "";    break;
                    case INT:     value = 0;     break;
                    case LONG:    value = 0L;    break;
                    case DOUBLE:  value = 0.0;   break;
                    case BOOLEAN: value = false; break;
                    default:      value = "";
                }
            }

            // Each parameter has its own try block so one failing entry is logged without dropping
            // the rest of the bundle.
            try {
                switch (param.getType()) {
                    case STRING:
                        bundle.putString(key, value.toString());
                        break;

                    case INT:
                        // Any Number is accepted and narrowed, so a Double 3.9 declared as INT is
                        // stored as 3; non-numbers are logged and left out.
                        if (value instanceof Number) {
                            bundle.putInt(key, ((Number) value).intValue());
                        } else {
                            log("events", "Expected INT, got " + value.getClass() + " for key " + key);
                        }
                        break;

                    case LONG:
                        if (value instanceof Number) {
                            bundle.putLong(key, ((Number) value).longValue());
                        } else {
                            log("events", "Expected LONG, got " + value.getClass() + " for key " + key);
                        }
                        break;

                    case DOUBLE:
                        if (value instanceof Number) {
                            bundle.putDouble(key, ((Number) value).doubleValue());
                        } else if (value instanceof String) {

                            // Numeric strings are parsed, so "1.5" becomes 1.5; an unparsable
                            // string is logged and the key is omitted.
                            try {
                                bundle.putDouble(key, Double.parseDouble((String) value));
                            } catch (NumberFormatException nfe) {
                                log("events", "Invalid double string: key=" + key + ", value=" + value);
                            }
                        } else {
                            log("events", "Expected DOUBLE, got " + value.getClass() + " for key " + key);
                        }
                        break;

                    case BOOLEAN:
                        if (value instanceof Boolean) {
                            bundle.putBoolean(key, (Boolean) value);
                        } else if (value instanceof String) {
                            // parseBoolean returns true only for "true" ignoring case; any other
                            // string, such as "yes", becomes false.
                            bundle.putBoolean(key, Boolean.parseBoolean((String) value));
                        } else {
                            log("events", "Expected BOOLEAN, got " + value.getClass() + " for key " + key);
                        }
                        break;

                    default:
                        bundle.putString(key, value.toString());
                }
            } catch (Exception e) {
                log("events", "Failed to add param to Bundle: key = " + key + ", value = " + value + ", exception = " + e);
            }
        }
        return bundle;
    }

    /**
     * Maps only STRING, DOUBLE and LONG; a null TypedParams or any other type becomes a STRING
     * with a null value, which toBundle later sends as an empty string.
     */
    public static HashMap<String, TypedValue> convertParams(HashMap<String,TypedParams> src) {
        HashMap<String, TypedValue> dst = new HashMap<>();
        if (src == null) return dst;

        for (Map.Entry<String, TypedParams> entry : src.entrySet()) {
            String key = entry.getKey();
            if (key == null) continue;

            TypedParams tp = entry.getValue();
            Object valueObj = null;
            TypedValue.ValueType type = TypedValue.ValueType.STRING;

            if (tp != null) {
                switch (tp.getType()) {
                    case STRING:
                        valueObj = tp.getValue();
                        type = TypedValue.ValueType.STRING;
                        break;
                    case DOUBLE:
                        valueObj = tp.asDouble();
                        type = TypedValue.ValueType.DOUBLE;
                        break;
                    case LONG:
                        valueObj = tp.asLong();
                        type = TypedValue.ValueType.LONG;
                        break;
                    default:
                        valueObj = null;
                        type = TypedValue.ValueType.STRING;
                }
            }
            TypedValue tv = new TypedValue(valueObj, type);
            dst.put(key, tv);
        }
        return dst;
    }

    public static void initAdjust(Activity activity, String adjToken, boolean android11) {
        // desktopMode selects the sandbox environment and verbose logging; otherwise production
        // with SDK logging suppressed.
        String env = GameContext.desktopMode ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;


        try {
            AdjustConfig config = new AdjustConfig(activity.getApplication(), adjToken, env);

            LogLevel logLevel = (GameContext.desktopMode) ? LogLevel.VERBOSE : LogLevel.SUPPRESS;
            config.setLogLevel(logLevel);
            log("Adjust", "initAdjust isValid: %b", config.isValid());

            // The listener keeps the activity so that the delayed attribution handler can obtain a
            // FirebaseAnalytics instance from it.
            config.setOnAttributionChangedListener(attribution -> onAttributionChanged(activity, attribution));

            Adjust.initSdk(config);
            log("events", "adjust init started");

            if (android11) {
                // Third-party sharing is disabled when the caller passes android11 as true.
                Adjust.trackThirdPartySharing(new AdjustThirdPartySharing(false));
            }

            // The adid callback is what marks Adjust ready and triggers both cache flushes.
            Adjust.getAdid(adid -> {
                AnalyticsTracker.onAdjustInitCompleted(adid);
            });

        } catch (Exception e) {
            log("Adjust", "Adjust initialization failed: " + e.getMessage());
            // On failure adjustReady stays false, so Adjust events keep accumulating in the cache
            // and Firebase events are held too.
            adjustReady = false;
        }
    }

    /**
     * Does nothing before initAnalytics has stored the Firebase instance.
     */
    public static void setUserId2(String adid) {
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserId(adid);
        }
    }

    /**
     * Lifecycle calls are forwarded only after the adid has arrived.
     */
    public static void onPause() {
        if (adjustReady) Adjust.onPause();
    }

    public static void onResume() {
        if (adjustReady) Adjust.onResume();
    }

    /**
     * When adjustIsInitialized is true, collection is turned off for Analytics, Crashlytics and
     * Performance and the method returns without setting firebaseAnalytics, so Firebase events
     * stay cached.
     */
    public static void initAnalytics(Context context, boolean adjustIsInitialized) {
        if (adjustIsInitialized) {
            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(false);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
            return;
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseApp.initializeApp(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Firebase expects milliseconds, so 300000 sets a five-minute session timeout.
        long ss = 300000L;
        firebaseAnalytics.setSessionTimeoutDuration(ss);
        firebaseAnalytics.setUserId(GameContext.userId);
        AnalyticsTracker.configStartTime = System.currentTimeMillis();

        FirebaseCrashlytics.getInstance().setUserId(GameContext.userId);
        log("events", "firebase init");

        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);

        setCustomKeyAndUserProperty(context, AnalyticsKeys.localeKey, GameContext.currentLocale);

        FirebaseRemoteConfigSettings remoteConfigSetting = new FirebaseRemoteConfigSettings.Builder().build();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setConfigSettingsAsync(remoteConfigSetting);

        // Completion runs asynchronously and reports the fetch duration measured from
        // configStartTime.
        config.fetchAndActivate().addOnCompleteListener(task -> onRemoteConfigFetched(config, task));

        try {
            if (firebaseAnalytics != null) {
                // Forces a fresh installation token and hands it to onPushTokenReceived when it
                // arrives.
                FirebaseInstallations.getInstance().getToken(true).addOnSuccessListener(result -> onPushTokenReceived(context, result));
            }
        } catch (Exception e) {
            log("firebase", "FirebaseInstanceId = " + e.getLocalizedMessage());
        }
        // Replays cached Firebase events, although while Adjust is not yet ready trackEvent keeps
        // caching new ones.
        AnalyticsTracker.flushFirebaseCache();
    }

    /**
     * Fetches its own Analytics instance so it works independently of the firebaseAnalytics field.
     */
    public static void setCustomKeyAndUserProperty(Context context, String key, String value) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        FirebaseAnalytics firebaseAnalyticsToSetupUserProperties = FirebaseAnalytics.getInstance(context);

        crashlytics.setCustomKey(key, value);
        firebaseAnalyticsToSetupUserProperties.setUserProperty(key, value);
    }

    private static void onAdjustInitCompleted(String adid) {
        currentAdid = adid;
        // Both fields must be set before flushing: flushAdjustCache sends only when ready, and
        // both flushes attach currentAdid.
        adjustReady = true;
        log("events", "adjust init completed, ADID: " + adid);
        AnalyticsTracker.flushAdjustCache();
        AnalyticsTracker.flushFirebaseCache();
    }

    private static void onAttributionChanged(Activity activity, AdjustAttribution attribution) {
        log("Adjust", "onAttributionChanged = " + attribution);

        // Posts the property update to the main thread after 2000 ms; the adid request below runs
        // immediately.
        new Handler(Looper.getMainLooper()).postDelayed(() -> handleAttributionDelayed(attribution, activity), 2000);

        requestAdid();
    }

    private static void handleAttributionDelayed(AdjustAttribution attribution, Activity activity) {
        setAttributionUserProperties(attribution, activity);
    }

    public static void requestAdid() {
        Adjust.getAdid((String adid) -> AnalyticsTracker.storeAdjustId(adid));
    }

    /**
     * Stores whatever Adjust returns, but forwards it to WebBridgeHelper only when non-empty.
     */
    private static void storeAdjustId(String adid) {
        currentAdid = adid;
        log(AnalyticsKeys.adjustIdKey, "adjustID = " + adid);

        if (adid != null && !adid.isEmpty()) {
            WebBridgeHelper.setAdjustId(adid);
            log("Adjust", "setAdjustId = " + adid);
        }
    }

    private static final String AdId = "adj_adid";

    /**
     * Dereferences firebaseAnalytics directly, so it relies on the caller having ensured it is
     * non-null; a null adid is stored as an empty property.
     */
    private static void setAdjustIdUserProperty(String adid) {
        currentAdid = adid;
        firebaseAnalytics.setUserProperty(AdId, nullToEmpty(adid));
    }

    private static void onRemoteConfigFetched(FirebaseRemoteConfig config, Task<Boolean> task) {
        if (task.isSuccessful()) {
            log("firebase", "status = success");
            long timeToGetConfig = System.currentTimeMillis() - configStartTime;
            log("firebase", "time to get config: " + timeToGetConfig);
            HashMap<String, String> logs = new HashMap<>();
            // Duration is sent in whole seconds by integer division: 2750 ms becomes "2".
            logs.put("time_firebase", String.valueOf(timeToGetConfig / 1000));
            Set<String> keysByPrefix = config.getKeysByPrefix(null);
            // Every returned remote config key is copied into the event; a key named time_firebase
            // would replace the timing value.
            for (String key : keysByPrefix) {
                String keyValue = config.getString(key);
                log("firebase", "remoteConfig: " + key + " = " + keyValue);
                keyValue = nullToEmpty(keyValue);
                logs.put(key, keyValue);
            }
            // Sent to Firebase only, so it also receives session statistics and is subject to the
            // same caching rule.
            trackEvent("config_firebase", toParamMap(logs), TrackTarget.FIREBASE);
        } else {
            log("firebase", "status = unsuccess");
        }
    }

    /**
     * Passes the Firebase installation token to Adjust as its push token and keeps a copy in
     * pushToken.
     */
    private static void onPushTokenReceived(Context context, InstallationTokenResult result) {

        Adjust.setPushToken(result.getToken(), context);
        pushToken = result.getToken();
        log("Adjust", "setPushToken done");
    }

    private static final String ADJ_N = "adj_n";
    private static final String ADJ_C = "adj_c";
    private static final String ADJ_AG = "adj_ag";
    private static final String ADJ_AC = "adj_ac";

    private static void setAttributionUserProperties(AdjustAttribution attribution, Activity activity) {
        // Obtaining an instance here also sets the shared field, so later trackEvent calls log to
        // Firebase directly once Adjust is ready.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty(ADJ_N, nullToEmpty(attribution.network)); //network
            firebaseAnalytics.setUserProperty(ADJ_C, nullToEmpty(attribution.campaign)); //campaign
            firebaseAnalytics.setUserProperty(ADJ_AG, nullToEmpty(attribution.adgroup)); //adgroup
            firebaseAnalytics.setUserProperty(ADJ_AC, nullToEmpty(attribution.creative)); //creative
            // The adid is requested again and written as a user property when it arrives.
            Adjust.getAdid(adid -> {
                AnalyticsTracker.setAdjustIdUserProperty(adid);
            });
            log("firebase", "setFirebaseUserProperties = " + attribution.toString());
        }
    }

    /**
     * Formats through GfxUtil; most callers pass already built text and no arguments.
     */
    private static void log(String tag, String template, Object... args) {
        GfxUtil.logFormatted(tag, template, args);
    }

}
