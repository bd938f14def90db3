/*
 * Routes every ads call to one swappable AdsBridge held in a static field and drives the start-up
 * that picks that bridge from a JSON config. FAdsProxyInitializeConfig and FAdsProxyFailConfig
 * first initialise preferences, then on the main thread keep a weak Activity, register a process
 * lifecycle observer and pick up a Unity delegate. They then read the cached config on a
 * background task and choose a strategy. Any chosen config is written to storage before
 * applyProxyStrategy and setUpAdConfigIntoModule run on the main thread, swapping in an AppLovin
 * MAX or AdMob bridge and initialising that SDK. Mediation callbacks come back through the nested
 * listener and reach the client only through fadsProxyDelegate.
 */
package com.lanbezo.fadscontroler;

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

import com.lanbezo.admobmediation.FAdsAdmob;
import com.lanbezo.applovinmax.FAdsApplovinMax;
import com.lanbezo.applovinmax.FAdsApplovinMaxListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsReporter;
import app.tcf.TcfStatusTracker;
import app.ads2.AdsBridge;
import app.ads2.ApplovinMaxBridge;
import app.ads2.CompositeAdBridge;
import app.ads2.MediationSupport;
import app.ads2.ProxyTasksManager;

public final class FadsProxy {

	/**
	 * Forwards AppLovin MAX callbacks to fadsProxyDelegate through safeCallSDK, so they are
	 * dropped, not queued, while no delegate is set; the two A/B state callbacks and
	 * FAdsMaxInitialized do nothing.
	 */
	private static class fAdsApplovinMaxListener implements FAdsApplovinMaxListener {

		@Override
		public void FAdsABTestStateReceived(@NonNull String abTestsList) { }
		
		@Override
		public void FAdsABTestStateChanged(@NonNull String abTestsList) { }

		@Override
		public void FAdsABTestFeatureEngaged(@NonNull String abTestsList, boolean should_report) {
			// Both the delegate and the A/B helper are needed; otherwise the engaged list is only
			// logged and no test starts.
			if (fadsProxyDelegate != null && fadsProxyABTests != null) {
				fadsProxyABTests.startABTest(abTestsList, fadsProxyDelegate, FadsPrefsHelper.getConsentStore());
			} else {
				FadsLogger.LogController.writeLog("FadsProxyABTests Important Error in FAdsABTestFeatureEngaged, fadsProxyDelegate is null");
			}
		}
		
		@Override
		public void FAdsAdjustReporting(double roundedRevenue, String adUnitId, String adUnitFormat, String currencyCode) {
			safeCallSDK(d -> d.FAdsAdjustReporting(roundedRevenue, adUnitId, adUnitFormat, currencyCode));
		}
		
		@Override
		public void FAdsBannerPosition(@NonNull View banner, int adUnitFormatWidth, int adUnitFormatHeight) {
			// Adds the current top/bottom flag stored by FAdsProxySetBannerPosition, which the
			// listener interface itself does not supply.
			safeCallSDK(d -> d.FAdsBannerPosition(banner, adUnitFormatWidth, adUnitFormatHeight, bannerOnTop.get()));
		}
		
		@Override
		public void FAdsEndedFullscreen() {
			safeCallSDK(FadsProxyDelegate::FAdsEndedFullscreen);
		}
		
		@Override
		public void FAdsEvent(String event, HashMap<String, String> value, int affiliation) {
			// Parameters are remapped with the flag false here and true in the immediate path, so
			// the same event can reach the delegate and AnalyticsReporter with different parameter
			// sets.
			safeCallSDK(d -> d.FAdsEvent(event, EventParamsKt.mapEventParams(event, value, false), affiliation));
		}
		
		@Override
		public void FAdsEventImmediately(String event, HashMap<String, String> value, int affiliation) {
			// Immediate events skip the delegate and go straight to AnalyticsReporter, so they are
			// sent even with no delegate; the weak Activity is refreshed first and is still null
			// before any initialise call has run.
			AnalyticsReporter.Companion.setActivity(activityWeak);
			AnalyticsReporter.Companion.trackEvent(event, EventParamsKt.mapEventParams(event, value, true));
		}
		
		@Override
		public void FAdsEventImmediatelyAdjust(String event, HashMap<String, String> value, int affiliation) {
			// Adjust events pass the raw map on, without mapEventParams.
			AnalyticsReporter.Companion.trackAdjustEvent(event, value);
		}
		
		@Override
		public void FAdsInterstitialReportingOverThreshold() {
			safeCallSDK(FadsProxyDelegate::FAdsInterstitialReportingOverThreshold);
		}
		
		@Override
		public void FAdsOnImpressionRevenue(int precision, String revenue) {
			safeCallSDK(d -> d.FAdsOnImpressionRevenue(precision, revenue));
		}
		
		@Override
		public void FAdsOnUpdateLTVRevenue(double revenue) {
			safeCallSDK(d -> d.FAdsOnUpdateLTVRevenue(revenue));
		}
		
		@Override
		public void FAdsShouldReward() {
			safeCallSDK(FadsProxyDelegate::FAdsShouldReward);
		}
		
