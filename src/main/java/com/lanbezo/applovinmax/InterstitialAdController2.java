/*
 * Drives one AppLovin MAX interstitial through load, show, display, click, close and failure, and
 * turns each SDK callback into analytics events for the app listener, the logging callback, the
 * post-bid handler and the revenue reporters. The controller registers itself as listener on its
 * MaxInterstitialAd, so the SDK's callbacks land in the methods below; each one refreshes cached
 * ad fields, rebuilds the shared params map and then fans that map out. Loading always goes
 * through loadInterstitial, which gates on connectivity, the isActive flag and an in-progress
 * flag, may swap in pending params or a segmented ad unit, optionally runs a bidding step and then
 * reaches startLoad. After a close or a failed load a reload is posted on the main-thread handler,
 * and feature flags read at call time choose between reloading directly and handing results to a
 * post-bid handler.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import expiration.ManualExpiration;
import expiration.ManualExpirationImpl;
import app.features.FeatureChecker;
import app.features.FeatureFlag;
import floors.WaterfallInfo;
import logging.AppLogger;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;
import ads.config.NetworkNameMapper;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.RevenueListener;
import ads.reporting.TimeTracker;
import fads.reporting.RevenueReporter;
import segmentation.AdUnitResolver;
import coroutines.i0_2;

/**
 * Loads and shows AppLovin MAX interstitials and reports their lifecycle events.
 */
