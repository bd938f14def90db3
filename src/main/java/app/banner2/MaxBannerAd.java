/*
 * Wraps one AppLovin MAX banner view and turns its load, click, expand, revenue and display
 * callbacks into analytics events, CTR counts and callbacks for the hosting code. A constructor
 * builds the MaxAdView, picking the ad unit from feature flags, the cascade floor unit and the CTR
 * controller, then applies layout and extra parameters. loadAd applies any pending params, then
 * sendLoadRequest resets the state flags and calls adView.loadAd; the SDK answers through
 * onAdLoaded or onAdLoadFailed, which set loaded, loading, bannerFailed, needSendImpression and
 * uid. An impression is sent by trackImpression, from onAdLoaded or setVisibility, once the view
 * and its parent are visible. Every event path clears and refills the shared eventParams map, so
 * it holds only the latest event's fields.
 */
package app.banner2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.banner.SizeConfig;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.lanbezo.applovinmax.AdType;
import com.lanbezo.applovinmax.FAdsApplovinMaxListener;
import com.lanbezo.applovinmax.FAdsConnection;
import com.lanbezo.applovinmax.FAdsEventLevel;
import com.lanbezo.applovinmax.FAdsStep;
import com.lanbezo.applovinmax.FAdsLogStore;
import com.lanbezo.applovinmax.EventParamsBuilder;
import com.lanbezo.applovinmax.NullSafeUtils;
import com.lanbezo.applovinmax.FAdsParams;
import com.lanbezo.applovinmax.FAdsRetryDelay;
import com.lanbezo.applovinmax.RevenueResolverUseCase;
import com.lanbezo.applovinmax.FAdsConfigUtils;
import com.lanbezo.applovinmax.FAdsImpressionData;
import com.lanbezo.applovinmax.WaterfallTimings;
import com.lanbezo.applovinmax.ParamCallback;

import app.ads.bidmachine.BannerCtrController;
import app.ads.BannerExpandedUseCase;
import mediation.WaterfallStates;
import app.ads.applovin.AdLoadFailureReporter;
import app.features.FeatureChecker;
import app.features.FeatureFlag;

import ads.core.SolmevelAdManager;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.TimeTracker;
import ads.config.NetworkNameMapper;

import logging.AppLogger;

import fads.reporting.RevenueReporter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as both the load listener and the revenue listener of its MaxAdView; every constructor and
 * reloadAdView register this instance on each view they create, so all SDK callbacks for the
 * current view arrive here.
 */
public class MaxBannerAd implements MaxAdViewAdListener, MaxAdRevenueListener {

    private final RevenueResolverUseCase revenueReporter;
    private final ImpressionReporter impressionTracker;

    private final FeatureChecker config;
    @Nullable
    private String initialAdUnitId;
    protected Context context;
    @Nullable
    private FAdsApplovinMaxListener eventListener;
    @Nullable
    private MaxAd currentAd;
    @Nullable
    private MaxAdWaterfallInfo waterfallInfo;
    private FAdsParams adParams;

    /**
     * Placeholder until the first regenerateUid. A new UUID is made per request when auto refresh
     * is off, and per load result when it is on, so one uid tags the request, cached, failed and
     * impression events of a single load.
     */
    private String uid = "not load yet";
    /**
     * Read only when building the waterfallsRevenues value in trackImpression, so it must be set
     * through setCascadeKey before an impression to be included.
     */
    private String cascadeKey = "";
    protected long lifeTime;
    protected boolean wasShown;
    private boolean readyToSwap;
    private boolean swamped;
    private boolean active;
    private boolean loaded;
    private boolean loading;
    private boolean startShowing;
    /**
     * True after setupAdaptiveBanner and false after setupDefaultBanner; it is read by isAdaptive,
     * equals, hashCode and toString.
     */
    private final AtomicBoolean adaptive = new AtomicBoolean();
    private boolean bannerFailed;
    private String sessionKey = "";

    private final RevenueReporter impressionListener;

    private TimeTracker eventTracker;
    private BannerExpandedUseCase adEventTracker;
    private AdInfoHelper bidInfoProvider;

    private final AdLoadFailureReporter errorReporter;

    /**
     * Shared scratch map reused by every event path. Each path clears it before filling it, so a
     * listener must not keep a reference expecting its contents to stay fixed after the next
     * callback.
     */
    private final HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Built with a 5000 ms base and the banner routes from adParams, and rebuilt whenever new
     * params are applied. getTimeout reads its next delay and onAdLoaded resets it; a failed load
     * leaves it as it is.
     */
    private FAdsRetryDelay retryTimer;

    /**
     * Makes the LOAD_BANNER step get logged once per instance: "1" if the first result is a load
     * and "0" if it is a failure.
     */
    private boolean firstRequest = true;

    @Nullable
    public FAdsParams getAdParams() {
        return adParams;
    }

    @Nullable
    private FAdsParams pendingParams = null;

    /**
     * Cached answer of hasGoogleAdLoaded. It is refreshed only inside trackImpression and only
     * when a shown callback is registered, so it stays false until such an impression happens.
     */
    private boolean googleLoaded;

    /**
     * Stores the callback for later impressions and returns the current cached value, so a caller
     * that registers late still learns whether the last tracked impression came from a Google
     * adapter.
     */
    public boolean registerShownCallback(@Nullable ParamCallback<Boolean> callback) {
        this.shownCallback = callback;
        return googleLoaded;
    }

    @Nullable
    private ParamCallback<Boolean> shownCallback;

    private long refreshTimeServer = 0;


    private BannerCtrController ctrController;
    @Nullable
    private MaxAdView adView;
    @Nullable
    private Function0<Unit> impressionCallback;
    @Nullable
    private Function0<Unit> loadedCallback;
    @Nullable
    private Function0<Unit> loadFailedCallback;
    private SizeConfig adSize;

    private final SolmevelAdManager solmevelHelper;