		@Override
		public void FAdsStartedFullscreen() {
			safeCallSDK(FadsProxyDelegate::FAdsStartedFullscreen);
		}
		
		@Override
		public void FAdsMaxInitialized() { }
	}

	/**
	 * Only static members exist, so the class is never instantiated.
	 */
	private FadsProxy() {  }

	private static final String LOG_TAG_FADS_PROXY = "Proxy_android";
	/**
	 * Target of every public ads wrapper; changeVersion replaces it, so callers reach
	 * CompositeAdBridge until a config has been applied. A provider id of 0 counts as no active
	 * mediation.
	 */
	private static AdsBridge fAdsVersionModule =new CompositeAdBridge();
	/**
	 * One-shot gate for applyProxyStrategy: 0 until its first run, then 1. Nothing in this class
	 * resets it, so config fields are applied once per process.
	 */
	private static final AtomicInteger fAdsVersionDefaultModule = new AtomicInteger(0);
    /**
     * Last value passed to FAdsProxyGrantConsent; checkIsConsentGranted ORs it with the consent
     * stored in preferences.
     */
    private static final AtomicBoolean isConsentCompleted = new AtomicBoolean(false);
	
	/**
	 * Either set by the client or replaced by the Unity plugin's delegate in
	 * findUnityClassAndInitialize, whichever runs last.
	 */
	private static @Nullable FadsProxyDelegate fadsProxyDelegate = null;

	/**
	 * A/B group of the applied config, filled by setUpProxyFieldsFromConfig and cleared to "" when
	 * an unsupported mediation version falls back; events report an empty value as "default".
	 */
	private static @Nullable
	String abGroupName = "";
	
	/**
	 * Held weakly so the proxy does not keep the Activity alive; it is only assigned on the first
	 * initialise call and never replaced afterwards.
	 */
	private static @Nullable
	WeakReference<Activity> activityWeak = null;
	
	private static final AtomicBoolean bannerOnTop = new AtomicBoolean(false);
	private static @Nullable
	String fAdsProxySetUserId = null;

	private static AtomicBoolean fadsProxyCcpaOptOut = new AtomicBoolean(false);
	
	private static final int DEFAULT_MODULE_STATE = 0;
	private static @Nullable
	LifecycleObserver lifecycleCallback;
	private static @Nullable
	ProxyAbTests fadsProxyABTests = null;
	/**
	 * Affiliation value sent with the ad_sdk_data event.
	 */
	private static final int DEFAULT_EVENT_LEVEL = 2;

	static {
		// The A/B helper is built at class load, before any delegate exists.
		if (fadsProxyABTests == null) { fadsProxyABTests = new ProxyAbTests(); }
	}

	/**
	 * Shared forwarding listener, exposed as a public field for use outside this class.
	 */
	public static FAdsApplovinMaxListener fAdsApplovinMaxListener = new fAdsApplovinMaxListener();

	/**
	 * These wrappers read fAdsVersionModule at call time, so results depend on which bridge the
	 * last config switch installed.
	 */
	public static int FAdsApplyBannerHeight(Activity activity) {
		return fAdsVersionModule.getBannerHeight(activity);
	}

	public static String FAdsGetWebViewVersion(Activity activity) { 
		return WebViewInfo.getWebViewVersion(activity);
	}

	public static boolean FAdsIsBannerAdaptive() {
		return fAdsVersionModule.isBannerAdaptive();
	}

	public static double FAdsLTVRevenue(Activity activity) {
		return fAdsVersionModule.getLtvRevenue(activity);
	}

	public static void FAdsProxyBannerHide() {
		fAdsVersionModule.hideBanner();
	}

	public static void FAdsProxyBannerShow(Activity activity, String placementName, String y) {
		fAdsVersionModule.showBanner(activity, placementName, y);
	}

	/**
	 * Only records the flag; FAdsProxySetCCPA also passes the opt-out to the bridge.
	 */
	public static void FAdsProxyCcpaOptOut(boolean state) {
			fadsProxyCcpaOptOut.set(state);
	}

	public static void FAdsProxyEnableBanner(Activity activity, boolean y) {
		fAdsVersionModule.enableBanner(activity, y);
	}

	public static void FAdsProxyEnableCustomAdRevenueReporting(boolean y) {
		fAdsVersionModule.setTestMode(y);
	}

	public static void FAdsProxyEnableCustomNetworkAdRevenueReporting(boolean y) {
		fAdsVersionModule.setVerbose(y);
	}

	public static void FAdsProxyEnableInterstitial(Activity activity, boolean y) {
		fAdsVersionModule.enableInterstitial(activity, y);
	}

	public static void FAdsProxyEnableRewarded(Activity activity, boolean y) {
		fAdsVersionModule.enableRewarded(activity, y);
	}

