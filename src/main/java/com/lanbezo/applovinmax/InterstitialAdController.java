/*
 * Manages one MAX interstitial through repeated cycles of load, show, display, hide and reload,
 * and turns each SDK callback into analytics events for the listener, an optional event sink and
 * several reporters. loadAd starts a request. onAdLoaded or onAdLoadFailed ends it. Failures,
 * hides and a closed-state protection timer all reset the state and schedule the next load on the
 * main-thread Handler. The instance keeps one mutable state: the flags for loading, retry, shown,
 * hidden and broken, the current ad-unit id, the ad fields copied from the last MaxAd, and a
 * single eventParams map that each event rebuilds. Feature flags pick optional paths such as
 * segmentation by ad unit, manual expiration, post-bid, auto-show and connection checks.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.core.AppSolmevelData;
import ads.core.SolmevelAdManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;

import segmentation.AdUnitResolver;

import fads.reporting.RevenueReporter;

import java.util.HashMap;
import java.util.UUID;

import logging.AppLogger;

import app.expiration.ExpirationController;
import app.expiration.ManualExpirationController;

import ads.config.NetworkNameMapper;

import org.jetbrains.annotations.NotNull;

import app.features.FeatureFlag;
import app.features.FeatureChecker;

import ads.reporting.ImpressionReporter;
import ads.reporting.FlagsParams;
import ads.reporting.AdjustEventSender;
import ads.reporting.TimeTracker;
import ads.reporting.AdInfoHelper;
import ads.reporting.RevenueListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Registers itself with the MAX interstitial for four roles: ad lifecycle, paid revenue, ad-review
 * creative ids and request start. configureListeners makes the same registrations on every newly
 * built ad object.
 */
public class InterstitialAdController implements MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {
    private final RevenueResolverUseCase revenueTracker;
    private final ImpressionReporter impressionReporter;
    private final AdUnitResolver floorPriceProvider;
    private TimeTracker analyticsTracker;
    private AdInfoHelper adInfoProvider;
    private RevenueListener showTracker;
    private FAdsRetryDelay retryDelays;
    /**
     * Set true only in onAdLoaded. show, onAdDisplayed, onAdHidden and resetAndRetryLoad clear it.
     * It is one of the two signals isReadyToShow combines; the other is the SDK's isReady.
     */
    private boolean isAdLoaded;
    /**
     * Blocks overlapping requests. loadAd sets it before any async work, and it is cleared by a
     * load result, by a display, by a hide, by a retry reset, by the protection timer, or when
     * loadInterstitial ends without requesting. While it is true, loadAd only logs and
     * setActive(true) schedules nothing.
     */
    private boolean isStartLoading;
    private final RevenueReporter impressionCallback;
    private final FeatureChecker featureConfig;
    private final Handler mainHandler;
    private final SolmevelAdManager appSolmevelHelper;
    private boolean isActive;
    /**
     * Both timestamps are SystemClock.elapsedRealtime values and are written only when the
     * auto-show flag is on. isWithinLoadWindow compares them.
     */
    private long loadRequestTimeMillis;
    private long loadedTimeMillis;
    private final long timeWindowMillis;
    /**
     * One map shared by all events. The load, display, click, hide, fail-to-play and segmentation
     * paths each clear it and refill it before dispatching, so its contents describe only the most
     * recent event built.
     */
    private final HashMap<String, String> eventParams;
    @Nullable
    private AdLifecycleReporter extraListener;
    @Nullable
    private ExpirationController manualExpirationTimer;
    @Nullable
    private AdEventSink eventSink;
    /**
     * Elapsed-realtime timestamp of the latest display or hide callback, exposed through
     * getLastEventTime.
     */
    private long lastEventTimeMillis;
    @Nullable
    private MaxInterstitialAd interstitialAd;
    private Activity activity;
    /**
     * Params given to setFadsParams wait here and are swapped in at the start of the next load by
     * applyPendingParams. They stay here until they carry a non-empty interstitial ad unit.
     */
    @Nullable
    private FAdsParams pendingFadsParams;
    /**
     * True until the first load result, success or failure. It labels skipped events "coldstart"
     * or "hotstart" and lets FAdsLogStore record the first load outcome once, as "1" or "0".
     */
    private boolean isColdStart = true;
    private final AdLoadFailureReporter loadFailureReporter;
    /**
     * True while a delayed reload posted by onAdHidden or resetAndRetryLoad is pending. loadAd
     * refuses to start while it is set, so the delay cannot be skipped.
     */
    private boolean isRetryScheduled;
    private boolean showCalled;
    private boolean isImpressionReceived;
    /**
     * Starts true. It is false only between onAdDisplayed and onAdHidden, or until the protection
     * timer fires.
     */
    private boolean isHiddenState;
    /**
     * Once set, isReadyToShow returns false even for a loaded ad. It is set by show failures,
     * manual expiration and the protection timer, and cleared only when loadMaxAd issues a new
     * request.
     */
    private boolean isRewardStateBroken;
    @Nullable
    private String placement;
    @Nullable
    private String tag;
    @Nullable
    private Function0<Unit> displayCallback;
    @Nullable
    private Function0<Unit> loadFailCallback;
    private Function0<Unit> autoShowCallback;
    private String creativeId;
    private double revenue;
    private String adUnitId;
    /**
     * Ad unit that the next load should switch to. applyRevenueFloor or resetAdUnitIfNoFill
     * chooses it, and applySegmentation consumes it and sets it back to null.
     */
    @Nullable
    private String segmentedAdUnitId;
    private String networkName;
    private String adFormat;
    private String revenuePrecision;
    private String dspId;
    private String waterfallName;
    private String networkPlacement;
    private String dspName;
    private String adReviewCreativeId;
    /**
     * Creative id reported through onCreativeIdGenerated. It is sent as creative_id_ext in the
     * close event and cleared at each load request.
     */
    private String generatedCreativeId;
    private String waterfallTestName;
    private final FAdsClosedStateProtectionTimer protectionTimer;
    /**
     * Output of revenueTracker.resolveRevenue for the current ad. It is refreshed on load, on
     * display and on show, and its string form feeds the revenue fields of the events.
     */
    private FAdsRevenueDataModel adPackage;
    private FAdsApplovinMaxListener listener;
    private FAdsParams fadsParams;

