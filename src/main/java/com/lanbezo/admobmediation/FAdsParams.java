/*
 * Mutable settings object for the mediation layer: ad unit ids, delays, timeouts, privacy flags,
 * per-format bidder maps and assorted feature switches. Plain fields are read and written without
 * locking, many flags are held in AtomicBoolean, AtomicInteger or AtomicLong, and only setUserId
 * and the two banner-size accessors are synchronized on this instance.
 * FAdsHeaderBiddingParser.parseHeaderBidding clears and refills the three bidder maps through
 * their getters and may set hardwareAcceleration. setMappingNetworkNames and applyBidderParams
 * pass values on to AdapterNames.INSTANCE as well as, or instead of, storing them here.
 */
package com.lanbezo.admobmediation;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

import app.nativead.mediation.AdapterNames;

public class FAdsParams {
  /**
   * Null until setFAdsBannerSize runs. Its accessors lock this instance, but toString reads the
   * field directly. The object is kept by reference, so later setX or setWidth calls on it show
   * through here.
   */
  @Nullable
  private FAdsBannerSize fAdsBannerSize = null;
  /**
   * The ad unit ids start as empty strings, not null, so the getters return "" until the setters
   * run.
   */
  String adUnitBanner = "";
  String adUnitInterstitial = "";
  String adUnitRewarded = "";
  /**
   * These four start from the protected defaults below (1000, 1000, 5000 and 15000), and the
   * setters accept any long without checks.
   */
  long delayInterstitial = FAdsParams.defaultDelayInterstitial;
  long delayRewarded = FAdsParams.defaultDelayRewarded;
  long bannerDelayLoad = FAdsParams.defaultBannerDelayLoad;
  long bannerShowTime = FAdsParams.defaultBannerShowTime;
  boolean bannerShowTimeExt = false;
  @NonNull
  public FAdsConfig initSettings = new FAdsConfig();
  @NonNull
  public FAdsPrivacySettings privacySettings = new FAdsPrivacySettings();
  /**
   * The long-waterfall and long-request values for all three formats default to 0f.
   */
  float bannerLongWaterfall = 0f;
  float interstitialLongWaterfall = 0f;
  float rewardedLongWaterfall = 0f;
  float bannerLongRequest = 0f;
  float interstitialLongRequest = 0f;
  float rewardedLongRequest = 0f;
  /**
   * Null until setUserId runs; toString prints it as 'null'.
   */
  @Nullable
  String userId = null;
  private final AtomicBoolean isTablet = new AtomicBoolean();
  /**
   * Both CCPA flags start false.
   */
  boolean ccpaOptOut = false;
  boolean ccpaApply = false;

  /**
   * The per-format timeout arrays stay null until set. The getters return the stored array itself,
   * so writing into a returned array changes what this object holds.
   */
  long[] bannerTimeouts = null;
  long[] interstitialTimeouts = null;
  long[] rewardedTimeouts = null;
  /**
   * Each map goes from bidder name to that bidder's params as strings, as built by
   * FAdsHeaderBiddingParser. The getters return the live HashMap, which the parser clears through
   * them.
   */
  HashMap<String, HashMap<String, String>> bannerBidders = new HashMap<String, HashMap<String, String>>();
  HashMap<String, HashMap<String, String>> interstitialBidders = new HashMap<String, HashMap<String, String>>();
  HashMap<String, HashMap<String, String>> rewardedBidders = new HashMap<String, HashMap<String, String>>();

  /**
   * Only FAdsHeaderBiddingParser sets this from config, and only when the banner node has
   * hardwareAcceleration, giving true just for 1.
   */
  boolean hardwareAcceleration = false;