	/**
	 * Acts only while no mediation is active, and the synchronized lock covers just the
	 * scheduling, since the real work runs later on the main thread and a background task. A
	 * non-empty cached config wins; otherwise the stored default config is used with its version
	 * and group recorded first.
	 */
	public static synchronized void FAdsProxyFailConfig(Activity activity) { 
		if (activity == null) return;
		if (isNoActiveMediation()) {
			initSharedPreferences(activity, isInitialized -> ProxyTasksManager.getInstance(activity).postToMain(() -> {
				if (activityWeak == null) activityWeak = new WeakReference<>(activity);
				registerLifecycleListener(activity); // don't change the order
				findUnityClassAndInitialize(activity); // don't change the order
				
				ProxyTasksManager.getInstance(activity).executeTask(() -> FadsPrefsHelper.readFromFile(activity, (cachedConfig, defaultConfig) -> {
					// Configs lacking configIdInternal are tagged "cached" or "defaultInternal",
					// so the source stays visible after the config is written back.
					String prepareCachedConfig = addHashBlockIfItIsNotInTheConfig(cachedConfig, "cached");
					String prepareDefaultConfig = addHashBlockIfItIsNotInTheConfig(defaultConfig, "defaultInternal");
					
					if (!TextUtils.isEmpty(prepareCachedConfig)) {
						// The null key makes setUpProxyFieldsFromConfig look for the "ads" block.
						initialization(activity, prepareCachedConfig, null);
					} else {
						initializeStrategyInCaseFailConfig(activity, prepareDefaultConfig);
					}
				}));
			}));
		}
		// Logged right after scheduling, so it usually still reports no active mediation, because
		// the work above is asynchronous.
		FadsLogger.LogController.writeLog("Invoked FAdsProxyFailConfig: " + isNoActiveMediation());
	}

	public static String FAdsProxyGetConnectionType(Activity activity) {
		return fAdsVersionModule.getConnectionName(activity);
	}

	public static String FAdsProxyGetLogStackTrace() {
		return fAdsVersionModule.getLogStackTrace();
	}

	public static String FAdsProxyVersion() {
		return "1.15.6.5";
	}

	/**
	 * Also called during module start-up with checkIsConsentGranted(), so stored consent is
	 * applied even if the client never calls this.
	 */
	public static void FAdsProxyGrantConsent(Activity activity, boolean consent) {
		isConsentCompleted.set(consent);
			fAdsVersionModule.grantConsent(activity, consent);
	}

	/**
	 * A client config missing configIdInternal is tagged with proxyConfig. A non-empty result goes
	 * through the version and group decision, and an empty one falls back to the cached config.
	 * The legacy consent migration runs after either path unless an exception escapes first.
	 */
	public static synchronized void FAdsProxyInitializeConfig(Activity activity, String config, String defaultConfig, String proxyConfig) {
		if (activity == null) return;
		initSharedPreferences(activity, isInitialized -> ProxyTasksManager.getInstance(activity).postToMain(() -> {
			if (activityWeak == null) activityWeak = new WeakReference<>(activity);
			registerLifecycleListener(activity); // don't change the order
			findUnityClassAndInitialize(activity); // don't change the order
			
			ProxyTasksManager.getInstance(activity).executeTask(() -> FadsPrefsHelper.readFromFile(activity, (cachedConfig, storedDefaultConfig) -> {
				try {
					String prepareCachedConfig = addHashBlockIfItIsNotInTheConfig(cachedConfig, "cached");
					String prepareConfig = addHashBlockIfItIsNotInTheConfig(config, proxyConfig);
					
					if (!TextUtils.isEmpty(prepareConfig)) {
						findStrategyForInitializationMediation(activity, prepareConfig, prepareCachedConfig, defaultConfig);
					} else {
						strategyInCaseEmptyConfigFromClient(activity, prepareCachedConfig);
					}
					FadsPrefsHelper.migrateLegacyConsent();
				} catch (Throwable e) {
					Log.e(LOG_TAG_FADS_PROXY, "FAdsProxyInitializeConfig error: " + e.getLocalizedMessage());
				}
			}));
		}));
	}

	public static int FAdsProxyInterstitialReadyState(String placementName) {
		return fAdsVersionModule.getInterstitialReadyStatus(placementName);
	}

	public static void FAdsProxyInterstitialShow(String y, String placementName) {
		fAdsVersionModule.showInterstitial(y, placementName);
	}

	public static boolean FAdsProxyIsInit() {
		return fAdsVersionModule.isInit();
	}

	public static boolean FAdsProxyIsTablet(Activity activity) {
		return fAdsVersionModule.isTablet(activity);
	}

	public static int FAdsProxyRewardedReadyState() {
		return fAdsVersionModule.getRewardedReadyStatus();
	}

	public static void FAdsProxyRewardedShow(String y, String placementName) {
		fAdsVersionModule.showRewarded(y, placementName);
	}

	/**
	 * The Unity delegate and preferences are prepared first so a delegate and consent store exist
	 * before the tests start; with no delegate the call logs and returns.
	 */
	public static void FAdsProxySetABTests(Activity activity, String y, String z) {
		findUnityClassAndInitialize(activity);
		initSharedPreferences(activity, null);

		if (fadsProxyDelegate == null || fadsProxyABTests == null) {
			Log.e(LOG_TAG_FADS_PROXY, "Important Error in FAdsProxySetABTests, fadsProxyDelegate is null");
			return;
		}

		fadsProxyABTests.initABTests(fadsProxyDelegate, FadsPrefsHelper.getConsentStore(), y, z);
	}

