/*
 * Holds the ad settings and runtime state for banner, interstitial, rewarded and native ads in one
 * mutable object: ad unit keys, delays, timeouts, prices, waterfall lists, config switches and
 * many status flags. Nearly every member is a getter or setter over a single field, so callers
 * share state by reading and writing the same instance. The status flags declared first are mostly
 * AtomicBooleans, a few accessors are synchronized on the instance, and the rest are plain fields.
 * A few methods do more: the waterfall setters record whether a list was given and pass it to a
 * WaterfallSegmentation, two setters forward to the NetworkNameMapper singleton, and the event
 * loggers build an AdEventTracker on first use. Banner mappers reach the object through its
 * BannerConfigReceiver overrides.
 */
package com.lanbezo.applovinmax;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import analytics.AdEventTracker;
import app.banner.BannerCascadeFloorModel;
import app.banner.BannerExtraWfModel;
import app.banner.BannerManualDelaysModel;
import app.banner.ClickTreatmentModel;
import app.banner.DynamicDelaysModel;
import app.banner.SizeConfig;
import bannerview.BannerViewItem;
import app.banner2.BannerTouchRect;
import ads.config.NetworkNameMapper;
import app.expiration.NetworkExpired;
import solmevel.SolmevelDataModel;
import placement.FailToShowPlacement;
import placement.InterstitialDelay;
import floor.WaterfallInfo;
import ads.bidmachine.PostBidConfig;
import ads.segmentation.AdUnitFloorParams;
import ads.segmentation.WaterfallSegmentation;

/**
 * Implements BannerConfigReceiver, so code that only knows that interface can push banner extras,
 * manual delays, retry and touch-rect settings into this object. The four overrides near the end
 * write the same fields that the other banner setters use.
 */
public class FAdsParams implements BannerConfigReceiver {
    /**
     * Package-private with fixed starting values, so code in this package may read them directly
     * without the getters; setDelayInterstitial and setDelayRewarded overwrite them, and toString
     * prints both.
     */
    long delayInterstitial = 1000;
    long delayRewarded = 1000;
    /**
     * Starts at 5000 and is changed only by setBannerDelayLoad; bannerShowTime starts at 15000 and
     * is changed only by setBannerShowTime. toString prints both.
     */
    long bannerDelayLoad = 5000;
    long bannerShowTime = 15000;
    /**
     * These arrays stay null until their setters run, so readers of the getters must handle null.
     * The setters store the caller's array reference, so later changes to that array show up here.
     */
    long[] bannerRoutes = null;
    long[] rewardedRoutes = null;
    long[] rewardedRequestTimes = null;
    /**
     * Null until setUserId runs; toString then prints the text "null" for it.
     */
    @Nullable
    private String userId;
    // keys
    private String adUnitBanner = "";
    /**
     * The main ad unit keys start as empty strings, not null, so callers that read them before
     * configuration get "" back.
     */
    private String adUnitInterstitial = "";
    private String adUnitRewarded = "";
    @Nullable
    private String adUnitInterstitialExtra = "";
    @Nullable
    private String adUnitBannerExtra = "";
    @Nullable
    private String adUnitRewardedExtra = "";
    @Nullable
    private String logTag;
    /**
     * The three maps are created up front, so their getters return a usable empty map by default.
     * The *Bidders setters further down replace these references instead of merging, so a null
     * passed there makes the getter return null.
     */
    private HashMap<String, HashMap<String, String>> bannerLongRequestMap = new HashMap<>();
    private HashMap<String, HashMap<String, String>> interstitialMap = new HashMap<>();
    private HashMap<String, HashMap<String, String>> interstitialWaterfallMap = new HashMap<>();
    /**
     * Each price starts at -1 and keeps it until its setter runs, so a reader sees -1 rather than
     * 0 for a format whose price was never set.
     */
    private double interstitialPrice = -1;
    private double adLoadTime = -1;
    private double bannerPrice = -1;
    private double rewardedPrice = -1;
    private double interstitialPriceExtra = -1;
    private double bannerPriceExtra = -1;
    private double rewardedPriceExtra = -1;
    /**
     * Banner starts in single-view mode and loads on init; both switches are plain fields changed
     * through their setters.
     */
    private boolean singleViewBanner = true;
    private boolean bannerLoadOnInit = true;
    /**
     * Visibility and showing state for each format, stored as plain booleans that start false,
     * unlike the AtomicBoolean flags below.
     */
    private boolean bannerVisible = false;
    private boolean interstitialShowing = false;
    private boolean rewardedShowing = false;
    private boolean rewardedVisible = false;
    private boolean fullscreenVisible = false;
    private String lastError = "";
    /**
     * Defaults: interstitial and banner start enabled, rewarded and native start disabled, until
     * the package-private setEnabled methods change them.
     */
    private final AtomicBoolean interstitialEnabled = new AtomicBoolean(true);
    private final AtomicBoolean bannerEnabled = new AtomicBoolean(true);
    private final AtomicBoolean rewardedEnabled = new AtomicBoolean(false);
    private final AtomicBoolean nativeEnabled = new AtomicBoolean(false);
    private final AtomicBoolean interstitialShown = new AtomicBoolean(false);
    private final AtomicBoolean bannerReady = new AtomicBoolean(false);
    private final AtomicBoolean autoShowRewardedOnFail = new AtomicBoolean(false);
    private final AtomicBoolean rewardedShown = new AtomicBoolean(false);
    private final AtomicBoolean interstitialLoaded = new AtomicBoolean(false);
    private final AtomicBoolean bannerShown = new AtomicBoolean(false);
    /**
     * Starts true, so isAdsInitialized reports true until setAdsInitialized(false) is called.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(true);
    /**
     * Created with the no-argument constructor, so these start false; only setters for them are in
     * this class.
     */
    private final AtomicBoolean bannerInitial = new AtomicBoolean();
    private final AtomicBoolean rewardedInitial = new AtomicBoolean();
    private final AtomicBoolean interstitialInitial = new AtomicBoolean();
    /**
     * adCount and adCountTotal are separate counters; each is only replaced through its setter,
     * with no increment done here.
     */
    private final AtomicInteger adCount = new AtomicInteger(0);
    /**
     * Final and created with the object; the three waterfall setters hand their lists to it, and
     * getWaterfallSegmentation returns this same instance.
     */
    private final WaterfallSegmentation waterfallSegmentation = new WaterfallSegmentation();
    /**
     * Each of these records only whether the last list passed to the matching waterfall setter was
     * non-null.
     */
    private final AtomicBoolean bannerWaterfallSet = new AtomicBoolean(false);
    private final AtomicBoolean interstitialWaterfallSet = new AtomicBoolean(false);
    private final AtomicBoolean rewardedWaterfallSet = new AtomicBoolean(false);
    /**
     * The banner timeout is an int starting at 20000, while the other three timeouts are longs
     * starting at 0.
     */
    private final AtomicInteger bannerTimeout = new AtomicInteger(20000);
    private final AtomicLong interstitialTimeout = new AtomicLong(0);
    private final AtomicLong rewardedTimeout = new AtomicLong(0);
    private final AtomicLong bannerLoadTimeout = new AtomicLong(0);
    /**
     * Displayed state per format, separate from the shown, showing and visible fields for the same
     * format.
     */
    private final AtomicBoolean interstitialDisplayed = new AtomicBoolean();
    private final AtomicBoolean rewardedDisplayed = new AtomicBoolean();
    private final AtomicBoolean bannerDisplayed = new AtomicBoolean();
    private final AtomicBoolean nativeDisplayed = new AtomicBoolean();
    private String adUnitId = "";
    private final AtomicBoolean rewardedClicked = new AtomicBoolean();
    private final AtomicBoolean bannerClicked = new AtomicBoolean();
    private final AtomicBoolean interstitialClicked = new AtomicBoolean();
    private final AtomicBoolean bannerLoadRequested = new AtomicBoolean();
    private final AtomicBoolean bannerShowRequested = new AtomicBoolean();
    /**
     * Per-format init counts; the setters overwrite them, so any counting happens in the callers.
     */
    private final AtomicInteger interstitialInitCount = new AtomicInteger();
    private final AtomicInteger bannerInitCount = new AtomicInteger();
    private final AtomicInteger rewardedInitCount = new AtomicInteger();
    private final AtomicInteger adCountTotal = new AtomicInteger();
    private final AtomicBoolean rewardedPaused = new AtomicBoolean();
    private final AtomicBoolean interstitialPaused = new AtomicBoolean();
    /**
     * Null until setBannerViews runs; the setter keeps the caller's list reference.
     */
    @Nullable
    private CopyOnWriteArrayList<BannerViewItem> bannerViews = null;
    @Nullable
    private BannerManualDelaysModel bannerManualDelays = null;
    private final AtomicBoolean interstitialRequested = new AtomicBoolean();
    private final AtomicBoolean bannerRequested = new AtomicBoolean();
    /**
     * interstitialPreloaded starts true. networkMapperEnabled also starts true, but
     * NetworkNameMapper is only told about the value when setNetworkMapperEnabled is called.
     */
    private final AtomicBoolean interstitialPreloaded = new AtomicBoolean(true);
    private final AtomicBoolean networkMapperEnabled = new AtomicBoolean(true);
    private final AtomicBoolean rewardedTesting = new AtomicBoolean(false);
    private final AtomicBoolean interstitialSilent = new AtomicBoolean();
    private final AtomicBoolean bannerSilent = new AtomicBoolean();
    private final AtomicBoolean rewardedSilent = new AtomicBoolean();
    /**
     * A separate boolean from the SizeConfig held in fAdsBannerSize; setting one does not change
     * the other.
     */
    private final AtomicBoolean fAdsBannerSizeFlag = new AtomicBoolean();
    private final AtomicBoolean bannerPrecached = new AtomicBoolean();
    /**
     * The extra-waterfall list and the five expiration queues below are null until their setters
     * run.
     */
    @Nullable
    private CopyOnWriteArrayList<BannerExtraWfModel> bannerExtraWf = null;
    @Nullable
    private CopyOnWriteArrayList<NetworkExpired> interstitialQueue = null;
    @Nullable
    private CopyOnWriteArrayList<NetworkExpired> rewardedQueue = null;
    @Nullable
    private CopyOnWriteArrayList<NetworkExpired> bannerQueue = null;
    @Nullable
    private CopyOnWriteArrayList<NetworkExpired> interstitialExtraQueue = null;
    @Nullable
    private CopyOnWriteArrayList<NetworkExpired> rewardedExtraQueue = null;
    private final AtomicBoolean nativeLoaded = new AtomicBoolean();
    /**
     * bannerReadyFlag, rewardedReadyFlag and the other *Flag fields are separate from bannerReady
     * and the like. Setting one never changes its counterpart.
     */
    private final AtomicBoolean bannerReadyFlag = new AtomicBoolean();
    private final AtomicBoolean rewardedReadyFlag = new AtomicBoolean();
    /**
     * Starts true, while bannerVisible above starts false; the two are separate fields.
     */
    private final AtomicBoolean bannerVisibleFlag = new AtomicBoolean(true);
    private final AtomicBoolean bannerLoadedFlag = new AtomicBoolean();
    private final AtomicBoolean interstitialLoadedFlag = new AtomicBoolean();
    private final AtomicBoolean rewardedLoadedFlag = new AtomicBoolean();
    private final AtomicBoolean rewardedVisibleFlag = new AtomicBoolean();
    private final AtomicBoolean bannerPausedFlag = new AtomicBoolean();
    private final AtomicBoolean interstitialPausedFlag = new AtomicBoolean();
    private final AtomicBoolean nativeShowFlag = new AtomicBoolean();
    /**
     * Null until their setters run; separate from the adUnitInterstitial and adUnitRewarded
     * strings.
     */
    @Nullable
    private String adUnitInterstitialKey;
    @Nullable
    private String adUnitRewardedKey;
    /**
     * Null until setWaterfallInfo runs.
     */
    @Nullable
    private WaterfallInfo waterfallInfo = null;
    @Nullable
    private ClickTreatmentModel clickTreatment;
    /**
     * Starts false and is changed only through setMediationLoaded.
     */
    private final AtomicBoolean mediationLoaded = new AtomicBoolean();
    @Nullable
    private SolmevelDataModel solmevelData;
    @Nullable
    private PostBidConfig postBidConfig = null;
    /**
     * Long-request and long-waterfall values per format start at 0 and are package-private;
     * toString prints all six.
     */
    float bannerLongWaterfall = 0;
    float interstitialLongWaterfall = 0;
    float rewardedLongWaterfall = 0;
    float bannerLongRequest = 0;
    float interstitialLongRequest = 0;
    float rewardedLongRequest = 0;
    /**
     * Package-private AtomicBoolean; toString prints it through AtomicBoolean.toString, which
     * gives "true" or "false".
     */
    AtomicBoolean tablet = new AtomicBoolean();
    /**
     * CCPA switches start false and are plain fields changed only by their setters.
     */
    boolean ccpaOptOut = false;
    boolean ccpaApply = false;
    boolean hardwareAcceleration = false;
    /**
     * Default false, so isInitialized returns false until setInit(true).
     */
    boolean init;
    @Nullable
    private AdEventTracker interstitialEventTracker;
    @Nullable
    private AdEventTracker rewardedEventTracker;
    @Nullable
    private DynamicDelaysModel dynamicDelays;
    @Nullable
    private List<FailToShowPlacement> failToShowPlacements;
    @Nullable
    private List<FailToShowPlacement> failToShowPlacementsExtra;
    @Nullable
    private List<InterstitialDelay> interstitialDelays;
    @Nullable
    private BannerCascadeFloorModel bannerCascadeFloor;
    private String pubmaticAppStoreUrl = "";
    /**
     * Read by isLogged; a separate field from logEnabled further down.
     */
    boolean log;
    boolean bannerShowTimeExt = false;
    //--- ads listeners ---
    @NonNull
    FAdsListeners listeners = new FAdsListeners();
    /**
     * Final and created with the object, so every reader of this field sees the same settings
     * instance.
     */
    final FAdsAmazonSettings fAdsInterface = new FAdsAmazonSettings();
    @Nullable
    private SizeConfig fAdsBannerSize;