    /**
     * Gives the banner full parent width (-1 is MATCH_PARENT) and the height taken from the size
     * config's top value, flags the request as adaptive and applies the configured background. It
     * returns without changes when there is no size config or no view.
     */
    @MainThread
    private void setupAdaptiveBanner() {
        if (adParams.getFAdsBannerSizeConfig() == null || adView == null) return;
        adaptive.set(true);
        adView.setLayoutParams(new FrameLayout.LayoutParams(-1, adParams.getFAdsBannerSizeConfig().getTop()));
        adView.setExtraParameter("adaptive_banner", "true");
        setAdaptiveBackground(adView);
        AppLogger.log("create adaptive Banner ");
    }

    /**
     * A configured color of 0 stays fully transparent. Any other color is split into four channels
     * that Color.argb takes in order as alpha, red, green and blue. Any Throwable is logged, and
     * the view then keeps its previous background.
     */
    private void setAdaptiveBackground(@NotNull MaxAdView bannerView) {
        try {
            int color = adParams.getBannerColor();
            int[] rgb = FAdsConfigUtils.splitColorChannels(color);
            bannerView.setBackgroundColor(color == 0 ? 0 : Color.argb(rgb[0], rgb[1], rgb[2], rgb[3]));
        } catch (Throwable ex) {
            AppLogger.log("create adaptive Banner error BG: %s", ex.getLocalizedMessage());
        }
    }

    /**
     * Same width and height rule as the adaptive path but with a transparent background and no
     * adaptive extra parameter. This path also checks adParams for null before reading it.
     */
    @MainThread
    private void setupDefaultBanner() {
        if (adParams == null || adParams.getFAdsBannerSizeConfig() == null || adView == null)
            return;
        adaptive.set(false);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setLayoutParams(new FrameLayout.LayoutParams(-1, adParams.getFAdsBannerSizeConfig().getTop()));
        AppLogger.log("create default Banner ");
    }