	/**
	 * Only y == 1 means top; every other value puts the banner at the bottom, e.g. 0 or 2 both
	 * give false.
	 */
	public static void FAdsProxySetBannerPosition(int y, float banner_offset) {
		bannerOnTop.set(y == 1);
		setBannerOffset(banner_offset);
	}

	public static void FAdsProxySetCCPA(Activity activity, boolean isPrivacyString, boolean optOut) {
		FAdsProxyCcpaOptOut(optOut);
			fAdsVersionModule.setCcpa(activity, isPrivacyString, optOut);
	}

	public static void FAdsProxySetDayFromInstall(Activity activity, int y) {
		fAdsVersionModule.setDayFromInstall(activity, y);
	}

	/**
	 * Passing null turns every safeCallSDK forward into a no-op; the new delegate reaches the
	 * bridge only at the next module initialisation.
	 */
	public static void FAdsProxySetDelegate(FadsProxyDelegate y) {
		fadsProxyDelegate = y;
	}

	public static void FAdsProxySetIsTablet(boolean y) {
		fAdsVersionModule.setTablet(y);
	}

	/**
	 * One flag drives bridge logging, the stored debug setting and the local logger together.
	 */
	public static void FAdsProxySetLog(boolean y) {
		fAdsVersionModule.setLog(y);
		FadsPrefsHelper.setDebugLogging(y);
		FadsLogger.LogController.setLoggingEnabled(y);
	}

	/**
	 * The id is also kept locally and can be read back through getFAdsProxySetUserId.
	 */
	public static void FAdsProxySetUserId(String y) {
		fAdsVersionModule.setUserId(y);
			fAdsProxySetUserId = y;
	}

	public static void FAdsSetAdjustEventToken(String name, String eventToken) {
		fAdsVersionModule.setAdjustEventToken(name, eventToken);
	}
	public static void FAdsSetAdjustInitialized(boolean value) {
		fAdsVersionModule.setAdjustInitialized(value);
	}

	public static void FAdsSetBannerBackground(int color) {
		fAdsVersionModule.applyBannerBackground(color);
	}

	public static String FAdsVersion() {
		// Provider id 3 gives "v3", and 0 gives "v0" before any mediation is chosen.
		return "v" + fAdsVersionModule.getProviderId();
	}

	public interface ValueCallback<T> { void run(T value); }
	public interface PairCallback<T, S> { void accept(T first, S second); }

	public static @Nullable
	WeakReference<Activity> activityWeakReference() {
		return activityWeak;
	}

	/**
	 * Parses the config and adds configIdInternal only when it is missing, using the given name or
	 * JSON null. Example: {"ads":{}} with "cached" becomes {"ads":{},"configIdInternal":"cached"}.
	 * An existing id is kept, empty or null input is returned as is, and invalid JSON is logged
	 * and returned unchanged.
	 */
	private static String addHashBlockIfItIsNotInTheConfig(String resultBook, final @Nullable String defaultHashName) {
		if (!TextUtils.isEmpty(resultBook)) {
			try {
				JSONObject resultBookBlock = new JSONObject(resultBook);
				if (!resultBookBlock.has("configIdInternal")) {
					resultBookBlock.put("configIdInternal", defaultHashName != null ? defaultHashName : JSONObject.NULL);
				}
				resultBook = resultBookBlock.toString();
			} catch (JSONException e) {
				Log.e(LOG_TAG_FADS_PROXY, "check " + defaultHashName + " config hash failed: " + e.getLocalizedMessage());
			}
		}
		return resultBook;
	}

	/**
	 * On its first run it installs the AppLovin MAX bridge as the baseline, lets the config's
	 * adsab version replace it, then reports ad_sdk_data. The event comes last so it carries the
	 * group and provider id that the config set.
	 */
	private static void applyProxyStrategy(@Nullable String resultBook, @Nullable String resultBookBlockName, @Nullable String proxyConfig) throws Throwable {
		final int startValue = DEFAULT_MODULE_STATE;
		if (fAdsVersionDefaultModule.get() == startValue) {
			final AtomicInteger atomicInteger = fAdsVersionDefaultModule;
			atomicInteger.set(1);
			changeVersion(new ApplovinMaxBridge());
			setUpProxyFieldsFromConfig(resultBook, resultBookBlockName);
			sendEventAbGroupName(proxyConfig);
		}
	}

	/**
	 * Synchronized so each swap of the shared bridge reference happens under the class lock.
	 */
	private static synchronized void changeVersion(AdsBridge module) {
		fAdsVersionModule = module;
	}

	/**
	 * Consent counts as granted when it was given in this process or is stored in preferences.
	 */
	private static boolean checkIsConsentGranted()  {
		return isConsentCompleted.get() || isNeedAutoGrantConsent();
	}
	
	/**
	 * The write runs on a background task, and the callback receives the two strings that
	 * FadsPrefsHelper.writeToFile hands back.
	 */
	private static void fadsProxyWriteConfigToFile(Activity activity, String data, String defaultKey, PairCallback<String, String> callback) {
		ProxyTasksManager.getInstance(activity).executeTask(() -> FadsPrefsHelper.writeToFile(activity, data, defaultKey, callback));
	}