    /**
     * These six setters and their getters cover the float fields above; they are separate from the
     * bannerDelayLongRequest-style fields set by the config setters further down.
     */
    public void setBannerLongRequest(float req) {
        bannerLongRequest = req;
    }

    public void setBannerLongWaterfall(float req) {
        bannerLongWaterfall = req;
    }

    public void setInterstitialLongRequest(float req) {
        interstitialLongRequest = req;
    }

    public void setInterstitialLongWaterfall(float req) {
        interstitialLongWaterfall = req;
    }

    public void setRewardedLongRequest(float req) {
        rewardedLongRequest = req;
    }

    public void setRewardedLongWaterfall(float req) {
        rewardedLongWaterfall = req;
    }

    public float getRewardedLongWaterfall() {
        return rewardedLongWaterfall;
    }

    public float getBannerLongRequest() {
        return bannerLongRequest;
    }

    public float getBannerLongWaterfall() {
        return bannerLongWaterfall;
    }

    public float getInterstitialLongRequest() {
        return interstitialLongRequest;
    }

    public float getInterstitialLongWaterfall() {
        return interstitialLongWaterfall;
    }

    public float getRewardedLongRequest() {
        return rewardedLongRequest;
    }

    /**
     * Package-private, so only code in this package can change the shown state, while anyone may
     * read it.
     */
    void setBannerShown(boolean is) {
        bannerShown.set(is);
    }

    public boolean isBannerShown() {
        return bannerShown.get();
    }

    /**
     * Writes interstitialLoaded, which isInterstitialLoadedState reads; interstitialLoadedFlag is
     * a separate field with its own setter.
     */
    public void setInterstitialLoaded(boolean is) {
        interstitialLoaded.set(is);
    }

    /**
     * Returns true on a new object because the field starts true.
     */
    public boolean isAdsInitialized() {
        return adsInitialized.get();
    }

    void setAdsInitialized(boolean is) {
        adsInitialized.set(is);
    }

    /**
     * Prints a fixed subset of fields: ad unit keys, delays, long request and waterfall values,
     * size config, init, tablet, log, CCPA, user id, hardware and single-view switches. Prices,
     * flags, maps and queues are left out. The three main keys and userId are wrapped in single
     * quotes; adUnitInterstitialExtra is not.
     */
    @Override
    public String toString() {
        return "FAdsParams{" +
                "adUnitBanner='" + adUnitBanner + '\'' +
                ", adUnitInterstitial='" + adUnitInterstitial + '\'' +
                ", adUnitRewarded='" + adUnitRewarded + '\'' +
                ", pubmaticAppStoreUrl='" + pubmaticAppStoreUrl + '\'' +
                ", delayInterstitial=" + delayInterstitial +
                ", delayRewarded=" + delayRewarded +
                ", bannerDelayLoad=" + bannerDelayLoad +
                ", bannerShowTime=" + bannerShowTime +
                ", bannerShowTimeExt=" + bannerShowTimeExt +
                ", bannerLongWaterfall=" + bannerLongWaterfall +
                ", interstitialLongWaterfall=" + interstitialLongWaterfall +
                ", rewardedLongWaterfall=" + rewardedLongWaterfall +
                ", bannerLongRequest=" + bannerLongRequest +
                ", interstitialLongRequest=" + interstitialLongRequest +
                ", rewardedLongRequest=" + rewardedLongRequest +
                ", fAdsBannerSize=" + fAdsBannerSize +
                ", init=" + init +
                ", isTablet=" + tablet +
                ", log=" + log +
                ", ccpaOptOut=" + ccpaOptOut +
                ", ccpaApply=" + ccpaApply +
                ", userId='" + userId + '\'' +
                ", hardwareAcceleration=" + hardwareAcceleration +
                ", isSingleViewBanner=" + singleViewBanner +
                ", adUnitInterstitialExtra=" + adUnitInterstitialExtra +
                '}';
    }