  /**
   * These doubles start at -1 and keep it until set. The setters store any value unchecked.
   */
  private double waterfallTimeout = -1;
  private double bannerRetryDelay = -1;
  private double interstitialRetryDelay = -1;
  private double rewardedRetryDelay = -1;
  private double bannerLoadTimeout = -1;
  private double rewardedLoadTimeout = -1;
  /**
   * Ads start enabled, unlike rewardedAdEnabled, which starts false.
   */
  private boolean adsEnabled = true;
  private String pubmaticAppStoreUrl = "";
  /**
   * Of the atomics from here to consentGranted, customAdImpressionEnabled, enableAdaptiveBanner
   * and interstitialPreload start true. The others start false, and requestCount starts at 0.
   */
  private final AtomicBoolean shouldRewardFallback = new AtomicBoolean(false);
  private final AtomicBoolean shouldDisableConsentInitSdk = new AtomicBoolean(false);
  private final AtomicBoolean customAdImpressionEnabled = new AtomicBoolean(true);
  private final AtomicBoolean ltvReportingEnabled = new AtomicBoolean();
  private final AtomicBoolean consentRequired = new AtomicBoolean();
  private final AtomicBoolean rewardedFallback = new AtomicBoolean();
  private final AtomicBoolean enableAdaptiveBanner = new AtomicBoolean(true);
  private final AtomicBoolean interstitialPreload = new AtomicBoolean(true);
  private final AtomicInteger requestCount = new AtomicInteger();
  private final AtomicBoolean bannerAutoRefresh = new AtomicBoolean();
  private final AtomicBoolean rewardedAutoLoad = new AtomicBoolean();
  private final AtomicBoolean interstitialAutoLoad = new AtomicBoolean();
  private final AtomicBoolean consentGranted = new AtomicBoolean();
  /**
   * A plain boolean, not atomic, that starts false. Its setter is package-private.
   */
  private boolean eventAssert = false;
  private String mediationUrl = "";
  /**
   * Of the atomics from here on, immediatelyEvents and rewardedAdEnabled start false.
   * bannerAutoLoad, mappingNetworkNames and gdprApplies start true.
   */
  private final AtomicBoolean immediatelyEvents = new AtomicBoolean();
  private final AtomicBoolean bannerAutoLoad = new AtomicBoolean(true);
  private final AtomicBoolean mappingNetworkNames = new AtomicBoolean(true);
  private final AtomicBoolean rewardedAdEnabled = new AtomicBoolean();
  private final AtomicBoolean gdprApplies = new AtomicBoolean(true);
  /**
   * Starts at defaultLoadTimeout, which is 7000.
   */
  private final AtomicLong loadTimeout = new AtomicLong(FAdsParams.defaultLoadTimeout);
  /**
   * Starts at -1 like the other double delays.
   */
  private double waterfallRetryDelay = -1;

  /**
   * Null until setExcludedNetworks runs, and the caller's list is stored by reference.
   */
  private CopyOnWriteArrayList<String> excludedNetworks = null;

  @Nullable
  private CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder> adapters = null;

  @Nullable
  private com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysModel bannerAd = null;

  /**
   * Protected defaults used by the field initialisers above, so package code and subclasses can
   * read the same values.
   */
  protected static final long defaultDelayInterstitial = 1000;
  protected static final long defaultDelayRewarded = 1000;
  protected static final long defaultNoDelay = 0;
  protected static final long defaultLoadTimeout = 7000;
  protected static final long defaultBannerDelayLoad = 5000;
  protected static final long defaultBannerShowTime = 15000;
  /**
   * Both start false and are plain fields without synchronization.
   */
  boolean initialized;
  boolean logEnabled;

  public float getBannerLongWaterfall() {
    return bannerLongWaterfall;
  }

  public float getInterstitialLongWaterfall() {
    return interstitialLongWaterfall;
  }

  public float getRewardedLongWaterfall() {
    return rewardedLongWaterfall;
  }

  public float getBannerLongRequest() {
    return bannerLongRequest;
  }

  public float getInterstitialLongRequest() {
    return interstitialLongRequest;
  }

  public float getRewardedLongRequest() {
    return rewardedLongRequest;
  }

  public long getDelayInterstitial() {
    return delayInterstitial;
  }

  public long getDelayRewarded() {
    return delayRewarded;
  }

  public long getBannerDelayLoad() {
    return bannerDelayLoad;
  }

  public long getBannerShowTime() {
    return bannerShowTime;
  }

  /**
   * Returns null until setBannerTimeouts runs.
   */
  public long[] getBannerTimeouts() {
    return bannerTimeouts;
  }

  public void setBannerTimeouts(long[] bannerTimeouts) {
    this.bannerTimeouts = bannerTimeouts;
  }

  public long[] getInterstitialTimeouts() {
    return interstitialTimeouts;
  }

  public void setInterstitialTimeouts(long[] interstitialTimeouts) {
    this.interstitialTimeouts = interstitialTimeouts;
  }