	/**
	 * With no active mediation, a force-enabled config is recorded and applied, and any other goes
	 * through the cached-config check. With mediation active, a config that matches the working
	 * provider id and group is re-applied, a force-enabled mismatch is only stored for later runs,
	 * and anything else is ignored. Example: working 3/"A" with config 3/"A" re-applies, while a
	 * forced config 4/"B" is only stored.
	 */
	private static void findStrategyForInitializationMediation(Activity activity, String resultBook, String defaultCachedConfig, String proxyConfig) throws Throwable {
		final int resultBookVersion = AbTestConfigParser.Companion.getConfigVersion(resultBook);
		final String resultBookAbGroupName = AbTestConfigParser.Companion.getAbGroupName(resultBook);
		final boolean resultBookForceEnabled = AbTestConfigParser.Companion.isForceEnabled(resultBook);
		
		// start init proxy
		if (isNoActiveMediation()) { // case when the proxy was not initialized
			if (resultBookForceEnabled) { // if the current config is force-enabled
				initializeWithRecordKeys(activity, resultBook, proxyConfig, resultBookVersion, resultBookAbGroupName);
			} else {
				findStrategyForInitializationMediationNoForceCase(activity, resultBook, defaultCachedConfig, proxyConfig);
			}
		}
		// end init proxy

		// keep init status in subsequent runs
		else {
			// config version and ab group equal to the working ones
			boolean isNeedInitProxy = isNeedInitInCaseAdsAbValuesEqualsToWorkingValues(resultBookVersion, resultBookAbGroupName);
			
			if (isNeedInitProxy) {
				initializeWithRecordKeys(activity, resultBook, proxyConfig, resultBookVersion, resultBookAbGroupName);
			} else if (resultBookForceEnabled) {
				// force-enabled config that differs from the working values: only store it
				storeProxyConfigAndADSABValues(activity, resultBook, proxyConfig, resultBookVersion, resultBookAbGroupName);
			} else { // the current config is not force-enabled
				Log.d(LOG_TAG_FADS_PROXY, "findStrategyForInitializationMediation + \"no action required\"");
			}
		}
	}
	
	/**
	 * With a cached config, the new config is used only when its version and group equal those
	 * stored in preferences; otherwise the cached one is applied under a null key. Example: stored
	 * 3/"B" and new 4/"B" applies the cached config. Without a cache, the new config's keys are
	 * recorded and it is applied.
	 */
	private static void findStrategyForInitializationMediationNoForceCase(
			Activity activity,
			String resultBook,
			String defaultCachedConfig,
			String proxyConfig
	) throws Throwable {
		// if there is a cached config
		if (!TextUtils.isEmpty(defaultCachedConfig)) {
			final int resultBookVersion = AbTestConfigParser.Companion.getConfigVersion(resultBook);
			final String resultBookAbGroupName = AbTestConfigParser.Companion.getAbGroupName(resultBook);

			if (isNeedInitInCaseAdsAbValuesEqualsToStoredValues(resultBookVersion, resultBookAbGroupName)) {
				initialization(activity, resultBook, proxyConfig);
			} else {
				initialization(activity, defaultCachedConfig, null);
			}
		} else {
			initializeWithRecordKeys(
					activity,
					resultBook,
					proxyConfig,
					AbTestConfigParser.Companion.getConfigVersion(resultBook),
					AbTestConfigParser.Companion.getAbGroupName(resultBook));
		}
	}

	/**
	 * When the Unity player class exists, this replaces any delegate the client set earlier.
	 */
	public static void findUnityClassAndInitialize(Activity activity) {
		if (FadsProxyUnityPlugin.isUnityPlayerClassExist()) {
			FAdsProxySetDelegate(FadsProxyUnityPlugin.getFadsProxyDelegateForUnityPlugin());
			FadsProxyUnityPlugin.FAdsUnityInitialize(activity);
		}
	}

	private static @Nullable
	String getFAdsProxySetUserId() {
		return fAdsProxySetUserId;
	}

	public static boolean getFadsProxyCcpaOptOut() {
		return fadsProxyCcpaOptOut.get();
	}

	/**
	 * Preferences are initialised synchronously and the callback then runs at once on the same
	 * thread, always with true.
	 */
	private static void initSharedPreferences(Activity activity, final @Nullable ValueCallback<Boolean> onInitializeFinishedCallback) {
		FadsPrefsHelper.initPreferences(activity);
		
		if (onInitializeFinishedCallback != null) onInitializeFinishedCallback.run(true);
	}