    InterstitialAdController(@NonNull Activity activity, @NonNull FAdsParams fadsParams, FAdsApplovinMaxListener listener,
                             RevenueReporter impressionCallback, RevenueResolverUseCase revenueTracker,
                             ImpressionReporter impressionReporter, FeatureChecker featureConfig,
                             AdUnitResolver floorPriceProvider, TimeTracker analyticsTracker,
                             AdInfoHelper adInfoProvider, RevenueListener showTracker,
                             SolmevelAdManager appSolmevelHelper, AdLoadFailureReporter loadFailureReporter) {
        this.timeWindowMillis = 3000L;
        this.eventParams = new HashMap<>();
        this.extraListener = null;
        this.manualExpirationTimer = null;
        this.eventSink = null;
        this.pendingFadsParams = null;
        this.placement = null;
        this.tag = null;
        this.showCalled = false;
        this.isImpressionReceived = false;
        this.isHiddenState = true;
        this.isRewardStateBroken = false;
        this.creativeId = "";
        this.revenue = 0.0D;
        this.adUnitId = "";
        this.segmentedAdUnitId = null;
        this.networkName = "";
        this.adFormat = "";
        this.revenuePrecision = "";
        this.dspId = "";
        this.waterfallName = "";
        this.networkPlacement = "";
        this.dspName = "";
        this.adReviewCreativeId = "";
        this.generatedCreativeId = "";
        this.waterfallTestName = "";
        // The ad unit is read from the params before the MAX object is built, so the first request
        // goes to the configured default unit.
        this.adUnitId = fadsParams.getAdUnitInterstitial();
        this.interstitialAd = new MaxInterstitialAd(this.adUnitId, activity);
        this.protectionTimer = new FAdsClosedStateProtectionTimer(activity);
        this.fadsParams = fadsParams;
        this.revenueTracker = revenueTracker;
        this.impressionReporter = impressionReporter;
        this.floorPriceProvider = floorPriceProvider;
        this.analyticsTracker = analyticsTracker;
        this.adInfoProvider = adInfoProvider;
        this.showTracker = showTracker;
        // Rebuilt whenever pending params are applied, and reset after every successful load. Its
        // nextDelay value spaces out retries after failed loads.
        this.retryDelays = new FAdsRetryDelay(15000L, fadsParams.getRewardedRoutes());
        this.activity = activity;
        this.listener = listener;
        this.impressionCallback = impressionCallback;
        this.featureConfig = featureConfig;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.appSolmevelHelper = appSolmevelHelper;
        this.loadFailureReporter = loadFailureReporter;
        // If the app is not in the foreground here, the initial loadAd returns without a request
        // and loading waits for setActive(true).
        this.isActive = AppLifecycle.isAppForeground();
        // Listeners must be attached before the first loadAd, or the callbacks of that first
        // request would not reach this controller.
        configureListeners(this.interstitialAd);
        // With auto-show on, the interstitial delay from the params is turned into a string and
        // becomes the "type" field of the first request event. Without auto-show, that field is
        // left out.
        if (featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL)) {
            String delay = String.valueOf(fadsParams.getDelayInterstitial());
            loadAd(delay);
        } else {
            loadAd((String) null);
        }
    }

    private boolean isWithinLoadWindow() {
        // Example: a request at 10,000 ms and a load at 12,500 ms give 2,500 ≤ 3,000, so auto-show
        // may fire. A load at 13,200 ms gives 3,200 and does not. Both values come from the
        // auto-show path only.
        return this.loadedTimeMillis - this.loadRequestTimeMillis <= 3000L;
    }

    private boolean isSegmentedByAdUnit() {
        FeatureChecker configVUp = this.featureConfig;
        FeatureFlag configKey = FeatureFlag.SEGMENTATION_BY_ADUNIT_INTERSTITIAL;
        return configVUp.isFeatureEnabled(configKey);
    }

    /**
     * Callback of the manual expiration timer. It rebuilds the ad object on the default unit and
     * marks the reward state broken, so isReadyToShow turns false and loadInterstitial does not
     * return early on the expired ad. It then reloads with the type "manualExpired". Returning
     * Unit satisfies the Kotlin function type.
     */
    private Unit handleManualExpiration() {
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL)) {
            reloadInterstitialAd(this.fadsParams.getAdUnitInterstitial());
            setRewardStateBroken(true);
            setShowCalled(false);
            loadAd("manualExpired");
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs after a failed load. If a segmented unit other than the default was in use, the default
     * becomes the target, so the next loadAd switches back through applySegmentation.
     */
    private void resetAdUnitIfNoFill() {
        if (isSegmentedByAdUnit() && isAdUnitChanged()) {
            AppLogger.log("[Segmentation WF by adUnit] reset to default adunit. Reason: No fill [interstitial]");
            this.segmentedAdUnitId = this.fadsParams.getAdUnitInterstitial();
        }
    }

    @Nullable
    private AdEventSink getEventSink() {
        return this.eventSink;
    }

    @Nullable
    private ExpirationController getManualExpirationTimer() {
        // Checks the flag on every call. When the flag is on, the controller is created on first
        // use and then reused. When it is off, any existing controller is dropped and null is
        // returned, so callers must test for null.
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL)) {
            if (this.manualExpirationTimer == null) {
                this.manualExpirationTimer = new ManualExpirationController(
                        this.fadsParams.getInterstitialQueue(),
                        this.activity,
                        AdType.INTERSTITIAL);
            }
        } else {
            this.manualExpirationTimer = null;
        }
        return this.manualExpirationTimer;
    }

    private boolean isAdUnitChanged() {
        // False when adUnitId is null. Otherwise true when the current unit differs from the
        // default in the active params.
        return this.adUnitId != null && !this.adUnitId.equals(this.fadsParams.getAdUnitInterstitial());
    }

    boolean isHiddenState() {
        return this.isHiddenState;
    }

    /**
     * The ad counts as ready if either the loaded flag or the SDK's own isReady says so. With the
     * SolmevelHelper flag on, an ad is excluded only when it is both blocked and blocking is enabled.
     * A broken reward state always makes the result false, even for a loaded ad.
     */
    final boolean isReadyToShow() {
        boolean isReady;
        FeatureChecker config = this.featureConfig;
        FeatureFlag solmevel = FeatureFlag.IS_APP_SOLMEVEL_INTERSTITIAL;
        if (config.isFeatureEnabled(solmevel)) {
            boolean isAdBlocked = this.appSolmevelHelper.isInterstitialBlocked(this.interstitialAd) && this.appSolmevelHelper.isInterstitialBlockEnabled();
            isReady = this.isAdLoaded && !isAdBlocked
                    || this.interstitialAd != null && this.interstitialAd.isReady() && !isAdBlocked;
        } else {
            isReady = this.isAdLoaded || this.interstitialAd != null && this.interstitialAd.isReady();
        }

        return isReady && !this.isRewardStateBroken;
    }

    final boolean isShowCalled() {
        return this.showCalled;
    }

    final void show() {
        // Revenue is resolved again from the stored revenue value. The show event therefore
        // carries the value found at load or display, not a new SDK figure.
        this.adPackage = this.revenueTracker.resolveRevenue(
                this.listener,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF,
                this.revenue,
                this.adUnitId,
                this.networkName
        );
        // The show event is built from the ad fields stored by the last load or display callback.
        // Placement and tag become empty strings when they are unset.
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        this.eventParams.put("adUnit", this.adUnitId);
        this.eventParams.put("placement", this.getPlacement() == null ? "" : this.getPlacement());
        this.eventParams.put("tag", this.getTag() != null ? this.getTag() : "");
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "revenue", this.adPackage.getStringRevenue());
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id", this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext", this.adReviewCreativeId);
        this.eventParams.put("precision", this.revenuePrecision);
        this.eventParams.put("dsp_id", this.dspId);
        this.eventParams.put("dsp_name", this.dspName);
        FAdsConfigUtils.putMediation(this.eventParams);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(this.eventParams, this.networkName, this.networkPlacement);
        this.addFloorFrom(this.eventParams);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfallTestName",
                this.waterfallTestName);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), sink -> {
            this.dispatchShow(sink);
        });
        AppLogger.log("interstitial show called %s ", this.eventParams);
        // Passes a reason string to the expiration controller's stopTimer. onAdLoaded starts that
        // same controller and every load request stops it again.
        this.reportManualExpirationEvent("the display of the ad was invoked");
        this.showTracker.onRevenue(this.adPackage.getStringRevenue());
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_interstitial_show", this.eventParams, FAdsEventLevel.DEFAULT.getLevel());
            this.listener.FAdsStartedFullscreen();
        }

        // Clearing isAdLoaded before showAd leaves isReadyToShow to the SDK's own isReady for the
        // rest of the display.
        this.isAdLoaded = false;
        if (this.interstitialAd != null) {
            this.interstitialAd.showAd();
        }
    }

    @Nullable
    public String getNetworkName() {
        return this.networkName;
    }

    @Nullable
    String getNetworkPlacement() {
        return this.networkPlacement;
    }

    @Nullable
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Nullable
    public final String getAdReviewCreativeId() {
        return this.adReviewCreativeId;
    }

    final String getAdUnit() {
        return this.adUnitId;
    }

    @Nullable
    String getTag() {
        return this.tag;
    }

    @Nullable
    public String getCreativeId() {
        return this.creativeId;
    }

    @Nullable
    final Activity getActivity() {
        return this.activity;
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
        // Click data is refreshed from the clicked MaxAd. Null creative, DSP and review ids become
        // empty strings so the event fields are never null.
        this.networkName = maxAd.getNetworkName();
        this.adUnitId = maxAd.getAdUnitId();
        this.creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        this.revenuePrecision = maxAd.getRevenuePrecision();
        this.dspId = maxAd.getDspId() != null ? maxAd.getDspId() : "";
        this.dspName = maxAd.getDspName() != null ? maxAd.getDspName() : "";
        this.adReviewCreativeId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        this.networkPlacement = maxAd.getNetworkPlacement();
        this.waterfallTestName = WaterfallTimings.testNameOfAd(maxAd);
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        this.eventParams.put("adUnit", this.adUnitId);
        this.eventParams.put("placement", this.getPlacement() == null ? "" : this.getPlacement());
        this.eventParams.put("tag", this.getTag() != null ? this.getTag() : "");
        this.eventParams.put("precision", this.revenuePrecision);
        this.eventParams.put("dsp_id", this.dspId);
        this.eventParams.put("dsp_name", this.dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(this.eventParams, this.networkName, this.networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id",
                this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext",
                this.adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfallTestName",
                this.waterfallTestName);
        FAdsConfigUtils.putMediation(this.eventParams);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), sink -> {
            this.dispatchClicked(sink);
        });
        // The time tracker is started before EVENT_ID and USER_ID are added. The listener events
        // that follow carry those two extra keys.
        this.analyticsTracker.start("ad_interstitial_click", this.eventParams);
        // A new random UUID per click gives each click event its own identifier.
        this.eventParams.put("EVENT_ID", UUID.randomUUID().toString());
        this.eventParams.put("USER_ID", this.fadsParams.getUserId());
        AppLogger.log("interstitial clicked %s ", this.eventParams);

        if (this.listener != null) {
            this.listener.FAdsEventImmediately("ad_interstitial_click", this.eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            this.listener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_interstitial_click"),
                    this.eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }
    }

    @Override
    public final void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        // Forwards the MaxAd fields to reportShowFailed, which does the state reset, the reporting
        // and the reload.
        this.reportShowFailed(maxAd.getAdUnitId(), maxAd.getNetworkName(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), maxError);
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
        // Marks the ad as on screen with a real impression. isImpressionPending and
        // enableClosedStateProtection depend on these two values until onAdHidden resets them.
        this.isHiddenState = false;
        this.setImpressionReceived(true);
        this.creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        this.adReviewCreativeId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        this.networkName = maxAd.getNetworkName();
        this.adUnitId = maxAd.getAdUnitId();
        this.revenuePrecision = maxAd.getRevenuePrecision();
        this.dspId = maxAd.getDspId() != null ? maxAd.getDspId() : "";
        this.dspName = maxAd.getDspName() != null ? maxAd.getDspName() : "";
        this.waterfallName = this.getWaterfallName(maxAd);
        this.networkPlacement = maxAd.getNetworkPlacement();
        this.waterfallTestName = WaterfallTimings.testNameOfAd(maxAd);
        // Revenue is resolved again at display, and its double value replaces the stored revenue.
        // onAdRevenuePaid and later show events use it.
        this.adPackage = this.revenueTracker.resolveRevenue(this.listener, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, maxAd.getRevenue(), this.adUnitId, this.networkName);
        this.revenue = this.adPackage.getDoubleRevenue();
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        this.eventParams.put("adUnit", this.adUnitId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "revenue", this.adPackage.getStringRevenue());
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id", this.creativeId);
        // The impression event carries the resolved revenue twice: as revenue, which is added only
        // when non-empty, and as value with a fixed USD currency.
        this.eventParams.put("value", this.adPackage.getStringRevenue());
        this.eventParams.put("currency", "USD");
        this.eventParams.put("placement", this.getPlacement() == null ? "" : this.getPlacement());
        this.eventParams.put("tag", this.getTag() != null ? this.getTag() : "");
        this.eventParams.put("precision", this.revenuePrecision);
        this.eventParams.put("dsp_id", this.dspId);
        this.eventParams.put("dsp_name", this.dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(this.eventParams, this.networkName, this.networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext", this.adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfall", this.waterfallName);
        this.addFloorFrom(this.eventParams);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfallTestName", this.waterfallTestName);
        // The flags field is added only when adInfoProvider finds the response of the network that
        // loaded, and it encodes only whether that network was bidding.
        MaxNetworkResponseInfo adInfo = this.adInfoProvider.findLoadedNetworkResponse(maxAd);
        if (adInfo != null) {
            FlagsParams flags = (new FlagsParams.Builder())
                    .setBidding(adInfo.isBidding())
                    .build();

            this.eventParams.put("flags", this.adInfoProvider.encodeFlags(flags));
        }

        FAdsConfigUtils.putMediation(this.eventParams);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchDisplayed(sink);
        });
        AppLogger.log("interstitial shown %s ", this.eventParams);
        if (this.impressionCallback != null) {
            this.impressionCallback.onRevenue(this.adPackage.getStringRevenue(), FAdsImpressionData.Companion.buildImpressionParams(this.networkName, this.adUnitId, this.adFormat, this.adPackage.getStringRevenue(), this.revenuePrecision));
        }

        if (this.listener != null) {
            AdjustEventSender.Companion.sendEventImmediatelyAdjust(this.listener, this.featureConfig, "ad_interstitial_impression", this.eventParams, FAdsEventLevel.DEBUG.getLevel());
            this.listener.FAdsEvent("ad_interstitial_impression", this.eventParams, FAdsEventLevel.DEBUG.getLevel());
            this.listener.FAdsOnImpressionRevenue(2, this.adPackage.getStringRevenue());
        }

        this.impressionReporter.reportImpression(this.networkName, this.adUnitId, this.adFormat, this.adPackage.getStringRevenue(), this.revenuePrecision, this.listener, this.featureConfig);
        // After display, the loaded and loading flags are cleared, so the next load is not blocked
        // while the ad is on screen.
        this.lastEventTimeMillis = SystemClock.elapsedRealtime();
        this.isAdLoaded = false;
        this.isStartLoading = false;
        // The display callback is run through cancelProtectionOnDisplay, which logs before
        // invoking it.
        NullSafeUtils.INSTANCE.ifPresent(this.displayCallback, (callback) -> {
            cancelProtectionOnDisplay(callback);
        });
        FeatureChecker config = this.featureConfig;
        FeatureFlag key = FeatureFlag.IS_SHOW_INTER_REWARDED_ON_FAIL;
        // grantReward clears the needed flag before it calls FAdsShouldReward, so one request for
        // a reward leads to at most one grant.
        if (config.isFeatureEnabled(key) &&
                this.fadsParams.isInterShowRewardedNeeded()) {
            NullSafeUtils.INSTANCE.ifPresent(this.listener, (this::grantReward));
        }
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL)) {
            this.fadsParams.logInterstitialEvent("ad_interstitial_impression");
        }
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
        // The hide undoes the show state: showCalled, hidden and impression go back to their idle
        // values before the close event is built.
        this.showCalled = false;
        this.isHiddenState = true;
        this.setImpressionReceived(false);
        this.lastEventTimeMillis = SystemClock.elapsedRealtime();
        this.networkName = maxAd.getNetworkName();
        this.adUnitId = maxAd.getAdUnitId();
        this.creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        this.eventParams.put("adUnit", this.adUnitId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id", this.creativeId);
        // On close, creative_id_ext comes from generatedCreativeId, the id from
        // onCreativeIdGenerated, not from the ad-review id used by the other events.
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext", this.generatedCreativeId);
        FAdsConfigUtils.putMediation(this.eventParams);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchHidden(sink);
        });
        AppLogger.log("interstitial closed %s ", this.eventParams);
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_interstitial_close", this.eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }

        this.isAdLoaded = false;
        this.isStartLoading = false;
        // A hide arrived, so the closed-state protection timer is stopped before it can force a
        // reload.
        this.protectionTimer.stopTimer("interstitial");
        // While active, the next load is posted after a fixed 500 ms. isRetryScheduled blocks
        // other loadAd calls until the runnable clears it.
        if (this.isActive) {
            this.isRetryScheduled = true;
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdController.this.isRetryScheduled = false;
                    InterstitialAdController.this.loadAd((String) null);
                }
            }, 500L);
        } else {
            // While inactive, nothing is scheduled. With the connection check on and the device
            // offline, a skipped event is sent. Otherwise only a log line is written, and
            // setActive(true) starts the next load later.
            FeatureChecker config = InterstitialAdController.this.featureConfig;
            FeatureFlag key = FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START;
            boolean noConnection = config.isFeatureEnabled(key) && !FAdsConnection.isConnected();
            if (noConnection) {
                this.setInactive();
                if (this.isColdStart) {
                    this.sendSkippedEvent("coldstart");
                } else {
                    this.sendSkippedEvent("hotstart");
                }
            } else {
                AppLogger.log("Interstitial, error to invoke feature isNeedCheckConnection: %s", FAdsConnection.isConnected());
            }
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError maxError) {
        // The failed waterfall is reported first. The waterfall name and test name are then taken
        // from the error and stored for the failure event.
        WaterfallTimings.reportInterstitialWaterfall(this.activity, false, maxError.toString());
        this.waterfallName = this.getErrorWaterfallName(maxError);
        this.adUnitId = adUnitId;
        this.waterfallTestName = WaterfallTimings.testNameOfError(maxError);
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("error", FAdsConfigUtils.trimToMaxLength(maxError.getMessage()));
        this.eventParams.put("error_code", String.valueOf(maxError.getCode()));
        this.eventParams.put("adUnit", this.adUnitId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfall", this.waterfallName);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfallTestName", this.waterfallTestName);
        FAdsConfigUtils.putMediation(this.eventParams);
        WaterfallTimings.addLatencyEvent(this.listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, maxError.getWaterfall(), maxError.getRequestLatencyMillis(), this.eventParams);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchLoadFailed(sink);
        });
        WaterfallTimings.logErrorWaterfall(maxError);
        AppLogger.log("interstitial failed to load %s ", this.eventParams);
        // The loading guard is cleared before any reload path, so the retry or post-bid logic can
        // start a new request.
        this.isStartLoading = false;
        this.resetAdUnitIfNoFill();
        if (this.isColdStart) {
            this.isColdStart = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_INTERSTITIAL, "0");
        }

        FeatureChecker configBidding = this.featureConfig;
        FeatureFlag keyBidding = FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL;
        // With post-bid on, only the post-bid reporter hears of the failure. No failure event,
        // failure report, retry or load-fail callback happens here.
        if (configBidding.isFeatureEnabled(keyBidding)) {
            NullSafeUtils.INSTANCE.ifPresent(this.getExtraListener(), (postBid) -> {
                this.dispatchPostBidLoadFailed(postBid);
            });
        } else {
            if (this.listener != null) {
                this.listener.FAdsEvent("ad_interstitial_failed", this.eventParams, FAdsEventLevel.DEFAULT.getLevel());
            }

            // Without post-bid, the retry is scheduled through resetAndRetryLoad, and the
            // load-fail callback, if set, runs right after.
            this.loadFailureReporter.reportLoadFailure(adUnitId, maxError);
            this.resetAndRetryLoad();
            NullSafeUtils.INSTANCE.ifPresent(this.loadFailCallback, Function0::invoke);
        }
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd maxAd) {
        // The flag is read once and reused at the end of the method to decide on auto-show.
        boolean autoShow = this.featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL);
        if (autoShow) {
            this.loadedTimeMillis = SystemClock.elapsedRealtime();
        }
        // Copies the loaded ad's fields and resolved revenue into the controller before the cached
        // event is built from them.
        this.updateFromAd(maxAd);
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        this.eventParams.put("adUnit", this.adUnitId);
        this.eventParams.put("precision", this.revenuePrecision);
        this.eventParams.put("dsp_id", this.dspId);
        this.eventParams.put("dsp_name", this.dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(this.eventParams, this.networkName, this.networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "revenue", this.adPackage.getStringRevenue());
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfall", this.waterfallName);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id", this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext", this.adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "waterfallTestName", this.waterfallTestName);
        MaxNetworkResponseInfo adInfo = this.adInfoProvider.findLoadedNetworkResponse(maxAd);
        if (adInfo != null) {
            FlagsParams flags = (new FlagsParams.Builder())
                    .setBidding(adInfo.isBidding())
                    .build();

            this.eventParams.put("flags", this.adInfoProvider.encodeFlags(flags));
        }

        FAdsConfigUtils.putMediation(this.eventParams);
        WaterfallTimings.addLatencyEvent(this.listener,
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                maxAd.getWaterfall(),
                maxAd.getRequestLatencyMillis(),
                this.eventParams);
        this.addFloorFrom(this.eventParams);
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchLoaded(sink);
        });
        AppLogger.log("interstitial loaded %s ", this.eventParams);
        WaterfallTimings.logAdWaterfall(maxAd);
        WaterfallTimings.reportInterstitialWaterfall(this.activity, true, null);
        // Sets the loaded state that isReadyToShow reads, and clears the loading guard so a later
        // loadAd is possible.
        this.isAdLoaded = true;
        this.isStartLoading = false;
        if (this.isColdStart) {
            this.isColdStart = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_INTERSTITIAL, "1");
        }

        // A successful load resets the retry delays, so the next failure starts again from the
        // first delay.
        this.retryDelays.reset();
        // Starts manual expiration for the network that filled. When it expires,
        // handleManualExpiration rebuilds the ad and reloads.
        this.startManualExpirationTimer(this.networkName);
        // May pick a different ad unit for the next load based on this ad's revenue. The switch
        // takes effect only in applySegmentation during the next loadAd.
        this.applyRevenueFloor(this.revenue);
        FeatureChecker configBidding = this.featureConfig;
        FeatureFlag keyBidding = FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL;
        if (configBidding.isFeatureEnabled(keyBidding)) {
            NullSafeUtils.INSTANCE.ifPresent(this.getExtraListener(), (postBid) -> {
                this.dispatchPostBidLoaded(postBid);
            });
        } else if (this.listener != null) {
            this.listener.FAdsEvent("ad_interstitial_cached", this.eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
        // Auto-show needs all four: the flag, an enabled interstitial event tracker, a load within
        // 3,000 ms of its request, and a set autoShowCallback.
        if (autoShow && fadsParams.getInterstitialEventTracker() != null && fadsParams.getInterstitialEventTracker().isEnabled() && isWithinLoadWindow()) {
            AppLogger.log("trigger to show interstitial, feature auto showInterstitial is on.");
            NullSafeUtils.INSTANCE.ifPresent(this.autoShowCallback, Function0::invoke);
        } else {
            AppLogger.log("trigger to show interstitial, feature auto showInterstitial is off.");
        }
    }

    @Override
    public void onAdRequestStarted(String adUnitId) {
        // Reported only under its own flag, in a separate map, so the shared eventParams is left
        // untouched.
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_EVENT_REQUEST_STARTED)) {
            this.sendRequestStartedEvent(adUnitId);
        }
    }

    @Override
    public final void onAdRevenuePaid(MaxAd maxAd) {
        // Passes the stored resolved revenue along with the MaxAd, so the revenue tracker gets
        // both the SDK figure and the controller's own value.
        this.revenueTracker.onRevenuePaid(maxAd, this.listener, AdType.INTERSTITIAL, this.getRevenue());
        AppLogger.log("interstitial onAdRevenuePaid, revenue: %s, %s ", maxAd.getRevenue(), maxAd.toString());
    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
    }

    @Override
    public void onCreativeIdGenerated(String s, MaxAd maxAd) {
        // Kept until the next load request clears it, and sent with the close event.
        this.generatedCreativeId = s;
        AppLogger.log("Interstitial. Creative id generated");
    }

    @Nullable
    AdLifecycleReporter getExtraListener() {
        return this.extraListener;
    }

    final String getAdFormat() {
        return this.adFormat;
    }

    @Nullable
    public final String getAdPackageValue() {
        // Returns an empty string until a revenue has been resolved for the first time.
        return this.adPackage != null ? this.adPackage.getStringRevenue() : "";
    }

    public final double getRevenue() {
        return this.revenue;
    }

    /**
     * Returns the live shared map, not a copy, so callers see whatever event was built last.
     */
    final HashMap<String, String> getEventParams() {
        return this.eventParams;
    }

    @Nullable
    String getPlacement() {
        return this.placement;
    }

    final long getLastEventTime() {
        return this.lastEventTimeMillis;
    }

    /**
     * Clears the load, show and impression state and stops the protection timer. It then schedules
     * a reload after the next retry delay, or, when inactive, handles the offline case the same
     * way onAdHidden does.
     */
    protected final void resetAndRetryLoad() {
        this.isAdLoaded = false;
        this.isStartLoading = false;
        this.setShowCalled(false);
        this.setImpressionReceived(false);
        this.protectionTimer.stopTimer("interstitial");
        if (this.isActive) {
            this.isRetryScheduled = true;
            // Each call takes the next value from retryDelays. A successful load resets the
            // sequence.
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InterstitialAdController.this.isRetryScheduled = false;
                    InterstitialAdController.this.loadAd((String) null);
                }
            }, this.retryDelays.nextDelay());
        } else {
            FeatureChecker config = InterstitialAdController.this.featureConfig;
            FeatureFlag key = FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START;
            boolean noConnection = config.isFeatureEnabled(key) && !FAdsConnection.isConnected();
            if (noConnection) {
                this.setInactive();
                if (this.isColdStart) {
                    this.sendSkippedEvent("coldstart");
                } else {
                    this.sendSkippedEvent("hotstart");
                }
            } else {
                AppLogger.log("Interstitial, error to invoke feature isNeedCheckConnection: %s", FAdsConnection.isConnected());
            }
        }
    }

    private void setImpressionReceived(boolean impressionReceived) {
        this.isImpressionReceived = impressionReceived;
    }

    private void setRewardStateBroken(boolean brokenState) {
        this.isRewardStateBroken = brokenState;
    }

    private void dispatchLoadFailed(AdEventSink sink) {
        sink.onAdLoadFailed(this.eventParams);
    }

    private void dispatchLoaded(AdEventSink sink) {
        sink.onAdLoaded(this.eventParams);
    }

    private void dispatchShow(AdEventSink sink) {
        sink.onShow(this.eventParams);
    }

    public void setAutoShowCallback(Function0<Unit> callback) {
        this.autoShowCallback = callback;
    }

    final void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    final void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    void setEventSink(@Nullable AdEventSink sink) {
        this.eventSink = sink;
    }

    /**
     * Does nothing unless the manual-expiration flag gives a controller. The network name is
     * passed both raw and mapped, with handleManualExpiration as the expiry action.
     */
    private void startManualExpirationTimer(@Nullable String networkName) {
        if (this.getManualExpirationTimer() != null) {
            this.getManualExpirationTimer().startTimer(networkName,
                    NetworkNameMapper.INSTANCE.mapNetworkName(networkName), () -> this.handleManualExpiration());
        }
    }

    private void reportManualExpirationEvent(String content) {
        if (this.getManualExpirationTimer() != null) {
            this.getManualExpirationTimer().stopTimer(content);
        }
    }

    /**
     * The current ad is registered with SolmevelHelper before it is destroyed, when that flag is on.
     * A new object is created with all listeners re-attached. After destroy() the activity is
     * null, so interstitialAd stays null and later loads issue no request.
     */
    private void reloadInterstitialAd(String adUnitId) {
        if (this.interstitialAd != null) {
            if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_INTERSTITIAL)) {
                this.appSolmevelHelper.registerInterstitials(this.interstitialAd);
            }

            this.interstitialAd.destroy();
        }

        this.interstitialAd = null;
        if (this.activity != null) {
            this.interstitialAd = new MaxInterstitialAd(adUnitId, this.activity);
            this.configureListeners(this.interstitialAd);
        }
    }

    /**
     * Sends nothing when no listener is set. The start label reaches reportSkipped as its first
     * argument.
     */
    private void sendSkippedEvent(@NonNull String placement) {
        NullSafeUtils.INSTANCE.ifPresent(this.listener, (listener) -> {
            this.reportSkipped(placement, listener);
        });

    }

    private void dispatchFailToPlay(AdEventSink sink) {
        sink.onFailToPlay(this.eventParams);
    }

    private void dispatchFailToShow(AdEventSink sink) {
        sink.onAdShowFailed(this.eventParams);
    }

    /**
     * Expiration networks are updated at once, but the ad unit and retry settings change only when
     * the next load calls applyPendingParams.
     */
    final void setFadsParams(@NonNull FAdsParams fadsParams) {
        this.pendingFadsParams = fadsParams;
        this.applyFadsParams(fadsParams);
        AppLogger.log("interstitial setFadsParamsUpdated ok %s ", new Object[]{fadsParams});
    }

    void setExtraListener(@Nullable AdLifecycleReporter postBid) {
        this.extraListener = postBid;
    }

    /**
     * The timer is armed only when the ad is on screen and either show was called or an impression
     * is pending. If no hide arrives before it fires, the action resets the state as a hide would,
     * marks the reward state broken and reloads.
     */
    protected void enableClosedStateProtection() {
        if (this.isImpressionPending() || this.isShowCalled()) {
            if (!this.isHiddenState()) {
                // The timer action clears isRetryScheduled and isStartLoading, so its loadAd is
                // not blocked by a stale pending retry or load.
                protectionTimer.startTimer("interstitial", new Action() {
                    @Override
                    public void invoke() {
                        AppLogger.log("inter stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                        InterstitialAdController.this.setShowCalled(false);
                        InterstitialAdController.this.isStartLoading  = false;
                        InterstitialAdController.this.isHiddenState = true;
                        InterstitialAdController.this.showCalled = false;
                        InterstitialAdController.this.isRetryScheduled = false;
                        InterstitialAdController.this.setImpressionReceived(false);
                        InterstitialAdController.this.setRewardStateBroken(true);
                        InterstitialAdController.this.loadAd((String) null);
                    }
                });
                return;
            }
        }

        AppLogger.log("inter enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", this.isImpressionPending());
        AppLogger.log("inter enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", this.isShowCalled());
    }

    private void dispatchDisplayed(AdEventSink sink) {
        sink.onAdDisplayed(this.eventParams);
    }

    private void setInactive() {
        this.isActive = false;
    }

    /**
     * Only touches the manual expiration controller, and only while its flag is on.
     */
    private void applyFadsParams(FAdsParams fadsParams) {
        if (this.getManualExpirationTimer() != null) {
            this.getManualExpirationTimer().setNetworksExpired(fadsParams.getInterstitialQueue());
        }
    }

    /**
     * Used as the refresh hook of ExpiredAdReporter, so an ad reloaded after expiry updates the
     * stored fields. It returns Unit for the Kotlin function type.
     */
    private Unit updateAdInfo(MaxAd ad) {
        this.updateFromAd(ad);
        return Unit.INSTANCE;
    }

    public void setDisplayCallback(@NotNull Function0<Unit> callback) {
        this.displayCallback = callback;
    }

    final void setShowCalled(boolean value) {
        this.showCalled = value;
    }

    /**
     * Handles a show that never reached the SDK. It marks the reward state broken, clears
     * showCalled and reports fail-to-show with an AdNotShownError. Unlike reportShowFailed, it
     * starts no reload.
     */
    public final void onShowFailed(@Nullable String adUnitId) {
        this.setRewardStateBroken(true);
        this.setShowCalled(false);
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL)) {
            this.fadsParams.setLogTag("repeatShowAfterFailToShow");
            this.fadsParams.logInterstitialEvent("ad_interstitial_failtoshow");
        }
        this.reportFailToPlay(adUnitId, new AdNotShownError("interstitial"));
    }

    /**
     * Must run for every new MaxInterstitialAd, both in the constructor and in
     * reloadInterstitialAd. With the Solmevel flag on, the lifecycle listener is the wrapper
     * returned by appSolmevelHelper instead of this controller directly.
     */
    private void configureListeners(MaxInterstitialAd ad) {
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_INTERSTITIAL)) {
            ad.setListener(
                    this.appSolmevelHelper
                            .wrapInterstitial(new TrackingAction(this),
                                    this,
                                    ad, "interstitial"));
        } else {
            ad.setListener(this);
        }

        ad.setRevenueListener(this);
        ad.setAdReviewListener(this);
        ad.setRequestListener(this);
        // The expiration listener gets the revenue tracker and updateAdInfo, so an ad expired and
        // reloaded by the SDK refreshes the stored ad fields.
        ad.setExpirationListener(new ExpiredAdReporter(
                this.listener,
                "interstitialMainExpiredReloaded",
                this.featureConfig,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF,
                this.revenueTracker,
                this::updateAdInfo
        ));
    }

    /**
     * Runs at the start of each real load. Pending params with a non-empty ad unit replace the
     * active ones, rebuild the retry delays and recreate the ad object on the new unit. Params
     * with an empty unit stay pending.
     */
    private void applyPendingParams() {
        if (this.pendingFadsParams != null && !TextUtils.isEmpty(this.pendingFadsParams.getAdUnitInterstitial())) {
            this.adUnitId = this.pendingFadsParams.getAdUnitInterstitial();
            this.fadsParams = this.pendingFadsParams;
            this.pendingFadsParams = null;
            this.retryDelays = new FAdsRetryDelay(15000L, this.fadsParams.getRewardedRoutes());
            this.reloadInterstitialAd(this.adUnitId);
            AppLogger.log("interstitial updated fAdsParams ok: %s ", this.fadsParams);
            AppLogger.log("interstitial a new adUnitInterstitial: %s ", this.fadsParams.getAdUnitInterstitial());
        }
    }

    /**
     * Uses its own map and tags it with the event name "max_request_started" under the shared
     * "ad_sdk_data" event.
     */
    private void sendRequestStartedEvent(String adUnitId) {
        HashMap<String, String> data = new HashMap();
        data.put("event", "max_request_started");
        data.put("adUnit", adUnitId);
        FAdsConfigUtils.putMediation(data);
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_sdk_data", data, FAdsEventLevel.DEFAULT.getLevel());
        }

    }

    /**
     * Only an inactive-to-active change, with no load in progress, schedules work: after 1,000 ms
     * it checks the connection and loads if no ad is ready and show is not pending. Any other call
     * just logs.
     */
    final void setActive(boolean active) {
        if (this.isActive != active && active && !this.isStartLoading) {
            this.isActive = true;
            AppLogger.log("interstitial setActive: %s ", active);
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FeatureChecker config = InterstitialAdController.this.featureConfig;
                    FeatureFlag key = FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START;
                    boolean canLoad = !config.isFeatureEnabled(key) || FAdsConnection.isConnected();
                    if (canLoad) {
                        if (!InterstitialAdController.this.isReadyToShow() && !InterstitialAdController.this.isShowCalled()) {
                            InterstitialAdController.this.loadAd((String) null);
                        } else {
                            InterstitialAdController.this.logSetActiveError(active);
                        }
                    } else {
                        InterstitialAdController.this.setInactive();
                    }
                }
            }, 1000L);
        } else {
            this.logSetActiveError(active);
        }

        // The final assignment always applies, so setActive(false) marks the controller inactive.
        // Later retry runnables then reach loadAd and stop at its isActive check.
        this.isActive = active;
    }

    /**
     * Stops activity first so queued loads end early, then stops the timer and destroys the SDK
     * object. A null activity keeps reloadInterstitialAd from building a new ad.
     */
    final void destroy() {
        this.setActive(false);
        this.protectionTimer.stopTimer("interstitial");
        NullSafeUtils.INSTANCE.ifPresent(this.interstitialAd, (ad) -> {
            ad.destroy();
        });
        this.interstitialAd = null;
        this.activity = null;
    }

    private void clearCreativeId() {
        this.generatedCreativeId = "";
    }

    private void dispatchClicked(AdEventSink sink) {
        sink.onAdClicked(this.eventParams);
    }

    private void dispatchPostBidDisplayFailed(AdLifecycleReporter postBid) {
        postBid.onAdFailed(this.eventParams);
    }

    private void onAppHarbBlocked(AppSolmevelData callback) {
        if (this.appSolmevelHelper.isInterstitialBlockEnabled()) {
            throw new NullPointerException();
        }

        if (this.appSolmevelHelper.isInterstitialReportEnabled()) {
            this.appSolmevelHelper.blockInterstitial(this.activity, this, 2, callback);
        } else {
            AppLogger.log("interstitial onAppHarbAdBlockedCallbackInvoked error, all InterstitialModes are empty.");
        }
    }

    private void dispatchRequest(AdEventSink sink) {
        sink.onRequest(this.eventParams);
    }

    /**
     * True only between onAdDisplayed and a hide or a protection reset, because display sets both
     * values and those paths clear them.
     */
    private boolean isImpressionPending() {
        return !this.isHiddenState() && this.isImpressionReceived;
    }

    private void dispatchHidden(AdEventSink sink) {
        sink.onHidden(this.eventParams);
    }

    final void setListener(FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    private void dispatchPostBidLoaded(AdLifecycleReporter postBid) {
        postBid.onAdDisplayed(this.eventParams);
    }

    public void setLoadFailCallback(@NotNull Function0<Unit> callback) {
        this.loadFailCallback = callback;
    }

    private static void cancelProtectionOnFailToPlay(Function0 callback) {
        AppLogger.log("interstitial onInterstitialAdFailToPlay, cancelProtectionInCaseNothingFullAdShown");
        callback.invoke();
    }

    /**
     * Returns an empty string when the ad has no waterfall or the waterfall has no name, so
     * putIfNotEmpty leaves the field out.
     */
    private String getWaterfallName(MaxAd ad) {
        return ad.getWaterfall() != null && ad.getWaterfall().getName() != null ? ad.getWaterfall().getName() : "";
    }

    /**
     * Entry point for every load. Offline under the connection check, it goes inactive and sends a
     * skipped event. When inactive, it returns. Otherwise it starts a load only when none is
     * running or scheduled.
     */
    void loadAd(@Nullable String type) {
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            this.setInactive();
            this.sendSkippedEvent(this.isColdStart ? "coldstart" : "hotstart");
        } else {
            if (!this.isActive) {
                return;
            }
            // isStartLoading is set before the async header-bidding auction, so a second loadAd
            // during the auction only logs.
            if (!this.isStartLoading && !this.isRetryScheduled) {
                this.isStartLoading = true;
                this.applyPendingParams();
                this.applySegmentation();
                // Local extra parameters are fetched first when configured, then passed to the load request.
                if (HeaderBiddingAuction.hasBids(this.fadsParams.getInterstitialMap())) {
                    HeaderBiddingAuction.startAuction(this.activity, this.fadsParams, new ResultCallback() {
                        @Override
                        public void onResult(@Nullable String key, Object value) {
                            InterstitialAdController.this.loadInterstitial(key, value, type);
                        }
                    });
                } else {
                    this.loadInterstitial(null, null, type);
                }
            } else {
                AppLogger.log("interstitial loading in process %s ", this.eventParams);
                AppLogger.log("interstitial state, isInterstitialStartLoad: %s %s %s ", this.isStartLoading, ", isShowCalled: ", this.showCalled);
            }
        }
    }

    /**
     * With a null error, only the creative, mediation and network fields are added. With an error,
     * the SDK code and message are added along with the mediated network's code and message.
     */
    private void sendFailToPlayEvent(@Nullable MaxError maxError) {
        this.eventParams.clear();
        if (maxError != null) {
            this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
            this.eventParams.put("error", FAdsConfigUtils.trimToMaxLength(maxError.getMessage()));
            this.eventParams.put("error_code", String.valueOf(maxError.getCode()));
            this.eventParams.put("adUnit", this.adUnitId);
            this.eventParams.put("error_mediation", FAdsConfigUtils.trimToMaxLength(maxError.getMediatedNetworkErrorMessage()));
            this.eventParams.put("error_code_mediation", String.valueOf(maxError.getMediatedNetworkErrorCode()));
        }
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id", this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(this.eventParams, "creative_id_ext", this.adReviewCreativeId);
        // The sink is dispatched before the mediation and network keys are added, so it sees the
        // error and creative fields only.
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchFailToPlay(sink);
        });
        FAdsConfigUtils.putMediation(this.eventParams);
        this.eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(this.networkName));
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_interstitial_failtoplay", this.eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    private void logSetActiveError(boolean active) {
        AppLogger.log("interstitial setActive Error active: %s ", active);
        AppLogger.log("interstitial setActive Error isInterstitialStartLoad: %s ", this.isStartLoading);
        AppLogger.log("interstitial postDelayed setActive Error: ");
        AppLogger.log("interstitial postDelayed setActive isLoad(): %s ", this.isReadyToShow());
        AppLogger.log("interstitial postDelayed setActive isQueueRewardStatesBroken: %s ", this.isRewardStateBroken);
        AppLogger.log("interstitial postDelayed setActive isShowCalled(): %s ", this.isShowCalled());
    }

    /**
     * The first two parameters are the key and value of the header-bidding result. They are passed
     * to loadMaxAd as a local extra parameter. eventType becomes the request's "type" field.
     */
    void loadInterstitial(@Nullable String adUnitId, @Nullable Object listener, @Nullable String eventType) {
        FeatureChecker config = this.featureConfig;
        FeatureFlag key = FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START;
        boolean canLoad = !config.isFeatureEnabled(key) || FAdsConnection.isConnected();
        if (canLoad) {
            // An ad that is already ready ends the load here: the guard is released and no request
            // or event is sent.
            if (this.isReadyToShow()) {
                this.isStartLoading = false;
                return;
            }
            this.protectionTimer.stopTimer("interstitial");
            WaterfallTimings.markInterstitialLoad();
            // Clears the generated creative id so the next close event cannot carry the id of an
            // earlier ad.
            this.clearCreativeId();
            this.eventParams.clear();
            this.eventParams.put("connection", FAdsConnection.getConnectionType(this.activity, false));
            this.eventParams.put("adUnit", this.adUnitId);
            FAdsConfigUtils.putIfNotEmpty(this.eventParams, "type", eventType);
            FAdsConfigUtils.putMediation(this.eventParams);
            this.addFloorFrom(this.eventParams);
            NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
                this.dispatchRequest(sink);
            });
            AppLogger.log("interstitial load called %s ", this.eventParams);
            this.reportManualExpirationEvent("request for ads");
            if (this.listener != null) {
                this.listener.FAdsEvent("ad_interstitial_request", this.eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            }
            // Under auto-show, the request time is stamped for isWithinLoadWindow and the log tag
            // is cleared before the request event is logged.
            if (this.featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL)) {
                this.loadRequestTimeMillis = SystemClock.elapsedRealtime();
                this.fadsParams.setLogTag(null);
                this.fadsParams.logInterstitialEvent("ad_interstitial_request");
            }
            // With no ad object, as after destroy, no SDK request is made.
            NullSafeUtils.INSTANCE.ifPresent(this.interstitialAd, (ad) -> {
                this.loadMaxAd(adUnitId, listener,
                        ad);
            });
        } else {
            this.isStartLoading = false;
            this.setInactive();
            if (this.isColdStart) {
                this.sendSkippedEvent("coldstart");
            } else {
                this.sendSkippedEvent("hotstart");
            }
        }
    }

    /**
     * The local extra parameter is set only for a non-null key. The broken reward state is cleared
     * as soon as a request is issued.
     */
    private void loadMaxAd(String adUnitId, Object listener, MaxInterstitialAd ad) {
        if (adUnitId != null) {
            ad.setLocalExtraParameter(adUnitId, listener);
        }
        ad.loadAd();
        this.setRewardStateBroken(false);
        FeatureChecker config = this.featureConfig;
        FeatureFlag key = FeatureFlag.INTERSTITIAL_EXTRA_WF;
        // When both extra-waterfall flags are on, the load-fail callback runs right after the
        // request, without waiting for a failure.
        boolean skipExtraWf = !config.isFeatureEnabled(key) || !this.featureConfig.isFeatureEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF_IS_LAUNCH_ON_START);
        if (!skipExtraWf) {
            NullSafeUtils.INSTANCE.ifPresent(this.loadFailCallback, Function0::invoke);
        }
    }

    /**
     * Copies every tracked field from the MaxAd and resolves revenue, turning null creative,
     * review and DSP ids into empty strings. onAdLoaded and the expiration hook use it.
     */
    private void updateFromAd(@NonNull MaxAd ad) {
        this.adUnitId = ad.getAdUnitId();
        this.networkName = ad.getNetworkName();
        this.creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        this.adFormat = ad.getFormat().getLabel();
        this.adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        this.revenuePrecision = ad.getRevenuePrecision();
        this.dspId = ad.getDspId() != null ? ad.getDspId() : "";
        this.dspName = ad.getDspName() != null ? ad.getDspName() : "";
        this.waterfallName = this.getWaterfallName(ad);
        this.networkPlacement = ad.getNetworkPlacement();
        this.waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        this.adPackage = this.revenueTracker.resolveRevenue(this.listener, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, ad.getRevenue(), this.adUnitId, this.networkName);
        this.revenue = this.adPackage.getDoubleRevenue();
    }

    private void dispatchPostBidLoadFailed(AdLifecycleReporter postBid) {
        postBid.onAdClosed(this.eventParams);
    }

    private static void cancelProtectionOnDisplay(Function0 callback) {
        AppLogger.log("interstitial onAdDisplayed, cancelProtectionInCaseNothingFullAdShown");
        callback.invoke();
    }

    /**
     * The needed flag is cleared before the listener is told to reward.
     */
    private void grantReward(FAdsApplovinMaxListener listener) {
        this.fadsParams.setInterShowRewardedNeeded(false);
        listener.FAdsShouldReward();
    }

    /**
     * Marks the reward state broken and clears showCalled before reporting. With post-bid on, only
     * the post-bid listener is told and no reload happens here. Otherwise display protection is
     * cancelled and a load follows. Under auto-show, that load carries the tag just set
     * ("repeatShowAfterFailToPlay") as its type.
     */
    public final void reportShowFailed(@NonNull String adUnitId, @NonNull String networkName,
                                       @Nullable String creativeId, @Nullable String adReviewCreativeId,
                                       @NonNull MaxError maxError) {
        AppLogger.log("interstitial onAdDisplayFailed: %s ", maxError);
        // The failing ad's fields are stored before sendFailToPlayEvent runs, because that method
        // reads creativeId, adReviewCreativeId and networkName from the fields.
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId != null ? creativeId : "";
        this.adReviewCreativeId = adReviewCreativeId != null ? adReviewCreativeId : "";
        this.setRewardStateBroken(true);
        this.setShowCalled(false);
        this.sendFailToPlayEvent(maxError);
        boolean autoShow = this.featureConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_INTER_ON_FAIL);
        if (autoShow) {
            this.fadsParams.setLogTag("repeatShowAfterFailToPlay");
            this.fadsParams.logInterstitialEvent("ad_interstitial_failtoplay");
        }
        if (this.featureConfig.isFeatureEnabled(FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL)) {
            NullSafeUtils.INSTANCE.ifPresent(this.getExtraListener(), (postBid) -> {
                this.dispatchPostBidDisplayFailed(postBid);
            });
        } else {
            NullSafeUtils.INSTANCE.ifPresent(this.displayCallback, (callback) -> {
                cancelProtectionOnFailToPlay(callback);
            });
            if (autoShow) {
                this.loadAd(this.fadsParams.getLogTag());
            } else {
                this.loadAd((String) null);
            }
        }

    }

    /**
     * The first parameter holds the start label ("coldstart" or "hotstart") and is sent under the
     * "placement" key.
     */
    private void reportSkipped(String adUnitId, FAdsApplovinMaxListener listener) {
        HashMap<String, String> data = new HashMap();
        data.put("connection", FAdsConnection.getConnectionType(this.activity, false));
        data.put("placement", adUnitId);
        data.put("event", "interstitialMainSkipped");
        FAdsConfigUtils.putMediation(data);
        listener.FAdsEvent("ad_sdk_data", data, FAdsEventLevel.DEFAULT.getLevel());
    }

    private String getErrorWaterfallName(MaxError error) {
        return error.getWaterfall() != null && error.getWaterfall().getName() != null ? error.getWaterfall().getName() : "";
    }

    private void reportFailToPlay(@Nullable String adUnitId, @Nullable MaxError errorInfo) {
        // A null or empty id falls back to networkName when that is set. Example: null with
        // networkName "X" gives "X". Null with no network name gives "". An empty id with no
        // network name stays "".
        if (TextUtils.isEmpty(adUnitId) && this.networkName != null) {
            adUnitId = this.networkName;
        } else if (adUnitId == null) {
            adUnitId = "";
        }
        HashMap<String, String> data = EventParamsBuilder.INSTANCE.buildCreativeErrorParams(adUnitId,
                this.creativeId,
                this.adReviewCreativeId,
                errorInfo != null ? String.valueOf(errorInfo.getCode()) : ""
                , errorInfo != null ?
                        FAdsConfigUtils.trimToMaxLength(errorInfo.getMessage())
                        : "");
        // The sink receives the shared eventParams, while the listener event uses the freshly
        // built map from buildCreativeErrorParams.
        NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
            this.dispatchFailToShow(sink);
        });
        FAdsConfigUtils.putMediation(data);
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_interstitial_failtoshow", data, FAdsEventLevel.IMPORTANT.getLevel());
            this.listener.FAdsEndedFullscreen();
        }

    }

    /**
     * Under segmentation, the provider picks an ad unit from the loaded revenue. Only a unit that
     * differs from the current one is stored as the target for the next load.
     */
    protected void applyRevenueFloor(double revenue) {
        if (isSegmentedByAdUnit()) {
            String targetAdUnit = floorPriceProvider.selectAdUnit(revenue, AdType.INTERSTITIAL);
            if (!targetAdUnit.equals(this.adUnitId)) {
                this.segmentedAdUnitId = targetAdUnit;
            }
        }
    }

    /**
     * Adds the current unit's floor as floor_from, only under segmentation and only if its string
     * form is non-empty.
     */
    protected void addFloorFrom(HashMap<String, String> params) {
        if (isSegmentedByAdUnit()) {
            FAdsConfigUtils.putIfNotEmpty(params, "floor_from", String.valueOf(this.floorPriceProvider.getValueForAdUnit(this.adUnitId, AdType.INTERSTITIAL)));
        }

    }

    /**
     * Switches to the target unit only when one is set and differs from the current unit. It
     * reports both units and their floors, then recreates the ad object on the target.
     * loadInterstitial clears these params again before building the request.
     */
    private void applySegmentation() {
        if (isSegmentedByAdUnit()) {
            if (this.segmentedAdUnitId != null && !this.segmentedAdUnitId.equals(this.adUnitId)) {
                String floorFrom = String.valueOf(this.floorPriceProvider.getValueForAdUnit(this.adUnitId, AdType.INTERSTITIAL));
                String floorTo = String.valueOf(this.floorPriceProvider.getValueForAdUnit(this.segmentedAdUnitId, AdType.INTERSTITIAL));
                this.eventParams.clear();
                FAdsConfigUtils.putIfNotEmpty(this.eventParams, "adUnit", this.adUnitId);
                FAdsConfigUtils.putIfNotEmpty(this.eventParams, "adUnit_target", this.segmentedAdUnitId);
                FAdsConfigUtils.putIfNotEmpty(this.eventParams, "floor_from", floorFrom);
                FAdsConfigUtils.putIfNotEmpty(this.eventParams, "floor_from_target", floorTo);
                FAdsConfigUtils.putMediation(this.eventParams);
                NullSafeUtils.INSTANCE.ifPresent(this.getEventSink(), (sink) -> {
                    this.dispatchAdUnitChanged(sink);
                });
                // adUnitId is updated before reloadInterstitialAd, so the new MAX object is built
                // on the target unit, and the target is cleared so the switch happens once.
                this.adUnitId = this.segmentedAdUnitId;
                this.segmentedAdUnitId = null;
                this.reloadInterstitialAd(this.adUnitId);
                if (this.listener != null) {
                    this.listener.FAdsEvent("ad_interstitial_adunit_changed", this.eventParams, FAdsEventLevel.IMPORTANT.getLevel());
                }
                AppLogger.log("[Segmentation WF by adUnit] loading with new adunit [interstitial]");
            }
        }
    }

    private void dispatchAdUnitChanged(AdEventSink sink) {
        sink.onAdUnitChanged(this.eventParams);
    }
}