    /**
     * Disables precaching only when the sequential caching flag is on. An exception from the flag
     * lookup is logged, and precaching is then left as it was.
     */
    private void checkSequentialCaching() {
        try {
            if (!config.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_BANNER)) return;
            disablePrecache();
        } catch (Exception ex) {
            AppLogger.log("checkIsSequentialCachingEnabled error: %s", ex.getLocalizedMessage());
        }
    }

    /**
     * A hardware layer is set only when the flag asks for it. A false flag leaves the view's
     * current layer type unchanged rather than resetting it.
     */
    private void applyLayerType(boolean isHardwareFlag) {
        try {
            if (isHardwareFlag && adView != null)
                adView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } catch (Exception ex) {
            AppLogger.log("setUpBannerLayerType error: %s ", ex.getLocalizedMessage());
        }
    }

    /**
     * The extra parameter is set before stopAutoRefresh so the stop takes effect with that option.
     * Without a view this does nothing.
     */
    void stopAutoRefreshWithPause() {
        if (adView != null) {
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }

    /**
     * The view must exist before the remaining setup, because setActive is followed by layer type,
     * layout, sequential caching and auto-retry steps that all act on adView. Adaptive layout is
     * chosen only when both the user flag and the config flag are on; otherwise the default layout
     * is used.
     */
    protected MaxBannerAd(Activity activity, FAdsParams adParams, RevenueReporter impressionListener,
                          RevenueResolverUseCase revenueReporter, ImpressionReporter impressionTracker,
                          FeatureChecker config, TimeTracker eventTracker, BannerExpandedUseCase adEventTracker,
                          AdInfoHelper bidInfoProvider, BannerCtrController ctrController,
                          SolmevelAdManager solmevelHelper, AdLoadFailureReporter errorReporter) {
        if (config.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)) {
            adView = new MaxAdView(ctrController.resolveAdUnit(adParams.getAdUnitBanner()), activity);
        } else {
            adView = new MaxAdView(adParams.getAdUnitBanner(), activity);
        }
        adView.setListener(this);
        adView.setRevenueListener(this);
        this.revenueReporter = revenueReporter;
        this.impressionTracker = impressionTracker;
        this.config = config;
        this.context = activity;
        this.adParams = adParams;
        this.impressionListener = impressionListener;
        this.eventTracker = eventTracker;
        this.adEventTracker = adEventTracker;
        this.bidInfoProvider = bidInfoProvider;
        retryTimer = new FAdsRetryDelay(5000L, adParams.getBannerRoutes());
        this.ctrController = ctrController;
        adSize = adParams.getFAdsBannerSizeConfig();
        this.solmevelHelper = solmevelHelper;
        this.errorReporter = errorReporter;
        setActive(true);
        applyLayerType(adParams.isHardwareFlag());
        if (config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER) && config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG)) {
            setupAdaptiveBanner();
        } else {
            setupDefaultBanner();
        }
        checkSequentialCaching();
        applyAutoRetries();
    }

    /**
     * Same setup as the other constructor, but the initial ad unit can replace the configured one
     * when the cascade floor is on. It is kept in a field so reloadAdView later picks the ad unit
     * by the same rule.
     */
    protected MaxBannerAd(Activity activity, FAdsParams adParams, RevenueReporter impressionListener,
                          RevenueResolverUseCase revenueReporter, ImpressionReporter impressionTracker,
                          FeatureChecker config, TimeTracker eventTracker, BannerExpandedUseCase adEventTracker,
                          AdInfoHelper bidInfoProvider, BannerCtrController ctrController,
                          SolmevelAdManager solmevelHelper, String initialAdUnitId, AdLoadFailureReporter errorReporter) {
        // the cascade floor ad unit replaces the configured one when enabled
        boolean isCascadeOn = isCascadeFloorEnabled(config, initialAdUnitId);
        if (config.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)) {
            adView = new MaxAdView(pickAdUnit(isCascadeOn, initialAdUnitId, adParams.getAdUnitBanner(), ctrController), activity);
        } else {
            adView = new MaxAdView(isCascadeOn ? initialAdUnitId : adParams.getAdUnitBanner(), activity);
        }
        adView.setListener(this);
        adView.setRevenueListener(this);
        this.revenueReporter = revenueReporter;
        this.impressionTracker = impressionTracker;
        this.config = config;
        this.context = activity;
        this.adParams = adParams;
        this.impressionListener = impressionListener;
        this.eventTracker = eventTracker;
        this.adEventTracker = adEventTracker;
        this.bidInfoProvider = bidInfoProvider;
        retryTimer = new FAdsRetryDelay(5000L, adParams.getBannerRoutes());
        this.ctrController = ctrController;
        adSize = adParams.getFAdsBannerSizeConfig();
        this.solmevelHelper = solmevelHelper;
        this.initialAdUnitId = initialAdUnitId;
        this.errorReporter = errorReporter;
        setActive(true);
        applyLayerType(adParams.isHardwareFlag());
        if (config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER) && config.isFeatureEnabled(FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG)) {
            setupAdaptiveBanner();
        } else {
            setupDefaultBanner();
        }
        checkSequentialCaching();
        applyAutoRetries();
    }

    /**
     * Sends at most one impression per load. shouldSendImpression requires the view and its parent
     * to be visible and needSendImpression to be set, and the flag is cleared at the end, so a
     * later setVisibility call does not send a second impression for the same ad. The revenue
     * string is recomputed from the stored amount, unit and network before the event map is
     * rebuilt.
     */
    private void trackImpression() {
        if (!shouldSendImpression()) {
            AppLogger.log("banner, checkNeedShowImpression() error ");
            return;
        }
        revenue = FAdsConfigUtils.sendImpressionData(eventListener, revenueAmount, adUnitId, networkName);
        String states = WaterfallStates.Companion.getStates(config, sessionKey, BannerTasks.BannerTaskFactory.getTasks(), BannerModelStore.Companion.getModelList(), adView.getAdUnitId());
        String revenues = WaterfallStates.Companion.getRevenues(config, cascadeKey, revenue, BannerTasks.BannerTaskFactory.getTasks());
        eventParams.clear();
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        if (!TextUtils.isEmpty(revenue)) {
            eventParams.put("revenue", revenue);
            eventParams.put("value", revenue);
            eventParams.put("currency", "USD");
        }
        eventParams.put("id", uid);
        eventParams.put("connection", FAdsConnection.getConnectionType(context, false));
        if (adView != null)
            eventParams.put("adUnit", adView.getAdUnitId());
        // Width and height come from the ad size stored in onAdLoaded; before any load they are
        // both 0, giving "0x0".
        eventParams.put("size", adMaxWidth + "x" + adMaxHeight);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        if (!TextUtils.isEmpty(creativeId)) eventParams.put("creative_id", creativeId);
        eventParams.put("waterfallsStates", states);
        if (!TextUtils.isEmpty(revenues))
            eventParams.put("waterfallsRevenues", revenues);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        putCreativeIdExt(eventParams);

        // The bidding flag is added only when an ad is held and a loaded network response for it
        // is found, so the flags key is missing after onAdDisplayFailed or a failed load.
        if (currentAd != null) {
            MaxNetworkResponseInfo info = bidInfoProvider.findLoadedNetworkResponse(currentAd);
            if (info != null) {
                FlagsParams flags = new FlagsParams.Builder().setBidding(info.isBidding()).build();
                eventParams.put("flags", bidInfoProvider.encodeFlags(flags));
            }
        }

        FAdsConfigUtils.putMediation(eventParams);
        // The cached Google flag is refreshed here only for a registered callback, and the
        // callback receives the fresh value.
        if (shownCallback != null) {
            googleLoaded = hasGoogleAdLoaded(waterfallInfo);
            shownCallback.invoke(googleLoaded);
        }
        // The mapped network name is cached so registerNetworkCallback can return it to a later
        // caller.
        if (networkCallback != null) {
            hashedNetwork = NetworkNameMapper.INSTANCE.mapNetworkName(networkName);
            networkCallback.invoke(hashedNetwork);
        }
        if (impressionListener != null) {
            impressionListener.onRevenue(revenue, FAdsImpressionData.Companion.buildImpressionParams(networkName, adUnitId, formatLabel, revenue, revenuePrecision));
        }
        // CTR impressions are counted only for the ad units canStoreCtr accepts; other units are
        // logged and skipped, so they do not affect the CTR controller's counts.
        boolean isCanStore = canStoreCtr(adParams, adView);
        if (isCanStore) {
            ctrController.recordImpression();
        } else {
            AppLogger.log("BANNER_CTR_PROTECTION: Error to storeImpression CTR, CascadeFloor is on: %s", adView != null ? adView.getAdUnitId() : "");
        }
        // The listener receives both the impression event and a count of 1 with the revenue
        // string; impressionTracker is then called even when no listener is set.
        if (eventListener != null) {
            eventListener.FAdsEvent("ad_banner_impression", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            eventListener.FAdsOnImpressionRevenue(1, revenue);
        }
        impressionTracker.reportImpression(networkName, adUnitId, formatLabel, revenue, revenuePrecision, eventListener, config);
        needSendImpression = false;
    }

    /**
     * Adds the ad review creative id only when non-empty, so events never carry an empty
     * creative_id_ext value.
     */
    private void putCreativeIdExt(@NonNull HashMap<String, String> params) {
        if (!TextUtils.isEmpty(creativeReviewId)) {
            params.put("creative_id_ext", creativeReviewId);
        }
    }

    /**
     * With the cascade floor on, the initial unit is passed through the CTR controller only when
     * it equals the configured banner unit. For example, banner "A" with initial "A" gives
     * resolveAdUnit("A"), while initial "B" is used as "B" unchanged. With the cascade off the
     * configured unit always goes through resolveAdUnit.
     */
    private String pickAdUnit(boolean isCascadeOn, String initialAdUnitId, String bannerAdUnit, BannerCtrController ctrController) {
        if (isCascadeOn) {
            return bannerAdUnit.equals(initialAdUnitId) ? ctrController.resolveAdUnit(initialAdUnitId) : initialAdUnitId;
        }
        return ctrController.resolveAdUnit(bannerAdUnit);
    }

    /**
     * Empty hook called at the end of a successful load; being public and non-final, a subclass
     * can override it.
     */
    public void onLoadComplete() {
    }

    /**
     * Empty hook called at the end of a failed load, after the failure event and the auto refresh
     * update.
     */
    public void onLoadSkipped() {
    }

    /**
     * Accepts the current unit when there is no cascade floor main unit, when the current unit is
     * the main, configured banner or high unit, or when no high unit is set. For example, main
     * "M", high "H", banner "B" and current "C" gives false, while current "H" gives true. A
     * missing cascade floor makes both main and high null, so it returns true.
     */
    private boolean canStoreCtr(FAdsParams adParams,
                                @Nullable MaxAdView adView) {
        String main = adParams.getCascadeFloor() != null ? adParams.getCascadeFloor().getAdUnitMain() : null;
        String current = adView != null ? adView.getAdUnitId() : null;
        String green = adParams.getCascadeFloor() != null ? adParams.getCascadeFloor().getAdUnitHigh() : null;
        return main == null || main.equals(current) || adParams.getAdUnitBanner().equals(current) || green == null || green.equals(current);
    }

    private static void invokeCallback(Function0<Unit> cb) {
        cb.invoke();
    }

    private void requestAd(String key, Object value) {
        sendLoadRequest(key, value);
    }

    /**
     * Does nothing until pendingParams is set. Otherwise it swaps in the new params, keeps the old
     * size unless the new config has one, rebuilds the retry timer from the new routes, possibly
     * replaces the view, and clears the pending value last so a later call has nothing to apply.
     */
    private void applyNewParams() {
        FAdsParams newParams = this.pendingParams;
        if (newParams == null) return;
        AppLogger.log("banner newFAdsParams: %s ", newParams);
        adParams = this.pendingParams;
        if (adParams.getFAdsBannerSizeConfig() != null) {
            adSize = adParams.getFAdsBannerSizeConfig();
        }
        retryTimer = new FAdsRetryDelay(5000L, adParams.getBannerRoutes());
        reloadAdView(adParams.getAdUnitBanner());
        this.pendingParams = null;
    }

    /**
     * Recomputes the ad unit by the same flag and cascade rules as the constructors, and replaces
     * the view only when the resulting unit differs from the one it holds.
     */
    private void reloadAdView(String adUnitId) {
        // switch adUnit, if adUnit is changed
        boolean isCascadeOn = isCascadeFloorEnabled(config, initialAdUnitId);
        String adUnit;
        if (config.isFeatureEnabled(FeatureFlag.IS_CLICK_TREATMENT_FOR_BANNER)) {
            adUnit = pickAdUnit(isCascadeOn, initialAdUnitId, adParams.getAdUnitBanner(), ctrController);
        } else {
            adUnit = isCascadeOn ? initialAdUnitId : adParams.getAdUnitBanner();
        }
        if (adView != null && isAdUnitChanged(adUnit)) {
            boolean isAppSolmevel = config.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_BANNER);
            if (isAppSolmevel) solmevelHelper.removeBanner(adView);
            adView.destroy();
            adView = null;
            // The new view is created on the stored context, and its listeners, layer type and
            // precache setting are set again because none of them carry over from the destroyed
            // view.
            adView = new MaxAdView(adUnit, context);
            // A freshly created view has no parent yet, so this call takes the stop branch and
            // pauses auto refresh until the view is attached and updateAutoRefresh runs again.
            updateAutoRefresh();
            adView.setListener(this);
            adView.setRevenueListener(this);
            applyLayerType(adParams.isHardwareFlag());
            checkSequentialCaching();
            if (isAppSolmevel)
                NullSafeUtils.ifNotNull(impressionCallback, Function0::invoke);
        }
    }

    /**
     * Returns an empty string when the ad has no waterfall or the waterfall has no name, so
     * putIfNotEmpty then leaves out the waterfall key.
     */
    private String getWaterfallName(@NotNull MaxAd ad) {
        return (ad.getWaterfall() != null && ad.getWaterfall().getName() != null) ? ad.getWaterfall().getName() : "";
    }

    /**
     * Same rule as getWaterfallName for failures, and it also accepts a null error.
     */
    private String getErrorWaterfallName(MaxError error) {
        return error != null && error.getWaterfall() != null && error.getWaterfall().getName() != null
                ? error.getWaterfall().getName() : "";
    }

    /**
     * Scans every network response and reports true if any loaded response's adapter class name
     * matches either Google adapter name, ignoring case. An exception is logged, and the result
     * found up to that point is returned.
     */
    private boolean hasGoogleAdLoaded(@Nullable MaxAdWaterfallInfo waterfallInfo) {
        boolean hasGoogleAd = false;
        try {
            if (waterfallInfo != null) {
                if (waterfallInfo.getNetworkResponses() != null && !waterfallInfo.getNetworkResponses().isEmpty()) {
                    for (MaxNetworkResponseInfo w1 : waterfallInfo.getNetworkResponses()) {
                        if (w1.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED &&
                                (StringsKt.equals(w1.getMediatedNetwork().getAdapterClassName(), "GoogleAdManagerMediationAdapter", true) ||
                                        StringsKt.equals(w1.getMediatedNetwork().getAdapterClassName(), "GoogleMediationAdapter", true))) {
                            hasGoogleAd = true;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.log("checkThatLoadedBannerFromGoogleNetwork error: %s", ex.getLocalizedMessage());
        }
        return hasGoogleAd;
    }

    /**
     * Both the flag and a non-empty initial unit are needed; a null unit counts as empty, so the
     * instance built without an initial unit never uses the cascade floor.
     */
    private boolean isCascadeFloorEnabled(@NonNull FeatureChecker config, @Nullable String initialAdUnitId) {
        return config.isFeatureEnabled(FeatureFlag.IS_BANNER_CASCADE_FLOOR) && !TextUtils.isEmpty(initialAdUnitId);
    }

    /**
     * With auto refresh off, a failure already recorded since the last request makes onAdLoaded
     * ignore a later result.
     */
    private boolean isFailedWithoutRefresh() {
        return bannerFailed && !autoRefreshEnabled;
    }

    /**
     * With auto refresh off, an ad already loaded since the last request makes onAdLoaded ignore a
     * later result; sendLoadRequest clears both flags before each request.
     */
    private boolean isLoadedWithoutRefresh() {
        return loaded && !autoRefreshEnabled;
    }

    /**
     * Resets the held ad and the shown, loaded and failed flags before each request. With auto
     * refresh off, each manual request gets a new uid and its own ad_banner_request event; with it
     * on, the uid is renewed in the result callbacks instead. A local extra parameter is set only
     * when a key is given. Without a view nothing is requested.
     */
    private void sendLoadRequest(@Nullable String key, @Nullable Object value) {
        currentAd = null;
        if (adView != null) {
            WaterfallTimings.markBannerLoad();
            wasShown = false;
            loaded = false;
            bannerFailed = false;
            if (!autoRefreshEnabled) {
                regenerateUid();
                eventParams.clear();
                eventParams.put("id", uid);
                eventParams.put("connection", FAdsConnection.getConnectionType(context, false));
                eventParams.put("adUnit", adView.getAdUnitId());
                eventParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, sessionKey, BannerTasks.BannerTaskFactory.getTasks(), BannerModelStore.Companion.getModelList(), adView.getAdUnitId()));
                FAdsConfigUtils.putMediation(eventParams);
                if (eventListener != null)
                    eventListener.FAdsEvent("ad_banner_request", eventParams, FAdsEventLevel.DEFAULT.getLevel());
            }
            AppLogger.log("banner requested %s", eventParams);
            if (key != null)
                adView.setLocalExtraParameter(key, value);
            adView.loadAd();
            NullSafeUtils.ifNotNull(loadFailedCallback, Function0::invoke);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isStartShowing() {
        return startShowing;
    }

    /**
     * Reads the view directly, so it needs a view that has not been destroyed.
     */
    @Nullable
    public ViewGroup.LayoutParams getLayoutParams() {
        return adView.getLayoutParams();
    }

    /**
     * Refreshes the ad fields from the SDK object and rebuilds eventParams for click, expand and
     * collapse events. Unlike the load event it adds the tag and placement, and it keeps the
     * current uid so these events match the impression they follow.
     */
    private void updateFromAd(@NotNull MaxAd ad) {
        this.adUnitId = ad.getAdUnitId();
        this.networkName = ad.getNetworkName();
        this.creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        this.revenuePrecision = ad.getRevenuePrecision();
        this.dspId = ad.getDspId() != null ? ad.getDspId() : "";
        this.dspName = ad.getDspName() != null ? ad.getDspName() : "";
        this.creativeReviewId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        this.networkPlacement = ad.getNetworkPlacement();
        eventParams.clear();
        eventParams.put("id", uid);
        eventParams.put("connection", FAdsConnection.getConnectionType(context, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() == null ? "" : getTag());
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        eventParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, sessionKey, BannerTasks.BannerTaskFactory.getTasks(), BannerModelStore.Companion.getModelList(), adView.getAdUnitId()));
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeReviewId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", WaterfallTimings.testNameOfAd(ad));
        FAdsConfigUtils.putMediation(eventParams);
    }

    public void setImpressionCallback(@Nullable Function0<Unit> callback) {
        this.impressionCallback = callback;
    }

    @Nullable
    public String getUid() {
        return uid;
    }

    /**
     * Skipped without a listener or before a network name is known, since networkName stays empty
     * until a load or display sets it. The message is used as the key and the level as its value,
     * and the event is sent immediately.
     */
    public void reportSdkData(@NonNull String category, @NonNull String message,
                              @NonNull String level) {

        if (eventListener == null || TextUtils.isEmpty(networkName)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("event", category);
        params.put(message, level);
        params.put("network", networkName);
        FAdsConfigUtils.putMediation(params);
        eventListener.FAdsEventImmediately("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
    }

    /**
     * Marks the banner as loading and active and clears the swamped mark before requesting.
     * Pending params are applied only while paramsPending is false; each load result sets it back
     * to false.
     */
    public void loadAd(@Nullable String localExtraParameterKey, @Nullable Object localExtraParameterValue) {
        loading = true;
        swamped = false;
        setActive(true);
        if (!paramsPending){
            applyNewParams();
        }
        requestAd(localExtraParameterKey, localExtraParameterValue);
    }

    public boolean isReadyToSwap() {
        return readyToSwap;
    }

    public void setLoaded(final boolean event) {
        this.loaded = event;
    }

    public boolean isSwamped() {
        return swamped;
    }

    public void markSwamped() {
        swamped = true;
    }

    /**
     * False when there is no view, so reloadAdView never recreates a view that is absent.
     */
    public boolean isAdUnitChanged(String adUnit) {
        return adView != null && !adView.getAdUnitId().equals(adUnit);
    }

    /**
     * Auto refresh runs only when the view has a visible parent and autoRefreshEnabled is true;
     * every other case stops it with pause. A parent that is not a FrameLayout makes the cast
     * throw, and that exception is logged with the refresh state left unchanged.
     */
    public void updateAutoRefresh() {
        try {
            if (getAdParent() == null || adView == null) {
                stopAutoRefreshWithPause();
                return;
            }
            FrameLayout adParent = (FrameLayout) getAdParent();
            if (adParent.getVisibility() == View.VISIBLE) {
                if (autoRefreshEnabled) adView.startAutoRefresh();
                else stopAutoRefreshWithPause();
            } else
                stopAutoRefreshWithPause();
        } catch (Exception ex) {
            AppLogger.log("checkAndSetAutoRefresh error: %s ", ex.getLocalizedMessage());
        }
    }

    @Nullable
    public ViewParent getAdParent() {
        return adView == null ? null : adView.getParent();
    }

    public boolean isAdaptive() {
        return adaptive.get();
    }

    /**
     * Compares the state flags, identifiers and collaborators field by field. These fields change
     * as the banner loads and shows, so two instances can be equal at one moment and not at the
     * next.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MaxBannerAd that = (MaxBannerAd) o;
        if (lifeTime != that.lifeTime) return false;
        if (wasShown != that.wasShown) return false;
        if (readyToSwap != that.readyToSwap) return false;
        if (swamped != that.swamped) return false;
        if (active != that.active) return false;
        if (loaded != that.loaded) return false;
        if (loading != that.loading) return false;
        if (startShowing != that.startShowing) return false;
        if (adaptive.get() != that.adaptive.get()) return false;
        if (bannerFailed != that.bannerFailed) return false;
        if (firstRequest != that.firstRequest) return false;
        if (refreshTimeServer != that.refreshTimeServer) return false;
        if (!uid.equals(that.uid)) return false;
        if (eventListener != null ? !eventListener.equals(that.eventListener) : that.eventListener != null)
            return false;
        if (adParams != null ? !adParams.equals(that.adParams) : that.adParams != null)
            return false;
        if (pendingParams != null ? !pendingParams.equals(that.pendingParams) : that.pendingParams != null)
            return false;
        if (adSize != null ? !adSize.equals(that.adSize) : that.adSize != null) return false;
        if (retryTimer != null ? !retryTimer.equals(that.retryTimer) : that.retryTimer != null)
            return false;
        if (placement != null ? !placement.equals(that.placement) : that.placement != null)
            return false;
        if (tag != null ? !tag.equals(that.tag) : that.tag != null) return false;
        if (creativeId != null ? !creativeId.equals(that.creativeId) : that.creativeId != null)
            return false;
        return adView != null ? adView.equals(that.adView) : that.adView == null;
    }

    public void setEventListener(@Nullable FAdsApplovinMaxListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    public MaxAdView getAdView() {
        return adView;
    }

    /**
     * Raw revenue from the last load or display callback; onAdRevenuePaid passes it on alongside
     * the ad.
     */
    public final double getRevenueAmount() {
        return revenueAmount;
    }

    /**
     * Reports GONE when there is no view, which also makes shouldSendImpression false.
     */
    public int getVisibility() {
        return adView == null ? View.GONE : adView.getVisibility();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Folds in exactly the fields that equals compares, using the usual 31 multiplier. Each long
     * is reduced to an int by XOR-ing its high 32 bits with its low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = uid.hashCode();
        result = 31 * result + (int) (lifeTime ^ (lifeTime >>> 32));
        result = 31 * result + (wasShown ? 1 : 0);
        result = 31 * result + (readyToSwap ? 1 : 0);
        result = 31 * result + (swamped ? 1 : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (loaded ? 1 : 0);
        result = 31 * result + (loading ? 1 : 0);
        result = 31 * result + (startShowing ? 1 : 0);
        result = 31 * result + (adaptive.get() ? 1 : 0);
        result = 31 * result + (bannerFailed ? 1 : 0);
        result = 31 * result + (eventListener != null ? eventListener.hashCode() : 0);
        result = 31 * result + (adParams != null ? adParams.hashCode() : 0);
        result = 31 * result + (pendingParams != null ? pendingParams.hashCode() : 0);
        result = 31 * result + (adSize != null ? adSize.hashCode() : 0);
        result = 31 * result + (retryTimer != null ? retryTimer.hashCode() : 0);
        result = 31 * result + (firstRequest ? 1 : 0);
        result = 31 * result + (int) (refreshTimeServer ^ (refreshTimeServer >>> 32));
        result = 31 * result + (placement != null ? placement.hashCode() : 0);
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (creativeId != null ? creativeId.hashCode() : 0);
        result = 31 * result + (adView != null ? adView.hashCode() : 0);
        return result;
    }

    public void setReadyToSwap(boolean readyToSwap) {
        this.readyToSwap = readyToSwap;
        AppLogger.log("banner setReadyToSwap: %s %s %s ", readyToSwap, sessionKey, getUid());
    }

    /**
     * Example: view VISIBLE, parent VISIBLE and needSendImpression true gives true; a parent that
     * is missing or INVISIBLE gives false. A parent that is not a FrameLayout throws on the cast,
     * which is logged and treated as false.
     */
    boolean shouldSendImpression() {
        try {
            FrameLayout adParent = (FrameLayout) getAdParent();
            return getVisibility() == View.VISIBLE && adParent != null && adParent.getVisibility() == View.VISIBLE && needSendImpression;
        } catch (Exception ex) {
            AppLogger.log("checkNeedShowImpression error: %s ", ex.getLocalizedMessage());
            return false;
        }
    }

    private int adMaxWidth;
    private int adMaxHeight;
    private boolean needSendImpression;

    /**
     * Falls back to 5000 ms when no retry timer exists; otherwise the timer supplies the delay.
     */
    public long getTimeout() {
        return retryTimer != null ? retryTimer.nextDelay() : 5000;
    }

    /**
     * Cleared by both load callbacks; loadAd reads it to decide whether to apply pending params.
     */
    private boolean paramsPending;
    /**
     * True by default. While true, uids renew per load result and no request event is sent; false
     * pairs each manual request with its own uid and request event.
     */
    private boolean autoRefreshEnabled = true;

    /**
     * Hiding the banner stops auto refresh, but showing it does not restart refresh here; that
     * happens through updateAutoRefresh. The impression attempt after the change sends only if the
     * banner is now visible and an impression is still pending, which is how loads made under
     * BANNER_EXTRA_WF get reported.
     */
    public void setVisibility(final int visibility) {
        if (adView == null) {return;}
        adView.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            stopAutoRefreshWithPause();
        }
        AppLogger.log("banner, setVisibility before onImpression");
        trackImpression();
    }

    public void setActive(final boolean event) {
        this.active = event;
    }

    public boolean isActive() {
        return active;
    }

    public void setWasShown(boolean wasShown) {
        this.wasShown = wasShown;
        AppLogger.log("banner wasShown: %s %s %s ", wasShown, sessionKey, getUid());
    }

    boolean isNeedSendImpression() {
        return needSendImpression;
    }

    public void setStartShowing(boolean startShowing) {
        this.startShowing = startShowing;
        AppLogger.log("banner startShowing: %s %s %s ", startShowing, sessionKey, getUid());
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setCascadeKey(String cascadeKey) {
        this.cascadeKey = cascadeKey;
    }

    /**
     * The adaptive entry prints the AtomicBoolean's current value through its toString.
     */
    @Override
    public String toString() {
        return "Banner{" +
                "UID='" + uid + '\'' +
                ", lifeTime=" + lifeTime +
                ", wasShown=" + wasShown +
                ", readyToSwap=" + readyToSwap +
                ", isBannerSwamped=" + swamped +
                ", active=" + active +
                ", isLoaded=" + loaded +
                ", isBannerLoading=" + loading +
                ", isStartShowing=" + startShowing +
                ", isEnableAdaptiveBanner=" + adaptive +
                ", isBannerFailed=" + bannerFailed +
                ", firstAnswer=" + firstRequest +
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
     * Public entry point for applying pending params without starting a load.
     */
    public void refreshParams() {
        applyNewParams();
    }

    /**
     * Without a view this does nothing; an exception from the SDK call is logged under the
     * sequential caching label.
     */
    public void disablePrecache() {
        try {
            if (adView == null) return;
            adView.setExtraParameter("disable_precache", "true");
        } catch (Exception ex) {
            AppLogger.log("checkIsSequentialCachingEnabled error: %s ", ex.getLocalizedMessage());
        }
    }

    @Nullable
    private String placement = null;
    @Nullable
    private String tag = null;
    @Nullable
    private String creativeId = null;
    /**
     * Starts as an empty string and is normalized to an empty string, not null, by every callback
     * that sets it.
     */
    @Nullable
    private String creativeReviewId = "";
    private double revenueAmount = 0.0;
    @Nullable
    private String adUnitId = "";
    @Nullable
    private String networkName = "";
    @Nullable
    private String networkId = "";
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
    private String hashedNetwork = "";

    @Nullable
    public String getPlacement() {
        return placement;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    @Nullable
    public String getNetworkId() {
        return networkId;
    }

    public int getChildCount() {
        return adView == null ? 0 : adView.getChildCount();
    }

    /**
     * Storing the setting and then applying it at once keeps the view's refresh state in step with
     * the flag and the parent's visibility.
     */
    public void setAutoRefresh(boolean refresh) {
        this.autoRefreshEnabled = refresh;
        updateAutoRefresh();
    }

    /**
     * Returns the network name cached at the last impression that had a callback registered, or an
     * empty string before that.
     */
    public String registerNetworkCallback(@Nullable ParamCallback<String> callback) {
        this.networkCallback = callback;
        return hashedNetwork;
    }

    @Nullable
    private ParamCallback<String> networkCallback;

    /**
     * Revenue string built by FAdsConfigUtils.sendImpressionData in onAdLoaded and again in
     * trackImpression; an empty value leaves out the revenue, value and currency keys.
     */
    private String revenue;

    /**
     * Writes an explicit "true" or "false" either way, so each view gets a definite auto-retry
     * setting.
     */
    public void applyAutoRetries() {
        if (adView == null) return;
        if (config.isFeatureEnabled(FeatureFlag.BANNER_IS_DISABLED_AUTO_RETRIES))
            adView.setExtraParameter("disable_auto_retries", "true");
        else
            adView.setExtraParameter("disable_auto_retries", "false");
    }

    /**
     * Removes the view from solmevelHelper when that flag is on, destroys the view and drops both
     * callbacks and the cached ad and waterfall. Methods that null-check adView then do nothing.
     */
    public final void destroy() {
        if (adView != null) {
            if (config.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_BANNER)) solmevelHelper.removeBanner(adView);
            adView.destroy();
        }
        shownCallback = null;
        networkCallback = null;
        adView = null;
        currentAd = null;
        waterfallInfo = null;
    }


    /**
     * All ad fields and the revenue string are copied before the early returns, so even an ignored
     * result updates them. When the result is accepted it marks an impression as pending, renews
     * the uid with auto refresh on, sends ad_banner_cached and stamps lifeTime.
     */
    @Override
    public final void onAdLoaded(@NotNull MaxAd ad) {
        this.currentAd = ad;
        this.paramsPending = false;
        this.revenueAmount = ad.getRevenue();
        this.creativeReviewId = ad.getAdReviewCreativeId() != null ?  ad.getAdReviewCreativeId() : "";
        this.adMaxWidth = ad.getSize().getWidth();
        this.adMaxHeight = ad.getSize().getHeight();
        this.adUnitId = ad.getAdUnitId();
        this.networkName = ad.getNetworkName();
        this.formatLabel = ad.getFormat().getLabel();
        this.creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        this.revenuePrecision = ad.getRevenuePrecision();
        this.dspId = ad.getDspId() != null ? ad.getDspId() : "";
        this.dspName = ad.getDspName() != null ? ad.getDspName() : "";
        this.waterfallName = getWaterfallName(ad);
        this.networkPlacement = ad.getNetworkPlacement();
        this.waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        this.waterfallInfo = ad.getWaterfall();
        this.revenue = FAdsConfigUtils.sendImpressionData(eventListener, revenueAmount,adUnitId,networkName);

        // With auto refresh off, only the first result after a request changes the load state;
        // later answers stop here.
        if (isFailedWithoutRefresh()) return;
        if (isLoadedWithoutRefresh()) return;
        needSendImpression = true;
        if (autoRefreshEnabled) regenerateUid();
        this.loaded = true;
        this.loading = false;
        this.networkId = NetworkNameMapper.INSTANCE.mapNetworkName(networkName);
        eventParams.clear();
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("id", uid);
        eventParams.put("connection", FAdsConnection.getConnectionType(context, false));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        eventParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, sessionKey, BannerTasks.BannerTaskFactory.getTasks(), BannerModelStore.Companion.getModelList(), adView.getAdUnitId()));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeReviewId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", revenue);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        MaxNetworkResponseInfo info = bidInfoProvider.findLoadedNetworkResponse(ad);
        if (info != null) {
            FlagsParams flags = new FlagsParams.Builder().setBidding(info.isBidding()).build();
            eventParams.put("flags", bidInfoProvider.encodeFlags(flags));
        }
        FAdsConfigUtils.putMediation(eventParams);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        WaterfallTimings.addLatencyEvent(eventListener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                ad.getWaterfall(), ad.getRequestLatencyMillis(), eventParams);
        AppLogger.log("banner loaded %s", eventParams);
        WaterfallTimings.logAdWaterfall(ad);
        if (eventListener != null)
            eventListener.FAdsEvent("ad_banner_cached", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        WaterfallTimings.reportBannerWaterfall(context, true, null);
        // elapsedRealtime counts from boot and does not jump with wall-clock changes, so later
        // comparisons against lifeTime measure the age of this load.
        lifeTime = SystemClock.elapsedRealtime();
        onLoadComplete();
        if (firstRequest) {
            firstRequest = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_BANNER, "1");
        }
        // Resetting the retry timer on success makes the next getTimeout start from its first
        // delay again.
        retryTimer.reset();
        updateAutoRefresh();
        WaterfallTimings.markBannerLoad();
        NullSafeUtils.ifNotNull(loadedCallback, cb -> {
                invokeCallback(cb);
                return Unit.INSTANCE;
            });
        // With BANNER_EXTRA_WF on, the impression waits for a later setVisibility call instead of
        // being attempted right after caching.
        if (!(config.isFeatureEnabled(FeatureFlag.BANNER_EXTRA_WF))) {
            trackImpression();
        }
    }

    /**
     * A failure clears the pending impression and the held ad and marks the banner failed. The
     * adUnitId argument shadows the field, so the adUnit key holds the failed request's unit, not
     * the last loaded one. The error message is trimmed before being sent.
     */
    @Override
    public final void onAdLoadFailed(final String adUnitId, final MaxError error) {
        currentAd = null;
        paramsPending = false;
        bannerFailed = true;
        needSendImpression = false;
        if (autoRefreshEnabled) regenerateUid();
        loading = false;
        this.waterfallName = getErrorWaterfallName(error);
        this.waterfallTestName = WaterfallTimings.testNameOfError(error);
        eventParams.clear();
        eventParams.put("id", uid);
        eventParams.put("connection", FAdsConnection.getConnectionType(context, false));
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("waterfallsStates", WaterfallStates.Companion.getStates(config, sessionKey,
                BannerTasks.BannerTaskFactory.getTasks(), BannerModelStore.Companion.getModelList(), adView.getAdUnitId()));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        FAdsConfigUtils.putMediation(eventParams);
        WaterfallTimings.addLatencyEvent(eventListener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD,
                error.getWaterfall(), error.getRequestLatencyMillis(), eventParams);
        AppLogger.log("banner failed to load. %s", eventParams);
        WaterfallTimings.logErrorWaterfall(error);
        if (eventListener != null)
            eventListener.FAdsEvent("ad_banner_failed", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        errorReporter.reportLoadFailure(adUnitId, error);
        WaterfallTimings.reportBannerWaterfall(context, false, error.toString());
        if (firstRequest) {
            firstRequest = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_BANNER, "0");
        }
        updateAutoRefresh();
        WaterfallTimings.markBannerLoad();
        onLoadSkipped();
        NullSafeUtils.ifNotNull(loadFailedCallback, Function0::invoke);
    }

    /**
     * Rebuilds the event fields from the clicked ad and adds a random EVENT_ID and the user id.
     * The click is counted for CTR by the same unit rule as impressions, then sent immediately
     * through both the standard and the Adjust channel.
     */
    @Override
    public final void onAdClicked(final MaxAd maxAd) {
        this.currentAd = maxAd;
        updateFromAd(maxAd);
        eventTracker.start("ad_banner_click", eventParams);
        eventParams.put("EVENT_ID", UUID.randomUUID().toString());
        eventParams.put("USER_ID", adParams.getUserId());
        AppLogger.log("banner clicked %s", eventParams);
        if (canStoreCtr(adParams, adView)) {
            ctrController.recordClick();
        } else {
            AppLogger.log("BANNER_CTR_PROTECTION: Error to storeClick CTR, CascadeFloor is on: ", adView != null ? adView.getAdUnitId() : "");
        }
        if (eventListener != null) {
            eventListener.FAdsEventImmediately("ad_banner_click", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            eventListener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_banner_click"), eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }
    }

    /**
     * The amount passed to the revenue reporter is the one stored at the last load or display, not
     * the value read from maxAd here.
     */
    @Override
    public void onAdRevenuePaid(final MaxAd maxAd) {
        this.currentAd = maxAd;
        this.creativeReviewId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        revenueReporter.onRevenuePaid(maxAd, eventListener, AdType.BANNER, getRevenueAmount());
        AppLogger.log("banner onAdRevenuePaid: %s revenue: %s, %s ", uid, maxAd.getRevenue(), maxAd.toString());
    }

    /**
     * Keeps the uid and sends the expand event with params rebuilt from this ad.
     */
    @Override
    public final void onAdExpanded(final MaxAd maxAd) {
        this.currentAd = maxAd;
        updateFromAd(maxAd);
        adEventTracker.onExpanded(eventListener, eventParams);
        AppLogger.log("banner expanded %s ", uid);
    }

    @Override
    public final void onAdCollapsed(final MaxAd maxAd) {
        this.currentAd = maxAd;
        updateFromAd(maxAd);
        adEventTracker.onCollapsed(eventListener, eventParams);
        AppLogger.log("banner collapsed %s", uid);
    }

    /**
     * Updates the stored ad details without sending an event or changing the uid; a following
     * impression uses these values.
     */
    @Override
    public final void onAdDisplayed(final MaxAd maxAd) {
        this.currentAd = maxAd;
        this.creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        this.creativeReviewId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        this.revenueAmount = maxAd.getRevenue();
        this.networkName = maxAd.getNetworkName();
        this.adUnitId = maxAd.getAdUnitId();
        this.networkPlacement = maxAd.getNetworkPlacement();
        AppLogger.log( "banner onAdDisplayed %s", this.uid);
    }

    @Override
    public final void onAdHidden(final MaxAd maxAd) {
        this.currentAd = maxAd;
        AppLogger.log("banner onAdHidden  %s ", uid);
    }

    /**
     * Dropping the held ad means a later impression event carries no bidding flags.
     */
    @Override
    public final void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
        currentAd = null;
        AppLogger.log("banner onAdDisplayFailed %s , error: %s ", uid, maxError.toString());
    }

    /**
     * A random UUID gives each load cycle an id that is distinct with overwhelming probability.
     */
    private void regenerateUid() {
        uid = UUID.randomUUID().toString();
    }

}