    /**
     * Synchronized on this instance, the same lock as the main ad unit accessors; getUserId below
     * reads the field directly.
     */
    public synchronized void setUserId(@Nullable String str) {
        userId = str;
    }

    /**
     * Stored in a package-private field that toString prints.
     */
    public void setBannerShowTimeExt(boolean value) {
        bannerShowTimeExt = value;
    }

    /**
     * Returns the log field set by setLog.
     */
    public boolean isLogged() {
        return log;
    }

    public void setLog(boolean value) {
        log = value;
    }

    public boolean isTablet() {
        return tablet.get();
    }

    /**
     * Writes through the AtomicBoolean, so isTablet and toString see the new value.
     */
    public void setTablet(boolean is) {
        tablet.set(is);
    }

    public boolean isCcpaOptOut() {
        return ccpaOptOut;
    }

    public boolean isCcpaApply() {
        return ccpaApply;
    }

    public void setCcpaApply(boolean is) {
        ccpaApply = is;
    }

    public void setCcpaOptOut(boolean is) {
        ccpaOptOut = is;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled.get();
    }

    /**
     * Takes an int but getBannerTimeout returns a long: setBannerTimeout(30000) makes
     * getBannerTimeout return 30000L.
     */
    void setBannerTimeout(int value) {
        bannerTimeout.set(value);
    }

    /**
     * Overwrites the 15000 starting value.
     */
    public void setBannerShowTime(long value) {
        bannerShowTime = value;
    }

    long getBannerTimeout() {
        return bannerTimeout.get();
    }

    public long getDelayInterstitial() {
        return delayInterstitial;
    }

    public long getDelayRewarded() {
        return delayRewarded;
    }

    public void setDelayInterstitial(long value) {
        delayInterstitial = value;
    }

    public void setDelayRewarded(long value) {
        delayRewarded = value;
    }

    public boolean isInitialized() {
        return init;
    }

    /**
     * The only setter for init, which isInitialized returns.
     */
    public void setInit(boolean is) {
        init = is;
    }

    /**
     * Stores the argument as given, so a null replaces the "" default; getPubmaticAppStoreUrl then
     * returns null and toString prints "null".
     */
    public void setPubmaticAppStoreUrlIn(@Nullable String str) {
        pubmaticAppStoreUrl = str;
    }

    @Nullable
    public String getPubmaticAppStoreUrl() {
        return pubmaticAppStoreUrl;
    }

    // --- ads keys ---
    public synchronized String getAdUnitBanner() {
        return adUnitBanner;
    }

    public synchronized void setAdUnitBanner(String str) {
        adUnitBanner = str;
    }

    /**
     * The Extra key accessors are not synchronized, unlike the main keys, and the setters store
     * whatever string is passed, null included.
     */
    @Nullable
    public String getAdUnitBannerExtra() {
        return adUnitBannerExtra;
    }

    public void setAdUnitBannerExtra(String key) {
        this.adUnitBannerExtra = key;
    }

    public synchronized String getAdUnitInterstitial() {
        return adUnitInterstitial;
    }

    public synchronized void setAdUnitInterstitial(String str) {
        adUnitInterstitial = str;
    }

    public void setAdUnitInterstitialExtra(String key) {
        this.adUnitInterstitialExtra = key;
    }

    @Nullable
    public String getAdUnitInterstitialExtra() {
        return adUnitInterstitialExtra;
    }

    public synchronized String getAdUnitRewarded() {
        return adUnitRewarded;
    }

    @Nullable
    String getLogTag() {
        return logTag;
    }

    public synchronized void setAdUnitRewarded(String str) {
        adUnitRewarded = str;
    }

    @Nullable
    public String getAdUnitRewardedExtra() {
        return adUnitRewardedExtra;
    }

    public void setAdUnitRewardedExtra(String key) {
        this.adUnitRewardedExtra = key;
    }
    // --- end ---

    public HashMap<String, HashMap<String, String>> getBannerLongRequestMap() {
        return bannerLongRequestMap;
    }

    /**
     * Merges with putAll: keys in the argument overwrite matching keys, other existing keys stay.
     * The inner maps are added by reference. A null argument makes putAll throw
     * NullPointerException.
     */
    public void setBannerLongRequestMap(HashMap<String, HashMap<String, String>> map) {
        this.bannerLongRequestMap.putAll(map);
    }

    /**
     * Returns the live map, like getBannerLongRequestMap.
     */
    public HashMap<String, HashMap<String, String>> getInterstitialMap() {
        return interstitialMap;
    }

    /**
     * Merges with putAll in the same way as setBannerLongRequestMap, instead of replacing the map.
     */
    public void setInterstitialMap(HashMap<String, HashMap<String, String>> map) {
        this.interstitialMap.putAll(map);
    }

    /**
     * Package-private overwrite of the counter; getAdCount returns 0 until it is called.
     */
    void setAdCount(int value) {
        adCount.set(value);
    }

    public int getAdCount() {
        return adCount.get();
    }

    /**
     * Returns the single segmentation object that the three waterfall setters fill.
     */
    public WaterfallSegmentation getWaterfallSegmentation() {
        return waterfallSegmentation;
    }

    /**
     * The flag only checks for null, so an empty list still counts as set; a null list clears the
     * flag and is still passed to the segmentation object.
     */
    public void setInterstitialWaterfall(@Nullable CopyOnWriteArrayList<AdUnitFloorParams> data) {
        interstitialWaterfallSet.set(data != null);
        waterfallSegmentation.setInterstitial(data);
    }

    public boolean isInterstitialWaterfallSet() {
        return interstitialWaterfallSet.get();
    }

    /**
     * Same pattern as setInterstitialWaterfall, for the banner list and flag.
     */
    public void setBannerWaterfall(@Nullable CopyOnWriteArrayList<AdUnitFloorParams> data) {
        bannerWaterfallSet.set(data != null);
        waterfallSegmentation.setBanner(data);
    }

    public boolean isBannerWaterfallSet() {
        return bannerWaterfallSet.get();
    }

    /**
     * Same pattern for the rewarded list and flag.
     */
    public void setRewardedWaterfall(@Nullable CopyOnWriteArrayList<AdUnitFloorParams> data) {
        rewardedWaterfallSet.set(data != null);
        waterfallSegmentation.setRewarded(data);
    }

    public boolean isRewardedWaterfallSet() {
        return rewardedWaterfallSet.get();
    }

    /**
     * False on a new object, since rewarded starts disabled.
     */
    public boolean isRewardedEnabled() {
        return rewardedEnabled.get();
    }

    void setBannerEnabled(boolean is) {
        bannerEnabled.set(is);
    }

    void setRewardedEnabled(boolean is) {
        rewardedEnabled.set(is);
    }

    public boolean isBannerReady() {
        return bannerReady.get();
    }

    /**
     * Package-private; isBannerReady reads this field, not bannerReadyFlag.
     */
    void setBannerReady(boolean is) {
        bannerReady.set(is);
    }

    public boolean isAutoShowRewardedOnFail() {
        return autoShowRewardedOnFail.get();
    }

    /**
     * Public setter for the auto-show switch, which starts false.
     */
    public void setAutoShowRewardedOnFail(boolean is) {
        autoShowRewardedOnFail.set(is);
    }

    /**
     * All three timeouts start at 0 and are only replaced through their setters.
     */
    public long getInterstitialTimeout() {
        return interstitialTimeout.get();
    }

    public void setInterstitialTimeout(long value) {
        interstitialTimeout.set(value);
    }

    public long getRewardedTimeout() {
        return rewardedTimeout.get();
    }

    public void setRewardedTimeout(long value) {
        rewardedTimeout.set(value);
    }

    public long getBannerLoadTimeout() {
        return bannerLoadTimeout.get();
    }

    public void setBannerLoadTimeout(long value) {
        bannerLoadTimeout.set(value);
    }

    /**
     * Returns -1 until setBannerPrice runs, so callers can tell an unset price from a set one.
     */
    public double getBannerPrice() {
        return bannerPrice;
    }

    public void setBannerPrice(double priceIn) {
        bannerPrice = priceIn;
    }

    public double getInterstitialPrice() {
        return interstitialPrice;
    }

    public void setInterstitialPrice(double priceIn) {
        interstitialPrice = priceIn;
    }