  public long[] getRewardedTimeouts() {
    return rewardedTimeouts;
  }

  public void setRewardedTimeouts(long[] rewardedTimeouts) {
    this.rewardedTimeouts = rewardedTimeouts;
  }

  public boolean isBannerShowTimeExt() {
    return bannerShowTimeExt;
  }

  @Nullable
  public String getUserId() {
    return userId;
  }

  public synchronized void setUserId(@Nullable String userId) {
    this.userId = userId;
  }

  public void setRewardedLongWaterfall(float rewardedLongWaterfall) {
    this.rewardedLongWaterfall = rewardedLongWaterfall;
  }

  public void setInterstitialLongWaterfall(float interstitialLongWaterfall) {
    this.interstitialLongWaterfall = interstitialLongWaterfall;
  }

  public void setBannerLongWaterfall(float bannerLongWaterfall) {
    this.bannerLongWaterfall = bannerLongWaterfall;
  }

  public void setBannerLongRequest(float bannerLongRequest) {
    this.bannerLongRequest = bannerLongRequest;
  }

  public void setInterstitialLongRequest(float interstitialLongRequest) {
    this.interstitialLongRequest = interstitialLongRequest;
  }

  public void setRewardedLongRequest(float rewardedLongRequest) {
    this.rewardedLongRequest = rewardedLongRequest;
  }

  public String getAdUnitBanner() {
    return adUnitBanner;
  }

  public void setAdUnitBanner(String adUnitBanner) {
    this.adUnitBanner = adUnitBanner;
  }

  public String getAdUnitInterstitial() {
    return adUnitInterstitial;
  }

  public void setAdUnitInterstitial(String adUnitInterstitial) {
    this.adUnitInterstitial = adUnitInterstitial;
  }

  public String getAdUnitRewarded() {
    return adUnitRewarded;
  }

  public void setAdUnitRewarded(String adUnitRewarded) {
    this.adUnitRewarded = adUnitRewarded;
  }

  public void setDelayInterstitial(long delayInterstitial) {
    this.delayInterstitial = delayInterstitial;
  }

  public void setDelayRewarded(long delayRewarded) {
    this.delayRewarded = delayRewarded;
  }

  public void setBannerDelayLoad(long bannerDelayLoad) {
    this.bannerDelayLoad = bannerDelayLoad;
  }

  public void setBannerShowTime(long bannerShowTime) {
    this.bannerShowTime = bannerShowTime;
  }

  public void setBannerShowTimeExt(boolean bannerShowTimeExt) {
    this.bannerShowTimeExt = bannerShowTimeExt;
  }

  public boolean isLogEnabled() {
    return logEnabled;
  }

  /**
   * Shares this instance's lock with getFAdsBannerSize, so a reader gets the last reference
   * stored. Passing null clears it.
   */
  public synchronized void setFAdsBannerSize(@Nullable FAdsBannerSize FAdsBannerSize) {
    this.fAdsBannerSize = FAdsBannerSize;
  }