	/**
	 * The config is written before anything is applied, so the next launch finds it cached.
	 * Strategy and module set-up then run on the main thread, and errors at either stage are only
	 * logged.
	 */
	private static void initialization(final Activity activity, final @Nullable String resultBook, final @Nullable String defaultKey) {
		try {
			fadsProxyWriteConfigToFile(activity, resultBook, defaultKey, (savedConfig, proxyConfig) -> ProxyTasksManager.getInstance(activity).postToMain(() -> {
				try {
					applyProxyStrategy(savedConfig, defaultKey, proxyConfig);
					setUpAdConfigIntoModule(activity, savedConfig, defaultKey);
				} catch (Throwable e) {
					Log.e(LOG_TAG_FADS_PROXY, "initialize: " + e.getLocalizedMessage());
				}
			}));
		} catch (Throwable e) {
			Log.e(LOG_TAG_FADS_PROXY, "fadsProxyWriteConfigToFile error: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The TCF status is tracked, and the listener and consent are set on the bridge, before the
	 * AdMob initializeConfig call. FAdsInitialized is then reported to the delegate.
	 */
	private static void initializeFadsAdMobV4Module(Activity activity, String config, String configId) {
		trackTCFConsentStatusObtained(activity, config, configId);

			intFAdsDelegates();

			FAdsProxyGrantConsent(activity, checkIsConsentGranted());

			FAdsAdmob.initializeConfig(activity, config, configId, prepareAbGroupNameForEvent(abGroupName));

			sendFakeCMPCallback();


	}

	/**
	 * Same order as the AdMob path; the fallbacks pass null config and key so the SDK starts
	 * without a config.
	 */
	private static void initializeFadsApplovinMaxV3Module(final Activity activity, final @Nullable String resultBook, final @Nullable String proxyConfig) {
		trackTCFConsentStatusObtained(activity, resultBook, proxyConfig);
		
		// Listener initialization
			intFAdsDelegates();
			
			FAdsProxyGrantConsent(activity, checkIsConsentGranted());

			FAdsApplovinMax.initializeConfig(activity, resultBook, proxyConfig, prepareAbGroupNameForEvent(abGroupName));
			
			sendFakeCMPCallback();
	}

	/**
	 * The stored default is applied with its version and group recorded; when it is empty nothing
	 * is initialised.
	 */
	private static void initializeStrategyInCaseFailConfig(Activity activity, String defaultConfig) {
		if (!TextUtils.isEmpty(defaultConfig)) {
			try {
				initializeWithRecordKeys(
						activity,
						defaultConfig,
						null,
						AbTestConfigParser.Companion.getConfigVersion(defaultConfig),
						AbTestConfigParser.Companion.getAbGroupName(defaultConfig));
			} catch (Throwable e) {
				Log.d(LOG_TAG_FADS_PROXY, "saveMediation keys, error: " + e.getLocalizedMessage());
			}
		} else {
			Log.d(LOG_TAG_FADS_PROXY, "defaultConfig is not empty");
		}
	}

	/**
	 * Recording version and group first lets later launches compare incoming configs against them
	 * in isNeedInitInCaseAdsAbValuesEqualsToStoredValues.
	 */
	private static void initializeWithRecordKeys(Activity activity, String resultBook, String proxyConfig, int resultBookVersion, String resultBookAbGroupName) {
		FadsPrefsHelper.setVersion(resultBookVersion);
		FadsPrefsHelper.setAbGroup(resultBookAbGroupName);
		initialization(activity, resultBook, proxyConfig);
	}

	/**
	 * Hands the current delegate to the current bridge, so this has to run after the bridge swap
	 * in applyProxyStrategy.
	 */
	private static void intFAdsDelegates() {
			fAdsVersionModule.setListener(fadsProxyDelegate);
	}

	public static boolean isBannerOnTop() {
		return bannerOnTop.get();
	}
	
	/**
	 * A stored version of 0 means no config keys have been recorded yet.
	 */
	private static boolean isEmptyMediationVersionInStorage() {
		return FadsPrefsHelper.getVersion() == 0;
	}

	private static boolean isNeedAutoGrantConsent() {
		return FadsPrefsHelper.isConsentGranted();
	}

	private static boolean isNeedInitInCaseAdsAbValuesEqualsToStoredValues(final int configVersion, final String configAbGroupName) {
		return FadsPrefsHelper.getVersion() == configVersion && FadsPrefsHelper.getAbGroup().equals(configAbGroupName);
	}

	private static boolean isNeedInitInCaseAdsAbValuesEqualsToWorkingValues(final int configVersion, final @Nullable String configAbGroupName) {
		// Compares against the live bridge's provider id and the in-memory group, not the stored
		// values, and a null working group never matches.
		if (fAdsVersionModule.getProviderId() == configVersion && abGroupName != null && abGroupName.equals(configAbGroupName)) {
			return true;
		} return false;
	}

	private static boolean isNoActiveMediation() {
		return fAdsVersionModule.getProviderId() == 0;
	}

	/**
	 * Registered once per process on ProcessLifecycleOwner. The counter pairs create and destroy
	 * events, and teardown (Unity plugin, task manager, analytics) runs only when it drops to zero
	 * or below. The captured Activity is used only to reach the task manager.
	 */
	private static void registerLifecycleListener(final Activity activity) {
		if (activity == null) return;
		if (lifecycleCallback != null) return;
		lifecycleCallback = new DefaultLifecycleObserver() {
			public int countOfActivity = 0;

			@Override
			public void onCreate(@NonNull LifecycleOwner owner) {
				++countOfActivity;
			}

			@Override
			public void onDestroy(@NonNull LifecycleOwner owner) {
				--countOfActivity;
				if (countOfActivity > 0) return;
				FadsProxyUnityPlugin.destroy();
				ProxyTasksManager.getInstance(activity).shutdownTasks();
				AnalyticsReporter.Companion.clear();
				Log.d(LOG_TAG_FADS_PROXY, "onActivityDestroyed: ");
			}
		};

		// A failed registration is only logged; lifecycleCallback stays set, so there is no later
		// retry.
		try {
			ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleCallback);
		} catch (Throwable e) {
			Log.e(LOG_TAG_FADS_PROXY, "registerActivityLifecycleCallbacks error: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Calls are dropped, not buffered, while no delegate is set.
	 */
	private static void safeCallSDK(final ValueCallback<FadsProxyDelegate> callback) {
		if (fadsProxyDelegate != null) {
			callback.run(fadsProxyDelegate);
		}
	}

	//#region methods for events

	private static void sendEventAbGroupName(@Nullable String proxyConfig) {
		HashMap<String, String> adsab = new HashMap<>();
		adsab.put("ab_group_name", prepareAbGroupNameForEvent(abGroupName));
		adsab.put("config_id", proxyConfig);
		adsab.put("consent_state", FadsPrefsHelper.getGlobalConsentState());
		adsab.put("event", "ad_initializing");
		// Mediation is "v3" when the provider id is 0, otherwise "v" plus the id, e.g. 4 gives
		// "v4".
		adsab.put("mediation", fAdsVersionModule.getProviderId() == 0 ? "v3" : ("v" + fAdsVersionModule.getProviderId()));
		
		safeCallSDK(d -> d.FAdsEvent(
				"ad_sdk_data",
				EventParamsKt.mapEventParams("ad_sdk_data", adsab, true), 
				DEFAULT_EVENT_LEVEL
		));
	}

	/**
	 * Signals FAdsInitialized to the delegate after module start-up and also when there is no
	 * config at all.
	 */
	private static void sendFakeCMPCallback() {
		safeCallSDK(FadsProxyDelegate::FAdsInitialized);
	}
	//#endregion

	private static String prepareAbGroupNameForEvent(@Nullable String abGroupName) {
		// Null and empty both map to "default".
		return TextUtils.isEmpty(abGroupName) ? "default" : abGroupName;
	}

	/**
	 * The offset reaches only the Unity plugin, not the bridge.
	 */
	private static void setBannerOffset(float banner_offset) {
		FadsProxyUnityPlugin.setBannerOffset(banner_offset);
	}

	private static void setUpAbGroupName(final String abGroupName) {
		FadsProxy.abGroupName = abGroupName;
	}
	
	/**
	 * A/B tests start with a null list, the first launch is marked, and then the SDK matching the
	 * installed bridge is initialised.
	 */
	private static void setUpAdConfigIntoModule(final Activity activity, final @Nullable String resultBook, final @Nullable String proxyConfig) {
		if (fadsProxyDelegate != null && fadsProxyABTests != null) {
			fadsProxyABTests.startABTest(null, fadsProxyDelegate, FadsPrefsHelper.getConsentStore());
		} else {
			Log.e(LOG_TAG_FADS_PROXY, "Important Error in invokeABTestFeatureEngaged, fadsProxyDelegate is null");
		}

		FadsPrefsHelper.markFirstLaunch();
		setUpProxyStrategyMode(activity, resultBook, proxyConfig);
	}

	/**
	 * Reads from the block named by the key, or "ads" when the key is empty, and falls back to the
	 * top level when that block is absent. ab_group_name overrides abGroupName, and the android
	 * adsab overrides both. Example: ads.adsab {version 3, ab_group_name "A"} plus android.adsab
	 * {version 4} ends with group "A" and the bridge set by version 4. JSON errors propagate to
	 * the caller.
	 */
	private static void setUpProxyFieldsFromConfig(String resultBook, final @Nullable String configVersionName) throws Throwable {
		if (TextUtils.isEmpty(resultBook)) { return; }

		JSONObject resultBookBlock = new JSONObject(resultBook);
		String configVersionFieldName = configVersionName;
		if (configVersionName == null || configVersionName.isEmpty()) {
			configVersionFieldName = "ads";
		}

		if (resultBookBlock.has(configVersionFieldName)) {
			resultBookBlock = resultBookBlock.getJSONObject(configVersionFieldName);
		}

		if (resultBookBlock.has("adsab")) {
			final JSONObject adsab = resultBookBlock.getJSONObject("adsab");
			if (adsab.has("abGroupName")) {
				setUpAbGroupName(adsab.getString("abGroupName"));
			}
			if (adsab.has("ab_group_name")) {
				setUpAbGroupName(adsab.getString("ab_group_name"));
			}
			if (adsab.has("version")) {
				setUpVersion(adsab.getInt("version"));
			}
		}

		if (resultBookBlock.has("android")) {
			final JSONObject currentPlatformConfig = resultBookBlock.getJSONObject("android");
			if (currentPlatformConfig.has("adsab")) {
				final JSONObject adsab = currentPlatformConfig.getJSONObject("adsab");
				if (adsab.has("ab_group_name")) {
					setUpAbGroupName(adsab.getString("ab_group_name"));
				}
				if (adsab.has("version")) {
					setUpVersion(adsab.getInt("version"));
				}
			}
		}
	}

	/**
	 * Provider 3 initialises MAX only if the config's own version is 3. Provider 4 uses AdMob when
	 * available, else MAX without config, and any other id starts MAX without config.
	 */
	private static void setUpProxyStrategyMode(final Activity activity, final @Nullable String resultBook, final @Nullable String proxyConfig) {
		switch (fAdsVersionModule.getProviderId()) {
			case 3:
				tryToInitializeV3WithMediationVersionCheck(activity, resultBook, proxyConfig);
				break;
				
			case 4:
				if (MediationSupport.isAdmobAvailable()) {
					initializeFadsAdMobV4Module(activity, resultBook, proxyConfig);
				} else {
					initializeFadsApplovinMaxV3Module(activity, null, null);	
				}
				break;
			default:
				initializeFadsApplovinMaxV3Module(activity, null, null);
				break;
		}
	}

	/**
	 * Clears the group so events report "default" rather than the unsupported config's group.
	 */
	private static void setUpV3VersionInCaseConfigContainsUnSupportedMediation() {
			changeVersion(new ApplovinMaxBridge());
			setUpAbGroupName("");
	}

	/**
	 * Version 3 selects MAX. Version 4 selects AdMob when available, and any other value, e.g. 5,
	 * falls back to MAX with the group cleared.
	 */
	private static void setUpVersion(final int version) {
        switch (version) {
            case 3 -> changeVersion(new ApplovinMaxBridge());
            case 4 -> {
                if (MediationSupport.isAdmobAvailable()) changeVersion(new AdmobProxy());
				else setUpV3VersionInCaseConfigContainsUnSupportedMediation();
			}
            default -> setUpV3VersionInCaseConfigContainsUnSupportedMediation();
        }
	}

	/**
	 * Only records keys and writes the config for a later launch; nothing is initialised and the
	 * callback just logs.
	 */
	private static void storeProxyConfigAndADSABValues(Activity activity, String resultBook, String proxyConfig, int resultBookVersion, String resultBookAbGroupName) {
		FadsPrefsHelper.setVersion(resultBookVersion);
		FadsPrefsHelper.setAbGroup(resultBookAbGroupName);
		
		try {
			fadsProxyWriteConfigToFile(activity, resultBook, proxyConfig, (savedConfig, savedProxyConfig) -> {
				Log.d(LOG_TAG_FADS_PROXY, "Config saved successfully");
			});
		} catch (Throwable e) {
			Log.e(LOG_TAG_FADS_PROXY, "Error writing config to internal storage: " + e.getLocalizedMessage());
		}
	}

	/**
	 * A cached config is applied, with its keys recorded only when none are stored yet. With no
	 * cache at all, only FAdsInitialized is posted to the main thread.
	 */
	private static void strategyInCaseEmptyConfigFromClient(Activity activity, final @Nullable String defaultCachedConfig) throws Throwable {
		if (!TextUtils.isEmpty(defaultCachedConfig)) {
			if (isEmptyMediationVersionInStorage()) {
				initializeWithRecordKeys(
						activity,
						defaultCachedConfig,
						null,
						AbTestConfigParser.Companion.getConfigVersion(defaultCachedConfig),
						AbTestConfigParser.Companion.getAbGroupName(defaultCachedConfig));
			} else {
				initialization(activity, defaultCachedConfig, null);
			}
		} else {
			ProxyTasksManager.getInstance(activity).postToMain(new Runnable() {
				@Override
				public void run() { sendFakeCMPCallback(); }
			});
		}
	}

	private static void trackTCFConsentStatusObtained(Activity activity, String resultBook, String proxyConfig) {
		TcfStatusTracker.Companion.onTcfConsentCollected(activity, FadsPrefsHelper.getConfigStore(), resultBook, proxyConfig);
	}

	/**
	 * The config is used only when its own version is 3; any other value, e.g. 4, is logged and
	 * MAX starts without a config.
	 */
	private static void tryToInitializeV3WithMediationVersionCheck(Activity activity, final @Nullable String resultBook, final @Nullable String proxyConfig) {
		try {
			int mediationVersion = AbTestConfigParser.Companion.getConfigVersion(resultBook);
			if (mediationVersion == 3) {
				initializeFadsApplovinMaxV3Module(activity, resultBook, proxyConfig);
			} else {
				Log.e(LOG_TAG_FADS_PROXY, "Error, an attempt to initialize the module with the config from another mediation");
				
				initializeFadsApplovinMaxV3Module(activity, null, null); // fall back to initializing without a config
			}
		} catch (Throwable e) {
			Log.e(LOG_TAG_FADS_PROXY, "initializeFadsApplovinMaxV3Module error: " + e.getLocalizedMessage());
		}
	}

	public static int FAdsEnableAdvancedBanner(Activity activity, boolean enable) {
		return 0;
	}
}