class InterstitialAdController2 implements MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Picks an ad unit by revenue and gives the floor value of a unit; it is consulted only while
     * the segmentation-by-ad-unit flag is on.
     */
    private final AdUnitResolver floorPriceProvider;
    /**
     * Bound to the main looper; the delayed reloads after close or reset and the delayed
     * activation check in setActive are all posted here.
     */
    private final Handler mainHandler;
    /**
     * One event map shared by every handler: each handler clears and refills it before sending,
     * and the notify helpers and post-bid hooks read this same map, so they must be called after
     * it has been built for the current event.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Started by enableClosedStateProtection and stopped under the key "interstitial" on close,
     * reset, each new load and destroy.
     */
    private final ProtectionTimer protectionTimer;
    private final RevenueTracker revenueTracker;
    private final ImpressionReporter impressionLogger;
    private final RevenueReporter revenueListener;
    private final FeatureChecker featureFlags;
    private final AdLoadFailureReporter failureReporter;

    /**
     * Cleared by destroy; after that recreateAdWithUnit cannot build a new ad instance.
     */
    private Activity activity;

    private FAdsApplovinMaxListener listener;

    @Nullable
    private FAdsParams pendingAdParams = null;

    @Nullable
    private String segmentedAdUnitId = null;

    private FAdsParams adParams;
    /**
     * True while a delayed reload is queued on mainHandler; loadInterstitial returns early while
     * it is set, so a direct call cannot start a second request next to the queued one.
     */
    private boolean isRestartPending;
    /**
     * Stays true until the first load result, which is logged once to StartupLogger as "1" on
     * success or "0" on failure; skip reports use it to choose "coldstart" or "hotstart".
     */
    private boolean isColdStart = true;
    /**
     * Load gate: loadInterstitial returns early while it is false, and close or reset only
     * schedule a reload while it is true.
     */
    private boolean isActive;
    /**
     * Supplies the delay for reloads after a failed load through resetState, and is reset on every
     * successful load.
     */
    private RetryTimer retryTimer;

    private TimeTracker eventSender;

    private RevenueListener showReporter;

    private ManualExpiration expirationTimer;

    @Nullable
    private String placement = null;

    @Nullable
    private String tag = null;

    @Nullable
    private MaxInterstitialAd interstitialAd;
    private boolean isShowCalled = false;
    private boolean isImpressionReceived = false;
    /**
     * Starts true because nothing is on screen before the first display; onAdDisplayed clears it,
     * and onAdHidden or the protection timeout set it again.
     */
    private boolean isClosed = true;
    /**
     * While true, isReadyToShow reports false even if the SDK still holds a cached ad; only
     * loadAdInstance clears it, right after a new request is sent.
     */
    private boolean isRewardStateBroken = false;
    @Nullable
    private String creativeId = "";
    private AdInfoHelper networkInfoProvider;
    /**
     * Taken from SystemClock.elapsedRealtime on display and on close, so it is unaffected by
     * wall-clock changes.
     */
    private long lastEventTime;
    /**
     * Revenue as resolved by revenueTracker for the last loaded or displayed ad, which is what
     * show, segmentation and onAdRevenuePaid use.
     */
    private double revenue = 0;

    @Nullable
    private String adUnitId = "";

    @Nullable
    private String networkName = "";
    @Nullable
    private String adFormatLabel = "";
    @Nullable
    private String revenuePrecision = "";
    @Nullable
    private String dspId = "";

    @Nullable
    private String waterfallName = "";

    @Nullable
    private String networkPlacement = "";

    @Nullable
    private String dspName = "";
    @Nullable
    private String adReviewCreativeId = "";
    @Nullable
    private String generatedCreativeId = "";

    @Nullable
    private String waterfallTestName = "";
    /**
     * isLoaded marks an ad cached by onAdLoaded; isLoadStarted marks a request in flight and
     * blocks duplicate loads until a load result, display, close, reset or timeout clears it.
     */
    private boolean isLoaded;
    private boolean isLoadStarted;
    @Nullable
    private PostBidHandler postBidAd = null;
    @Nullable
    private AdLoggingCallback loggingCallback = null;

    @Nullable
    private h8.a_2<i0_2> showCallback;

    @Nullable
    private h8.a_2<i0_2> extraCallback;
    private RevenueInfo revenueInfo;

    /**
     * The assignment order matters: adParams must be set before setAdUnitId, which falls back to
     * the params' interstitial unit for a null or empty id, and the resolved id is the one the
     * MaxInterstitialAd is built with. featureFlags and interstitialAd must exist before
     * initFloorOptimization, and listener before setupListeners hands it to the expiration
     * reporter. The closing loadInterstitial(null) only requests an ad if isActive survived both
     * the foreground check and floor optimization.
     */
    InterstitialAdController2(@NonNull final Activity activity, @Nullable final String adUnitId, @NonNull final FAdsParams fAdsParams,
                              FAdsApplovinMaxListener listener, RevenueReporter adjustRevenueListener,
                              RevenueTracker revenueTracker, ImpressionReporter impressionLogger,
                              FeatureChecker featureChecker, AdUnitResolver floorPriceProvider,
                              TimeTracker eventSender, AdInfoHelper networkInfoProvider,
                              RevenueListener showReporter, AdLoadFailureReporter failureReporter) {
        this.adParams = fAdsParams;
        setAdUnitId(adUnitId);
        interstitialAd = new MaxInterstitialAd(this.adUnitId, activity);
        this.protectionTimer = new ProtectionTimer(activity);
        this.revenueTracker = revenueTracker;
        this.impressionLogger = impressionLogger;
        this.floorPriceProvider = floorPriceProvider;
        this.eventSender = eventSender;
        this.networkInfoProvider = networkInfoProvider;
        this.showReporter = showReporter;
        // The 15000L value and the rewarded routes from the params are passed to RetryTimer
        // unchanged; applyPendingParams builds a new one the same way.
        this.retryTimer = new RetryTimer(15000L, fAdsParams.getRewardedRoutes());
        this.activity = activity;
        this.listener = listener;
        this.revenueListener = adjustRevenueListener;
        this.featureFlags = featureChecker;
        this.failureReporter = failureReporter;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.isActive = AppLifecycle.isAppForeground();
        initFloorOptimization();
        setupListeners(interstitialAd);
        loadInterstitial(null);
    }

    /**
     * Stores the failed ad's identity, marks state broken so isReadyToShow turns false, clears the
     * show flag and sends ad_interstitial_failtoplay. With the post-bid flag on only the post-bid
     * handler is told and no reload starts here; otherwise the show callback runs and a fresh load
     * is requested.
     */
    public final void handleDisplayFailure(@NonNull String adUnit, @NonNull String networkName,
                                           @Nullable String creativeId, @Nullable String adReviewCreativeId,
                                           @NonNull MaxError maxError) {
        AppLogger.log(getFloorPrefix() + "interstitial onAdDisplayFailed: %s ", maxError);
        this.adUnitId = adUnit;
        this.networkName = networkName;
        // Null creative ids become empty strings, so later putIfNotEmpty calls leave them out
        // instead of sending null.
        this.creativeId = creativeId == null ? "" : creativeId;
        this.adReviewCreativeId = adReviewCreativeId == null ? "" : adReviewCreativeId;
        setRewardStateBroken(true);
        setShowCalled(false);
        reportPlayFailure(maxError);
        if (featureFlags.isFeatureEnabled(FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL)) {
            NullSafe.ifPresent(getPostBidAd(), this::notifyPostBidDisplayFailed);
        } else {
            NullSafe.ifPresent(showCallback, this::cancelProtectionOnPlayFailed);
            loadInterstitial(null);
        }
    }

    // Log prefix telling which floor ad unit is in use.
    private String getFloorPrefix() {
        // Returns "" while floor optimization is off. Otherwise the current unit is matched
        // against the waterfall's high, medium and main units, so a unit equal to getMedium()
        // yields "[Medium] "; a missing waterfall or unit, or no match, yields "[ERROR] ", and any
        // exception yields "[CATCH]" with no trailing space.
        try {
            if (!featureFlags.isFeatureEnabled(FeatureFlag.IS_INTERSTITIAL_FLOOR_OPTIMIZATION)) {
                return "";
            }
            WaterfallInfo waterfallInfo = adParams.getAdPlacement();
            if (waterfallInfo == null || adUnitId == null) {
                return "[ERROR] ";
            }

            String highFloor = waterfallInfo.getHigh();
            String midFloor = waterfallInfo.getMedium();
            String lowFloor = waterfallInfo.getMain();

            if (adUnitId.equals(highFloor)) {
                return "[High] ";
            } else if (adUnitId.equals(midFloor)) {
                return "[Medium] ";
            } else if (adUnitId.equals(lowFloor)) {
                return "[Main] ";
            }
            return "[ERROR] ";
        } catch (Exception e) {
            return "[CATCH]";
        }
    }

    private void setAdUnitId(@Nullable String adUnitId) {
        // A null or empty id falls back to the params' default interstitial unit, so the field is
        // only null if that default is null.
        if (adUnitId == null || adUnitId.isEmpty()) {
            this.adUnitId = adParams.getAdUnitInterstitial();
        } else {
            this.adUnitId = adUnitId;
        }
    }

    @Nullable
    private AdLoggingCallback getLoggingCallback() {
        return loggingCallback;
    }

    @Nullable
    private ManualExpiration getExpirationTimer() {
        // Created lazily for the base ad unit while the manual-expiration flag is on; switching
        // the flag off drops the instance, which is why callers always go through this getter
        // instead of the field.
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL)) {
            if (expirationTimer == null) {
                expirationTimer = new ManualExpirationImpl(this.adParams.getAdUnit(), activity, AdType.INTERSTITIAL);
            }
        } else {
            expirationTimer = null;
        }
        return expirationTimer;
    }

    private boolean isCustomAdUnit() {
        // True while a segmented or otherwise non-default unit is in use, and false when the unit
        // is null.
        return adUnitId != null && !adUnitId.equals(adParams.getAdUnitInterstitial());
    }

    private boolean isSegmentationByAdUnit() {
        return featureFlags.isFeatureEnabled(FeatureFlag.SEGMENTATION_BY_ADUNIT_INTERSTITIAL);
    }

    /**
     * Fired by the manual expiration timer. With the flag on it discards the cached ad by
     * rebuilding the instance on the default unit, marks state broken so nothing stale is shown,
     * and loads with type "manualExpired", which startLoad adds to the request event.
     */
    private i0_2 onManualExpired() {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL)) {
            recreateAdWithUnit(adParams.getAdUnitInterstitial());
            setRewardStateBroken(true);
            setShowCalled(false);
            loadInterstitial("manualExpired");
        }
        return i0_2.do__2;
    }

    private void resetSegmentation() {
        // After a failed load on a non-default unit, queues a switch back to the default unit;
        // applySegmentationFallback performs it on the next load.
        if (isSegmentationByAdUnit() && isCustomAdUnit()) {
            AppLogger.log(getFloorPrefix() + "[Segmentation WF by adUnit] reset to default adunit. Reason: No fill [interstitial]");
            segmentedAdUnitId = adParams.getAdUnitInterstitial();
        }
    }

    final void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void setShowCallback(@NotNull h8.a_2<i0_2> function0) {
        this.showCallback = function0;
    }

    final void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    void setLoggingCallback(@Nullable AdLoggingCallback loggingCallback) {
        this.loggingCallback = loggingCallback;
    }

    @Nullable
    PostBidHandler getPostBidAd() {
        return postBidAd;
    }

    @Override
    public final void onAdDisplayed(MaxAd ad) {
        // Together with isImpressionReceived, this makes isProtectionNeeded true until the close
        // callback arrives.
        isClosed = false;
        setImpressionReceived(true);
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getWaterfallName(ad);
        networkPlacement = ad.getNetworkPlacement();
        waterfallTestName = WaterfallReporter.testNameOfAd(ad);
        // Revenue is resolved again from the displayed ad's own value, so the impression event,
        // the revenue listeners and impressionLogger all use the same revenueInfo.
        revenueInfo = revenueTracker.resolveRevenue(listener, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, ad.getRevenue(), adUnitId, networkName);
        revenue = revenueInfo.getRevenue();

        this.params.clear();
        this.params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        this.params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));
        this.params.put("adUnit", adUnitId);
        ParamsUtils.putIfNotEmpty(this.params, "revenue", revenueInfo.getRevenueText());
        ParamsUtils.putIfNotEmpty(this.params, "creative_id", creativeId);
        this.params.put("value", revenueInfo.getRevenueText());
        this.params.put("currency", "USD");
        this.params.put("placement", getPlacement() == null ? "" : getPlacement());
        this.params.put("tag", getTag() != null ? getTag() : "");
        this.params.put("precision", revenuePrecision);
        this.params.put("dsp_id", dspId);
        this.params.put("dsp_name", dspName);
        AdParamsHelper.INSTANCE.putNetworkAdUnit(this.params, networkName, networkPlacement);
        ParamsUtils.putIfNotEmpty(this.params, "creative_id_ext", adReviewCreativeId);
        ParamsUtils.putIfNotEmpty(this.params, "waterfall", waterfallName);
        // Adds floor_from only when segmentation by ad unit is on.
        addFloorParam(this.params);
        ParamsUtils.putIfNotEmpty(this.params, "waterfallTestName", waterfallTestName);
        // The flags value encodes only whether the network that filled the ad was bidding, and it
        // is left out when no loaded network response is found.
        MaxNetworkResponseInfo loadedNetworkResponse = networkInfoProvider.findLoadedNetworkResponse(ad);
        if (loadedNetworkResponse != null) {
            FlagsParams flagsParams = new FlagsParams.Builder()
                    .setBidding(loadedNetworkResponse.isBidding())
                    .build();
            this.params.put("flags", networkInfoProvider.encodeFlags(flagsParams));
        }
        ParamsUtils.putMediation(this.params);

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdDisplayed);
        AppLogger.log(getFloorPrefix() + "interstitial shown %s ", this.params);
        // The Adjust-shaped revenue carries the format label cached by updateFromAd at load time.
        if (revenueListener != null) {
            revenueListener.onRevenue(revenueInfo.getRevenueText(), AdjustRevenueMapper.INSTANCE.toAdjustRevenue(networkName, adUnitId, adFormatLabel, revenueInfo.getRevenueText(), revenuePrecision));
        }

        if (listener != null) {
            AdjustEventSender.sender.sendEventImmediatelyAdjust(
                    listener,
                    featureFlags,
                    "ad_interstitial_impression",
                    this.params,
                    EventPriority.DEBUG.getLevel()
            );
            listener.FAdsEvent("ad_interstitial_impression", this.params, EventPriority.DEBUG.getLevel());
            listener.FAdsOnImpressionRevenue(2, revenueInfo.getRevenueText());
        }

        impressionLogger.reportImpression(networkName, adUnitId, adFormatLabel, revenueInfo.getRevenueText(), revenuePrecision, listener, featureFlags);
        // The shown ad is no longer cached, so both load flags are cleared and the next
        // loadInterstitial is allowed to proceed.
        lastEventTime = SystemClock.elapsedRealtime();
        isLoaded = false;
        isLoadStarted = false;

        NullSafe.ifPresent(showCallback, this::cancelProtectionOnDisplayed);
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        // Close clears the show and impression flags so neither isProtectionNeeded nor
        // isShowCalled7 can start the protection timer again for this ad.
        isShowCalled = false;
        isClosed = true;
        setImpressionReceived(false);
        lastEventTime = SystemClock.elapsedRealtime();
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";

        this.params.clear();
        this.params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        this.params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));
        this.params.put("adUnit", adUnitId);
        ParamsUtils.putIfNotEmpty(this.params, "creative_id", creativeId);
        // The close event is the only one that reports the id from onCreativeIdGenerated.
        ParamsUtils.putIfNotEmpty(this.params, "creative_id_ext", generatedCreativeId);
        ParamsUtils.putMediation(this.params);

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdHidden);
        AppLogger.log(getFloorPrefix() + "interstitial closed %s ", this.params);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_close", this.params, EventPriority.IMPORTANT.getLevel());
        }

        isLoaded = false;
        isLoadStarted = false;
        // The close arrived, so the timer guarding against a lost close is no longer needed.
        protectionTimer.stopTimer("interstitial");

        // While active, the reload is queued 500 ms later with isRestartPending set so no other
        // load starts first. While inactive, with the connection check off or a connection present
        // it only logs; with the check on and no connection it deactivates and reports a skipped
        // placement.
        if (isActive) {
            isRestartPending = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRestartPending = false;
                    loadInterstitial(null);
                }
            }, 500);
        } else if (!featureFlags.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) || ConnectionUtils.isConnected()) {
            AppLogger.log(getFloorPrefix() + "Interstitial, error to invoke feature isNeedCheckConnection: %s", ConnectionUtils.isConnected());
        } else {
            deactivate();
            reportPlacementSkipped(isColdStart ? "coldstart" : "hotstart");
        }
    }

    @Override
    public final void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
        WaterfallReporter.reportInterstitialWaterfall(activity, false, maxError.toString());
        waterfallName = getWaterfallNameFromError(maxError);
        this.adUnitId = adUnitId;
        waterfallTestName = WaterfallReporter.testNameOfError(maxError);
        params.clear();
        params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        params.put("error", ParamsUtils.trimToMaxLength(maxError.getMessage()));
        params.put("error_code", String.valueOf(maxError.getCode()));
        params.put("adUnit", this.adUnitId);
        ParamsUtils.putIfNotEmpty(params, "waterfall", waterfallName);
        ParamsUtils.putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        ParamsUtils.putMediation(params);

        WaterfallReporter.addLatencyEvent(
                listener,
                MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD,
                maxError.getWaterfall(),
                maxError.getRequestLatencyMillis(),
                params
        );

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdLoadFailed);

        WaterfallReporter.logErrorWaterfall(maxError);

        AppLogger.log(getFloorPrefix() + "interstitial failed to load %s ", params);
        isLoadStarted = false;
        // Must run before the next load so applySegmentationFallback can return to the default
        // unit after a no-fill on a segmented unit.
        resetSegmentation();

        // Only the first load result of the controller's life is logged to StartupLogger.
        if (isColdStart) {
            isColdStart = false;
            StartupLogger.addLog(StartupEvent.LOAD_INTERSTITIAL, "0");
        }
        // In post-bid mode the handler receives the failure params and no failed event, failure
        // report, retry or extra callback happens here. Otherwise resetState schedules a retry
        // after the back-off delay and extraCallback, if set, is invoked.
        if (featureFlags.isFeatureEnabled(FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL)) {
            NullSafe.ifPresent(getPostBidAd(), this::notifyPostBidLoadFailed);
        } else {
            if (listener != null) {
                listener.FAdsEvent("ad_interstitial_failed", params, EventPriority.DEFAULT.getLevel());
            }

            failureReporter.reportLoadFailure(adUnitId, maxError);
            resetState();
            NullSafe.ifPresent(extraCallback, (ValueConsumer<h8.a_2<i0_2>>) h8.a_2::invoke);
        }
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd ad) {
        // updateFromAd refreshes every cached ad field and the resolved revenue before any param
        // is read from them.
        updateFromAd(ad);
        params.clear();
        params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        AdParamsHelper.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        ParamsUtils.putIfNotEmpty(params, "revenue", revenueInfo.getRevenueText());
        ParamsUtils.putIfNotEmpty(params, "waterfall", waterfallName);
        ParamsUtils.putIfNotEmpty(params, "creative_id", creativeId);
        ParamsUtils.putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        ParamsUtils.putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        MaxNetworkResponseInfo loadedNetworkResponse = networkInfoProvider.findLoadedNetworkResponse(ad);
        if (loadedNetworkResponse != null) {
            FlagsParams flagsParams = new FlagsParams.Builder()
                    .setBidding(loadedNetworkResponse.isBidding())
                    .build();
            params.put("flags", networkInfoProvider.encodeFlags(flagsParams));
        }
        ParamsUtils.putMediation(params);

        WaterfallReporter.addLatencyEvent(
                listener,
                MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                ad.getWaterfall(),
                ad.getRequestLatencyMillis(),
                params
        );
        // floor_from is added after the latency event has already been given these params.
        addFloorParam(params);

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdLoaded);
        AppLogger.log(getFloorPrefix() + "interstitial loaded %s ", params);
        WaterfallReporter.logAdWaterfall(ad);
        WaterfallReporter.reportInterstitialWaterfall(activity, true, null);
        // Marks the ad cached and clears the in-flight flag; isReadyToShow now returns true unless
        // state is marked broken.
        isLoaded = true;
        isLoadStarted = false;

        if (isColdStart) {
            isColdStart = false;
            StartupLogger.addLog(StartupEvent.LOAD_INTERSTITIAL, "1");
        }
        // A successful load restarts the retry back-off.
        retryTimer.reset();
        // The expiration timer, when enabled, calls onManualExpired if the ad sits unused too
        // long.
        startExpirationTimer(networkName);
        // The loaded ad's revenue may select a different unit for the next load; the switch itself
        // happens in applySegmentationFallback.
        updateSegmentationFloor(revenue);
        if (featureFlags.isFeatureEnabled(FeatureFlag.MEDIATION_POST_BID_INTERSTITIAL)) {
            NullSafe.ifPresent(getPostBidAd(), this::notifyPostBidLoaded);
        } else {
            if (listener != null) {
                listener.FAdsEvent("ad_interstitial_cached", params, EventPriority.DEFAULT.getLevel());
            }
        }
    }

    @Override
    public final void onAdClicked(MaxAd ad) {

        // A click refreshes ad fields from the clicked ad, but not revenue or the format label.
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        networkPlacement = ad.getNetworkPlacement();
        waterfallTestName = WaterfallReporter.testNameOfAd(ad);

        this.params.clear();
        this.params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        this.params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));
        this.params.put("adUnit", adUnitId);
        this.params.put("placement", getPlacement() == null ? "" : getPlacement());
        this.params.put("tag", getTag() != null ? getTag() : "");
        this.params.put("precision", revenuePrecision);
        this.params.put("dsp_id", dspId);
        this.params.put("dsp_name", dspName);
        AdParamsHelper.INSTANCE.putNetworkAdUnit(this.params, networkName, networkPlacement);
        ParamsUtils.putIfNotEmpty(this.params, "creative_id", creativeId);
        ParamsUtils.putIfNotEmpty(this.params, "creative_id_ext", adReviewCreativeId);
        ParamsUtils.putIfNotEmpty(this.params, "waterfallTestName", waterfallTestName);
        ParamsUtils.putMediation(this.params);

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdClicked);
        // The click is handed to eventSender before EVENT_ID and USER_ID are put into the map.
        eventSender.start("ad_interstitial_click", this.params);
        // A new random id per click; both ids are in the map before the two immediate listener
        // calls.
        this.params.put("EVENT_ID", UUID.randomUUID().toString());
        this.params.put("USER_ID", adParams.getUserId());
        AppLogger.log(getFloorPrefix() + "interstitial clicked %s ", this.params);

        if (listener != null) {
            listener.FAdsEventImmediately("ad_interstitial_click", this.params, EventPriority.IMPORTANT.getLevel());
            listener.FAdsEventImmediatelyAdjust(AdjustEventSender.sender.getAdjustToken("ad_interstitial_click"), this.params, EventPriority.IMPORTANT.getLevel());
        }
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
        // Display failures from the SDK and calls from outside share handleDisplayFailure.
        handleDisplayFailure(ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId(), ad.getAdReviewCreativeId(), maxError);
    }

    @Override
    public void onAdRequestStarted(String adUnitId) {
        // The request-started event is sent only when its flag is on.
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_EVENT_REQUEST_STARTED)) {
            sendMaxRequestStarted(adUnitId);
        }
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        this.generatedCreativeId = creativeId;
        AppLogger.log(getFloorPrefix() + "Interstitial. Creative id generated");
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        // revenueTracker receives the SDK ad together with the revenue resolved when it was loaded
        // or displayed.
        revenueTracker.onRevenuePaid(ad, listener, AdType.INTERSTITIAL, getRevenue());
        AppLogger.log(getFloorPrefix() + "interstitial onAdRevenuePaid, revenue: %s, %s ", ad.getRevenue(), ad.toString());
    }

    final double getRevenue() {
        return revenue;
    }

    final long getLastEventTime() {
        return lastEventTime;
    }

    /**
     * Clears the load, show and impression flags and stops protection. While active it schedules a
     * reload after retryTimer.nextDelay(); while inactive it takes the same log-or-skip branches
     * as onAdHidden. It runs after a load failure outside post-bid mode.
     */
    protected final void resetState() {
        isLoaded = false;
        isLoadStarted = false;
        setShowCalled(false);
        setImpressionReceived(false);
        protectionTimer.stopTimer("interstitial");

        if (isActive) {
            isRestartPending = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRestartPending = false;
                    loadInterstitial(null);
                }
            }, retryTimer.nextDelay());
        } else if (!featureFlags.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) || ConnectionUtils.isConnected()) {
            AppLogger.log(getFloorPrefix() + "Interstitial, error to invoke feature isNeedCheckConnection: %s", ConnectionUtils.isConnected());
        } else {
            deactivate();
            reportPlacementSkipped(isColdStart ? "coldstart" : "hotstart");
        }
    }

    boolean isClosed() {
        return isClosed;
    }

    final boolean isReadyToShow() {
        // Example: isLoaded false, the SDK ad's isReady() true and state not broken gives true;
        // with state broken the result is false however the cache looks.
        return (isLoaded || (interstitialAd != null && interstitialAd.isReady())) && !isRewardStateBroken;
    }

    final boolean isShowCalled7() {
        return isShowCalled;
    }

    final void show() {
        // Revenue is re-resolved from the stored revenue value, and the params come from fields
        // cached at load time, since the SDK ad object is not at hand here.
        revenueInfo = revenueTracker.resolveRevenue(listener, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, revenue, adUnitId, networkName);
        params.clear();
        params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        params.put("placement", getPlacement() == null ? "" : getPlacement());
        params.put("tag", getTag() != null ? getTag() : "");
        ParamsUtils.putIfNotEmpty(params, "revenue", revenueInfo.getRevenueText());
        ParamsUtils.putIfNotEmpty(params, "creative_id", creativeId);
        ParamsUtils.putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        ParamsUtils.putMediation(params);
        AdParamsHelper.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        addFloorParam(params);
        ParamsUtils.putIfNotEmpty(params, "waterfallTestName", waterfallTestName);

        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdShowCalled);

        AppLogger.log(getFloorPrefix() + "interstitial show called %s ", params);
        // Stops the expiration timer so an ad about to be shown is not expired underneath it.
        logExpirationEvent("the display of the ad was invoked");
        showReporter.onRevenue(revenueInfo.getRevenueText());

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_show", params, EventPriority.DEFAULT.getLevel());
            listener.FAdsStartedFullscreen();
        }

        // isLoaded is cleared before showAd, so from here readiness depends on the SDK's isReady()
        // and the broken flag; isShowCalled is not set here but by setShowCalled.
        isLoaded = false;
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
    }

    private void setImpressionReceived(boolean impressionReceived) {
        this.isImpressionReceived = impressionReceived;
    }

    private void setRewardStateBroken(boolean rewardStateBroken) {
        isRewardStateBroken = rewardStateBroken;
    }

    /**
     * Each notify helper passes the shared params map to one AdLoggingCallback method; this one
     * runs after a load, sending the map to trackInit.
     */
    private void notifyAdLoaded(AdLoggingCallback loggingCallback) {
        loggingCallback.trackInit(this.params);
    }

    /**
     * Runs after a display failure and sends the map to trackHidden.
     */
    private void notifyAdPlayFailed(AdLoggingCallback loggingCallback) {
        loggingCallback.trackHidden(this.params);
    }

    final void destroy() {
        // With active false, setActive takes its logging branch and leaves isActive false, so any
        // reload already posted returns at the isActive check in loadInterstitial unless the
        // connection gate stops it first.
        setActive(false);
        protectionTimer.stopTimer("interstitial");
        NullSafe.ifPresent(interstitialAd, MaxInterstitialAd::destroy);
        interstitialAd = null;
        activity = null;
    }

    @Nullable
    String getTag() {
        return tag;
    }

    @Nullable
    final Activity getActivity() {
        return activity;
    }

    private void startExpirationTimer(@Nullable String networkName) {
        // Passes the raw and the mapped network name, with onManualExpired as the action on
        // expiry.
        if (getExpirationTimer() != null) {
            getExpirationTimer().startTimer(networkName, NetworkNameMapper.instance.mapNetworkName(networkName), this::onManualExpired);
        }
    }

    private void logExpirationEvent(String event) {
        // Stops the expiration timer, passing the event text as the reason.
        if (getExpirationTimer() != null) {
            getExpirationTimer().stopTimer(event);
        }
    }


    /**
     * Runs after a display and sends the map to trackLoad.
     */
    private void notifyAdDisplayed(AdLoggingCallback loggingCallback) {
        loggingCallback.trackLoad(this.params);
    }

    private void initFloorOptimization() {
        // With floor optimization on, the controller starts inactive and SDK auto-retries are
        // disabled, so the first load waits for setActive(true).
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_INTERSTITIAL_FLOOR_OPTIMIZATION)) {
            isActive = false;
            NullSafe.ifPresent(interstitialAd, InterstitialAdController2::disableAutoRetries);
        }
    }

    private void deactivate() {
        isActive = false;
    }

    /**
     * Runs when show is called and sends the map to trackError.
     */
    private void notifyAdShowCalled(AdLoggingCallback loggingCallback) {
        loggingCallback.trackError(this.params);
    }

    final void setShowCalled(boolean showCalled) {
        isShowCalled = showCalled;
    }

    // Restarts loading if the closed callback never arrives after a real impression or a show call.
    protected void enableClosedStateProtection() {
        // Precedence makes this (A && B) || C: it only logs when the ad is already closed, or when
        // there was neither an impression nor a show call. Example: show called, no impression
        // yet, isClosed false, so the timer starts.
        if (!isProtectionNeeded() && !isShowCalled7() || isClosed()) {
            AppLogger.log(getFloorPrefix() + "inter enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", isProtectionNeeded());
            AppLogger.log(getFloorPrefix() + "inter enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", isShowCalled7());
        } else {
            // On timeout the close is treated as lost: flags are reset as on close, state is
            // marked broken so the old ad is not offered again, and a new load is requested.
            protectionTimer.startTimer("interstitial", new Callback() {
                @Override
                public void invoke() {
                    AppLogger.log(getFloorPrefix() + "inter stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                    setShowCalled(false);
                    isLoadStarted = false;
                    isClosed = true;
                    isShowCalled = false;
                    isRestartPending = false;
                    setImpressionReceived(false);
                    setRewardStateBroken(true);
                    loadInterstitial(null);
                }
            });
        }
    }

    private static void disableAutoRetries(MaxInterstitialAd interstitialAd) {
        interstitialAd.setExtraParameter("disable_auto_retries", "true");
    }

    private void sendMaxRequestStarted(String adUnitId) {
        // Uses its own map, so the shared params of an event being built elsewhere are left
        // untouched.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("event", "max_request_started");
        requestParams.put("adUnit", adUnitId);
        ParamsUtils.putMediation(requestParams);
        if (listener != null) {
            listener.FAdsEvent("ad_sdk_data", requestParams, EventPriority.DEFAULT.getLevel());
        }
    }

    /**
     * Does not request an ad: it marks state broken, clears the show flag and reports
     * ad_interstitial_failtoshow with an AdNotShownError, passing placement as the unit text.
     */
    public final void loadAd(@Nullable String placement) {
        setRewardStateBroken(true);
        setShowCalled(false);
        reportShowFailure(placement, new AdNotShownError("interstitial"));
    }

    final String getAdUnitId() {
        return adUnitId;
    }

    private void setupListeners(MaxInterstitialAd interstitialAd) {
        // Every new instance needs these, so recreateAdWithUnit calls this after each rebuild.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        interstitialAd.setAdReviewListener(this);
        interstitialAd.setRequestListener(this);
        // When the SDK reloads an expired ad, the reporter calls handleAdLoadedSignal, which
        // refreshes the cached fields from the new ad.
        interstitialAd.setExpirationListener(
                new ExpiredAdReporter(listener, "interstitialMainExpiredReloaded", featureFlags,
                        FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, revenueTracker, this::handleAdLoadedSignal)
        );
    }

    private i0_2 handleAdLoadedSignal(MaxAd ad) {
        updateFromAd(ad);
        return i0_2.do__2;
    }

    /**
     * Runs on a show failure and sends the map to trackClose.
     */
    private void notifyAdShowFailed(AdLoggingCallback loggingCallback) {
        loggingCallback.trackClose(this.params);
    }

    void loadInterstitial(@Nullable String type) {
        // Gates in order: no connection while the check flag is on deactivates and reports a skip;
        // inactive returns silently; a request in flight or a queued reload only logs.
        if (featureFlags.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !ConnectionUtils.isConnected()) {
            deactivate();
            reportPlacementSkipped(isColdStart ? "coldstart" : "hotstart");
            return;
        }
        if (!isActive) {
            return;
        }
        if (isLoadStarted || isRestartPending) {
            AppLogger.log(getFloorPrefix() + "interstitial loading in process %s ", params);
            AppLogger.log(getFloorPrefix() + "interstitial state, isInterstitialStartLoad: %s %s %s ", isLoadStarted, ", isShowCalled: ", isShowCalled);
            return;
        }

        // Set before the bidding step, so a second call made while bidding is pending returns
        // early instead of starting another request.
        isLoadStarted = true;
        applyPendingParams();
        applySegmentationFallback();
        // When bids are configured, the auction result arrives as a key and value that startLoad
        // puts on the request as a local extra parameter.
        if (LoadGate.hasBids(adParams.getInterstitialMap())) {
            LoadGate.startAuction(activity, adParams, new BiddingCallback() {
                @Override
                public void onResult(@Nullable String key, Object value) {
                    startLoad(key, value, type);
                }
            });
        } else {
            startLoad(null, null, type);
        }
    }

    private void recreateAdWithUnit(String newAdUnitId) {
        // The old instance is destroyed first; when the activity is gone the field stays null, and
        // startLoad then sends its request event but no SDK load.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        if (activity != null) {
            this.interstitialAd = new MaxInterstitialAd(newAdUnitId, activity);
            setupListeners(interstitialAd);
        }
    }

    private void resetCreativeId() {
        this.generatedCreativeId = "";
    }

    /**
     * Runs after a failed load and sends the map to trackRevenue.
     */
    private void notifyAdLoadFailed(AdLoggingCallback loggingCallback) {
        loggingCallback.trackRevenue(this.params);
    }

    private void reportPlacementSkipped(@NonNull String adPlacement) {
        // Skips are only reported when a listener is set.
        NullSafe.ifPresent(listener, listener -> {
            sendPlacementSkipped(adPlacement, listener);
        });
    }

    final void setActive(boolean active) {
        // Example: already active, being deactivated, or being activated while a load is in flight
        // all just log. Only inactive to active with no load in flight sets the flag at once and
        // posts a check 1000 ms later. The assignment after the branch applies in every case.
        if (this.isActive == active || (!active || isLoadStarted)) {
            logActiveState(active);
        } else {
            isActive = true;
            AppLogger.log(getFloorPrefix() + "interstitial setActive: %s ", active);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!featureFlags.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) || ConnectionUtils.isConnected()) {
                        // After the delay, an ad that is ready or already being shown is left
                        // alone; otherwise a load starts.
                        if (isReadyToShow() || isShowCalled7()) {
                            logActiveState(active);
                        } else {
                            loadInterstitial(null);
                        }
                    } else {
                        // No connection while the check flag is on turns the controller inactive
                        // again.
                        deactivate();
                    }
                }
            }, 1000);
        }
        this.isActive = active;
    }

    private void applyPendingParams() {
        // Example: pending params with a non-empty interstitial unit replace adParams, rebuild the
        // ad on that unit and start a new back-off timer; pending params with an empty unit are
        // kept and ignored.
        if (pendingAdParams != null && !TextUtils.isEmpty(pendingAdParams.getAdUnitInterstitial())) {
            adUnitId = pendingAdParams.getAdUnitInterstitial();
            adParams = pendingAdParams;
            pendingAdParams = null;
            retryTimer = new RetryTimer(15000L, adParams.getRewardedRoutes());
            recreateAdWithUnit(adUnitId);
            AppLogger.log(getFloorPrefix() + "interstitial updated fAdsParams ok: %s ", adParams);
            AppLogger.log(getFloorPrefix() + "interstitial a new adUnitInterstitial: %s ", adParams.getAdUnitInterstitial());
        }
    }

    /**
     * Runs after a close and sends the map to trackDisplay.
     */
    private void notifyAdHidden(AdLoggingCallback loggingCallback) {
        loggingCallback.trackDisplay(this.params);
    }

    /**
     * Runs after a click and sends the map to trackShow.
     */
    private void notifyAdClicked(AdLoggingCallback loggingCallback) {
        loggingCallback.trackShow(this.params);
    }

    private void notifyPostBidDisplayFailed(PostBidHandler postBidHandler) {
        postBidHandler.onAdFailed(this.params);
    }

    private boolean isProtectionNeeded() {
        // True only between a display and its close.
        return !isClosed() && isImpressionReceived;
    }

    /**
     * Runs at each load request and sends the map to trackReward.
     */
    private void notifyAdLoadCalled(AdLoggingCallback loggingCallback) {
        loggingCallback.trackReward(this.params);
    }

    private void notifyPostBidLoaded(PostBidHandler postBidHandler) {
        postBidHandler.onAdDisplayed(this.params);
    }

    /**
     * Runs the stored show callback after a display failure outside post-bid mode.
     */
    private void cancelProtectionOnPlayFailed(h8.a_2 function0) {
        AppLogger.log(getFloorPrefix() + "interstitial onInterstitialAdFailToPlay, cancelProtectionInCaseNothingFullAdShown");
        function0.invoke();
    }

    private String getWaterfallName(MaxAd ad) {
        return ad.getWaterfall() != null && ad.getWaterfall().getName() != null ? ad.getWaterfall().getName() : "";
    }

    void startLoad(@Nullable String bKey, @Nullable Object bValue, @Nullable String type) {
        // Connectivity is checked again because the bidding step may delay this call; the
        // in-flight flag is cleared on every early exit so later loads are not blocked.
        if (featureFlags.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !ConnectionUtils.isConnected()) {
            isLoadStarted = false;
            deactivate();
            reportPlacementSkipped(isColdStart ? "coldstart" : "hotstart");
            return;
        }
        // An ad that can already be shown is kept rather than replaced.
        if (isReadyToShow()) {
            isLoadStarted = false;
            return;
        }

        protectionTimer.stopTimer("interstitial");
        WaterfallReporter.markInterstitialLoad();
        // The generated creative id belongs to the previous ad, so it is emptied before the new
        // request.
        resetCreativeId();

        params.clear();
        params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        params.put("adUnit", adUnitId);
        ParamsUtils.putIfNotEmpty(params, "type", type);
        ParamsUtils.putMediation(params);
        addFloorParam(params);
        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdLoadCalled);
        AppLogger.log(getFloorPrefix() + "interstitial load called %s ", params);
        // Stops the expiration timer of the previous ad, with a reason text.
        logExpirationEvent("request for ads");

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_request", params, EventPriority.IMPORTANT.getLevel());
        }

        // No request is made when the ad instance is null, for example after destroy.
        NullSafe.ifPresent(interstitialAd, (InterstitialAd -> loadAdInstance(bKey, bValue, InterstitialAd)));
    }

    /**
     * Without an error only the creative ids, the mediation entry and the network reach the
     * failtoplay event; with one, the SDK and mediated-network codes and trimmed messages are
     * added.
     */
    private void reportPlayFailure(@Nullable MaxError maxError) {
        params.clear();
        if (maxError != null) {
            params.put("connection", ConnectionUtils.getConnectionType(activity, false));
            params.put("error", ParamsUtils.trimToMaxLength(maxError.getMessage()));
            params.put("error_code", String.valueOf(maxError.getCode()));
            params.put("adUnit", adUnitId);
            params.put("error_mediation", ParamsUtils.trimToMaxLength(maxError.getMediatedNetworkErrorMessage()));
            params.put("error_code_mediation", String.valueOf(maxError.getMediatedNetworkErrorCode()));
        }
        ParamsUtils.putIfNotEmpty(params, "creative_id", creativeId);
        ParamsUtils.putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdPlayFailed);
        ParamsUtils.putMediation(params);
        params.put("network", NetworkNameMapper.instance.mapNetworkName(networkName));

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoplay", params, EventPriority.DEFAULT.getLevel());
        }
    }

    private void logActiveState(boolean active) {
        AppLogger.log(getFloorPrefix() + "interstitial setActive Error active: %s ", active);
        AppLogger.log(getFloorPrefix() + "interstitial setActive Error isInterstitialStartLoad: %s ", isLoadStarted);
        AppLogger.log(getFloorPrefix() + "interstitial postDelayed setActive Error: ");
        AppLogger.log(getFloorPrefix() + "interstitial postDelayed setActive isLoad(): %s ", isReadyToShow());
        AppLogger.log(getFloorPrefix() + "interstitial postDelayed setActive isQueueRewardStatesBroken: %s ", isRewardStateBroken);
        AppLogger.log(getFloorPrefix() + "interstitial postDelayed setActive isShowCalled(): %s ", isShowCalled7());
    }

    private void loadAdInstance(String bKey, Object bValue, MaxInterstitialAd interstitialAd) {
        // A null key means no bidding result, so the request goes out without a local extra
        // parameter.
        if (bKey != null) {
            interstitialAd.setLocalExtraParameter(bKey, bValue);
        }
        interstitialAd.loadAd();
        // Clearing the broken flag here means a later isLoaded or SDK isReady() makes the
        // controller showable again.
        setRewardStateBroken(false);

        if (featureFlags.isFeatureEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF) &&
                featureFlags.isFeatureEnabled(FeatureFlag.INTERSTITIAL_EXTRA_WF_IS_LAUNCH_ON_START)) {
            NullSafe.ifPresent(extraCallback, (ValueConsumer<h8.a_2<i0_2>>) h8.a_2::invoke);
        }
    }

    /**
     * Copies the ad's identity, DSP, waterfall and placement data into fields, turning null
     * creative and DSP values into empty strings, and resolves revenue; onAdLoaded and the
     * expired-ad reload both rely on it.
     */
    private void updateFromAd(@NonNull MaxAd ad) {
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adUnitId = ad.getAdUnitId();
        networkName = ad.getNetworkName();
        adFormatLabel = ad.getFormat().getLabel();
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getWaterfallName(ad);
        networkPlacement = ad.getNetworkPlacement();
        waterfallTestName = WaterfallReporter.testNameOfAd(ad);
        revenueInfo = revenueTracker.resolveRevenue(listener, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_WF, ad.getRevenue(), adUnitId, networkName);
        revenue = revenueInfo.getRevenue();
    }

    final void setListener(FAdsApplovinMaxListener fAdsApplovinMaxListener) {
        this.listener = fAdsApplovinMaxListener;
    }

    private void notifyPostBidLoadFailed(PostBidHandler postBidHandler) {
        postBidHandler.onAdClosed(this.params);
    }

    private void cancelProtectionOnDisplayed(h8.a_2 function0) {
        AppLogger.log(getFloorPrefix() + "interstitial onAdDisplayed, cancelProtectionInCaseNothingFullAdShown");
        function0.invoke();
    }

    private void sendPlacementSkipped(String placement, FAdsApplovinMaxListener handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection", ConnectionUtils.getConnectionType(activity, false));
        params.put("placement", placement);
        params.put("event", "interstitialMainSkipped");
        ParamsUtils.putMediation(params);
        handler.FAdsEvent("ad_sdk_data", params, EventPriority.DEFAULT.getLevel());
    }

    private String getWaterfallNameFromError(MaxError maxError) {
        return maxError.getWaterfall() != null && maxError.getWaterfall().getName() != null ? maxError.getWaterfall().getName() : "";
    }

    private void reportShowFailure(@Nullable String adUnit, @Nullable MaxError maxError) {
        // An empty unit text is replaced by the cached network name, or by "" when that is null
        // too.
        final String adUnitId = TextUtils.isEmpty(adUnit)
                ? (this.networkName != null ? this.networkName : "")
                : adUnit;
        HashMap<String, String> creativeErrorParams = AdParamsHelper.INSTANCE.buildCreativeErrorParams(
                adUnitId,
                creativeId,
                adReviewCreativeId,
                maxError != null ? String.valueOf(maxError.getCode()) : "",
                maxError != null ? ParamsUtils.trimToMaxLength(maxError.getMessage()) : ""
        );
        NullSafe.ifPresent(getLoggingCallback(), this::notifyAdShowFailed);
        ParamsUtils.putMediation(creativeErrorParams);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoshow", creativeErrorParams, EventPriority.IMPORTANT.getLevel());
            // The listener is told fullscreen ended, since no ad will be shown.
            listener.FAdsEndedFullscreen();
        }
    }

    protected void updateSegmentationFloor(double revenue) {
        // Example: if selectAdUnit returns the unit already in use, nothing changes; any other
        // unit is stored and applied on the next load.
        if (isSegmentationByAdUnit()) {
            String newSegmentedAdUnitId = floorPriceProvider.selectAdUnit(revenue, AdType.INTERSTITIAL);
            if (!newSegmentedAdUnitId.equals(adUnitId)) {
                segmentedAdUnitId = newSegmentedAdUnitId;
            }
        }
    }

    protected void addFloorParam(HashMap<String, String> params) {
        // floor_from is the floor value of the current unit as text, added only with segmentation
        // on.
        if (isSegmentationByAdUnit()) {
            ParamsUtils.putIfNotEmpty(params, "floor_from", String.valueOf(floorPriceProvider.getValueForAdUnit(adUnitId, AdType.INTERSTITIAL)));
        }
    }

    // Switches to the ad unit chosen by revenue segmentation before the next load.
    private void applySegmentationFallback() {
        // Runs only when segmentation is on and a target different from the current unit is
        // queued. The params are rebuilt with both units and floors and given to the logging
        // callback before the switch, so they describe the move from the old unit to the new one.
        if (isSegmentationByAdUnit() && segmentedAdUnitId != null && !segmentedAdUnitId.equals(adUnitId)) {
            String floorFrom = String.valueOf(floorPriceProvider.getValueForAdUnit(adUnitId, AdType.INTERSTITIAL));
            String floorFromTarget = String.valueOf(floorPriceProvider.getValueForAdUnit(segmentedAdUnitId, AdType.INTERSTITIAL));
            params.clear();
            ParamsUtils.putIfNotEmpty(params, "adUnit", adUnitId);
            ParamsUtils.putIfNotEmpty(params, "adUnit_target", segmentedAdUnitId);
            ParamsUtils.putIfNotEmpty(params, "floor_from", floorFrom);
            ParamsUtils.putIfNotEmpty(params, "floor_from_target", floorFromTarget);
            ParamsUtils.putMediation(params);
            NullSafe.ifPresent(getLoggingCallback(), this::notifyAdUnitChanged);
            // The target is cleared after use so later loads stay on the new unit until
            // segmentation chooses again.
            adUnitId = segmentedAdUnitId;
            segmentedAdUnitId = null;
            recreateAdWithUnit(adUnitId);
            if (listener != null) {
                listener.FAdsEvent("ad_interstitial_adunit_changed", params, EventPriority.IMPORTANT.getLevel());
            }
            AppLogger.log(getFloorPrefix() + "[Segmentation WF by adUnit] loading with new adunit [interstitial]");
        }
    }

    private void notifyAdUnitChanged(AdLoggingCallback loggingCallback) {
        // Sends the unit-change params to trackClick.
        loggingCallback.trackClick(this.params);
    }
}