    public double getRewardedPrice() {
        return rewardedPrice;
    }

    public void setRewardedPrice(double priceIn) {
        rewardedPrice = priceIn;
    }

    /**
     * Returns the adLoadTime field, which starts at -1.
     */
    public double getAdLoadTimeValue() {
        return adLoadTime;
    }

    public void setAdLoadTime(double value) {
        adLoadTime = value;
    }

    /**
     * The Extra prices also start at -1 and are independent of the main prices.
     */
    public double getRewardedPriceExtra() {
        return rewardedPriceExtra;
    }

    public void setRewardedPriceExtra(double priceIn) {
        rewardedPriceExtra = priceIn;
    }

    public double getInterstitialPriceExtra() {
        return interstitialPriceExtra;
    }

    public void setInterstitialPriceExtra(double value) {
        interstitialPriceExtra = value;
    }

    public double getBannerPriceExtra() {
        return bannerPriceExtra;
    }

    public void setBannerPriceExtra(double price) {
        bannerPriceExtra = price;
    }

    /**
     * Reads singleViewBanner; the config setter setSingleBannerView writes a different field,
     * singleBannerView.
     */
    public boolean isSingleViewBannerFlag() {
        return singleViewBanner;
    }

    public void setSingleViewBanner(boolean is) {
        singleViewBanner = is;
    }

    /**
     * True on a new object; setBannerLoadOnInit is package-private.
     */
    public boolean isBannerLoadOnInit() {
        return bannerLoadOnInit;
    }

    void setBannerLoadOnInit(boolean is) {
        bannerLoadOnInit = is;
    }

    /**
     * Reads the plain bannerVisible field; isBannerVisibleFlag reads bannerVisibleFlag, which
     * starts true.
     */
    public boolean isBannerVisible() {
        return bannerVisible;
    }

    void setBannerVisible(boolean is) {
        bannerVisible = is;
    }

    /**
     * Showing state is plain boolean fields with package-private setters.
     */
    public boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    void setInterstitialShowing(boolean is) {
        interstitialShowing = is;
    }

    public boolean isRewardedShowing() {
        return rewardedShowing;
    }

    void setRewardedShowing(boolean is) {
        rewardedShowing = is;
    }

    public boolean isRewardedVisible() {
        return rewardedVisible;
    }

    void setRewardedVisible(boolean is) {
        rewardedVisible = is;
    }

    /**
     * One shared flag for full-screen visibility, separate from the per-format flags.
     */
    public boolean isFullscreenVisible() {
        return fullscreenVisible;
    }

    void setFullscreenVisible(boolean is) {
        fullscreenVisible = is;
    }

    public boolean isInterstitialDisplayed() {
        return interstitialDisplayed.get();
    }

    /**
     * The displayed setters are final, so subclasses cannot override them.
     */
    public final void setInterstitialDisplayed(boolean is) {
        interstitialDisplayed.set(is);
    }

    public boolean isRewardedDisplayed() {
        return rewardedDisplayed.get();
    }

    public final void setRewardedDisplayed(boolean is) {
        rewardedDisplayed.set(is);
    }

    public boolean isBannerDisplayed() {
        return bannerDisplayed.get();
    }

    public final void setBannerDisplayed(boolean is) {
        bannerDisplayed.set(is);
    }

    public boolean isNativeDisplayed() {
        return nativeDisplayed.get();
    }

