/*
 * Wraps one AppLovin MAX banner view and turns its load, display, click, expand and revenue
 * callbacks into analytics events for a listener and several reporting helpers. The constructor
 * picks the ad unit, registers this object as the view's listeners and applies layout, hardware
 * layer, precache and auto-retry settings. A load starts with requestLoad, which applies any
 * pending params and calls loadBanner. The result arrives in onAdLoaded or onAdLoadFailed, which
 * cache the ad's fields and update the loaded, failed and impression flags. trackImpression then
 * reports the impression once the view and its parent are visible, either right away or on the
 * next setVisibility call. All event paths share one extraParams map and the uid field, so the map
 * always holds whatever the most recently run path put there.
 */
package app.banner2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads.BannerExpandedUseCase;
import mediation.WaterfallStates;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.bidmachine.BannerCtrController;
import app.banner.BannerExtraWfModel;
import app.banner.SizeConfig;
import app.features.FeatureChecker;
import app.features.FeatureFlag;
import logging.AppLogger;
import kotlin.text.StringsKt;
import ads.config.NetworkNameMapper;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.TimeTracker;
import fads.reporting.RevenueReporter;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.lanbezo.applovinmax.FAdsConfigUtils;
import com.lanbezo.applovinmax.AdType;
import com.lanbezo.applovinmax.FAdsLogStore;
import com.lanbezo.applovinmax.FAdsStep;
import com.lanbezo.applovinmax.FAdsRetryDelay;
import com.lanbezo.applovinmax.FAdsConnection;
import com.lanbezo.applovinmax.FAdsEventLevel;
import com.lanbezo.applovinmax.FAdsApplovinMaxListener;
import com.lanbezo.applovinmax.FAdsParams;
import com.lanbezo.applovinmax.EventParamsBuilder;
import com.lanbezo.applovinmax.ParamCallback;
import com.lanbezo.applovinmax.FAdsImpressionData;
import com.lanbezo.applovinmax.RevenueResolverUseCase;
import com.lanbezo.applovinmax.WaterfallTimings;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as both the ad listener and the revenue listener of its own adView, so every MAX
 * callback below runs on this instance and reads and writes the same fields.
 */
public class BannerExtra implements MaxAdViewAdListener, MaxAdRevenueListener {
    private final FeatureChecker config;
    private final RevenueReporter dataCallback;
    private final RevenueResolverUseCase revenueTracker;
    protected Context context;
    private FAdsApplovinMaxListener listener;
    protected boolean wasShown;
    private boolean readyToSwap;
    private TimeTracker eventLogger;
    private BannerExpandedUseCase expandTracker;
    private AdInfoHelper infoFactory;
    /**
     * Holds a placeholder until regenerateUid runs. With autoRefresh off that happens once per
     * request in loadBanner; with it on, it happens on each load result.
     */
    private String uid = "not load yet";
    /**
     * Set to SystemClock.elapsedRealtime() on each accepted load in onAdLoaded, giving a
     * boot-relative timestamp of when the current ad arrived.
     */
    protected long lifeTime;
    @Nullable
    private MaxAdView adView;
    private boolean bannerSwamped;
    /**
     * applyAdaptiveLayout sets this to true and applyDefaultLayout sets it to false.
     * isAdaptiveEnabled, equals and hashCode read it.
     */
    private final AtomicBoolean adaptiveEnabled = new AtomicBoolean();
    private boolean bannerFailed;
    /**
     * One map shared by every event path. Each path clears it and refills it before use, so its
     * keys come only from the last path that ran. onAdClicked adds two more keys after fillAdData
     * has filled it.
     */
    private final HashMap<String, String> extraParams = new HashMap<>();
    private boolean active;
    private boolean loaded;
    private boolean loading;
    private boolean startShowing;
    /**
     * Built with 5000 and the configured banner routes, both here and in applyPendingParams. It is
     * reset after each accepted load, and getTimeout reads its next delay.
     */
    private FAdsRetryDelay timer;

    @Nullable
    private FAdsParams pendingParams = null;
    private FAdsParams adsParams;
    /**
     * Stays true until the first load result, success or failure. That result writes a single
     * LOAD_BANNER log entry: "1" for a load, "0" for a failure.
     */
    private boolean firstAnswer = true;
    private long refreshTimeServer = 0;
    @Nullable
    private String placement = null;
    @Nullable
    private String tag = null;
    @Nullable
    private String creativeId = null;
    @Nullable
    private String creativeReviewId = "";
    private double revenue = 0;
    @Nullable
    private String adUnitId = "";
    @Nullable
    private String networkName = "";
    @Nullable
    private String networkLabel = "";
    @Nullable
    private String formatLabel = "";
    @Nullable
    private String revenuePrecision = "";
    @Nullable
    private String dspId = "";
    @Nullable
    private String dspName = "";
    @Nullable
    private String waterfallName = "";
    @Nullable
    private String networkPlacement = "";
    @Nullable
    private String waterfallTestName = "";
    @Nullable
    private String networkDisplay = "";
    private int adMaxWidth = 0;
    private int adMaxHeight = 0;
    private SizeConfig sizeConfig;
    /**
     * Set to true only by an accepted onAdLoaded. It is cleared by trackImpression after reporting
     * and by onAdLoadFailed, so each accepted load yields at most one impression event.
     */
    private boolean needSendImpression = false;
    /**
     * Both load callbacks set this to false. requestLoad applies pending params only while it is
     * false.
     */
    private boolean loadPending = false;
    /**
     * Defaults to true. It decides when the uid changes and whether loadBanner sends a request
     * event. When it is false, onAdLoaded also ignores a result that arrives after the banner has
     * already failed or loaded.
     */
    private boolean autoRefresh = true;
    /**
     * Caches the last result of hasGoogleLoadedNetwork, so setGoogleLoadedCallback can return it
     * to a subscriber that registers late.
     */
    private boolean googleLoaded = false;