  public void setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
  }

  public boolean isCcpaOptOut() {
    return ccpaOptOut;
  }

  public boolean isCcpaApply() {
    return ccpaApply;
  }

  public void setCcpaOptOut(boolean ccpaOptOut) {
    this.ccpaOptOut = ccpaOptOut;
  }

  public void setCcpaApply(boolean ccpaApply) {
    this.ccpaApply = ccpaApply;
  }

  /**
   * Backed by an AtomicBoolean, so it reads the latest value set from any thread.
   */
  public boolean isTablet() {
    return isTablet.get();
  }

  public void setTablet(boolean isTablet) {
    this.isTablet.set(isTablet);
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void setInitialized(boolean init) {
    this.initialized = init;
  }

  public boolean isHardwareAcceleration() {
    return hardwareAcceleration;
  }

  public void setHardwareAcceleration(boolean hardwareAcceleration) {
    this.hardwareAcceleration = hardwareAcceleration;
  }

  /**
   * Returns -1 until a value has been set.
   */
  public double getWaterfallTimeout() {
    return waterfallTimeout;
  }

  public void setWaterfallTimeout(double waterfallTimeout) {
    this.waterfallTimeout = waterfallTimeout;
  }

  public double getBannerRetryDelay() {
    return bannerRetryDelay;
  }

  public void setBannerRetryDelay(double retryDelay) {
    this.bannerRetryDelay = retryDelay;
  }

  public double getInterstitialRetryDelay() {
    return interstitialRetryDelay;
  }

  public void setInterstitialRetryDelay(double retryDelay) {
    this.interstitialRetryDelay = retryDelay;
  }

  public double getRewardedRetryDelay() {
    return rewardedRetryDelay;
  }

  public void setRewardedRetryDelay(double retryDelay) {
    this.rewardedRetryDelay = retryDelay;
  }

  public double getBannerLoadTimeout() {
    return bannerLoadTimeout;
  }

  public void setBannerLoadTimeout(double bannerLoadTimeout) {
    this.bannerLoadTimeout = bannerLoadTimeout;
  }

  public double getRewardedLoadTimeout() {
    return rewardedLoadTimeout;
  }

  public void setRewardedLoadTimeout(double rewardedLoadTimeout) {
    this.rewardedLoadTimeout = rewardedLoadTimeout;
  }

  @NonNull
  private FAdsConfig getInitSettings() {
    return initSettings;
  }

  public boolean isAdsEnabled() {
    return adsEnabled;
  }

  public void setAdsEnabled(boolean adsEnabled) {
    this.adsEnabled = adsEnabled;
  }

  /**
   * Returns "" by default, or null if null was set.
   */
  @Nullable
  public String getPubmaticAppStoreUrl() {
    return pubmaticAppStoreUrl;
  }

  public void setPubmaticAppStoreUrl(@Nullable String pubmaticAppStoreUrl) {
    this.pubmaticAppStoreUrl = pubmaticAppStoreUrl;
  }

  public boolean isShouldRewardFallback() {
    return shouldRewardFallback.get();
  }

  /**
   * This setter and the ones for shouldDisableConsentInitSdk, customAdImpressionEnabled,
   * enableAdaptiveBanner, interstitialPreload, requestCount and eventAssert are package-private.
   * Only code in com.lanbezo.admobmediation can change these values.
   */
  void setShouldRewardFallback(boolean shouldRewardFallback) {
    this.shouldRewardFallback.set(shouldRewardFallback);
  }

  public boolean isShouldDisableConsentInitSdk() {
    return shouldDisableConsentInitSdk.get();
  }

  void setShouldDisableConsentInitSdk(boolean shouldDisableConsentInitSdk) {
    this.shouldDisableConsentInitSdk.set(shouldDisableConsentInitSdk);
  }

  public boolean isCustomAdImpressionEnabled() {
    return customAdImpressionEnabled.get();
  }

  void setCustomAdImpressionEnabled(boolean customAdImpressionEnabled) {
    this.customAdImpressionEnabled.set(customAdImpressionEnabled);
  }

  public boolean isLtvReportingEnabled() {
    return ltvReportingEnabled.get();
  }

  public void setLtvReportingEnabled(boolean ltvReportingEnabled) {
    this.ltvReportingEnabled.set(ltvReportingEnabled);
  }

  public boolean isConsentRequired() {
    return consentRequired.get();
  }

  public void setConsentRequired(boolean consentRequired) {
    this.consentRequired.set(consentRequired);
  }

  public boolean isRewardedFallback() {
    return rewardedFallback.get();
  }

  public void setRewardedFallback(boolean rewardedFallback) {
    this.rewardedFallback.set(rewardedFallback);
  }

  public final void setBannerAutoRefresh(boolean autoRefresh) {
    bannerAutoRefresh.set(autoRefresh);
  }

  public boolean isEnableAdaptiveBanner() {
    return enableAdaptiveBanner.get();
  }

  void setEnableAdaptiveBanner(boolean adaptiveBanner) {
    enableAdaptiveBanner.set(adaptiveBanner);
  }

  public void setImmediatelyEvents(boolean immediatelyEvents) {
    this.immediatelyEvents.set(immediatelyEvents);
  }

  public boolean isInterstitialPreload() {
    return interstitialPreload.get();
  }

  void setInterstitialPreload(boolean interstitialPreload) {
    this.interstitialPreload.set(interstitialPreload);
  }

  /**
   * Only plain get and set here; nothing in this class increments the counter.
   */
  int getRequestCount() {
    return requestCount.get();
  }

  void setRequestCount(int i) {
    requestCount.set(i);
  }

  public boolean isBannerAutoRefresh() {
    return bannerAutoRefresh.get();
  }

  public boolean isEventAssert() {
    return eventAssert;
  }

  void setEventAssert(boolean eventAssert) {
    this.eventAssert = eventAssert;
  }

  /**
   * Returns "" until a URL is set.
   */
  @Nullable
  public String getMediationUrl() {
    return mediationUrl;
  }

  public void setMediationUrl(String mediationUrl) {
    this.mediationUrl = mediationUrl;
  }

  public boolean isConsentGranted() {
    return consentGranted.get();
  }

  public final void setConsentGranted(boolean consentGranted) {
    this.consentGranted.set(consentGranted);
  }

  public boolean isImmediatelyEvents() {
    return immediatelyEvents.get();
  }

  public boolean isBannerAutoLoad() {
    return bannerAutoLoad.get();
  }

  public void setBannerAutoLoad(boolean bannerAutoLoad) {
    this.bannerAutoLoad.set(bannerAutoLoad);
  }

  /**
   * May return null before the setter runs. The returned list is the stored one, and being
   * copy-on-write it can be iterated while another thread changes it.
   */
  public CopyOnWriteArrayList<String> getExcludedNetworks() {
    return excludedNetworks;
  }

  public void setExcludedNetworks(CopyOnWriteArrayList<String> excludedNetworks) {
    this.excludedNetworks = excludedNetworks;
  }

  /**
   * Reflects only the local flag. It does not ask AdapterNames.
   */
  public boolean isMappingNetworkNames() {
    return mappingNetworkNames.get();
  }

  /**
   * Keeps nothing in this object; the map is handed straight to
   * AdapterNames.INSTANCE.setOverrideMap.
   */
  public void applyBidderParams(HashMap<String, String> rawBidderParams) {
    AdapterNames.INSTANCE.setOverrideMap(rawBidderParams);
  }

  /**
   * Updates the local flag first and then AdapterNames.INSTANCE. Only this method sends the flag
   * there, so this class never sends the field's starting value of true.
   */
  public void setMappingNetworkNames(boolean mappingNetworkNames) {
    this.mappingNetworkNames.set(mappingNetworkNames);
    AdapterNames.INSTANCE.setEnabled(mappingNetworkNames);
  }

  public boolean isRewardedAdEnabled() {
    return rewardedAdEnabled.get();
  }

  public void setRewardedAdEnabled(boolean rewardedAdEnabled) {
    this.rewardedAdEnabled.set(rewardedAdEnabled);
  }

  public boolean isRewardedAutoLoad() {
    return rewardedAutoLoad.get();
  }

  public final void setRewardedAutoLoad(boolean rewardedAutoLoad) {
    this.rewardedAutoLoad.set(rewardedAutoLoad);
  }

  public boolean isGdprApplies() {
    return gdprApplies.get();
  }

  public void setGdprApplies(boolean gdprApplies) {
    this.gdprApplies.set(gdprApplies);
  }

  /**
   * Returns 7000 until a new value is set.
   */
  public long getLoadTimeout() {
    return loadTimeout.get();
  }

  public void setLoadTimeout(long loadTimeout) {
    this.loadTimeout.set(loadTimeout);
  }

  public boolean isInterstitialAutoLoad() {
    return interstitialAutoLoad.get();
  }

  public final void setInterstitialAutoLoad(boolean interstitialAutoLoad) {
    this.interstitialAutoLoad.set(interstitialAutoLoad);
  }

  public double getWaterfallRetryDelay() {
    return waterfallRetryDelay;
  }

  public void setWaterfallRetryDelay(double waterfallRetryDelay) {
    this.waterfallRetryDelay = waterfallRetryDelay;
  }

  /**
   * Returns the live map, which parseHeaderBidding clears through this getter before refilling it.
   */
  public HashMap<String, HashMap<String, String>> getBannerBidders() {
    return bannerBidders;
  }

  /**
   * Merges with putAll. A bidder name already present has its whole param map replaced, and other
   * names are kept. Example: {a={k=1}} merged with {a={j=2}, b={}} gives {a={j=2}, b={}}. A null
   * argument makes putAll throw NullPointerException.
   */
  public void addBannerBidders(HashMap<String, HashMap<String, String>> bannerBidders) {
    this.bannerBidders.putAll(bannerBidders);
  }

  public HashMap<String, HashMap<String, String>> getInterstitialBidders() {
    return interstitialBidders;
  }

  /**
   * Same merge rules as addBannerBidders.
   */
  public void addInterstitialBidders(HashMap<String, HashMap<String, String>> interstitialBidders) {
    this.interstitialBidders.putAll(interstitialBidders);
  }

  /**
   * Same merge rules as addBannerBidders.
   */
  public void addRewardedBidders(HashMap<String, HashMap<String, String>> rewardedBidders) {
    this.rewardedBidders.putAll(rewardedBidders);
  }

  public HashMap<String, HashMap<String, String>> getRewardedBidders() {
    return rewardedBidders;
  }

  @NonNull
  @Override
  public String toString() {
    // Builds a one-line summary of most scalar settings. Timeouts, bidder maps, retry and load
    // delays, consent, GDPR and ads-enabled flags are left out. fAdsBannerSize is appended through
    // its toString, so it shows Object's default form or null.
    return new StringBuffer("FAdsParams{")
        .append("adUnitBanner='").append(adUnitBanner).append('\'')
        .append(", adUnitInterstitial='").append(adUnitInterstitial).append('\'')
        .append(", adUnitRewarded='").append(adUnitRewarded).append('\'')
        .append(", delayInterstitial=").append(delayInterstitial)
        .append(", delayRewarded=").append(delayRewarded)
        .append(", bannerDelayLoad=").append(bannerDelayLoad)
        .append(", bannerShowTime=").append(bannerShowTime)
        .append(", bannerShowTimeExt=").append(bannerShowTimeExt)
        .append(", bannerLongWaterfall=").append(bannerLongWaterfall)
        .append(", isEnableAdaptiveBanner=").append(isEnableAdaptiveBanner())
        .append(", interstitialLongWaterfall=").append(interstitialLongWaterfall)
        .append(", rewardedLongWaterfall=").append(rewardedLongWaterfall)
        .append(", bannerLongRequest=").append(bannerLongRequest)
        .append(", interstitialLongRequest=").append(interstitialLongRequest)
        .append(", rewardedLongRequest=").append(rewardedLongRequest)
        .append(", fAdsBannerSize=").append(fAdsBannerSize)
        .append(", init=").append(initialized)
        .append(", isTablet=").append(isTablet.get())
        .append(", log=").append(logEnabled)
        .append(", ccpaOptOut=").append(ccpaOptOut)
        .append(", ccpaApply=").append(ccpaApply)
        .append(", userId='").append(userId).append('\'')
        .append(", hardwareAcceleration=").append(hardwareAcceleration)
        .append(", isShouldRewardFallback=").append(isShouldRewardFallback())
        .append(", isEventAssert=").append(isEventAssert())
        .append(", isCustomAdImpressionEnabled=").append(isCustomAdImpressionEnabled())
        .append(", isShouldDisableConsentInitSDK=").append(isShouldDisableConsentInitSdk())
        .append(", isLtvReportingEnabled=").append(ltvReportingEnabled.get())
        .append(", isImmediatelyEvents=").append(immediatelyEvents.get())
        .append(", isMappingNetworkNames=").append(mappingNetworkNames.get())
        .append(", pubmaticAppStoreUrl='").append(pubmaticAppStoreUrl)
        .append('\'')
        .append('}')
        .toString();
  }

  @Nullable
  public com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysModel getBannerAd() {
    return bannerAd;
  }

  public void setBannerAd(@Nullable com.lanbezo.admobmediation.banner.FAdsBannerManualDelaysModel bannerAd) {
    this.bannerAd = bannerAd;
  }

  @Nullable
  public CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder> getAdapters() {
    return adapters;
  }

  /**
   * Stores the caller's list by reference; the getter returns null until this runs.
   */
  public void setAdapters(CopyOnWriteArrayList<FAdsBannerBlockedZonesHolder> adapters) {
    this.adapters = adapters;
  }

  /**
   * Paired with the synchronized setFAdsBannerSize through this instance's lock.
   */
  @Nullable
  public synchronized FAdsBannerSize getFAdsBannerSize() {
    return fAdsBannerSize;
  }
}
