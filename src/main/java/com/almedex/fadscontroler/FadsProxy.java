/*
 * Static facade that a host app, or a Unity player when one is found, calls to drive ad mediation.
 * Almost every public method forwards to the AdsModule held in fAdsVersionModule, which starts as
 * a DefaultAdsModule and is replaced once a config is applied. Initialization first runs
 * PrefsStorage.init and posts to the main thread. It then picks a client, cached or default
 * internal config by comparing its mediation version and AB group with the stored and working
 * values. The chosen config is written through PrefsStorage, and the write callback selects a
 * module, reads the adsab fields and starts the matching SDK. Outgoing results and SDK callbacks
 * reach the host only through fadsProxyDelegate. All state is static and shared by every activity.
 */
package com.almedex.fadscontroler;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.almedex.admobmediation.FAdsAdmob;
import com.almedex.applovinmax.FAdsApplovinMax;
import com.almedex.applovinmax.FAdsApplovinMaxListener;
import com.almedex.fadscontroler.analytics.EventReporter;
import com.almedex.fadscontroler.privacy.consent.ConsentTracker;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class FadsProxy {
    private FadsProxy() {
    }

    /**
     * Level sent with the ad_initializing event built by sendEventAbGroupName.
     */
    private static final int DEFAULT_EVENT_LEVEL = 2;
    /**
     * Value fAdsVersionDefaultModule holds before any config has been applied; applyProxyStrategy
     * acts only while the counter still equals it.
     */
    private static final int DEFAULT_MODULE_STATE = 0;

    /**
     * Observer added to the process lifecycle. It is non-null after the first
     * registerLifecycleListener call, which stops later calls from adding a second observer.
     */
    @Nullable
    private static LifecycleObserver lifecycleCallback;
    /**
     * Module that every forwarding method talks to. changeVersion replaces it, so calls made
     * before initialization reach the DefaultAdsModule.
     */
    private static AdsModule fAdsVersionModule = new DefaultAdsModule();
    /**
     * Set to 1 by the first applyProxyStrategy call and never reset here, so module selection from
     * a config happens once per process.
     */
    private static final AtomicInteger fAdsVersionDefaultModule = new AtomicInteger(DEFAULT_MODULE_STATE);
    /**
     * Last value passed to FAdsProxyGrantConsent; checkIsConsentGranted ORs it with the stored
     * auto-grant flag.
     */
    private static final AtomicBoolean isConsentCompleted = new AtomicBoolean(false);
    /**
     * Receiver of all outgoing callbacks; while it is null, safeCallSDK skips them.
     */
    @Nullable
    private static FadsProxyDelegate fadsProxyDelegate = null;

    /**
     * AB group taken from the applied config by setUpProxyFieldsFromConfig; the
     * unsupported-mediation fallback resets it to an empty string.
     */
    @Nullable
    private static String abGroupName = "";

    /**
     * Set only by the first initialization, so later activities do not replace it; it is also
     * handed to EventReporter for immediate events.
     */
    @Nullable
    private static WeakReference<Activity> activityWeak = null;

    /**
     * True when the last FAdsProxySetBannerPosition call passed position 1; reported with every
     * banner position callback.
     */
    private static final AtomicBoolean bannerOnTop = new AtomicBoolean(false);

    /**
     * Last user id forwarded to the module, kept for getFAdsProxySetUserId.
     */
    @Nullable
    private static String fAdsProxySetUserId = null;

    /**
     * Used by the AB-test paths together with the delegate and the stored state.
     */
    @Nullable
    private static ABTestManager fadsProxyABTests = null;

    static {
        // The field initializer runs before this block, so the check passes and a manager exists
        // once the class is loaded.
        if (fadsProxyABTests == null) {
            fadsProxyABTests = new ABTestManager();
        }
    }

    /**
     * Like most public methods below, only forwards to the current module, so the answer depends
     * on which module initialization has chosen.
     */
    public static int FAdsApplyBannerHeight(Activity activity) {
        return fAdsVersionModule.getBannerHeight(activity);
    }

    public static String FAdsGetWebViewVersion(Activity activity) {
        // Reads the WebView version through WebViewHelper, independent of the mediation module.
        return WebViewHelper.getVersion(activity);
    }

    public static boolean FAdsIsBannerAdaptive() {
        return fAdsVersionModule.isBannerAdaptive();
    }

    public static void FAdsKitSetURLs(String urlConfig, String urlStat) {
        // Any Throwable from the FadsKit wrapper, errors included, is logged and swallowed, so the
        // caller never sees a failure.
        try {
            FadsKitWrapper.FAdsKitSetURLs(urlConfig, urlStat);
        } catch (Throwable e) {
            Log.e("Proxy_android", String.valueOf(e.getLocalizedMessage()));
        }
    }

    public static double FAdsLTVRevenue(Activity activity) {
        return fAdsVersionModule.getLtvRevenue(activity);
    }

    public static void FAdsProxyBannerHide() {
        fAdsVersionModule.hideBanner();
    }

    public static void FAdsProxyBannerShow(Activity activity, String bannerType, String bannerName) {
        fAdsVersionModule.showBanner(activity, bannerType, bannerName);
    }

    public static int FAdsEnableAdvancedBanner(Activity activity, boolean isDebug) {
        // Returns 0 for any input without touching the module.
        return 0;
    }

    public static void FAdsProxyEnableBanner(Activity activity, boolean enabled) {
        fAdsVersionModule.enableBanner(activity, enabled);
    }

    public static void FAdsProxyEnableCustomAdRevenueReporting(boolean enable) {
        fAdsVersionModule.enableCustomAdRevenueReporting(enable);
    }

    public static void FAdsProxyEnableCustomNetworkAdRevenueReporting(boolean enable) {
        fAdsVersionModule.enableCustomNetworkAdRevenueReporting(enable);
    }

    public static void FAdsProxyEnableInterstitial(Activity activity, boolean enabled) {
        fAdsVersionModule.enableInterstitial(activity, enabled);
    }

    public static void FAdsProxyEnableRewarded(Activity activity, boolean enabled) {
        fAdsVersionModule.enableRewarded(activity, enabled);
    }

    /**
     * Used when the client has no config to offer. It acts only while no mediation is active, that
     * is, while the current module reports version 0; otherwise it only logs.
     */
    public synchronized static void FAdsProxyFailConfig(Activity activity) {
        if (activity == null) return;
        if (isNoActiveMediation()) {
            // PrefsStorage.init runs first and the callback is invoked synchronously with true;
            // the remaining steps are posted through MainThreadRunner for this activity.
            initSharedPreferences(activity, isComplete -> MainThreadRunner.on(activity).post(() -> {
                if (activityWeak == null) activityWeak = new WeakReference<>(activity);
                registerLifecycleListener(activity);
                findUnityClassAndInitialize(activity);
                MainThreadRunner.on(activity).runOnUi(() -> {
                    PrefsStorage.readConfigs(activity, (cachedLocal, defaultInternal) -> {
                        // The cached config is tagged with configIdInternal "cached" if it has no
                        // such entry.
                        cachedLocal = addHashBlockIfItIsNotInTheConfig(cachedLocal, "cached");
                        belows(activity, cachedLocal, defaultInternal);
                    });
                });
            }));
        }
        FadsLogger.Logger2.info("Invoked FAdsProxyFailConfig: " + isNoActiveMediation());
    }

    /**
     * Prefers the cached config and applies it with no section key. Only when nothing is cached is
     * the default internal config used, and that path also records its version and AB group in
     * storage.
     */
    private static void belows(Activity activity, String cachedLocal, String defaultInternal) {
        defaultInternal = addHashBlockIfItIsNotInTheConfig(defaultInternal, "defaultInternal");
        if (!TextUtils.isEmpty(cachedLocal)) {
            initialization(activity, cachedLocal, null);
        } else {
            initializeStrategyInCaseFailConfig(activity, defaultInternal);
        }
    }

    public static String FAdsProxyGetConnectionType(Activity activity) {
        return fAdsVersionModule.getConnectionType(activity);
    }

    public static String FAdsProxyGetLogStackTrace() {
        return fAdsVersionModule.getLogStackTrace();
    }

    public static void FAdsProxyGrantConsent(Activity activity, boolean enable) {
        // The flag is stored before the module call, so checkIsConsentGranted sees the new value
        // even if the module throws.
        isConsentCompleted.set(enable);
        fAdsVersionModule.grantConsent(activity, enable);
    }

    public static String FAdsProxyVersion() {
        return "1.14.6";
    }

    /**
     * Entry point for a client config. initConfig is the JSON text, internalKey names the section
     * inside it that holds the ads settings, and customKey becomes its configIdInternal tag when
     * it has none.
     */
    public synchronized static void FAdsProxyInitializeConfig(
            Activity activity,
            String initConfig,
            String internalKey,
            String customKey
    ) {
        // A null activity makes the call a no-op; nothing is stored or scheduled.
        if (activity == null) {
            return;
        }
        initSharedPreferences(activity, isComplete -> MainThreadRunner.on(activity).post(() -> {
            if (activityWeak == null) activityWeak = new WeakReference<>(activity);
            registerLifecycleListener(activity);
            findUnityClassAndInitialize(activity);
            // Config selection runs only after the lifecycle observer and the Unity delegate are
            // in place, so delegate callbacks fired during SDK start have a receiver.
            MainThreadRunner.on(activity).runOnUi(() -> initConfigs(activity, initConfig, internalKey, customKey));
        }));

    }

    /**
     * Reads the cached and default internal configs, then chooses between the client config and
     * the cached one. PrefsStorage.commit runs after the chosen strategy and is skipped if that
     * strategy throws; any Throwable is logged instead of reaching the caller.
     */
    private static void initConfigs(Activity activity, String initConfig, String internalKey, String customKey) {
        PrefsStorage.readConfigs(activity, (cachedLocal, defaultInternal) -> {
            try {
                cachedLocal = addHashBlockIfItIsNotInTheConfig(cachedLocal, "cached");
                // An empty client config stays empty, because the tagging helper returns empty
                // input unchanged, and it leads to the cached-config path below.
                String initialConfigWithConfigIdInternal = addHashBlockIfItIsNotInTheConfig(initConfig, customKey);
                if (!TextUtils.isEmpty(initialConfigWithConfigIdInternal))
                    findStrategyForInitializationMediation(activity, initialConfigWithConfigIdInternal, cachedLocal, internalKey);
                else
                    strategyInCaseEmptyConfigFromClient(activity, cachedLocal);
                PrefsStorage.commit();
            } catch (Throwable e) {
                Log.e("Proxy_android", "FAdsProxyInitializeConfig error: " + e.getLocalizedMessage());
            }
        });
    }

    public static int FAdsProxyInterstitialReadyState(String interstitialType) {
        return fAdsVersionModule.interstitialReadyState(interstitialType);
    }

    public static void FAdsProxyInterstitialShow(String interstitialType, String interstitialName) {
        fAdsVersionModule.showInterstitial(interstitialType, interstitialName);
    }

    public static boolean FAdsProxyIsInit() {
        return fAdsVersionModule.isInit();
    }

    public static boolean FAdsProxyIsTablet(Activity activity) {
        return fAdsVersionModule.isTablet(activity);
    }

    public static int FAdsProxyRewardedReadyState() {
        return fAdsVersionModule.rewardedReadyState();
    }

    public static void FAdsProxyRewardedShow(String rewardedType, String rewardedName) {
        fAdsVersionModule.showRewarded(rewardedType, rewardedName);
    }

    /**
     * Unity detection runs first so a Unity host gets its delegate before the AB tests are set.
     * Without a delegate the tests are not applied and an error is logged.
     */
    public static void FAdsProxySetABTests(Activity activity, String abName, String abGroupName) {
        findUnityClassAndInitialize(activity);
        initSharedPreferences(activity, isComplete -> {
            if (fadsProxyDelegate != null && fadsProxyABTests != null) {
                fadsProxyABTests.setAbTests(fadsProxyDelegate, PrefsStorage.getStoredState(), abName, abGroupName);
            } else {
                Log.e("Proxy_android", "Important Error in FAdsProxySetABTests, fadsProxyDelegate is null");
            }
        });
    }

    public static void FAdsProxySetBannerPosition(int pos, float offset) {
        // Any position other than 1, including 0 or negative values, means bottom.
        bannerOnTop.set(pos == 1);
        // The offset goes only to the Unity plugin, not to the module.
        setBannerOffset(offset);
    }

    public static void FAdsProxySetCCPA(Activity activity, boolean ccpaApplies, boolean optOutSale) {
        fAdsVersionModule.setCcpa(activity, ccpaApplies, optOutSale);
    }

    public static void FAdsProxySetDayFromInstall(Activity activity, int dayFromInstall) {
        fAdsVersionModule.setDayFromInstall(activity, dayFromInstall);
    }

    public static void FAdsProxySetDelegate(FadsProxyDelegate delegate) {
        fadsProxyDelegate = delegate;
    }

    public static void FAdsProxySetIsTablet(boolean isTablet) {
        fAdsVersionModule.setIsTablet(isTablet);
    }

    /**
     * Switches logging in the module, the stored preference and FadsLogger together.
     */
    public static void FAdsProxySetLog(boolean log) {
        fAdsVersionModule.setLog(log);
        PrefsStorage.setLogEnabled(log);
        FadsLogger.Logger2.setEnabled(log);
    }

    public static void FAdsProxySetUserId(String userId) {
        fAdsVersionModule.setUserId(userId);
        fAdsProxySetUserId = userId;
    }

    public static void FAdsSetAdjustEventToken(String eventName, String eventToken) {
        fAdsVersionModule.setAdjustEventToken(eventName, eventToken);
    }

    public static void FAdsSetAdjustInitialized(boolean isInit) {
        fAdsVersionModule.setAdjustInitialized(isInit);
    }

    public static void FAdsSetBannerBackground(int color) {
        fAdsVersionModule.setBannerBackground(color);
    }

    /**
     * Prefixes the module's numeric version; for example, 3 becomes "v3".
     */
    public static String FAdsVersion() {
        return "v" + fAdsVersionModule.getVersion();
    }

    @Nullable
    public static WeakReference<Activity> activityWeakReference() {
        return activityWeak;
    }

    /**
     * Makes sure the JSON config has a top-level configIdInternal entry, using customKey, or JSON
     * null when the key is null; an existing entry is kept. Empty input is returned untouched, and
     * text that is not a JSON object is logged and returned as is. Example: {"ads":{}} with key
     * "k" comes back as {"ads":{},"configIdInternal":"k"}, key order aside.
     */
    private static String addHashBlockIfItIsNotInTheConfig(String initConfig, @Nullable String customKey) {
        final String CONFIG_ID_INTERNAL = "configIdInternal";
        if (!TextUtils.isEmpty(initConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(initConfig);
                if (!jsonObject.has(CONFIG_ID_INTERNAL)) {
                    jsonObject.put(CONFIG_ID_INTERNAL, customKey != null ? customKey : JSONObject.NULL);
                }
                // The config is reserialized even when the entry already existed, so whitespace
                // and key order may change.
                initConfig = jsonObject.toString();
            } catch (JSONException throwable) {
                Log.e("Proxy_android", "check " + customKey + " config hash failed: " + throwable.getLocalizedMessage());
            }
        }
        return initConfig;
    }

    /**
     * Applies a config to the proxy once per process. The first caller sets the counter to 1 and
     * installs a MediationV3Module as the base, then lets the adsab fields replace it and reports
     * the resulting AB group and mediation. Later calls skip all of this, so a later config cannot
     * change the module through this path.
     */
    private static void applyProxyStrategy(@Nullable String adsConfig, @Nullable String unityKey, @Nullable String configId) throws Throwable {
        if (fAdsVersionDefaultModule.get() == DEFAULT_MODULE_STATE) {
            fAdsVersionDefaultModule.set(1);
            changeVersion(new MediationV3Module());
            setUpProxyFieldsFromConfig(adsConfig, unityKey);
            sendEventAbGroupName(configId);
        }
    }

    private synchronized static void changeVersion(AdsModule newAdsVersionModule) {
        // Sole place where fAdsVersionModule is reassigned.
        fAdsVersionModule = newAdsVersionModule;
    }

    /**
     * Consent counts as granted if the host granted it or if storage asks for auto-grant.
     */
    private static boolean checkIsConsentGranted() {
        return isConsentCompleted.get() || isNeedAutoGrantConsent();
    }

    /**
     * The write runs through runOnUi. The adapter then receives the two values that PrefsStorage
     * reports back, which initialization uses as the config text and the config id.
     */
    private static void fadsProxyWriteConfigToFile(final Activity activity, final String config, final String internalKey, TwoArgCallback<String, String> adapter) {
        MainThreadRunner.on(activity).runOnUi(new Runnable() {
            @Override
            public void run() {
                PrefsStorage.writeConfig(activity, config, internalKey, adapter);
            }
        });
    }

    /**
     * Decision table for a non-empty client config. With no active mediation, a force-init config
     * is recorded and applied; otherwise the cached config decides. With a mediation already
     * running, the config is reapplied when its version and AB group match the working ones, a
     * force-init config is only stored, and any other config is ignored.
     */
    private static void findStrategyForInitializationMediation(Activity activity, String serverConfig, String cachedConfig, String customKey) throws Throwable {
        int versionFromServerConfig = MediationConfigParser.parser.getVersion(serverConfig);
        String abNameFromServerConfig = MediationConfigParser.parser.getAbGroupName(serverConfig);
        boolean isForceInit = MediationConfigParser.parser.isForceInit(serverConfig);
        if (isNoActiveMediation()) {
            if (isForceInit) {
                initializeWithRecordKeys(activity, serverConfig, customKey, versionFromServerConfig, abNameFromServerConfig);
            } else {
                findStrategyForInitializationMediationNoForceCase(activity, serverConfig, cachedConfig, customKey);
            }
        } else {
            // Example: with a version 3 module and working group "b", a config saying 3 and "b"
            // re-runs initialization. A forced config saying 4 and "b" stores 4 and "b" without
            // switching the running module.
            if (isNeedInitInCaseAdsAbValuesEqualsToWorkingValues(versionFromServerConfig, abNameFromServerConfig)) {
                initializeWithRecordKeys(activity, serverConfig, customKey, versionFromServerConfig, abNameFromServerConfig);
            } else if (isForceInit) {
                storeProxyConfigAndADSABValues(activity, serverConfig, customKey, versionFromServerConfig, abNameFromServerConfig);
            } else {
                Log.d("Proxy_android", "findStrategyForInitializationMediation + \"no action required\"");
            }
        }
    }

    /**
     * No force flag. When a cached config exists, the client config is used only if its version
     * and AB group match those in storage; otherwise the cached config is applied with no section
     * key. With nothing cached, the client config is recorded and applied.
     */
    private static void findStrategyForInitializationMediationNoForceCase(Activity activity, String serverConfig, String cachedConfig, String customKey) throws Throwable {
        if (!TextUtils.isEmpty(cachedConfig)) {
            int versionFromServerConfig = MediationConfigParser.parser.getVersion(serverConfig);
            String abNameFromServerConfig = MediationConfigParser.parser.getAbGroupName(serverConfig);
            if (isNeedInitInCaseAdsAbValuesEqualsToStoredValues(versionFromServerConfig, abNameFromServerConfig)) {
                initialization(activity, serverConfig, customKey);
            } else {
                initialization(activity, cachedConfig, null);
            }
        } else {
            initializeWithRecordKeys(
                    activity,
                    serverConfig,
                    customKey,
                    MediationConfigParser.parser.getVersion(serverConfig),
                    MediationConfigParser.parser.getAbGroupName(serverConfig)
            );
        }
    }


    /**
     * When a Unity player class is found, the Unity plugin's delegate replaces any delegate set
     * earlier and the plugin is initialized with the activity; otherwise nothing changes.
     */
    public static void findUnityClassAndInitialize(Activity activity) {
        if (FadsProxyUnityPlugin.isUnityPlayerClassExist()) {
            FAdsProxySetDelegate(FadsProxyUnityPlugin.getFadsProxyDelegateForUnityPlugin());
            FadsProxyUnityPlugin.FAdsUnityInitialize(activity);
        }
    }

    @Nullable
    private static String getFAdsProxySetUserId() {
        return fAdsProxySetUserId;
    }

    /**
     * Always initializes PrefsStorage, then runs the callback synchronously with true; a null
     * callback is allowed.
     */
    private static void initSharedPreferences(Activity activity, @Nullable Callback2<Boolean> safeCallFunction) {
        PrefsStorage.init(activity);
        if (safeCallFunction != null) {
            safeCallFunction.run(true);
        }
    }

    /**
     * Writes the config, then applies it on the main thread. applyProxyStrategy has to run before
     * setUpAdConfigIntoModule, because the latter switches on the module version and uses the AB
     * group that the former sets. A failure in either step is logged and stops the chain.
     */
    private static void initialization(Activity activity, @Nullable String adsConfigFromClient, @Nullable String key) {
        try {
            fadsProxyWriteConfigToFile(activity, adsConfigFromClient, key, (fromPath, fromConfigId) -> MainThreadRunner.on(activity).post(
                    () -> {
                        try {
                            applyProxyStrategy(fromPath, key, fromConfigId);
                            setUpAdConfigIntoModule(activity, fromPath, key);
                        } catch (Throwable throwable) {
                            Log.e("Proxy_android", "initialize: " + throwable.getLocalizedMessage());
                        }
                    }
            ));
        } catch (Throwable e) {
            Log.e("Proxy_android", "fadsProxyWriteConfigToFile error: " + e.getLocalizedMessage());
        }
    }

    private static boolean isEmptyMediationVersionInStorage() {
        // A stored version of 0 is read as nothing recorded yet.
        return PrefsStorage.getStoredVersion() == 0;
    }

    private static boolean isNeedAutoGrantConsent() {
        return PrefsStorage.isAutoGrantConsent();
    }

    private static boolean isNeedInitInCaseAdsAbValuesEqualsToStoredValues(int versionFromServerConfig, String abNameFromServerConfig) {
        // Both values must match; a matching version with a different group name still returns
        // false.
        return PrefsStorage.getStoredVersion() == versionFromServerConfig && PrefsStorage.getStoredAbGroupName().equals(abNameFromServerConfig);
    }

    private static boolean isNeedInitInCaseAdsAbValuesEqualsToWorkingValues(int versionFromServerConfig, String abNameFromServerConfig) {
        // Compares with the running module's version and the AB group taken from the applied
        // config; a null group never matches.
        if (fAdsVersionModule.getVersion() == versionFromServerConfig) {
            return abGroupName != null && abGroupName.equals(abNameFromServerConfig);
        }
        return false;
    }

    private static boolean isNoActiveMediation() {
        // Version 0 from the current module means no mediation has been selected.
        return fAdsVersionModule.getVersion() == 0;
    }

    private static String prepareAbGroupNameForEvent(@Nullable String gropName) {
        // Null or empty names become "default" for events and SDK setup.
        return TextUtils.isEmpty(gropName) ? "default" : gropName;
    }

    /**
     * Registers at most one observer for the process; a null activity or an existing observer
     * makes it return early.
     */
    private static void registerLifecycleListener(Activity activity) {
        if (activity == null) return;
        if (lifecycleCallback != null) return;
        lifecycleCallback = new DefaultLifecycleObserver() {
            // Create events minus destroy events seen by this observer.
            private int countOfActivity = 0;

            @Override
            public void onCreate(@NonNull LifecycleOwner owner) {
                countOfActivity++;
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                countOfActivity--;
                // At zero or below, the Unity plugin is destroyed, pending work is cancelled on
                // the runner for the activity captured at registration, and EventReporter is
                // cleared.
                if (countOfActivity <= 0) {
                    FadsProxyUnityPlugin.destroy();
                    MainThreadRunner.on(activity).cancel();
                    EventReporter.instance.clear();
                    Log.d("Proxy_android", "onActivityDestroyed: ");
                }
            }
        };
        // Registration failures are logged and swallowed, but lifecycleCallback stays set, so
        // later calls do not try again.
        try {
            ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleCallback);
        } catch (Throwable e) {
            Log.e("Proxy_android", "registerActivityLifecycleCallbacks error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Runs the function only when a delegate is set; otherwise the call is dropped without a log
     * entry.
     */
    private static void safeCallSDK(final Callback2<FadsProxyDelegate> function) {
        if (fadsProxyDelegate != null) {
            function.run(fadsProxyDelegate);
        }
    }

    /**
     * Builds the ad_initializing event from the config just applied. Example: group "" with a V4
     * module gives ab_group_name "default" and mediation "v4"; a module that reports 0 is sent as
     * "v3".
     */
    private static void sendEventAbGroupName(@Nullable String configId) {
        final HashMap<String, String> evetParam = new HashMap<>();
        evetParam.put("ab_group_name", prepareAbGroupNameForEvent(abGroupName));
        evetParam.put("config_id", configId);
        evetParam.put("consent_state", PrefsStorage.getConsentState());
        evetParam.put("event", "ad_initializing");
        evetParam.put("mediation", fAdsVersionModule.getVersion() == 0 ? "v3" : "v" + fAdsVersionModule.getVersion());
        safeCallSDK((delegate) -> delegate.FAdsEvent(
                "ad_sdk_data",
                EventParamsBuilder.build("ad_sdk_data", evetParam),
                DEFAULT_EVENT_LEVEL
        ));
    }

    /**
     * Tells the delegate that initialization is done, right after the SDK start call is issued. It
     * is also the only signal sent when no config exists at all.
     */
    private static void sendFakeCMPCallback() {
        safeCallSDK((safeDelegate) -> safeDelegate.FAdsInitialized());
    }

    private static void setBannerOffset(float offset) {
        FadsProxyUnityPlugin.setBannerOffset(offset);
    }

    private static void setUpAbGroupName(final String abName) {
        abGroupName = abName;
    }

    /**
     * Notifies AB tests with a null group and the stored state, marks setup done in storage, then
     * starts the SDK that matches the module. The SDK start still runs when the delegate is
     * missing.
     */
    private static void setUpAdConfigIntoModule(Activity activity, @Nullable String adsConfigFromClient, @Nullable String internalKey) {
        if (fadsProxyDelegate != null && fadsProxyABTests != null) {
            fadsProxyABTests.onFeatureEngaged(null, fadsProxyDelegate, PrefsStorage.getStoredState());
        } else {
            Log.e("Proxy_android", "Important Error in invokeABTestFeatureEngaged, fadsProxyDelegate is null");
        }
        PrefsStorage.markSetupDone();
        setUpProxyStrategyMode(activity, adsConfigFromClient, internalKey);
    }

    /**
     * Reads the AB group and mediation version. The section named by key, "ads" when key is null
     * or empty, is used if present, else the top level. adsab is read first and android.adsab
     * after, so Android values win; inside adsab, ab_group_name overrides abGroupName. Example
     * with V4 available:
     * {"ads":{"adsab":{"version":4,"ab_group_name":"b"},"android":{"adsab":{"version":3}}}} ends
     * with group "b" and a V3 module. A non-JSON string throws to the caller.
     */
    private static void setUpProxyFieldsFromConfig(final String adsConfig, @Nullable String key) throws Throwable {
        if (TextUtils.isEmpty(adsConfig)) return;
        JSONObject jsonObject = new JSONObject(adsConfig);
        if (key == null || key.isEmpty()) key = "ads";
        if (jsonObject.has(key)) jsonObject = jsonObject.getJSONObject(key);
        if (jsonObject.has("adsab")) {
            JSONObject jsonObjAds = jsonObject.getJSONObject("adsab");
            if (jsonObjAds.has("abGroupName"))
                setUpAbGroupName(jsonObjAds.getString("abGroupName"));
            if (jsonObjAds.has("ab_group_name"))
                setUpAbGroupName(jsonObjAds.getString("ab_group_name"));
            // An unsupported version makes setUpVersion clear the group name set just above.
            if (jsonObjAds.has("version"))
                setUpVersion(jsonObjAds.getInt("version"));
        }

        if (jsonObject.has("android")) {
            JSONObject jsonObjAndroid = jsonObject.getJSONObject("android");
            if (jsonObjAndroid.has("adsab")) {
                JSONObject jsonObjAdsOfAndroid = jsonObjAndroid.getJSONObject("adsab");
                if (jsonObjAdsOfAndroid.has("ab_group_name"))
                    setUpAbGroupName(jsonObjAdsOfAndroid.getString("ab_group_name"));
                if (jsonObjAdsOfAndroid.has("version"))
                    setUpVersion(jsonObjAdsOfAndroid.getInt("version"));
            }
        }
    }

    /**
     * Starts the SDK that matches the module version. When the needed mediation is missing, or the
     * version is unknown, AppLovin MAX is started with no config and no key.
     */
    private static void setUpProxyStrategyMode(Activity activity, @Nullable String adsConfigFromClient, @Nullable String key) {
        switch (fAdsVersionModule.getVersion()) {
            case 2: {
                if (MediationChecker.isMediationV2Available()) {
                    initializeFadsKitV2Module(activity, adsConfigFromClient, key);
                } else {
                    initializeFadsApplovinMaxV3Module(activity, null, null);
                }
                break;
            }
            case 3: {
                tryToInitializeV3WithMediationVersionCheck(activity, adsConfigFromClient, key);
                break;
            }
            case 4: {
                if (MediationChecker.isMediationV4Available()) {
                    initializeFadsAdMobV4Module(activity, adsConfigFromClient, key);
                } else {
                    initializeFadsApplovinMaxV3Module(activity, null, null);
                }
                break;
            }
            default: {
                initializeFadsApplovinMaxV3Module(activity, null, null);
                break;
            }
        }
    }

    /**
     * Fallback for versions 2 or 4 whose mediation is missing and for unknown versions: switches
     * to V3 and clears the AB group.
     */
    private static void setUpV3VersionInCaseConfigContainsUnSupportedMediation() {
        changeVersion(new MediationV3Module());
        setUpAbGroupName("");
    }

    /**
     * Same order as the other two starters: consent tracking, then the delegate handed to the
     * module, the consent grant, the SDK start with the group mapped by
     * prepareAbGroupNameForEvent, and finally the initialized callback.
     */
    private static void initializeFadsAdMobV4Module(Activity activity, String adsConfigFromClient, String key) {
        trackTCFConsentStatusObtained(activity, adsConfigFromClient, key);
        intFAdsDelegates();
        FAdsProxyGrantConsent(activity, checkIsConsentGranted());
        FAdsAdmob.initializeConfig(
                activity,
                adsConfigFromClient,
                key,
                prepareAbGroupNameForEvent(abGroupName)
        );
        sendFakeCMPCallback();
    }

    /**
     * Also called with a null config and key as the fallback for every missing or mismatched
     * mediation.
     */
    private static void initializeFadsApplovinMaxV3Module(Activity activity, @Nullable String adsConfigFromClient, @Nullable String key) {
        trackTCFConsentStatusObtained(activity, adsConfigFromClient, key);
        intFAdsDelegates();
        FAdsProxyGrantConsent(activity, checkIsConsentGranted());
        FAdsApplovinMax.initializeConfig(
                activity,
                adsConfigFromClient,
                key,
                prepareAbGroupNameForEvent(abGroupName)
        );
        sendFakeCMPCallback();
    }

    private static void initializeFadsKitV2Module(Activity activity, String adsConfigFromClient, String key) {
        trackTCFConsentStatusObtained(activity, adsConfigFromClient, key);
        intFAdsDelegates();
        FAdsProxyGrantConsent(activity, checkIsConsentGranted());
        // FadsKit receives an empty group instead of "default"; any other value, null included, is
        // passed as is.
        if (abGroupName != null && abGroupName.equals("default")) {
            FadsKitWrapper.FAdsKitInitialize(activity, "");
        } else {
            FadsKitWrapper.FAdsKitInitialize(activity, abGroupName);
        }
        sendFakeCMPCallback();
    }

    private static void setUpVersion(final int version) {
        switch (version) {
            case 2: {
                if (MediationChecker.isMediationV2Available()) {
                    changeVersion(new MediationV2Module());
                } else {
                    setUpV3VersionInCaseConfigContainsUnSupportedMediation();
                }
                break;
            }
            case 3: {
                changeVersion(new MediationV3Module());
                break;
            }
            case 4: {
                if (MediationChecker.isMediationV4Available()) {
                    changeVersion(new MediationV4Module());
                } else {
                    setUpV3VersionInCaseConfigContainsUnSupportedMediation();
                }
                break;
            }
            default: {
                setUpV3VersionInCaseConfigContainsUnSupportedMediation();
                break;
            }
        }
    }

    /**
     * Records the version and group in storage and writes the config without touching the running
     * module; the write callback only logs.
     */
    private static void storeProxyConfigAndADSABValues(Activity activity, String adsConfigFromClient, String key, int versionFromServerConfig, String abNameFromServerConfig) {
        PrefsStorage.storeVersion(versionFromServerConfig);
        PrefsStorage.storeAbGroupName(abNameFromServerConfig);
        try {
            fadsProxyWriteConfigToFile(activity, adsConfigFromClient, key, (s, s1) -> {
                Log.d("Proxy_android", "Config saved successfully");
            });
        } catch (Throwable e) {
            Log.e("Proxy_android", "Error writing config to internal storage: " + e.getLocalizedMessage());
        }
    }

    /**
     * The client sent no config. A cached config is applied, and its version and group are
     * recorded first if storage holds no version yet. With nothing cached, only the initialized
     * callback is sent, so the delegate still receives FAdsInitialized.
     */
    private static void strategyInCaseEmptyConfigFromClient(Activity activity, @Nullable String cashedConfig) throws Throwable {
        if (!TextUtils.isEmpty(cashedConfig)) {
            if (isEmptyMediationVersionInStorage()) {
                initializeWithRecordKeys(
                        activity,
                        cashedConfig,
                        null,
                        MediationConfigParser.parser.getVersion(cashedConfig),
                        MediationConfigParser.parser.getAbGroupName(cashedConfig)
                );
            } else {
                initialization(activity, cashedConfig, null);
            }
        } else {
            sendFakeCMPCallback();
        }
    }

    private static void trackTCFConsentStatusObtained(Activity activity, String adsConfigFromClient, String key) {
        // Passes the stored current state, the config and the key to the consent tracker before
        // the SDK starts.
        ConsentTracker.instance.track(activity, PrefsStorage.getCurrentState(), adsConfigFromClient, key);
    }

    /**
     * Only a config whose parsed version is 3 is passed through to MAX; anything else starts MAX
     * without a config. Parser failures are logged and then no SDK is started.
     */
    private static void tryToInitializeV3WithMediationVersionCheck(Activity activity, @Nullable String adsConfigFromClient, @Nullable String key) {
        try {
            if (MediationConfigParser.parser.getVersion(adsConfigFromClient) == 3)
                initializeFadsApplovinMaxV3Module(activity, adsConfigFromClient, key);
            else {
                Log.e("Proxy_android", "Error, an attempt to initialize the module with the config from another mediation");
                initializeFadsApplovinMaxV3Module(activity, null, null);
            }
        } catch (Throwable e) {
            Log.e("Proxy_android", "initializeFadsApplovinMaxV3Module error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Storage is updated before the config is applied, so later comparisons against stored values
     * use the new ones.
     */
    private static void initializeWithRecordKeys(Activity activity, String serverConfig, String customKey, int versionFromServerConfig, String abNameFromServerConfig) {
        PrefsStorage.storeVersion(versionFromServerConfig);
        PrefsStorage.storeAbGroupName(abNameFromServerConfig);
        initialization(activity, serverConfig, customKey);
    }

    /**
     * Default internal config path for FAdsProxyFailConfig; an empty default only produces a log
     * line.
     */
    private static void initializeStrategyInCaseFailConfig(Activity activity, String defaultConfig) {
        if (!TextUtils.isEmpty(defaultConfig)) {
            try {
                initializeWithRecordKeys(
                        activity,
                        defaultConfig,
                        null,
                        MediationConfigParser.parser.getVersion(defaultConfig),
                        MediationConfigParser.parser.getAbGroupName(defaultConfig)
                );
            } catch (Throwable throwable) {
                Log.d("Proxy_android", "saveMediation keys, error: " + throwable.getLocalizedMessage());
            }
        } else {
            Log.d("Proxy_android", "defaultConfig is not empty");
        }
    }

    private static void intFAdsDelegates() {
        // Called before each SDK start so that module callbacks reach the current delegate.
        fAdsVersionModule.setDelegate(fadsProxyDelegate);
    }

    public static boolean isBannerOnTop() {
        return bannerOnTop.get();
    }

    /**
     * Two-value callback through which PrefsStorage.writeConfig reports its results.
     */
    public interface TwoArgCallback<T, S> {
        void accept(T p1, S p2);
    }

    /**
     * Single-value callback, used for the storage init result and for delegate calls in
     * safeCallSDK.
     */
    public interface Callback2<T> {
        void run(T value);
    }


    /**
     * Public listener that turns SDK callbacks into delegate calls. Each delegate call goes
     * through safeCallSDK, so calls are dropped while no delegate is set.
     */
    public static FAdsApplovinMaxListener fAdsApplovinMaxListener = new FAdsApplovinMaxListener() {
        @Override
        public void FAdsBannerPosition(@NonNull View webView, int offset, int height) {
            // Adds the current top or bottom flag to the SDK's banner geometry.
            safeCallSDK((delegate) -> delegate.FAdsBannerPosition(webView, offset, height, isBannerOnTop()));
        }

        @Override
        public void FAdsMaxInitialized() {
        }

        @Override
        public void FAdsShouldReward() {
            safeCallSDK(FadsProxyDelegate::FAdsShouldReward);
        }

        @Override
        public void FAdsOnUpdateLTVRevenue(double ltvRevenue) {
            safeCallSDK((delegate) -> delegate.FAdsOnUpdateLTVRevenue(ltvRevenue));
        }

        @Override
        public void FAdsStartedFullscreen() {
            safeCallSDK(FadsProxyDelegate::FAdsStartedFullscreen);
        }

        @Override
        public void FAdsEndedFullscreen() {
            safeCallSDK(FadsProxyDelegate::FAdsEndedFullscreen);
        }

        @Override
        public void FAdsInterstitialReportingOverThreshold() {
            safeCallSDK(FadsProxyDelegate::FAdsInterstitialReportingOverThreshold);
        }

        @Override
        public void FAdsEvent(String eventName, HashMap<String, String> params, int level) {
            // Params pass through EventParamsBuilder with the event name, as the ad_initializing
            // event does.
            safeCallSDK((delegate) -> delegate.FAdsEvent(eventName, EventParamsBuilder.build(eventName, params), level));
        }

        @Override
        public void FAdsEventImmediately(String eventName, HashMap<String, String> params, int level) {
            // Bypasses the delegate: the reporter gets the stored activity reference and the built
            // params, so these events are sent even without a delegate.
            EventReporter.Reporter eventReporter = EventReporter.instance;
            eventReporter.setActivity(activityWeak);
            eventReporter.reportImmediately(eventName, EventParamsBuilder.build(eventName, params));
        }

        @Override
        public void FAdsEventImmediatelyAdjust(String eventName, HashMap<String, String> params, int level) {
            // Adjust events go to the reporter with the raw params, not passed through
            // EventParamsBuilder.
            EventReporter.instance.reportAdjust(eventName, params);
        }

        @Override
        public void FAdsAdjustReporting(double profit, String networkName, String currency, String adID) {
            safeCallSDK((delegate) -> delegate.FAdsAdjustReporting(profit, networkName, currency, adID));
        }

        @Override
        public void FAdsABTestStateChanged(@NonNull String abGroupName) {

        }

        @Override
        public void FAdsABTestStateReceived(@NonNull String abGroupName) {
        }

        /** @noinspection DataFlowIssue*/
        @Override
        public void FAdsABTestFeatureEngaged(@NonNull String abGroupName, boolean isEntered) {
            // Forwards the SDK's group name to the AB-test manager with the stored state, where
            // setUpAdConfigIntoModule passes null.
            if (fadsProxyDelegate != null && fadsProxyABTests != null) {
                fadsProxyABTests.onFeatureEngaged(abGroupName, fadsProxyDelegate, PrefsStorage.getStoredState());
            } else {
                FadsLogger.Logger2.info("FadsProxyABTests Important Error in FAdsABTestFeatureEngaged, fadsProxyDelegate is null");
            }
        }
    };

}