    @Nullable
    private ParamCallback<Boolean> googleLoadedCallback;
    @Nullable
    private ParamCallback<String> networkCallback;
    @Nullable
    private MaxAdWaterfallInfo waterfallInfo;

    /**
     * Passed to WaterfallStates.getStates together with the banner task list to build the
     * waterfallsStates value for every event.
     */
    private String waterfallKey = "";
    /**
     * Passed to WaterfallStates.getRevenues for the waterfallsRevenues value, which only
     * trackImpression sends.
     */
    private String waterfallRevenueKey = "";
    @Nullable
    private MaxAd currentAd;

    @NonNull
    private BannerExtraWfModel wfModel;

    private BannerCtrController ctrController;
    private final AdLoadFailureReporter failureReporter;

    /**
     * The view is created first because setHardwareLayer, the layout methods,
     * checkSequentialCaching and updateAutoRetries all configure adView and do nothing while it is
     * null.
     */
    protected BannerExtra(Activity activity, FAdsParams fAdsParams, RevenueReporter dataCallback,
                          RevenueResolverUseCase revenueTracker, ImpressionReporter impressionTracker,
                          FeatureChecker config, TimeTracker eventLogger, BannerExtraWfModel wfModel,
                          BannerExpandedUseCase expandTracker, AdInfoHelper infoFactory,
                          BannerCtrController ctrController, AdLoadFailureReporter failureReporter) {

        // With the click-treatment flag on, ctrController maps the configured banner ad unit to
        // the unit actually loaded. reloadAd applies the same mapping when params change.
        if (config.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)) {
            adView = new MaxAdView(ctrController.resolveAdUnit(fAdsParams.getAdUnitBanner()), activity);
        } else {
            adView = new MaxAdView(fAdsParams.getAdUnitBanner(), activity);
        }

        adView.setListener(this);
        adView.setRevenueListener(this);
        this.revenueTracker = revenueTracker;
        this.impressionTracker = impressionTracker;
        this.config = config;
        this.context = activity;
        this.adsParams = fAdsParams;
        this.dataCallback = dataCallback;
        this.eventLogger = eventLogger;
        this.expandTracker = expandTracker;
        this.infoFactory = infoFactory;
        this.timer = new FAdsRetryDelay(5000, fAdsParams.getBannerRoutes());

        this.wfModel = wfModel;

        sizeConfig = fAdsParams.getFAdsBannerSizeConfig();
        this.ctrController = ctrController;
        this.failureReporter = failureReporter;

        // A new banner starts active, and requestLoad sets it active again on every load.
        setActive(true);

        setHardwareLayer(fAdsParams.isHardwareFlag());