    public final void setNativeDisplayed(boolean is) {
        nativeDisplayed.set(is);
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Click state per format; each setter overwrites and nothing here resets them.
     */
    public boolean isRewardedClicked() {
        return rewardedClicked.get();
    }

    public void setRewardedClicked(boolean is) {
        rewardedClicked.set(is);
    }

    public boolean isBannerClicked() {
        return bannerClicked.get();
    }

    public void setBannerClicked(boolean is) {
        bannerClicked.set(is);
    }

    public boolean isInterstitialClicked() {
        return interstitialClicked.get();
    }

    public void setInterstitialClicked(boolean is) {
        interstitialClicked.set(is);
    }

    /**
     * Load and show requests for the banner are tracked in separate flags.
     */
    public boolean isBannerLoadRequested() {
        return bannerLoadRequested.get();
    }

    public void setBannerLoadRequested(boolean is) {
        bannerLoadRequested.set(is);
    }

    public boolean isBannerShowRequested() {
        return bannerShowRequested.get();
    }

    public void setBannerShowRequested(boolean is) {
        bannerShowRequested.set(is);
    }

    /**
     * Each init count starts at 0 and is overwritten by its setter.
     */
    public int getInterstitialInitCount() {
        return interstitialInitCount.get();
    }

    public void setInterstitialInitCount(int count) {
        interstitialInitCount.set(count);
    }

    public int getRewardedInitCount() {
        return rewardedInitCount.get();
    }

    public void setRewardedInitCount(int count) {
        rewardedInitCount.set(count);
    }

    public int getBannerInitCount() {
        return bannerInitCount.get();
    }

    public void setBannerInitCount(int count) {
        bannerInitCount.set(count);
    }


    /**
     * Returns interstitialLoaded, the field written by setInterstitialLoaded.
     */
    public boolean isInterstitialLoadedState() {
        return interstitialLoaded.get();
    }

    /**
     * False on a new object; setNativeEnabled is package-private.
     */
    public boolean isNativeEnabled() {
        return nativeEnabled.get();
    }

    void setNativeEnabled(boolean is) {
        nativeEnabled.set(is);
    }

    /**
     * Shown state has package-private setters and public getters.
     */
    void setInterstitialShown(boolean is) {
        interstitialShown.set(is);
    }

    public boolean isInterstitialShown() {
        return interstitialShown.get();
    }

    void setRewardedShown(boolean is) {
        rewardedShown.set(is);
    }

    public boolean isRewardedShown() {
        return rewardedShown.get();
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled.get();
    }

    void setInterstitialEnabled(boolean is) {
        interstitialEnabled.set(is);
    }

    /**
     * True on a new object, unlike most flags here.
     */
    public boolean isInterstitialPreloaded() {
        return interstitialPreloaded.get();
    }

    public void setInterstitialPreloaded(boolean is) {
        interstitialPreloaded.set(is);
    }

    /**
     * Request flags start false; each setter overwrites the value.
     */
    public boolean isInterstitialRequested() {
        return interstitialRequested.get();
    }

    public void setInterstitialRequested(boolean is) {
        interstitialRequested.set(is);
    }

    public boolean isBannerRequested() {
        return bannerRequested.get();
    }

    public void setBannerRequested(boolean is) {
        bannerRequested.set(is);
    }

    /**
     * Reads bannerReadyFlag, which setBannerReadyFlag writes; it does not reflect setBannerReady.
     */
    public boolean isBannerReadyFlag() {
        return bannerReadyFlag.get();
    }

    public void setBannerReadyFlag(boolean is) {
        bannerReadyFlag.set(is);
    }

    public boolean isRewardedReadyFlag() {
        return rewardedReadyFlag.get();
    }

    public void setRewardedReadyFlag(boolean is) {
        rewardedReadyFlag.set(is);
    }

    /**
     * Returns "" until setLastError runs.
     */
    public String getLastError() {
        return lastError;
    }

    /**
     * Package-private and synchronized on this instance.
     */
    synchronized void setLastError(String error) {
        lastError = error;
    }

    /**
     * Reads the boolean flag, not the SizeConfig returned by getFAdsBannerSizeConfig.
     */
    public boolean isFAdsBannerSizeFlag() {
        return fAdsBannerSizeFlag.get();
    }

    public void setFAdsBannerSizeFlag(boolean is) {
        fAdsBannerSizeFlag.set(is);
    }

    /**
     * Native loaded state; starts false.
     */
    public boolean isNativeLoaded() {
        return nativeLoaded.get();
    }

    public void setNativeLoaded(boolean is) {
        nativeLoaded.set(is);
    }

    /**
     * Silent flags per format, each starting false.
     */
    public boolean isBannerSilent() {
        return bannerSilent.get();
    }

    public void setBannerSilent(boolean is) {
        bannerSilent.set(is);
    }

    public boolean isRewardedSilent() {
        return rewardedSilent.get();
    }

    public void setRewardedSilent(boolean is) {
        rewardedSilent.set(is);
    }

    /**
     * Reads interstitialPausedFlag; isInterstitialPaused further down reads the separate
     * interstitialPaused field.
     */
    public final boolean isInterstitialPausedFlag() {
        return interstitialPausedFlag.get();
    }

    public void setInterstitialPausedFlag(boolean is) {
        interstitialPausedFlag.set(is);
    }

    /**
     * Reads rewardedPaused, which setRewardedPaused writes.
     */
    public final boolean isRewardedPaused() {
        return rewardedPaused.get();
    }

    public void setRewardedPaused(boolean is) {
        rewardedPaused.set(is);
    }

    public final boolean isInterstitialPaused() {
        return interstitialPaused.get();
    }

    public void setInterstitialPaused(boolean is) {
        interstitialPaused.set(is);
    }

    /**
     * The three Initial flags have setters here but no getters in this class.
     */
    public void setInterstitialInitial(boolean is) {
        interstitialInitial.set(is);
    }

    public void setRewardedInitial(boolean is) {
        rewardedInitial.set(is);
    }

    public void setBannerInitial(boolean is) {
        bannerInitial.set(is);
    }

    /**
     * Returns null until setWaterfallInfo runs.
     */
    public WaterfallInfo getWaterfallInfo() {
        return waterfallInfo;
    }

    public void setMediationLoaded(boolean is) {
        mediationLoaded.set(is);
    }

    /**
     * Final getter over the mediation flag, which starts false.
     */
    public final boolean isMediationLoaded() {
        return mediationLoaded.get();
    }

    public void setInterstitialSilent(boolean is) {
        interstitialSilent.set(is);
    }

    public boolean isInterstitialSilent() {
        return interstitialSilent.get();
    }

    /**
     * Overwrites the stored info; a null argument is stored as is.
     */
    public void setWaterfallInfo(WaterfallInfo info) {
        this.waterfallInfo = info;
    }

    /**
     * Stores the key as given, null included.
     */
    public void setAdUnitRewardedKey(@Nullable String key) {
        this.adUnitRewardedKey = key;
    }

    @Nullable
    public String getAdUnitRewardedKey() {
        return adUnitRewardedKey;
    }

    /**
     * Stores the model reference; getClickTreatment returns it unchanged.
     */
    public void setClickTreatment(@Nullable ClickTreatmentModel treatment) {
        clickTreatment = treatment;
    }

    /**
     * Stores the model reference; getSolmevelData returns it.
     */
    public void setSolmevelData(SolmevelDataModel data) {
        solmevelData = data;
    }

    /**
     * Nothing is stored on this object: the map goes to the NetworkNameMapper singleton, so it
     * applies wherever that singleton is used.
     */
    public void setCustomMap(HashMap<String, String> cMap) {
        NetworkNameMapper.INSTANCE.setCustomMap(cMap);
    }

    /**
     * Updates the local flag first, then the singleton, so isNetworkMapperEnabled and the mapper
     * agree after the call.
     */
    public void setNetworkMapperEnabled(boolean enable) {
        networkMapperEnabled.set(enable);
        NetworkNameMapper.INSTANCE.setEnabled(enable);
    }

    /**
     * Returns this object's copy of the flag, which matches the last value passed to
     * setNetworkMapperEnabled on this instance.
     */
    public boolean isNetworkMapperEnabled() {
        return networkMapperEnabled.get();
    }

    /**
     * Stored as a plain field; isHardwareFlag returns it and toString prints it.
     */
    public void setHardwareAcceleration(boolean isHw) {
        hardwareAcceleration = isHw;
    }

    public boolean isHardwareFlag() {
        return hardwareAcceleration;
    }

    /**
     * The queue setters keep the caller's list reference, so items the caller adds later are
     * visible through the getters.
     */
    public void setInterstitialQueue(CopyOnWriteArrayList<NetworkExpired> queue) {
        interstitialQueue = queue;
    }

    public void setInterstitialExtraQueue(CopyOnWriteArrayList<NetworkExpired> queue) {
        interstitialExtraQueue = queue;
    }

    public void setRewardedQueue(CopyOnWriteArrayList<NetworkExpired> queue) {
        rewardedQueue = queue;
    }

    public void setRewardedExtraQueue(CopyOnWriteArrayList<NetworkExpired> queue) {
        rewardedExtraQueue = queue;
    }

    public void setBannerQueue(CopyOnWriteArrayList<NetworkExpired> queue) {
        bannerQueue = queue;
    }

    /**
     * The queue getters return null until the matching setter has run.
     */
    @Nullable
    public CopyOnWriteArrayList<NetworkExpired> getInterstitialQueue() {
        return interstitialQueue;
    }

    @Nullable
    public CopyOnWriteArrayList<NetworkExpired> getRewardedQueueList() {
        return rewardedQueue;
    }

    @Nullable
    public CopyOnWriteArrayList<NetworkExpired> getBannerQueueList() {
        return bannerQueue;
    }

    @Nullable
    public CopyOnWriteArrayList<NetworkExpired> getInterstitialExtraQueue() {
        return interstitialExtraQueue;
    }

    @Nullable
    public CopyOnWriteArrayList<NetworkExpired> getRewardedExtraQueue() {
        return rewardedExtraQueue;
    }

    @Nullable
    public synchronized SizeConfig getFAdsBannerSizeConfig() {
        return fAdsBannerSize;
    }

    public synchronized void setFAdsBannerSize(@Nullable SizeConfig size) {
        this.fAdsBannerSize = size;
    }

    /**
     * Returns the stored array itself, or null if no array was set.
     */
    public long[] getRewardedRequestTimes() {
        return rewardedRequestTimes;
    }

    public void setRewardedRequestTimes(long[] value) {
        rewardedRequestTimes = value;
    }

    public long[] getBannerRoutes() {
        return bannerRoutes;
    }

    public void setBannerRoutes(long[] value) {
        bannerRoutes = value;
    }

    public long[] getRewardedRoutes() {
        return rewardedRoutes;
    }

    public void setRewardedRoutes(long[] value) {
        rewardedRoutes = value;
    }

    /**
     * Writes the same field as setBannerExtras further down, so getBannerExtraWf returns whichever
     * of the two ran last.
     */
    public void setBannerExtraWf(CopyOnWriteArrayList<BannerExtraWfModel> list) {
        bannerExtraWf = list;
    }

    @Nullable
    public CopyOnWriteArrayList<BannerExtraWfModel> getBannerExtraWf() {
        return bannerExtraWf;
    }

    /**
     * Stores the model, null allowed; getDynamicDelays returns it.
     */
    public void setDynamicDelays(@Nullable DynamicDelaysModel dynamicDelays) {
        this.dynamicDelays = dynamicDelays;
    }

    /**
     * Stores the caller's list reference; getInterstitialDelays returns null until this runs.
     */
    public void setInterstitialDelays(List<InterstitialDelay> delays) {
        interstitialDelays = delays;
    }

    /**
     * Also reached through the BannerConfigReceiver override setManualDelays.
     */
    public void setBannerManualDelays(@Nullable BannerManualDelaysModel manualDelays) {
        bannerManualDelays = manualDelays;
    }

    public void setFailToShowPlacements(@NotNull List<FailToShowPlacement> list) {
        failToShowPlacements = list;
    }

    /**
     * Same as setFailToShowPlacements, for the Extra placement list.
     */
    public void setFailToShowPlacementsExtra(@NotNull List<FailToShowPlacement> list) {
        failToShowPlacementsExtra = list;
    }

    /**
     * Merges with putAll, the same way as setBannerLongRequestMap.
     */
    public void setInterstitialWaterfallMap(HashMap<String, HashMap<String, String>> map) {
        interstitialWaterfallMap.putAll(map);
    }

    /**
     * Returns the live map; setRewardedBidders further down replaces this same field.
     */
    public HashMap<String, HashMap<String, String>> getInterstitialWaterfallMap() {
        return interstitialWaterfallMap;
    }

    /**
     * Stores the list reference; getBannerViews returns null until this is called.
     */
    public void setBannerViews(CopyOnWriteArrayList<BannerViewItem> views) {
        bannerViews = views;
    }

    @Nullable
    public CopyOnWriteArrayList<BannerViewItem> getBannerViews() {
        return bannerViews;
    }

    /**
     * Precached flag for the banner, starting false.
     */
    public void setBannerPrecached(boolean is) {
        bannerPrecached.set(is);
    }

    public boolean isBannerPrecached() {
        return bannerPrecached.get();
    }

    /**
     * Stores the config, null allowed; getPostBidConfig returns it.
     */
    public void setPostBidConfig(@Nullable PostBidConfig config) {
        postBidConfig = config;
    }

    /**
     * The *Flag setters and getters below each touch only their own AtomicBoolean.
     */
    public void setBannerVisibleFlag(boolean is) {
        bannerVisibleFlag.set(is);
    }

    public boolean isBannerVisibleFlag() {
        return bannerVisibleFlag.get();
    }

    public void setBannerLoadedFlag(boolean is) {
        bannerLoadedFlag.set(is);
    }

    public void setBannerPausedFlag(boolean is) {
        bannerPausedFlag.set(is);
    }

    public final boolean isBannerPausedFlag() {
        return bannerPausedFlag.get();
    }

    public final boolean isNativeShowFlag() {
        return nativeShowFlag.get();
    }

    public final boolean isBannerLoadedFlag() {
        return bannerLoadedFlag.get();
    }

    public void setNativeShowFlag(boolean is) {
        nativeShowFlag.set(is);
    }

    public void setRewardedLoadedFlag(boolean is) {
        rewardedLoadedFlag.set(is);
    }

    public final boolean isInterstitialLoadedFlag() {
        return interstitialLoadedFlag.get();
    }

    public void setInterstitialLoadedFlag(boolean is) {
        interstitialLoadedFlag.set(is);
    }

    public final boolean isRewardedLoadedFlag() {
        return rewardedLoadedFlag.get();
    }

    public void setRewardedVisibleFlag(boolean is) {
        rewardedVisibleFlag.set(is);
    }

    public final boolean isRewardedVisibleFlag() {
        return rewardedVisibleFlag.get();
    }

    @Nullable
    public SolmevelDataModel getSolmevelData() {
        return solmevelData;
    }

    /**
     * Not annotated, but returns null until setClickTreatment runs.
     */
    public ClickTreatmentModel getClickTreatment() {
        return clickTreatment;
    }

    @Nullable
    public DynamicDelaysModel getDynamicDelays() {
        return dynamicDelays;
    }

    @Nullable
    public PostBidConfig getPostBidConfig() {
        return postBidConfig;
    }

    @Nullable
    public BannerCascadeFloorModel getCascadeFloor() {
        return bannerCascadeFloor;
    }

    @Nullable
    public BannerManualDelaysModel getBannerManualDelays() {
        return bannerManualDelays;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    // the tracker is created on the first call and every call, including the first, is tracked
    public void logInterstitialEvent(@NonNull String type) {
        // Checks the field itself, so after the first call the same tracker is reused for every
        // later call and is what getInterstitialEventTracker returns.
        if (interstitialEventTracker == null)
            interstitialEventTracker = new AdEventTracker(
                    "ad_interstitial_request",
                    "ad_interstitial_impression",
                    "ad_interstitial_failtoplay",
                    "ad_interstitial_failtoshow"
            );
        interstitialEventTracker.track(type);
    }

    /**
     * Same pattern as logInterstitialEvent: the first call builds the tracker and then also
     * passes its type to track, so tracking starts with the first call.
     */
    public void logRewardedEvent(@NonNull String type) {
        // The tracker gets four rewarded event names in the same order as the interstitial one:
        // request, impression, fail to play, fail to show.
        if (rewardedEventTracker == null)
            rewardedEventTracker = new AdEventTracker(
                    "ad_rewarded_request",
                    "ad_rewarded_impression",
                    "ad_rewarded_failtoplay",
                    "ad_rewarded_failtoshow"
            );
        rewardedEventTracker.track(type);
    }

    /**
     * Overwrites the 5000 starting value; there is no getter here, so code in this package reads
     * the field directly.
     */
    public void setBannerDelayLoad(long value) {
        bannerDelayLoad = value;
    }

    public List<InterstitialDelay> getInterstitialDelays() {
        return interstitialDelays;
    }

    @Nullable
    public AdEventTracker getRewardedEventTracker() {
        return rewardedEventTracker;
    }

    @Nullable
    public AdEventTracker getInterstitialEventTracker() {
        return interstitialEventTracker;
    }

    @Nullable
    public List<FailToShowPlacement> getFailToShowPlacements() {
        return failToShowPlacements;
    }

    @Nullable
    public List<FailToShowPlacement> getFailToShowPlacementsExtra() {
        return failToShowPlacementsExtra;
    }

    @Nullable
    public String getAdUnitInterstitialKey() {
        return adUnitInterstitialKey;
    }

    public void setAdUnitInterstitialKey(@Nullable String key) {
        this.adUnitInterstitialKey = key;
    }

    /**
     * Package-private; getLogTag returns the value.
     */
    void setLogTag(String tag) {
        this.logTag = tag;
    }

    /**
     * Writes bannerCascadeFloor, read by getCascadeFloor.
     */
    public void setCascadeFloor(@Nullable BannerCascadeFloorModel result) {
        bannerCascadeFloor = result;
    }

    /**
     * A separate counter from adCount, overwritten only by setAdCountTotal.
     */
    public int getAdCountTotal() {
        return adCountTotal.get();
    }

    public void setAdCountTotal(int value) {
        adCountTotal.set(value);
    }

    /**
     * Starts false; the rewarded testing switch.
     */
    public boolean isRewardedTesting() {
        return rewardedTesting.get();
    }

    public void setRewardedTesting(boolean is) {
        rewardedTesting.set(is);
    }

    // Settings that FAdsConfigUtils reads from the config.
    private String adUnitInterstitialFast;
    private boolean anrDetector;
    private boolean anrDetectorWatcherDisable;
    private boolean audioMuted;
    private boolean bannerAdaptive;
    private float bannerDelayLongRequest;
    private float bannerDelayLongWaterfall;
    private boolean bannerSequentialDisabled;
    /**
     * Delay arrays are stored as given and stay null until set.
     */
    private long[] bannerWaterfallsDelays;
    private boolean blockBannerTouchesAllNetworks;
    private int blockBannerTouchesBottomSize;
    private int blockBannerTouchesLeftSize;
    private int blockBannerTouchesRightSize;
    private int blockBannerTouchesTopSize;
    private boolean clickResumeTimeHandler;
    private boolean creativeDebuggerEnabled;
    private boolean customAdImpressionEnabled;
    private long delayRewardedInterstitial;
    private boolean disableMapNetworkNames;
    private boolean enabledImmediatelyAdjust;
    private boolean eventAdLoadFailureInfo;
    private boolean eventAssert;
    private boolean eventBannerExpanded;
    private boolean eventExpiredReloaded;
    private boolean eventRequestStarted;
    private boolean eventRevenuePaidBanner;
    private boolean eventRevenuePaidInterstitial;
    private boolean eventRevenuePaidRewarded;
    private boolean expiredChangeShowEvent;
    private boolean immediatelyEvents;
    private long interstitialDelayInterstitial;
    private float interstitialDelayLongRequest;
    private float interstitialDelayLongWaterfall;
    /**
     * Read back through getInterstitialFastQueue further down.
     */
    private CopyOnWriteArrayList<NetworkExpired> interstitialFastWaterfall;
    private double interstitialReportingThreshold;
    private boolean interstitialSequentialDisabled;
    private long[] interstitialWaterfallsDelays;
    private boolean launchOnStart;
    private boolean launchOnStartInterstitial;
    private boolean logEnabled;
    /**
     * Kept only in this field; unlike setCustomMap, setMapNetworkNames does not forward the map to
     * NetworkNameMapper.
     */
    private HashMap<String, String> mapNetworkNames;
    private boolean needCheckConnection;
    private boolean needPaintOverBorders;
    private int pauseBeforeShowDebugger;
    private float rewardedDelayLongRequest;
    private float rewardedDelayLongWaterfall;
    private boolean rewardedSequentialDisabled;
    private long[] rewardedWaterfallsDelays;
    private boolean selectiveInitEnabled;
    private boolean sequentialDisabledInterstitialExtra;
    private boolean sequentialDisabledInterstitialFast;
    private boolean sequentialDisabledRewardedExtra;
    private boolean shouldRewardFallback;
    private boolean showMediationDebugger;
    private boolean singleBannerView;
    private boolean skipRealPriceInterstitialExtra;
    private boolean skipRealPriceInterstitialFast;
    private boolean skipRealPriceRewardedExtra;

    /**
     * The config setters below each overwrite one field; most have a getter in the feature-checker
     * block, sometimes under another name.
     */
    public String getAdUnitInterstitialFast() { return adUnitInterstitialFast; }
    public void setAdUnitInterstitialFast(String value) { adUnitInterstitialFast = value; }
    public void setAnrDetector(boolean value) { anrDetector = value; }
    public void setAnrDetectorWatcherDisable(boolean value) { anrDetectorWatcherDisable = value; }
    public void setAudioMuted(boolean value) { audioMuted = value; }
    public void setBannerAdaptive(boolean value) { bannerAdaptive = value; }
    /**
     * Replaces the bannerLongRequestMap reference instead of merging, so getBannerLongRequestMap
     * then returns the passed map itself, and a later setBannerLongRequestMap merges into the
     * caller's map.
     */
    public void setBannerBidders(HashMap<String, HashMap<String, String>> value) { bannerLongRequestMap = value; }
    /**
     * Writes bannerDelayLongRequest, a separate field from bannerLongRequest, which
     * setBannerLongRequest writes.
     */
    public void setBannerDelayLongRequest(float value) { bannerDelayLongRequest = value; }
    public void setBannerDelayLongWaterfall(float value) { bannerDelayLongWaterfall = value; }
    public void setBannerSequentialDisabled(boolean value) { bannerSequentialDisabled = value; }
    public void setBannerWaterfallsDelays(long[] value) { bannerWaterfallsDelays = value; }
    public void setBlockBannerTouchesAllNetworks(boolean value) { blockBannerTouchesAllNetworks = value; }
    public void setBlockBannerTouchesBottomSize(int value) { blockBannerTouchesBottomSize = value; }
    public void setBlockBannerTouchesLeftSize(int value) { blockBannerTouchesLeftSize = value; }
    public void setBlockBannerTouchesRightSize(int value) { blockBannerTouchesRightSize = value; }
    public void setBlockBannerTouchesTopSize(int value) { blockBannerTouchesTopSize = value; }
    public void setClickResumeTimeHandler(boolean value) { clickResumeTimeHandler = value; }
    public void setCreativeDebuggerEnabled(boolean value) { creativeDebuggerEnabled = value; }
    public void setCustomAdImpressionEnabled(boolean value) { customAdImpressionEnabled = value; }
    public void setDelayRewardedInterstitial(long value) { delayRewardedInterstitial = value; }
    public long getDelayRewardedInterstitial() { return delayRewardedInterstitial; }
    public void setDisableMapNetworkNames(boolean value) { disableMapNetworkNames = value; }
    public void setEnabledImmediatelyAdjust(boolean value) { enabledImmediatelyAdjust = value; }
    public void setEventAdLoadFailureInfo(boolean value) { eventAdLoadFailureInfo = value; }
    public void setEventAssert(boolean value) { eventAssert = value; }
    public void setEventBannerExpanded(boolean value) { eventBannerExpanded = value; }
    public void setEventExpiredReloaded(boolean value) { eventExpiredReloaded = value; }
    public void setEventRequestStarted(boolean value) { eventRequestStarted = value; }
    public void setEventRevenuePaidBanner(boolean value) { eventRevenuePaidBanner = value; }
    public void setEventRevenuePaidInterstitial(boolean value) { eventRevenuePaidInterstitial = value; }
    public void setEventRevenuePaidRewarded(boolean value) { eventRevenuePaidRewarded = value; }
    public void setExpiredChangeShowEvent(boolean value) { expiredChangeShowEvent = value; }
    public void setImmediatelyEvents(boolean value) { immediatelyEvents = value; }
    /**
     * Replaces the interstitialMap reference, unlike setInterstitialMap, which merges.
     */
    public void setInterstitialBidders(HashMap<String, HashMap<String, String>> value) { interstitialMap = value; }
    public void setInterstitialDelayInterstitial(long value) { interstitialDelayInterstitial = value; }
    public void setInterstitialDelayLongRequest(float value) { interstitialDelayLongRequest = value; }
    public void setInterstitialDelayLongWaterfall(float value) { interstitialDelayLongWaterfall = value; }
    public void setInterstitialFastWaterfall(CopyOnWriteArrayList<NetworkExpired> value) { interstitialFastWaterfall = value; }
    public void setInterstitialReportingThreshold(double value) { interstitialReportingThreshold = value; }
    public void setInterstitialSequentialDisabled(boolean value) { interstitialSequentialDisabled = value; }
    public void setInterstitialWaterfallsDelays(long[] value) { interstitialWaterfallsDelays = value; }
    public void setLaunchOnStart(boolean value) { launchOnStart = value; }
    public void setLaunchOnStartInterstitial(boolean value) { launchOnStartInterstitial = value; }
    /**
     * Writes logEnabled, which is separate from log, the field that isLogged reads.
     */
    public void setLogEnabled(boolean value) { logEnabled = value; }
    public void setMapNetworkNames(HashMap<String, String> value) { mapNetworkNames = value; }
    public void setNeedCheckConnection(boolean value) { needCheckConnection = value; }
    public void setNeedPaintOverBorders(boolean value) { needPaintOverBorders = value; }
    /**
     * Stored as an int and overwritten on each call.
     */
    public void setPauseBeforeShowDebugger(int value) { pauseBeforeShowDebugger = value; }
    public void setRewardedBidders(HashMap<String, HashMap<String, String>> value) { interstitialWaterfallMap = value; }
    public void setRewardedDelayLongRequest(float value) { rewardedDelayLongRequest = value; }
    public void setRewardedDelayLongWaterfall(float value) { rewardedDelayLongWaterfall = value; }
    public void setRewardedSequentialDisabled(boolean value) { rewardedSequentialDisabled = value; }
    public void setRewardedWaterfallsDelays(long[] value) { rewardedWaterfallsDelays = value; }
    public void setSelectiveInitEnabled(boolean value) { selectiveInitEnabled = value; }
    public void setSequentialDisabledInterstitialExtra(boolean value) { sequentialDisabledInterstitialExtra = value; }
    public void setSequentialDisabledInterstitialFast(boolean value) { sequentialDisabledInterstitialFast = value; }
    public void setSequentialDisabledRewardedExtra(boolean value) { sequentialDisabledRewardedExtra = value; }
    /**
     * Read back through getShouldInvokeRewardFallback.
     */
    public void setShouldRewardFallback(boolean value) { shouldRewardFallback = value; }
    public void setShowMediationDebugger(boolean value) { showMediationDebugger = value; }
    /**
     * Writes singleBannerView; isSingleViewBannerFlag reads singleViewBanner instead.
     */
    public void setSingleBannerView(boolean value) { singleBannerView = value; }
    public void setSkipRealPriceInterstitialExtra(boolean value) { skipRealPriceInterstitialExtra = value; }
    public void setSkipRealPriceInterstitialFast(boolean value) { skipRealPriceInterstitialFast = value; }
    public void setSkipRealPriceRewardedExtra(boolean value) { skipRealPriceRewardedExtra = value; }

    // LTV and Adjust revenue reporting, from the config's reporting block (FAdsParamsLoader).
    private boolean ltvEnabled;
    private double ltvStep;
    private double ltvThreshold;
    private boolean adjustEnabled;
    private double adjustStep;
    private double adjustThreshold;
    private boolean ltv2Enabled;
    private double ltv2Step;
    private double ltv2Threshold;
    /**
     * Boolean getters here use the get prefix instead of is.
     */
    public boolean getLtvEnabled() { return ltvEnabled; }
    public void setLtvEnabled(boolean value) { ltvEnabled = value; }
    public double getLtvStep() { return ltvStep; }
    public void setLtvStep(double value) { ltvStep = value; }
    public double getLtvThreshold() { return ltvThreshold; }
    public void setLtvThreshold(double value) { ltvThreshold = value; }
    public boolean getAdjustEnabled() { return adjustEnabled; }
    public void setAdjustEnabled(boolean value) { adjustEnabled = value; }
    public double getAdjustStep() { return adjustStep; }
    public void setAdjustStep(double value) { adjustStep = value; }
    public double getAdjustThreshold() { return adjustThreshold; }
    public void setAdjustThreshold(double value) { adjustThreshold = value; }
    public boolean getLtv2Enabled() { return ltv2Enabled; }
    public void setLtv2Enabled(boolean value) { ltv2Enabled = value; }
    public double getLtv2Step() { return ltv2Step; }
    public void setLtv2Step(double value) { ltv2Step = value; }
    public double getLtv2Threshold() { return ltv2Threshold; }
    public void setLtv2Threshold(double value) { ltv2Threshold = value; }

    // Banner settings from the mappers (BannerConfigReceiver).
    private boolean disableAutoRetries;
    private CopyOnWriteArrayList<BannerTouchRect> bannerTouchRects;

    /**
     * The raw-type cast, with its unchecked warning suppressed, stores the list in the same field
     * as setBannerExtraWf, so getBannerExtraWf returns it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void setBannerExtras(@Nullable CopyOnWriteArrayList<BannerExtraWfModel> list) { bannerExtraWf = (CopyOnWriteArrayList) list; }
    @Override
    public void setManualDelays(@Nullable BannerManualDelaysModel manualDelays) { setBannerManualDelays(manualDelays); }
    @Override
    public void setDisableAutoRetries(boolean disable) { disableAutoRetries = disable; }
    /**
     * Stores the list reference; getBannerTouchRects returns null until this runs.
     */
    @Override
    public void setBannerTouchRects(@Nullable CopyOnWriteArrayList<BannerTouchRect> touchRects) { bannerTouchRects = touchRects; }

    // The banner background colour the game sets (FAdsApplovinMax.fadsApplyBannerBackground).
    private int bannerColor;
    public int getBannerColor() { return bannerColor; }
    public void setBannerColor(int color) { bannerColor = color; }

    // Show and reward flags from the settings blocks (ShowFlagsParser, RewardFlagsParser, FailToShowConfigParser).
    private boolean skipDirectSoldRevenue;
    private boolean rewardedNotifier;
    private boolean repeatShowOnFail;
    private boolean interstitialLongRequestFlag;
    private boolean interstitialLongWaterfallFlag;
    private boolean interShowRewardedNeeded;
    private List<FailToShowPlacement> rewardedFailToShowPlacements;

    public void setSkipDirectSoldRevenue(boolean value) { skipDirectSoldRevenue = value; }
    public void setRewardedNotifier(boolean value) { rewardedNotifier = value; }
    public void setRepeatShowOnFail(boolean value) { repeatShowOnFail = value; }
    /**
     * Overloads the float setInterstitialLongRequest: setInterstitialLongRequest(true) writes
     * interstitialLongRequestFlag, while setInterstitialLongRequest(2.5f) or an int argument,
     * widened to float, writes interstitialLongRequest.
     */
    public void setInterstitialLongRequest(boolean value) { interstitialLongRequestFlag = value; }
    /**
     * Same overload split as above: a boolean argument writes interstitialLongWaterfallFlag, a
     * float writes interstitialLongWaterfall.
     */
    public void setInterstitialLongWaterfall(boolean value) { interstitialLongWaterfallFlag = value; }
    /**
     * Read through both isInterShowRewardedNeeded and getAutoShowInterRewardedNeeded.
     */
    public void setInterShowRewardedNeeded(boolean value) { interShowRewardedNeeded = value; }
    public boolean isInterShowRewardedNeeded() { return interShowRewardedNeeded; }
    /**
     * Writes rewardedFailToShowPlacements, a separate list from failToShowPlacements and
     * failToShowPlacementsExtra.
     */
    public void setFailToShowList(List<FailToShowPlacement> list) { rewardedFailToShowPlacements = list; }
    public List<FailToShowPlacement> getRewardedFailToShowPlacements() { return rewardedFailToShowPlacements; }

    // Start delays and manual expirations per format, from the config (FAdsConfigUtils).
    private long bannerStartDelay;
    private long delayInterstitialStartDelay;
    private long rewardedStartDelay;

    public void setBannerStartDelay(long value) { bannerStartDelay = value; }
    public void setDelayInterstitialStartDelay(long value) { delayInterstitialStartDelay = value; }
    public void setRewardedStartDelay(long value) { rewardedStartDelay = value; }

    // The settings above as the feature checker (AdFeatureChecker) reads them.
    private boolean adaptiveBannerFromUser;
    private boolean interstitialTestFailToPlay;
    private boolean interstitialTestFailToShow;
    private boolean rewardedTestFailToPlay;
    private boolean rewardedTestFailToShow;

    /**
     * Returns shouldRewardFallback as set by setShouldRewardFallback.
     */
    public boolean getShouldInvokeRewardFallback() { return shouldRewardFallback; }
    /**
     * The sequential-caching getters negate the stored disabled switches, so with the default
     * false they return true; after setBannerSequentialDisabled(true), getSequentialCachingBanner
     * returns false.
     */
    public boolean getSequentialCachingBanner() { return !bannerSequentialDisabled; }
    public boolean getSequentialCachingInterstitial() { return !interstitialSequentialDisabled; }
    public boolean getSequentialCachingRewarded() { return !rewardedSequentialDisabled; }
    public boolean getSequentialCachingInterstitialFast() { return !sequentialDisabledInterstitialFast; }
    public boolean getSequentialCachingInterstitialExtra() { return !sequentialDisabledInterstitialExtra; }
    public boolean getSequentialCachingRewardedExtra() { return !sequentialDisabledRewardedExtra; }
    /**
     * The user value and the config value, the latter set by setBannerAdaptive, are kept in
     * separate fields and returned separately.
     */
    public boolean getAdaptiveBannerFromUser() { return adaptiveBannerFromUser; }
    public boolean getAdaptiveBannerFromConfig() { return bannerAdaptive; }
    public boolean getCustomAdImpression() { return customAdImpressionEnabled; }
    /**
     * Returns the per-format start delays set by the setStartDelay methods above, each 0 until
     * set.
     */
    public long getDelayStartAfterInitBanner() { return bannerStartDelay; }
    public long getDelayStartAfterInitInterstitial() { return delayInterstitialStartDelay; }
    public long getDelayStartAfterInitRewarded() { return rewardedStartDelay; }
    public boolean getInterstitialTestFailToPlay() { return interstitialTestFailToPlay; }
    public boolean getInterstitialTestFailToShow() { return interstitialTestFailToShow; }
    public boolean getRewardedTestFailToPlay() { return rewardedTestFailToPlay; }
    public boolean getRewardedTestFailToShow() { return rewardedTestFailToShow; }
    /**
     * Interstitial reads launchOnStartInterstitial and rewarded reads launchOnStart, matching the
     * two config setters.
     */
    public boolean getInterstitialExtraWfLaunchOnStart() { return launchOnStartInterstitial; }
    public boolean getRewardedExtraWfLaunchOnStart() { return launchOnStart; }
    /**
     * Returns needCheckConnection, set by setNeedCheckConnection.
     */
    public boolean getCheckConnectionBeforeWfStart() { return needCheckConnection; }
    public boolean getImmediatelyEvents() { return immediatelyEvents; }
    /**
     * Negates disableMapNetworkNames, so it is true unless setDisableMapNetworkNames(true) was
     * called; this is separate from networkMapperEnabled.
     */
    public boolean getMappingNetworks() { return !disableMapNetworkNames; }
    /**
     * The four edge sizes start at 0 until their setters run.
     */
    public int getBlockBannerTouchesRightSize() { return blockBannerTouchesRightSize; }
    public int getBlockBannerTouchesLeftSize() { return blockBannerTouchesLeftSize; }
    public int getBlockBannerTouchesTopSize() { return blockBannerTouchesTopSize; }
    public int getBlockBannerTouchesBottomSize() { return blockBannerTouchesBottomSize; }
    /**
     * Returns needPaintOverBorders, set by setNeedPaintOverBorders.
     */
    public boolean getBlockBannerTouchPaintOverBorders() { return needPaintOverBorders; }
    public boolean getBlockBannerTouchAllNetwork() { return blockBannerTouchesAllNetworks; }
    /**
     * Returns the stored list, or null if setBannerTouchRects never ran.
     */
    public CopyOnWriteArrayList<BannerTouchRect> getBannerTouchRects() { return bannerTouchRects; }
    public boolean getDisableAutoRetries() { return disableAutoRetries; }
    public boolean getClickResumeTimeHandler() { return clickResumeTimeHandler; }
    /**
     * Revenue-paid event switches per format, each false until set.
     */
    public boolean getEventRevenuePaidBanner() { return eventRevenuePaidBanner; }
    public boolean getEventRevenuePaidInterstitial() { return eventRevenuePaidInterstitial; }
    public boolean getEventRevenuePaidRewarded() { return eventRevenuePaidRewarded; }
    public boolean getEventBannerExpanded() { return eventBannerExpanded; }
    /**
     * Returns the list stored by setInterstitialFastWaterfall, or null.
     */
    public CopyOnWriteArrayList<NetworkExpired> getInterstitialFastQueue() { return interstitialFastWaterfall; }
    public boolean getEventRequestStarted() { return eventRequestStarted; }
    /**
     * Returns 0.0 until setInterstitialReportingThreshold runs.
     */
    public double getInterstitialReportingThreshold() { return interstitialReportingThreshold; }
    /**
     * Returns enabledImmediatelyAdjust, set by setEnabledImmediatelyAdjust.
     */
    public boolean getImmediatelyAdjustEvents() { return enabledImmediatelyAdjust; }
    public boolean getSkipDirectSoldRevenueInterstitialFastWf() { return skipDirectSoldRevenue; }
    public boolean getSkipDirectSoldRevenueInterstitialWf() { return rewardedNotifier; }
    public boolean getSkipDirectSoldRevenueRewardedWf() { return interstitialLongRequestFlag; }
    /**
     * Returns eventExpiredReloaded, set by setEventExpiredReloaded.
     */
    public boolean getEventExpiredAd() { return eventExpiredReloaded; }
    public boolean getExpiredChangeShowEvent() { return expiredChangeShowEvent; }
    public boolean getShowInterRewardedOnFail() { return interstitialLongWaterfallFlag; }
    public boolean getAutoShowInterOnFail() { return repeatShowOnFail; }
    /**
     * Returns the same field as isInterShowRewardedNeeded.
     */
    public boolean getAutoShowInterRewardedNeeded() { return interShowRewardedNeeded; }
    /**
     * Both ANR switches are false until their config setters run.
     */
    public boolean getAnrDetector() { return anrDetector; }
    public boolean getAnrDetectorWatcherDisable() { return anrDetectorWatcherDisable; }
    public boolean getEventAdloadFailureInfo() { return eventAdLoadFailureInfo; }
    /**
     * Returns skipRealPriceRewardedExtra, set by setSkipRealPriceRewardedExtra.
     */
    public boolean getSkipRealPriceRewardedExtra() { return skipRealPriceRewardedExtra; }
}