        // The adaptive layout is used only when both the user flag and the config flag are
        // enabled. For example, user on and config off gives the default layout, and so does user
        // off.
        if (config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER)) {
            if (config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG)) {
                applyAdaptiveLayout();
            } else {
                applyDefaultLayout();
            }
        } else {
            applyDefaultLayout();
        }

        checkSequentialCaching();

        updateAutoRetries();
    }

    /**
     * A hardware layer is applied only when the flag is set and a view exists. Exceptions are
     * logged rather than thrown, so the constructor and reloadAd keep going.
     */
    private void setHardwareLayer(final boolean isHardwareFlag) {
        try {
            if (isHardwareFlag && adView != null) {
                adView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } catch (Exception e) {
            AppLogger.log("setUpBannerExtraLayerType error: %s ", e.getLocalizedMessage());
        }
    }

    /**
     * Does nothing unless canShowImpression passes. It rebuilds extraParams from the fields cached
     * by the load and display callbacks, then notifies the callbacks, the revenue, CTR, listener
     * and impression reporters, and finally clears needSendImpression. It is called from
     * setVisibility, and from onAdLoaded when BANNER_EXTRA_WF is off.
     */
    private void trackImpression() {
        if (canShowImpression()) {
            // The revenue string from sendImpressionData is used for the revenue, value and
            // currency keys only when it is non-empty. An empty string leaves all three keys out.
            String currentRevenue = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);

            String currentWaterfallState = WaterfallStates.Companion.getStates(config, waterfallKey, BannerTasks.BannerTaskFactory.getTasks());
            String currentWaterfallRevenue = WaterfallStates.Companion.getRevenues(config, waterfallRevenueKey, currentRevenue, BannerTasks.BannerTaskFactory.getTasks());

            // Clearing first keeps keys from a previous click, load or failure event out of the
            // impression event.
            extraParams.clear();
            extraParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
            if (!TextUtils.isEmpty(currentRevenue)) {
                extraParams.put("revenue", currentRevenue);
                extraParams.put("value", currentRevenue);
                extraParams.put("currency", "USD");
            }
            extraParams.put("id", uid);
            extraParams.put("connection", FAdsConnection.getConnectionType(context, false));
            if (adView != null) {
                extraParams.put("adUnit", adView.getAdUnitId());
            }
            // Built from the size recorded in onAdLoaded: a 320 by 50 ad gives "320x50", and
            // before any load the value is "0x0".
            extraParams.put("size", adMaxWidth + "x" + adMaxHeight);
            extraParams.put("placement", getPlacement() == null ? "" : getPlacement());
            if (!TextUtils.isEmpty(creativeId)) {
                extraParams.put("creative_id", creativeId);
            }
            extraParams.put("waterfallsStates", currentWaterfallState);
            if (!TextUtils.isEmpty(currentWaterfallRevenue)) {
                extraParams.put("waterfallsRevenues", currentWaterfallRevenue);
            }
            EventParamsBuilder.INSTANCE.putNetworkAdUnit(extraParams, networkName, networkPlacement);
            FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfall", waterfallName);
            FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfallTestName", waterfallTestName);
            addCreativeIdExt(extraParams);
            // The flags key is added only when infoFactory finds a loaded network response for
            // currentAd. It is left out while currentAd is null, for example after
            // onAdDisplayFailed.
            MaxNetworkResponseInfo netInfo = infoFactory.findLoadedNetworkResponse(currentAd);
            if (netInfo != null) {
                FlagsParams flagsParams = new FlagsParams.Builder().setBidding(netInfo.isBidding()).build();
                extraParams.put("flags", infoFactory.encodeFlags(flagsParams));
            }
            FAdsConfigUtils.putMediation(extraParams);
            // Recomputed from the waterfall info stored by onAdLoaded. The result is cached in
            // googleLoaded before the callback is invoked.
            if (googleLoadedCallback != null) {
                googleLoaded = hasGoogleLoadedNetwork(waterfallInfo);
                googleLoadedCallback.invoke(googleLoaded);
            }

            // The mapped name is cached in networkDisplay so that setNetworkCallback can return it
            // to later subscribers.
            if (networkCallback != null) {
                networkDisplay = NetworkNameMapper.INSTANCE.mapNetworkName(networkName);
                networkCallback.invoke(networkDisplay);
            }
            if (dataCallback != null) {
                dataCallback.onRevenue(currentRevenue, FAdsImpressionData.Companion.buildImpressionParams(
                        networkName, adUnitId, formatLabel, currentRevenue, revenuePrecision));
            }

            ctrController.recordImpression();

            if (listener != null) {
                listener.FAdsEvent("ad_banner_impression", extraParams, FAdsEventLevel.IMPORTANT.getLevel());
                listener.FAdsOnImpressionRevenue(1, currentRevenue);
            }

            impressionTracker.reportImpression(networkName, adUnitId, formatLabel, currentRevenue, revenuePrecision, listener, config);

            // Cleared last, so later visibility changes report nothing until the next accepted
            // onAdLoaded sets the flag again.
            needSendImpression = false;
        } else {
            AppLogger.log("bannerExtra, checkNeedShowImpression() error ");
        }
    }

    /**
     * Returns an empty string when the ad has no waterfall or no waterfall name, so putIfNotEmpty
     * then leaves the waterfall key out.
     */
    private String resolveWaterfallName(MaxAd ad) {
        return (ad.getWaterfall() != null && ad.getWaterfall().getName() != null)
                ? ad.getWaterfall().getName() : "";
    }

    /**
     * Same rule as resolveWaterfallName, but it also accepts a null error.
     */
    private String resolveErrorWaterfallName(MaxError error) {
        return (error != null && error.getWaterfall() != null && error.getWaterfall().getName() != null)
                ? error.getWaterfall().getName() : "";
    }

    @MainThread
    private void applyDefaultLayout() {
        if (adsParams != null && adsParams.getFAdsBannerSizeConfig() != null && adView != null) {
            adaptiveEnabled.set(false);

            adView.setBackgroundColor(Color.TRANSPARENT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adsParams.getFAdsBannerSizeConfig().getTop());
            adView.setLayoutParams(params);
            AppLogger.log("create default BannerExtra ");
        }
    }

    @MainThread
    private void applyAdaptiveLayout() {
        if (adsParams.getFAdsBannerSizeConfig() != null && adView != null) {
            adaptiveEnabled.set(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adsParams.getFAdsBannerSizeConfig().getTop());
            adView.setLayoutParams(params);
            adView.setExtraParameter("adaptive_banner", "true");
            setAdaptiveBackground(adView);
            AppLogger.log("create adaptive BannerExtra ");
        }
    }

    /**
     * Refreshes the cached ad fields and rebuilds extraParams for click, expand and collapse
     * events. Unlike onAdLoaded, it adds placement and tag but no revenue, flags or waterfall
     * name. It leaves revenue, size and formatLabel unchanged.
     */
    private void fillAdData(@NonNull MaxAd ad) {
        currentAd = ad;

        adUnitId = ad.getAdUnitId();
        networkName = ad.getNetworkName();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        creativeReviewId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        networkPlacement = ad.getNetworkPlacement();

        extraParams.clear();
        extraParams.put("id", uid);
        extraParams.put("connection", FAdsConnection.getConnectionType(context, false));
        extraParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        extraParams.put("adUnit", adUnitId);
        extraParams.put("placement", getPlacement() == null ? "" : getPlacement());
        extraParams.put("tag", getTag() != null ? getTag() : "");
        extraParams.put("precision", revenuePrecision);
        extraParams.put("dsp_id", dspId);
        extraParams.put("dsp_name", dspName);
        extraParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, waterfallKey, BannerTasks.BannerTaskFactory.getTasks()));
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(extraParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "creative_id_ext", creativeReviewId);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfallTestName", WaterfallTimings.testNameOfAd(ad));
        FAdsConfigUtils.putMediation(extraParams);
    }

    /**
     * Can only be true when autoRefresh is off. onAdLoaded then ignores a load that arrives after
     * a failure in the same request.
     */
    private boolean isFailedNoRefresh() {
        return bannerFailed && !autoRefresh;
    }

    /**
     * Can only be true when autoRefresh is off. onAdLoaded then ignores a second load for a
     * request that already loaded.
     */
    private boolean isLoadedNoRefresh() {
        return loaded && !autoRefresh;
    }

    /**
     * Returns false when there is no view, so reloadAd never builds a view after destroy().
     */
    public boolean hasDifferentAdUnit(String adUnitId) {
        return adView != null && !adView.getAdUnitId().equals(adUnitId);
    }

    /**
     * Swaps the view only when the resolved ad unit differs from the current one. The new view
     * must get the listeners, hardware layer and precache setting again, because these belong to
     * each view.
     */
    private void reloadAd(String adUnitId) {

        if (config.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)) {
            adUnitId = ctrController.resolveAdUnit(adsParams.getAdUnitBanner());
        }

        if (adView != null && hasDifferentAdUnit(adUnitId)) {

            adView.destroy();
            adView = null;
            // The constructor stores an Activity in context, and the new view is built from it.
            adView = new MaxAdView(adUnitId, (Activity) context);
            updateAutoRefresh();
            adView.setListener(this);
            adView.setRevenueListener(this);
            setHardwareLayer(adsParams.isHardwareFlag());
            checkSequentialCaching();
        }
    }

    /**
     * Disables precache when sequential caching is enabled for banners. Any exception is logged so
     * that construction or a reload can continue.
     */
    private void checkSequentialCaching() {
        try {
            if (config.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_BANNER)) {
                disablePrecache();
            }
        } catch (Exception e) {
            AppLogger.log("checkIsSequentialCachingEnabled bannerExtra error: %s", e.getLocalizedMessage());
        }
    }

    public void setWaterfallKey(String waterfallKey) {
        this.waterfallKey = waterfallKey;
    }

    private void regenerateUid() {
        uid = UUID.randomUUID().toString();
    }

    /**
     * Resets currentAd and the shown, loaded and failed flags before each request. With
     * autoRefresh off it starts a new uid and sends ad_banner_request. With it on, the uid changes
     * in the result callbacks instead, and no request event is sent.
     */
    private void loadBanner(@Nullable final String key, @Nullable final Object value) {
        // Cleared even when there is no view, so trackImpression's flags lookup finds nothing.
        currentAd = null;
        if (adView != null) {
            WaterfallTimings.markBannerLoad();
            wasShown = false;
            loaded = false;
            bannerFailed = false;

            if (!autoRefresh) {
                regenerateUid();
                extraParams.clear();
                extraParams.put("id", uid);
                extraParams.put("connection", FAdsConnection.getConnectionType(context, false));
                extraParams.put("adUnit", adView.getAdUnitId());
                extraParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, waterfallKey, BannerTasks.BannerTaskFactory.getTasks()));
                FAdsConfigUtils.putMediation(extraParams);
                if (listener != null) {
                    listener.FAdsEvent("ad_banner_request", extraParams, FAdsEventLevel.DEFAULT.getLevel());
                }
            }

            AppLogger.log("bannerExtra requested %s", extraParams);

            // The key/value pair is forwarded as a local extra parameter only when key is
            // non-null; value may be null.
            if (key != null) {
                adView.setLocalExtraParameter(key, value);
            }
            adView.loadAd();
        }
    }

    /**
     * Writes "true" or "false" on every call, so a change in the flag takes effect the next time
     * this runs.
     */
    public void updateAutoRetries() {
        if (adView != null) {

            if (config.isFeatureEnabled(FeatureFlag.BANNER_IS_DISABLED_AUTO_RETRIES)) {
                adView.setExtraParameter("disable_auto_retries", "true");
            } else {
                adView.setExtraParameter("disable_auto_retries", "false");
            }
        }
    }

    /**
     * Runs only when params are pending. It swaps adsParams, keeps the old size config if the new
     * params have none, rebuilds the retry timer and reloads with wfModel's ad unit. Nulling
     * pendingParams at the end makes a second call do nothing.
     */
    private void applyPendingParams() {
        if (pendingParams != null) {
            AppLogger.log("bannerExtra newFAdsParams: %s ", pendingParams);
            adsParams = pendingParams;
            if (adsParams.getFAdsBannerSizeConfig() != null) {
                sizeConfig = adsParams.getFAdsBannerSizeConfig();
            }
            timer = new FAdsRetryDelay(5000, adsParams.getBannerRoutes());
            reloadAd(wfModel.getAdUnit());
            pendingParams = null;
        }
    }

    /**
     * Adds creative_id_ext only when a non-empty review creative id is stored.
     */
    private void addCreativeIdExt(@NonNull HashMap<String, String> params) {
        if (!TextUtils.isEmpty(creativeReviewId)) {
            params.put("creative_id_ext", creativeReviewId);
        }
    }

    /**
     * Returns true if any response in the AD_LOADED state has an adapter class name matching
     * either name through StringsKt.equals with the flag set. On an exception the result found so
     * far is returned.
     */
    private boolean hasGoogleLoadedNetwork(@Nullable MaxAdWaterfallInfo adWaterfallInfo) {
        boolean result = false;
        try {
            // A null waterfall, a null response list or an empty response list each give false
            // without entering the loop.
            if (adWaterfallInfo != null && adWaterfallInfo.getNetworkResponses() != null && !adWaterfallInfo.getNetworkResponses().isEmpty()) {
                List<MaxNetworkResponseInfo> responses = adWaterfallInfo.getNetworkResponses();
                for (MaxNetworkResponseInfo response : responses) {
                    if (response.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                        if (StringsKt.equals(response.getMediatedNetwork().getAdapterClassName(), "GoogleAdManagerMediationAdapter", true) ||
                                StringsKt.equals(response.getMediatedNetwork().getAdapterClassName(), "GoogleMediationAdapter", true)) {
                            result = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log("checkThatLoadedBannerFromGoogleNetwork bannerExtra error: %s", e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * A banner color of 0 gives a transparent background. Any other value is split by
     * splitColorChannels and passed to Color.argb in index order. Any Throwable is logged and
     * leaves the background unchanged.
     */
    private void setAdaptiveBackground(final @NotNull MaxAdView adView) {
        try {
            final int mobileBgColor = adsParams.getBannerColor();
            final int[] channels = FAdsConfigUtils.splitColorChannels(mobileBgColor);
            adView.setBackgroundColor(mobileBgColor != 0
                    ? Color.argb(channels[0], channels[1], channels[2], channels[3])
                    : Color.TRANSPARENT);
        } catch (Throwable e) {
            AppLogger.log("create adaptive BannerExtra error BG: %s", e.getLocalizedMessage());
        }
    }

    /**
     * Sets the allow_pause_auto_refresh_immediately parameter before stopAutoRefresh is called.
     */
    void pauseAutoRefresh() {
        if (adView != null) {
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }

    /**
     * Auto refresh runs only when the view exists, has a parent, the parent is VISIBLE and
     * autoRefresh is true. Every other combination pauses it. An exception, such as a parent that
     * cannot be cast to FrameLayout, is logged and nothing changes.
     */
    void updateAutoRefresh() {
        try {
            if (getParentView() == null || adView == null) {
                pauseAutoRefresh();
            } else if (((FrameLayout) getParentView()).getVisibility() == View.VISIBLE) {
                if (autoRefresh) {
                    adView.startAutoRefresh();
                } else {
                    pauseAutoRefresh();
                }
            } else {
                pauseAutoRefresh();
            }
        } catch (Exception e) {
            AppLogger.log("checkAndSetAutoRefresh bannerExtra error: %s ", e.getLocalizedMessage());
        }
    }

    private final ImpressionReporter impressionTracker;

    /**
     * All four conditions must hold: the view is VISIBLE, its parent exists and is VISIBLE, and an
     * impression is pending. For example, a loaded banner inside a GONE parent returns false and
     * keeps the impression pending. Any exception returns false.
     */
    boolean canShowImpression() {
        try {
            View parentView = (FrameLayout) getParentView();
            return getVisibility3() == View.VISIBLE
                    && parentView != null
                    && parentView.getVisibility() == View.VISIBLE
                    && needSendImpression;
        } catch (Exception e) {
            AppLogger.log("bannerExtra checkNeedShowImpression error: %s ", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Returns the network name cached by the last trackImpression, which is empty until the first
     * impression, so a late subscriber can catch up.
     */
    public String setNetworkCallback(@Nullable ParamCallback<String> networkCallback) {
        this.networkCallback = networkCallback;
        return networkDisplay;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * After this call getParentView returns null, getChildCount returns 0 and getVisibility3
     * returns GONE, and loads, reloads and layout changes do nothing.
     */
    public final void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        googleLoadedCallback = null;
        networkCallback = null;
        adView = null;
        currentAd = null;
        waterfallInfo = null;
    }

    /**
     * Forwards directly to loadBanner.
     */
    private void loadWithExtras(String key, Object value) {
        loadBanner(key, value);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BannerExtra that = (BannerExtra) o;

        if (lifeTime != that.lifeTime) return false;
        if (wasShown != that.wasShown) return false;
        if (readyToSwap != that.readyToSwap) return false;
        if (bannerSwamped != that.bannerSwamped) return false;
        if (active != that.active) return false;
        if (loaded != that.loaded) return false;
        if (loading != that.loading) return false;
        if (startShowing != that.startShowing) return false;
        if (adaptiveEnabled.get() != that.adaptiveEnabled.get()) return false;
        if (bannerFailed != that.bannerFailed) return false;
        if (firstAnswer != that.firstAnswer) return false;
        if (refreshTimeServer != that.refreshTimeServer) return false;
        if (!uid.equals(that.uid)) return false;
        if (listener != null ? !listener.equals(that.listener) : that.listener != null) return false;
        if (adsParams != null ? !adsParams.equals(that.adsParams) : that.adsParams != null)
            return false;
        if (pendingParams != null ? !pendingParams.equals(that.pendingParams) : that.pendingParams != null)
            return false;
        if (sizeConfig != null ? !sizeConfig.equals(that.sizeConfig) : that.sizeConfig != null)
            return false;
        if (timer != null ? !timer.equals(that.timer) : that.timer != null) return false;
        if (placement != null ? !placement.equals(that.placement) : that.placement != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (creativeId != null ? !creativeId.equals(that.creativeId) : that.creativeId != null)
            return false;
        return adView != null ? adView.equals(that.adView) : that.adView == null;
    }

    public void setStartShowing(boolean startShowing) {
        this.startShowing = startShowing;
        AppLogger.log("bannerExtra startShowing: %s %s %s ", startShowing, waterfallKey, getUid());
    }

    public boolean isReadyToSwap() {
        return readyToSwap;
    }

    /**
     * Returns 5000 when there is no timer, matching the base value the timer is built with.
     */
    public long getTimeout() {
        return timer != null ? timer.nextDelay() : 5000L;
    }

    @Override
    public int hashCode() {
        int result = uid.hashCode();
        result = 31 * result + (int) (lifeTime ^ (lifeTime >>> 32));
        result = 31 * result + (wasShown ? 1 : 0);
        result = 31 * result + (readyToSwap ? 1 : 0);
        result = 31 * result + (bannerSwamped ? 1 : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (loaded ? 1 : 0);
        result = 31 * result + (loading ? 1 : 0);
        result = 31 * result + (startShowing ? 1 : 0);
        result = 31 * result + (adaptiveEnabled.get() ? 1 : 0);
        result = 31 * result + (bannerFailed ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (adsParams != null ? adsParams.hashCode() : 0);
        result = 31 * result + (pendingParams != null ? pendingParams.hashCode() : 0);
        result = 31 * result + (sizeConfig != null ? sizeConfig.hashCode() : 0);
        result = 31 * result + (timer != null ? timer.hashCode() : 0);
        result = 31 * result + (firstAnswer ? 1 : 0);
        result = 31 * result + (int) (refreshTimeServer ^ (refreshTimeServer >>> 32));
        result = 31 * result + (placement != null ? placement.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (adView != null ? adView.hashCode() : 0);
        return result;
    }

    // MAX IMPL
    @Override
    public final void onAdLoaded(@NonNull final MaxAd ad) {
        currentAd = ad;
        loadPending = false;

        revenue = ad.getRevenue();
        creativeReviewId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        adMaxWidth = ad.getSize().getWidth();
        adMaxHeight = ad.getSize().getHeight();

        adUnitId = ad.getAdUnitId();
        networkName = ad.getNetworkName();
        formatLabel = ad.getFormat().getLabel();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = resolveWaterfallName(ad);
        networkPlacement = ad.getNetworkPlacement();
        waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        waterfallInfo = ad.getWaterfall();

        // Called before the early returns, so it also runs for results that are then ignored.
        String currentRevenue = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        // For example, with autoRefresh off a failure sets bannerFailed, and a later load for the
        // same request returns here without setting loaded. loadBanner clears both flags for the
        // next request.
        if (isFailedNoRefresh())
            return;

        if (isLoadedNoRefresh())
            return;

        needSendImpression = true;
        // With auto refresh, each refreshed ad gets its own uid. With it off, the uid set in
        // loadBanner is kept for the whole request.
        if (autoRefresh) {
            regenerateUid();
        }
        loaded = true;
        loading = false;

        networkLabel = NetworkNameMapper.INSTANCE.mapNetworkName(networkName);

        extraParams.clear();
        extraParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        extraParams.put("id", uid);
        extraParams.put("connection", FAdsConnection.getConnectionType(context, false));
        extraParams.put("adUnit", adUnitId);
        extraParams.put("precision", revenuePrecision);
        extraParams.put("dsp_id", dspId);
        extraParams.put("dsp_name", dspName);
        extraParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, waterfallKey, BannerTasks.BannerTaskFactory.getTasks()));
        FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "creative_id_ext", creativeReviewId);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "revenue", currentRevenue);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfallTestName", waterfallTestName);

        MaxNetworkResponseInfo netInfo = infoFactory.findLoadedNetworkResponse(ad);
        if (netInfo != null) {
            FlagsParams flagsParams = new FlagsParams.Builder().setBidding(netInfo.isBidding()).build();
            extraParams.put("flags", infoFactory.encodeFlags(flagsParams));
        }
        FAdsConfigUtils.putMediation(extraParams);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(extraParams, networkName, networkPlacement);

        // Sends the request latency as an event tagged AD_LOADED, using the same extraParams built
        // just above.
        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, ad.getWaterfall(), ad.getRequestLatencyMillis(), extraParams);

        AppLogger.log("bannerExtra loaded %s", extraParams);
        WaterfallTimings.logAdWaterfall(ad);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_cached", extraParams, FAdsEventLevel.DEFAULT.getLevel());
        }

        WaterfallTimings.reportBannerWaterfall(context, true, null);

        lifeTime = SystemClock.elapsedRealtime();

        // A public empty hook that a subclass can override to react to an accepted load.
        onBannerNoOp();

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_BANNER, "1");
        }

        // Resets the retry timer after a successful load; getTimeout reads the next delay from
        // this same timer.
        timer.reset();

        updateAutoRefresh();

        WaterfallTimings.markBannerLoad();

        // With BANNER_EXTRA_WF on, no impression is sent here; it waits for the next setVisibility
        // call.
        if (!config.isFeatureEnabled(FeatureFlag.BANNER_EXTRA_WF)) {
            trackImpression();
        }
    }

    @Override
    public final void onAdLoadFailed(final String adUnitId, final MaxError error) {

        currentAd = null;
        loadPending = false;
        bannerFailed = true;
        // Clearing the flag stops a later setVisibility from reporting an impression for the
        // previous ad.
        needSendImpression = false;

        if (autoRefresh) {
            regenerateUid();
        }
        loading = false;

        waterfallName = resolveErrorWaterfallName(error);
        waterfallTestName = WaterfallTimings.testNameOfError(error);

        extraParams.clear();
        extraParams.put("id", uid);
        extraParams.put("connection", FAdsConnection.getConnectionType(context, false));
        // The error message is trimmed by trimToMaxLength before it is added, and the code is sent
        // as a decimal string.
        extraParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        extraParams.put("error_code", String.valueOf(error.getCode()));
        extraParams.put("adUnit", adUnitId);
        extraParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, waterfallKey, BannerTasks.BannerTaskFactory.getTasks()));
        FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(extraParams, "waterfallTestName", waterfallTestName);
        FAdsConfigUtils.putMediation(extraParams);

        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, error.getWaterfall(), error.getRequestLatencyMillis(), extraParams);

        AppLogger.log("bannerExtra failed to load. %s", extraParams);
        WaterfallTimings.logErrorWaterfall(error);
        if (listener != null) {
            listener.FAdsEvent("ad_banner_failed", extraParams, FAdsEventLevel.DEFAULT.getLevel());
        }

        // Unlike the listener event, this report is made whether or not a listener is set.
        failureReporter.reportLoadFailure(adUnitId, error);

        WaterfallTimings.reportBannerWaterfall(context, false, error.toString());

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_BANNER, "0");
        }

        updateAutoRefresh();

        WaterfallTimings.markBannerLoad();

        // A public empty hook called at the end of each load failure.
        onBannerNoOpExtra();
    }

    @Override
    public final void onAdDisplayed(@NonNull final MaxAd ad) {
        currentAd = ad;

        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        creativeReviewId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenue = ad.getRevenue();
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        networkPlacement = ad.getNetworkPlacement();

        AppLogger.log("bannerExtra onAdDisplayed %s", uid);
    }

    @Override
    public final void onAdDisplayFailed(@NonNull final MaxAd ad, final MaxError error) {
        currentAd = null;

        AppLogger.log("bannerExtra onAdDisplayFailed %s , error: %s ", uid, error.toString());
    }

    @Override
    public final void onAdHidden(@NonNull final MaxAd ad) {
        currentAd = ad;
        AppLogger.log("bannerExtra onAdHidden  %s ", uid);
    }

    @Override
    public final void onAdClicked(@NonNull final MaxAd ad) {
        currentAd = ad;
        fillAdData(ad);

        eventLogger.start("ad_banner_click", extraParams);

        extraParams.put("EVENT_ID", UUID.randomUUID().toString());
        extraParams.put("USER_ID", adsParams.getUserId());

        AppLogger.log("bannerExtra clicked %s", extraParams);

        ctrController.recordClick();

        if (listener != null) {
            // A click goes out through the immediate paths: once as a plain event and once to
            // Adjust under the token for ad_banner_click.
            listener.FAdsEventImmediately("ad_banner_click", extraParams, FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_banner_click"), extraParams, FAdsEventLevel.IMPORTANT.getLevel());
        }
    }

    @Override
    public final void onAdExpanded(@NonNull final MaxAd ad) {
        currentAd = ad;

        fillAdData(ad);

        expandTracker.onExpanded(listener, extraParams);

        AppLogger.log("bannerExtra expanded %s ", uid);
    }

    @Override
    public final void onAdCollapsed(@NonNull final MaxAd ad) {
        currentAd = ad;

        fillAdData(ad);

        expandTracker.onCollapsed(listener, extraParams);

        AppLogger.log("bannerExtra collapsed %s", uid);
    }

    @Override
    public void onAdRevenuePaid(@NonNull final MaxAd ad) {
        currentAd = ad;
        creativeReviewId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenueTracker.onRevenuePaid(ad, listener, AdType.BANNER, getRevenue());
        AppLogger.log("bannerExtra onAdRevenuePaid: %s revenue: %s, %s ", uid, ad.getRevenue(), ad.toString());
    }

    @Nullable
    public ViewParent getParentView() {
        return adView == null ? null : adView.getParent();
    }

    /**
     * Marks the banner as loading, clears bannerSwamped and sets it active. Pending params are
     * applied before loading, so any new view created by reloadAd is the one that receives the
     * load.
     */
    public void requestLoad(@Nullable final String key, @Nullable final Object value) {
        loading = true;
        bannerSwamped = false;

        setActive(true);

        if (!loadPending) {
            applyPendingParams();
        }

        loadWithExtras(key, value);
    }

    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Sends nothing when there is no listener or when no network name has been cached yet. The
     * eventId string becomes a key whose value is the currency.
     */
    public void trackSdkData(@NonNull String eventType, @NonNull String eventId, @NonNull String currency) {
        if (listener != null) {
            if (!TextUtils.isEmpty(networkName)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("event", eventType);
                params.put(eventId, currency);
                params.put("network", networkName);
                FAdsConfigUtils.putMediation(params);
                listener.FAdsEventImmediately("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
            }
        }
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    public final double getRevenue() {
        return revenue;
    }

    public void refreshPendingParams() {
        applyPendingParams();
    }

    boolean isNeedSendImpression() {
        return this.needSendImpression;
    }

    /**
     * Applies the new setting right away through updateAutoRefresh.
     */
    public void setAutoRefresh(final boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        updateAutoRefresh();
    }

    public void setReadyToSwap(boolean readyToSwap) {
        this.readyToSwap = readyToSwap;
        AppLogger.log("bannerExtra setReadyToSwap: %s %s %s ", readyToSwap, waterfallKey, getUid());
    }

    @Nullable
    public String getNetworkLabel() {
        return networkLabel;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    @Nullable
    public String getUid() {
        return this.uid;
    }

    public int getChildCount() {
        return adView == null ? 0 : adView.getChildCount();
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isStartShowing() {
        return startShowing;
    }

    public boolean isBannerSwamped() {
        return bannerSwamped;
    }

    public void setBannerSwamped() {
        this.bannerSwamped = true;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public boolean isAdaptiveEnabled() {
        return adaptiveEnabled.get();
    }

    /**
     * A non-visible value pauses auto refresh at once. An impression is then always attempted, but
     * trackImpression checks visibility itself, so hiding the view never reports one.
     */
    public void setVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);

            if (visibility != View.VISIBLE) {
                pauseAutoRefresh();
            }

            AppLogger.log("bannerExtra, setVisibility before onImpression");

            trackImpression();
        }
    }

    @Nullable
    public MaxAdView getAdView() {
        return adView;
    }

    /**
     * Returns GONE when there is no view, so canShowImpression fails after destroy().
     */
    public int getVisibility3() {
        return (adView == null) ? View.GONE : adView.getVisibility();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setListener(@Nullable FAdsApplovinMaxListener listenerExt) {
        this.listener = listenerExt;
    }

    public void setWasShown(boolean wasShown) {
        this.wasShown = wasShown;
        AppLogger.log("bannerExtra wasShown: %s %s %s ", wasShown, waterfallKey, getUid());
    }

    public void setWaterfallRevenueKey(String waterfallRevenueKey) {
        this.waterfallRevenueKey = waterfallRevenueKey;
    }

    /**
     * Can be called directly as well as through checkSequentialCaching; any exception is logged.
     */
    public void disablePrecache() {
        try {
            if (adView != null) {
                adView.setExtraParameter("disable_precache", "true");
            }
        } catch (Exception e) {
            AppLogger.log("checkIsSequentialCachingEnabled bannerExtra error: %s ", e.getLocalizedMessage());
        }
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    /**
     * Returns the last cached googleLoaded value, false until the first impression computes it.
     */
    public boolean setGoogleLoadedCallback(@Nullable ParamCallback<Boolean> callback) {
        this.googleLoadedCallback = callback;
        return this.googleLoaded;
    }

    @Override
    public String toString() {
        return "BannerExtra{" +
                "UID='" + uid + '\'' +
                ", lifeTime=" + lifeTime +
                ", wasShown=" + wasShown +
                ", readyToSwap=" + readyToSwap +
                ", isBannerSwamped=" + bannerSwamped +
                ", active=" + active +
                ", isLoaded=" + loaded +
                ", isBannerLoading=" + loading +
                ", isStartShowing=" + startShowing +
                ", isEnableAdaptiveBanner=" + adaptiveEnabled +
                ", isBannerFailed=" + bannerFailed +
                ", firstAnswer=" + firstAnswer +
                ", refreshTimeServer=" + refreshTimeServer +
                ", creativeId='" + creativeId + '\'' +
                ", adMaxWidth=" + adMaxWidth +
                ", adMaxHeight=" + adMaxHeight +
                ", isNeedSendImpression=" + needSendImpression +
                '}';
    }

    boolean isBannerFailed() {
        return bannerFailed;
    }

    /**
     * A public empty hook, called at the end of each accepted onAdLoaded.
     */
    public void onBannerNoOp() {
        // no operation
    }

    /**
     * A public empty hook, called at the end of each onAdLoadFailed.
     */
    public void onBannerNoOpExtra() {
        // no operation
    }
}
