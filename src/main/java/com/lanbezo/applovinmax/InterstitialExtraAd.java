/*
 * Wraps one AppLovin MAX interstitial for the interstitial-extra slot: it builds the
 * MaxInterstitialAd, loads it (after a header-bidding auction when the params hold bids), reports
 * each load, show, display, click, close and failure to the listener and reporters, and schedules
 * reloads after a close or a failure. Whether startLoad actually requests an ad depends on the
 * flags isActive, isLoading, isRetryPending, isLoaded and isRewardStatesBroken. A change of ad
 * unit, from setParams or from floor segmentation, is only applied at the start of the next
 * startLoad, by destroying and recreating the MAX object. Every MAX callback refreshes the cached
 * ad fields and rebuilds the one shared eventParams map before sending its event. The constructor
 * starts a load at once, and destroy must be the last call.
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

import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;
import app.expiration.ExpirationController;
import app.expiration.ManualExpirationController;
import app.features.FeatureFlag;
import app.features.FeatureChecker;
import fads.reporting.RevenueReporter;
import logging.AppLogger;
import ads.config.NetworkNameMapper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.AdInfoHelper;
import ads.reporting.RevenueListener;
import ads.reporting.TimeTracker;
import segmentation.AdUnitResolver;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Serves as every MAX listener of its own ad; attachListeners registers this instance for display,
 * revenue, ad-review and request callbacks, and for expiration via an ExpiredAdReporter.
 */
class InterstitialExtraAd implements MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {
    private Activity activity;

    private TimeTracker analyticsTracker;

    private AdInfoHelper responseInfoExtractor;

    private RevenueListener revenueListener;

    /**
     * Shared by most events: each builder clears it before filling it, and the same instance is
     * then handed to listener calls, so its contents change with every later event.
     */
    private final HashMap<String, String> eventParams = new HashMap<>();

    private FAdsParams fadsParams;

    /**
     * Stored by setParams and applied by applyPendingParams at the next startLoad; it stays
     * pending while its interstitial-extra ad unit is empty.
     */
    @Nullable
    private FAdsParams pendingParams = null;

    /**
     * Bound to the main looper, so every delayed reload and activation check runs on the main
     * thread.
     */
    private final Handler handler;

    private FAdsApplovinMaxListener listener;

    /**
     * Started only by enableProtectionIfNotReceived. It is stopped under the same "interstitial"
     * key by loads, by closes, by load-failure resets and by destroy.
     */
    private final FAdsClosedStateProtectionTimer timer;

    /**
     * Taken from SystemClock.elapsedRealtime on display and on close, so it is a monotonic time
     * since boot, not a wall-clock time.
     */
    private long lastDisplayTime;

    private final RevenueReporter revenueCallback;

    private final FeatureChecker config;

    /**
     * Stays true until the first load result arrives; it picks "coldstart" or "hotstart" for
     * skipped events and makes the LOAD_INTERSTITIAL step get logged once.
     */
    private boolean isFirstLoad = true;

    /**
     * True while a delayed reload is posted; startLoad returns early while it is set, so no second
     * load starts before the posted one runs.
     */
    private boolean isRetryPending;

    /**
     * Gives the delay before a retry after a load failure; it is reset after a successful load and
     * rebuilt when new params are applied.
     */
    private FAdsRetryDelay loadTimeout;

    @Nullable
    private String placement = null;

    @Nullable
    private String tag = null;

    /**
     * Set by startLoad before any auction or request. It is cleared by the load callbacks, by
     * display, by loadWithExtra's early returns and by the protection timer.
     */
    private boolean isLoading;

    private boolean isShowCalled = false;

    private boolean isRealImpressionReceived = false;

    /**
     * Starts from the app's foreground state at construction; while false, startLoad sends no
     * request.
     */
    private boolean isActive;

    /**
     * Starts true because nothing has been shown; onAdDisplayed clears it and onAdHidden or the
     * protection timer set it again.
     */
    private boolean isAdHidden = true;

    /**
     * While true, isLoaded() reports false even if MAX says the ad is ready. Display failures,
     * show failures, manual expiration and the protection timer set it; loadWithExtra clears it
     * after each load request.
     */
    private boolean isRewardStatesBroken = false;

    /**
     * Set only by onAdLoaded; isLoaded() also accepts interstitialAd.isReady() as proof of a
     * loaded ad.
     */
    private boolean isLoaded;

    @Nullable
    private String creativeId = "";

    private double revenue = 0;

    @Nullable
    private String adUnitId = "";

    /**
     * The ad unit to switch to at the next startLoad. updateFloorAdUnit and resetAdUnitToDefault
     * set it, and applySegmentation consumes it and clears it.
     */
    @Nullable
    private String targetAdUnitId = null;

    @Nullable
    private String networkName = "";

    /**
     * Only updateFromAd writes it, so impression reports use the format label of the last load or
     * expiration reload.
     */
    @Nullable
    private String formatLabel = "";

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

    final void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Nullable
    private String adReviewCreativeId = "";

    /**
     * Filled by onCreativeIdGenerated and cleared before each load request; only the close event
     * sends it, as creative_id_ext.
     */
    @Nullable
    private String generatedCreativeId = "";

    @Nullable
    private String waterfallTestName = "";

    @Nullable
    private FAdsEventTracker pendingCallback = null;

    /**
     * Null after destroy, or after recreateAd once the activity is gone; every use checks for null
     * first.
     */
    @Nullable
    private MaxInterstitialAd interstitialAd;

    private final ImpressionReporter impressionTracker;

    private final RevenueResolverUseCase revenueTracker;

    private final AdUnitResolver floorManager;

    private final AdLoadFailureReporter loadFailureHandler;

    /**
     * Created lazily by getExpirationTimer, and only while the manual-expiration feature flag is
     * on.
     */
    @Nullable
    private ExpirationController expirationTimer;

    InterstitialExtraAd(@NonNull Activity activity, @NonNull FAdsParams fadsParams, FAdsApplovinMaxListener listener,
            RevenueReporter revenueCallback, RevenueResolverUseCase revenueTracker, ImpressionReporter impressionTracker,
            FeatureChecker config, AdUnitResolver floorManager, TimeTracker analyticsTracker,
            AdInfoHelper responseInfoExtractor, RevenueListener revenueListener,
            AdLoadFailureReporter loadFailureHandler) {
        // The initial ad unit always comes from the params' interstitial-extra unit; later units
        // can differ after segmentation or setParams.
        adUnitId = fadsParams.getAdUnitInterstitialExtra();
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        timer = new FAdsClosedStateProtectionTimer(activity);
        this.fadsParams = fadsParams;
        this.revenueTracker = revenueTracker;
        this.impressionTracker = impressionTracker;
        this.floorManager = floorManager;
        this.analyticsTracker = analyticsTracker;
        this.responseInfoExtractor = responseInfoExtractor;
        this.revenueListener = revenueListener;
        loadTimeout = new FAdsRetryDelay(15000L, fadsParams.getRewardedRoutes());
        this.activity = activity;
        this.listener = listener;
        this.revenueCallback = revenueCallback;
        this.config = config;
        this.loadFailureHandler = loadFailureHandler;
        // Fields read by startLoad (config, params, listener and handler) are all assigned before
        // the load starts.
        handler = new Handler(Looper.getMainLooper());
        // If the app was in the background at construction, the load started below returns at
        // once, and a later setActive(true) starts it.
        isActive = AppLifecycle.isAppForeground();
        // Listeners must be attached before the first load, or its callbacks would be lost.
        attachListeners(interstitialAd);
        startLoad((String) null);
    }

    private boolean isSegmentationByAdUnit() {
        return config.isFeatureEnabled(FeatureFlag.SEGMENTATION_BY_ADUNIT_INTERSTITIAL);
    }

    /**
     * Returns true when the current ad unit is non-null and differs from the default in
     * fadsParams; a null adUnitId counts as unchanged.
     */
    private boolean hasAdUnitChanged() {
        return adUnitId != null && !adUnitId.equals(fadsParams.getAdUnitInterstitialExtra());
    }

    /**
     * Called after a load failure. With segmentation on, it queues the default unit for the next
     * startLoad instead of switching at once.
     */
    private void resetAdUnitToDefault() {
        if (isSegmentationByAdUnit() && hasAdUnitChanged()) {
            AppLogger.log("[Segmentation WF by adUnit] reset to default adunit. Reason: No fill [interstitialExtra]");
            targetAdUnitId = fadsParams.getAdUnitInterstitialExtra();
        }
    }

    final void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    // Direct-sold impressions are reported with a revenue of -1.
    final double getRevenue() {
        // The name check ignores case, so "applovin_directsold" also yields -1.0; any other
        // network returns the revenue recorded at display, load or expiration reload.
        double finalRevenue = revenue;
        if (networkName != null && networkName.equalsIgnoreCase("APPLOVIN_DIRECTSOLD")) {
            finalRevenue = -1.0;
        }
        return finalRevenue;
    }

    final long getLastDisplayTime() {
        return lastDisplayTime;
    }

    /**
     * Called after a load failure. While active, it posts a reload after loadTimeout's next delay,
     * and isRetryPending blocks other loads meanwhile. While inactive, no reload is posted; it
     * only sends a skipped event if the connection check is enabled and the device is offline.
     */
    protected final void resetLoadState() {
        isLoaded = false;
        isLoading = false;
        // Clearing the show flags here means a later isLoaded() or setActive check does not take
        // the failed attempt for a pending show.
        setShowCalled(false);
        setShowing(false);
        timer.stopTimer("interstitial");
        if (isActive) {
            isRetryPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before startLoad; otherwise startLoad would see its own retry as
                    // pending and return.
                    isRetryPending = false;
                    startLoad((String) null);
                }
            }, loadTimeout.nextDelay());
        } else {
            if (config.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
                // The instance is already inactive on this branch; the call makes the offline
                // state explicit before the skipped event is reported.
                deactivate();
                startLoadWithReason(isFirstLoad ? "coldstart" : "hotstart");
            } else {
                AppLogger.log("InterstitialExtra, error to invoke feature isNeedCheckConnection: %s", FAdsConnection.isConnected());
            }
        }
    }

    @Override
    public final void onAdClicked(MaxAd maxAd) {
        // The cached fields are refreshed from the clicked ad, since a load or an expiration
        // reload may have replaced them since the display.
        networkName = maxAd.getNetworkName();
        adUnitId = maxAd.getAdUnitId();
        creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        revenuePrecision = maxAd.getRevenuePrecision();
        dspId = maxAd.getDspId() != null ? maxAd.getDspId() : "";
        dspName = maxAd.getDspName() != null ? maxAd.getDspName() : "";
        adReviewCreativeId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        networkPlacement = maxAd.getNetworkPlacement();
        waterfallTestName = WaterfallTimings.testNameOfAd(maxAd);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        FAdsConfigUtils.putMediation(eventParams);
        // At the time of this call the map has no EVENT_ID or USER_ID yet; those two keys are
        // added only for the listener calls below.
        analyticsTracker.start("ad_interstitialExtra_click", eventParams);
        eventParams.put("EVENT_ID", UUID.randomUUID().toString());
        eventParams.put("USER_ID", fadsParams.getUserId());
        AppLogger.log("interstitialExtra clicked %s ", eventParams);
        if (listener != null) {
            // The click goes at once to both the main and the Adjust channels, with the Adjust
            // token looked up by event name.
            listener.FAdsEventImmediately("ad_interstitialExtra_click", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_interstitialExtra_click"), eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }
    }

    @Override
    public final void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
        // Delegates to onDisplayFailedInternal, which also takes display failures reported from
        // outside the MAX listener.
        onDisplayFailedInternal(maxAd.getAdUnitId(), maxAd.getNetworkName(), maxAd.getCreativeId(), maxAd.getAdReviewCreativeId(), error);
    }

    @Override
    public final void onAdDisplayed(MaxAd maxAd) {
        // Marks the ad as visible and as having a real impression; enableProtectionIfNotReceived
        // checks both.
        isAdHidden = false;
        setShowing(true);
        creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        adReviewCreativeId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        revenue = maxAd.getRevenue();
        networkName = maxAd.getNetworkName();
        adUnitId = maxAd.getAdUnitId();
        revenuePrecision = maxAd.getRevenuePrecision();
        dspId = maxAd.getDspId() != null ? maxAd.getDspId() : "";
        dspName = maxAd.getDspName() != null ? maxAd.getDspName() : "";
        waterfallName = getWaterfallName(maxAd);
        networkPlacement = maxAd.getNetworkPlacement();
        // sendImpressionData is called twice: here with the raw revenue, for the event's revenue
        // key and the impression reports, and below with getRevenue(), for revenueCallback. For a
        // direct-sold ad the first call gets the network revenue and the second gets -1.0.
        String revString = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        waterfallTestName = WaterfallTimings.testNameOfAd(maxAd);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", revString);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        // Adds floor_from only while ad-unit segmentation is enabled.
        addFloorInfo(eventParams);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        // The bidding flag is added only when the helper finds the network response that produced
        // this ad.
        MaxNetworkResponseInfo networkResponse = responseInfoExtractor.findLoadedNetworkResponse(maxAd);
        if (networkResponse != null) {
            FlagsParams flags = new FlagsParams.Builder()
                    .setBidding(networkResponse.isBidding())
                    .build();
            eventParams.put("flags", responseInfoExtractor.encodeFlags(flags));
        }
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("interstitialExtra shown %s ", eventParams);
        String event = FAdsConfigUtils.sendImpressionData(listener, getRevenue(), adUnitId, networkName);
        if (revenueCallback != null) {
            HashMap<String, String> sdkEvent = FAdsImpressionData.Companion.buildImpressionParams(networkName, adUnitId, formatLabel, event, revenuePrecision);
            revenueCallback.onRevenue(event, sdkEvent);
        }
        if (listener != null) {
            AdjustEventSender.Companion.sendEventImmediately(listener, config, "ad_interstitialExtra_impression", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsEvent("ad_interstitialExtra_impression", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsOnImpressionRevenue(2, revString);
        }
        impressionTracker.reportImpression(networkName, adUnitId, formatLabel, revString, revenuePrecision, listener, config);

        // A displayed ad is used up, so both load flags are cleared; the next load is started
        // after onAdHidden.
        lastDisplayTime = SystemClock.elapsedRealtime();
        isLoaded = false;
        isLoading = false;
    }

    @Override
    public final void onAdHidden(MaxAd maxAd) {
        // Resets the show state and restamps lastDisplayTime, so callers reading it after a close
        // get the close time.
        isShowCalled = false;
        isAdHidden = true;
        setShowing(false);
        lastDisplayTime = SystemClock.elapsedRealtime();
        networkName = maxAd.getNetworkName();
        adUnitId = maxAd.getAdUnitId();
        creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        // Unlike the other events, the close event sends the generated creative id as
        // creative_id_ext, not the ad-review creative id.
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", generatedCreativeId);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("interstitialExtra closed %s ", eventParams);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_close", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }
        isLoaded = false;
        isLoading = false;
        timer.stopTimer("interstitial");
        // After a close, the reload comes after a fixed 500 ms, not after the backoff delay used
        // for failures.
        if (isActive) {
            isRetryPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isRetryPending = false;
                    startLoad((String) null);
                }
            }, 500L);
        } else {
            // As in resetLoadState, an inactive instance only reports a skipped event when the
            // connection check is on and the device is offline.
            if (config.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
                deactivate();
                String trigger = isFirstLoad ? "coldstart" : "hotstart";
                startLoadWithReason(trigger);
            } else {
                AppLogger.log("InterstitialExtra, error to invoke feature isNeedCheckConnection: %s", FAdsConnection.isConnected());
            }
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError maxError) {
        WaterfallTimings.reportInterstitialWaterfall(activity, false, maxError.toString());
        waterfallTestName = WaterfallTimings.testNameOfError(maxError);
        waterfallName = getWaterfallNameFromError(maxError);
        // Keeps the failing unit as current, so the failure event and the segmentation check below
        // compare against it.
        this.adUnitId = adUnitId;
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(maxError.getMessage()));
        eventParams.put("error_code", String.valueOf(maxError.getCode()));
        eventParams.put("adUnit", this.adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        FAdsConfigUtils.putMediation(eventParams);
        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, maxError.getWaterfall(), maxError.getRequestLatencyMillis(), eventParams);
        WaterfallTimings.logErrorWaterfall(maxError);
        AppLogger.log("interstitialExtra failed to load %s ", eventParams);
        isLoading = false;

        // With segmentation on, a failure on a non-default unit queues a switch back to the
        // default unit for the next load.
        resetAdUnitToDefault();

        // The first load result is logged once: "0" here on failure, "1" in onAdLoaded on success.
        if (isFirstLoad) {
            isFirstLoad = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_INTERSTITIAL, "0");
        }
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_failed", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
        loadFailureHandler.reportLoadFailure(adUnitId, maxError);
        // Runs last, after reporting, because it may post the retry that starts the next load.
        resetLoadState();
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd maxAd) {
        // Copies the loaded ad's fields first, so every parameter below describes the ad that just
        // loaded.
        updateFromAd(maxAd);
        String event = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", event);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        MaxNetworkResponseInfo networkResponse = responseInfoExtractor.findLoadedNetworkResponse(maxAd);
        if (networkResponse != null) {
            FlagsParams flags = new FlagsParams.Builder()
                    .setBidding(networkResponse.isBidding())
                    .build();
            eventParams.put("flags", responseInfoExtractor.encodeFlags(flags));
        }
        FAdsConfigUtils.putMediation(eventParams);
        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, maxAd.getWaterfall(), maxAd.getRequestLatencyMillis(), eventParams);
        addFloorInfo(eventParams);
        AppLogger.log("interstitialExtra loaded %s  ", eventParams);
        WaterfallTimings.logAdWaterfall(maxAd);
        WaterfallTimings.reportInterstitialWaterfall(activity, true, null);
        // Both flags change together, so isLoaded() is true and a new startLoad would end in
        // loadWithExtra without a request.
        isLoaded = true;
        isLoading = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_INTERSTITIAL, "1");
        }
        // Resets the retry delay used by resetLoadState.
        loadTimeout.reset();
        // Does nothing unless manual expiration is on; otherwise the controller calls
        // onManualExpiration when the network's time runs out.
        startExpirationTimer(networkName);
        // The unit picked from this ad's revenue takes effect only at the next startLoad; the ad
        // already loaded stays on its current unit.
        updateFloorAdUnit(revenue);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_cached", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    /**
     * Part of MaxAdViewAdListener; this ad has no action for collapse or expand.
     */
    @Override
    public void onAdCollapsed(MaxAd maxAd) {
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {
    }

    @Override
    public void onAdRequestStarted(String s) {
        // The argument is the ad unit id, sent as adUnit in the request-started event.
        if (config.isFeatureEnabled(FeatureFlag.IS_EVENT_REQUEST_STARTED)) {
            sendRequestStarted(s);
        }
    }

    @Override
    public final void onAdRevenuePaid(MaxAd maxAd) {
        // Passes getRevenue(), so a direct-sold ad reports -1.0 here while MAX's own revenue is
        // only logged.
        revenueTracker.onRevenuePaid(maxAd, listener, AdType.INTERSTITIAL, getRevenue());
        AppLogger.log("interstitialExtra onAdRevenuePaid, revenue: %s, %s ", maxAd.getRevenue(), maxAd.toString());
    }

    @Override
    public void onCreativeIdGenerated(String s, MaxAd maxAd) {
        // Kept for the close event and cleared again before the next load request.
        generatedCreativeId = s;
        AppLogger.log("interstitialExtra. Creative id generated");
    }

    boolean isAdHidden() {
        return isAdHidden;
    }

    final boolean isLoaded() {
        // Example: after a display failure isRewardStatesBroken is true, so this returns false
        // even when MAX reports ready, until the next load request clears the flag.
        boolean maxReady = isLoaded || interstitialAd != null && interstitialAd.isReady();
        if (isRewardStatesBroken) {
            maxReady = false;
        }
        return maxReady;
    }

    final boolean isShowCalled() {
        return isShowCalled;
    }

    /**
     * Clears isLoaded before showAd, so during the show readiness depends only on MAX;
     * isShowCalled is not set here, only through setShowCalled.
     */
    final void show() {
        String event = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", event);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        addFloorInfo(eventParams);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("interstitialExtra show called %s ", eventParams);
        // Stops any manual-expiration countdown, so the ad is not expired while it is being shown.
        reportAction("the display of the ad was invoked");
        // The revenue listener gets the string from sendImpressionData for the cached revenue, not
        // getRevenue().
        revenueListener.onRevenue(event);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_show", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsStartedFullscreen();
        }
        isLoaded = false;
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
    }

    /**
     * Does nothing when manual expiration is disabled; the action text is passed only as the stop
     * reason.
     */
    private void reportAction(String action) {
        if (getExpirationTimer() != null) {
            getExpirationTimer().stopTimer(action);
        }
    }

    /**
     * Drives isRealImpressionReceived, which enableProtectionIfNotReceived uses to decide whether
     * the show really started.
     */
    private void setShowing(boolean isShowing) {
        isRealImpressionReceived = isShowing;
    }

    private void setRewardStatesBroken(boolean isBroken) {
        this.isRewardStatesBroken = isBroken;
    }

    /**
     * Requests no ad; it only sends the skipped event with the given reason, and only when a
     * listener is set.
     */
    private void startLoadWithReason(@NonNull String reason) {
        NullSafeUtils.INSTANCE.ifPresent(listener, listener -> {
            trackSkipped(reason, listener);
        });
    }

    final void setShowCalled(boolean isShowCalled) {
        this.isShowCalled = isShowCalled;
    }

    final void setActive(boolean active) {
        // Only a switch from inactive to active while no load runs schedules a check; every other
        // call just logs. Example: setActive(false) while active logs the error lines and then
        // sets isActive to false below.
        if (isActive != active && active && !isLoading) {
            // Set before the delayed check runs, so startLoad inside it passes the isActive gate.
            isActive = true;
            AppLogger.log("interstitialExtra setActive: %s ", active);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check is delayed by 1000 ms and runs even if setActive(false) came in
                    // between; startLoad then returns because isActive is false.
                    if (config.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
                        deactivate();
                        return;
                    }
                    if (!isLoaded() && !isShowCalled()) {
                        startLoad((String) null);
                    } else {
                        logActiveError(active);
                    }
                }
            }, 1000L);
        } else {
            logActiveError(active);
        }
        // Always stores the requested state, including the already-true case from the branch
        // above.
        isActive = active;
    }

    /**
     * Must run for every new MaxInterstitialAd, since callbacks go only to listeners set on that
     * object; recreateAd calls it after each recreation.
     */
    private void attachListeners(MaxInterstitialAd interstitialAd) {
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        interstitialAd.setAdReviewListener(this);
        interstitialAd.setRequestListener(this);
        // The expiration reporter calls onExpiredAdReloaded with the ad MAX loaded in place of the
        // expired one.
        interstitialAd.setExpirationListener(new ExpiredAdReporter(listener, "interstitialExtraExpiredReloaded", config, null, revenueTracker, maxAd -> onExpiredAdReloaded(maxAd)));
    }

    /**
     * Only refreshes the cached ad fields; load flags and events are left to the reporter.
     */
    private Unit onExpiredAdReloaded(MaxAd maxAd) {
        updateFromAd(maxAd);
        return Unit.INSTANCE;
    }

    @Nullable
    String getTag() {
        return tag;
    }

    @Nullable
    FAdsEventTracker getPendingCallback() {
        return pendingCallback;
    }

    // Switches to parameters received through setParams before the next load.
    private void applyPendingParams() {
        // Pending params with an empty ad unit are kept, so they are checked again at every later
        // startLoad.
        if (pendingParams != null && !TextUtils.isEmpty(pendingParams.getAdUnitInterstitialExtra())) {
            adUnitId = pendingParams.getAdUnitInterstitialExtra();
            fadsParams = pendingParams;
            pendingParams = null;
            loadTimeout = new FAdsRetryDelay(15000L, fadsParams.getRewardedRoutes());
            // Recreating drops any ad loaded on the old unit; targetAdUnitId is kept, so
            // applySegmentation can still move to another unit right after.
            recreateAd(adUnitId);
            AppLogger.log("interstitialExtra updated fAdsParams ok: %s ", fadsParams);
            AppLogger.log("interstitialExtra a new adUnitInterstitial: %s ", fadsParams.getAdUnitInterstitialExtra());
        }
    }

    /**
     * Deactivates first so posted reloads find isActive false; clearing activity stops recreateAd
     * from building new ads afterwards.
     */
    final void destroy() {
        setActive(false);
        timer.stopTimer("interstitial");
        NullSafeUtils.INSTANCE.ifPresent(interstitialAd, MaxInterstitialAd::destroy);
        interstitialAd = null;
        activity = null;
    }

    private boolean isRealImpressionReceivedOrNotShown() {
        boolean isNotShown = !isAdHidden();
        // If the ad is hidden, isNotShown is false and false is returned; otherwise the result is
        // whether onAdDisplayed has recorded a real impression.
        return isNotShown ? isRealImpressionReceived : isNotShown;
    }

    /**
     * The gates run in order: connection check, active state, then a running or pending load. Only
     * after all three pass are pending params and segmentation applied and a request made.
     */
    void startLoad(@Nullable String type) {
        if (config.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            deactivate();
            startLoadWithReason(isFirstLoad ? "coldstart" : "hotstart");
            return;
        }
        if (!isActive) {
            return;
        }
        if (isLoading || isRetryPending) {
            AppLogger.log("interstitialExtra loading in process %s ", eventParams);
            AppLogger.log("interstitialExtra state, isInterstitialStartLoad: %s %s %s ", isLoading, ", isShowCalled: ", isShowCalled);
            return;
        }
        // Set before params, segmentation or the auction, so calls that arrive during an auction
        // return early.
        isLoading = true;
        applyPendingParams();
        applySegmentation();
        // With bids, the load continues asynchronously from the auction callback. isLoading stays
        // true until a MAX load callback clears it, or loadWithExtra requests nothing.
        if (HeaderBiddingAuction.hasBids(fadsParams.getInterstitialMap())) {
            HeaderBiddingAuction.startAuction(activity, fadsParams, new ResultCallback() {
                @Override
                public void onResult(@Nullable String segmentKey, Object bidInfo) {
                    // The auction's segment key and bid info reach the MAX request as one local
                    // extra parameter.
                    loadWithExtra(segmentKey, bidInfo, type);
                }
            });
        } else {
            loadWithExtra(null, null, type);
        }
    }

    private String getWaterfallName(@NonNull MaxAd maxAd) {
        // Returns "" when the ad has no waterfall or the waterfall has no name.
        return maxAd.getWaterfall() != null && maxAd.getWaterfall().getName() != null ? maxAd.getWaterfall().getName() : "";
    }

    private void trackFailToPlay(@Nullable MaxError maxError) {
        eventParams.clear();
        // Without an error, the event carries only creative ids, mediation and network, since the
        // map was cleared above.
        if (maxError != null) {
            eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
            eventParams.put("error", FAdsConfigUtils.trimToMaxLength(maxError.getMessage()));
            eventParams.put("error_code", String.valueOf(maxError.getCode()));
            eventParams.put("adUnit", adUnitId);
            eventParams.put("error_mediation", FAdsConfigUtils.trimToMaxLength(maxError.getMediatedNetworkErrorMessage()));
            eventParams.put("error_code_mediation", String.valueOf(maxError.getMediatedNetworkErrorCode()));
        }
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);

        FAdsConfigUtils.putMediation(eventParams);
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_failtoplay", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    private void logActiveError(boolean active) {
        AppLogger.log("interstitialExtra setActive Error active: %s ", active);
        AppLogger.log("interstitialExtra setActive Error isInterstitialStartLoad: %s ", isLoading);
        AppLogger.log("interstitialExtra postDelayed setActive Error: ");
        AppLogger.log("interstitialExtra postDelayed setActive isLoad(): %s ", isLoaded());
        AppLogger.log("interstitialExtra postDelayed setActive isQueueRewardStatesBroken: %s ", isRewardStatesBroken);
        AppLogger.log("interstitialExtra postDelayed setActive isShowCalled(): %s ", isShowCalled());
    }

    void loadWithExtra(@Nullable String key, @Nullable Object value, @Nullable String type) {
        // Checked again because this may run after an asynchronous auction; each early return
        // clears isLoading, since no MAX callback will follow.
        if (config.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            isLoading = false;
            deactivate();
            startLoadWithReason(isFirstLoad ? "coldstart" : "hotstart");
            return;
        }

        // An ad already counted as loaded is kept and no request is sent; a broken state makes
        // isLoaded() false, so a request goes out.
        if (isLoaded()) {
            isLoading = false;
            return;
        }
        // A new load ends any running closed-state protection, because that show cycle is over.
        timer.stopTimer("interstitial");
        WaterfallTimings.markInterstitialLoad();
        // Clears the generated creative id from the last shown ad, so the next close event cannot
        // carry it.
        clearCreativeId();
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("adUnit", adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "type", type);
        addFloorInfo(eventParams);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("interstitialExtra load called %s ", eventParams);
        reportAction("request for ads");
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_request", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }

        NullSafeUtils.INSTANCE.ifPresent(interstitialAd, ad -> loadInterstitial(key, value, ad));
        // Cleared after the request, so isLoaded() ignores the old broken show from now on.
        setRewardStatesBroken(false);
    }

    private static void loadInterstitial(@Nullable String key, Object value, MaxInterstitialAd ad) {
        // With no auction result the key is null, and the ad loads without a local extra
        // parameter.
        if (key != null) {
            ad.setLocalExtraParameter(key, value);
        }
        ad.loadAd();
    }

    private void updateFromAd(@NonNull MaxAd maxAd) {
        // Null creative and DSP fields become ""; placement and precision are stored as MAX
        // returns them.
        creativeId = maxAd.getCreativeId() != null ? maxAd.getCreativeId() : "";
        revenue = maxAd.getRevenue();
        adUnitId = maxAd.getAdUnitId();
        networkName = maxAd.getNetworkName();
        formatLabel = maxAd.getFormat().getLabel();
        adReviewCreativeId = maxAd.getAdReviewCreativeId() != null ? maxAd.getAdReviewCreativeId() : "";
        revenuePrecision = maxAd.getRevenuePrecision();
        dspId = maxAd.getDspId() != null ? maxAd.getDspId() : "";
        dspName = maxAd.getDspName() != null ? maxAd.getDspName() : "";
        waterfallName = getWaterfallName(maxAd);
        networkPlacement = maxAd.getNetworkPlacement();
        waterfallTestName = WaterfallTimings.testNameOfAd(maxAd);
    }

    final void setParams(@NonNull FAdsParams params) {
        // The ad-unit switch waits for the next startLoad, but the manual-expiration network list
        // is updated at once.
        this.pendingParams = params;
        updateNetworks(params);
        AppLogger.log("interstitialExtra setFadsParamsUpdated ok %s ", params);
    }

    final void setListener(FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    public final void onDisplayFailedInternal(@NonNull String adUnitId, @NonNull String networkName, @Nullable String creativeId, @Nullable String adReviewCreativeId, @NonNull MaxError maxError) {
        AppLogger.log("interstitialExtra onAdDisplayFailed: %s ", maxError);
        // The failing ad's details replace the cached ones, so the fail-to-play event names the
        // right network and creative.
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId == null ? "" : creativeId;
        this.adReviewCreativeId = adReviewCreativeId == null ? "" : adReviewCreativeId;
        // Marks the state broken so isLoaded() is false and the startLoad below reaches a real
        // request instead of keeping the failed ad.
        setRewardStatesBroken(true);
        setShowCalled(false);
        trackFailToPlay(maxError);
        // The pending callback receives eventParams as built by trackFailToPlay.
        NullSafeUtils.INSTANCE.ifPresent(getPendingCallback(), callback -> notifyPendingCallback(callback));
        startLoad((String) null);
    }

    private void notifyPendingCallback(FAdsEventTracker callback) {
        callback.trackHidden(eventParams);
    }

    private void trackSkipped(String reason, @NonNull FAdsApplovinMaxListener listener) {
        // A fresh map is used, so the shared eventParams of an ongoing load or show is left as it
        // is.
        HashMap<String, String> params = new HashMap<>();
        params.put("connection", FAdsConnection.getConnectionType(activity, false));
        params.put("placement", reason);
        params.put("event", "interstitialExtraSkipped");
        FAdsConfigUtils.putMediation(params);
        listener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
    }

    private String getWaterfallNameFromError(@NonNull MaxError maxError) {
        return maxError.getWaterfall() != null && maxError.getWaterfall().getName() != null ? maxError.getWaterfall().getName() : "";
    }

    private void trackShowFailed(@Nullable String networkName, @Nullable MaxError maxError) {
        String finalNetworkName;
        // An empty or null name falls back to the last known network; onShowFailed passes its type
        // argument here as the network name.
        if (TextUtils.isEmpty(networkName)) {
            finalNetworkName = this.networkName != null ? this.networkName : "";
        } else {
            finalNetworkName = networkName;
        }
        HashMap<String, String> errorParams = EventParamsBuilder.INSTANCE.buildCreativeErrorParams(
                finalNetworkName,
                creativeId,
                adReviewCreativeId,
                maxError != null ? String.valueOf(maxError.getCode()) : "",
                maxError != null ? FAdsConfigUtils.trimToMaxLength(maxError.getMessage()) : ""
        );
        FAdsConfigUtils.putMediation(errorParams);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitialExtra_failtoshow", errorParams, FAdsEventLevel.IMPORTANT.getLevel());
            // Tells the listener fullscreen has ended, since the show that was started will not
            // take place.
            listener.FAdsEndedFullscreen();
        }
    }

    @Nullable
    private ExpirationController getExpirationTimer() {
        // Turning the flag off drops the controller, so turning it on again creates a new one with
        // the current params' queue.
        if (config.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_EXTRA)) {
            if (expirationTimer == null) {
                expirationTimer = new ManualExpirationController(fadsParams.getInterstitialExtraQueue(), activity, AdType.INTERSTITIAL_EXTRA);
            }
        } else {
            expirationTimer = null;
        }
        return expirationTimer;
    }

    // Drops the expired ad and reloads with the default ad unit.
    private Unit onManualExpiration() {
        if (config.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_EXTRA)) {
            // Reloads on the default unit from fadsParams; the broken flag makes isLoaded() false,
            // so startLoad sends a request tagged "manualExpired".
            recreateAd(fadsParams.getAdUnitInterstitialExtra());
            setRewardStatesBroken(true);
            setShowCalled(false);
            startLoad("manualExpired");
        }

        return Unit.INSTANCE;
    }

    private void startExpirationTimer(@Nullable String networkName) {
        if (getExpirationTimer() != null) {
            // The raw network name and its mapped form are both passed; on expiry the controller
            // calls onManualExpiration.
            getExpirationTimer().startTimer(networkName, NetworkNameMapper.INSTANCE.mapNetworkName(networkName), () -> onManualExpiration());
        }
    }

    private void updateNetworks(FAdsParams params) {
        if (getExpirationTimer() != null) {
            // Only an existing controller, that is one with manual expiration on, gets the new
            // networks.
            getExpirationTimer().setNetworksExpired(params.getInterstitialExtraQueue());
        }
    }

    protected void updateFloorAdUnit(double formatEcpm) {
        if (isSegmentationByAdUnit()) {
            // Picks a unit for the given eCPM and records it only if it differs from the current
            // one; a match leaves any queued target unchanged.
            String adunit = floorManager.selectAdUnit(formatEcpm, AdType.INTERSTITIAL);
            if (!adunit.equals(adUnitId)) {
                targetAdUnitId = adunit;
            }
        }
    }

    private void clearCreativeId() {
        generatedCreativeId = "";
    }

    protected void addFloorInfo(HashMap<String, String> events) {
        if (isSegmentationByAdUnit()) {
            // The floor value belongs to the current ad unit, so after a switch it describes the
            // new unit.
            FAdsConfigUtils.putIfNotEmpty(events, "floor_from", String.valueOf(floorManager.getValueForAdUnit(adUnitId, AdType.INTERSTITIAL)));
        }
    }

    private void sendRequestStarted(String adUnitId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "max_request_started");
        params.put("adUnit", adUnitId);
        FAdsConfigUtils.putMediation(params);
        if (listener != null) {
            listener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    // Moves loading to the ad unit chosen by floor segmentation, if it differs from the current one.
    private void applySegmentation() {
        if (!isSegmentationByAdUnit()) {
            return;
        }
        String newAdUnit = targetAdUnitId;
        if (newAdUnit != null && !newAdUnit.equals(adUnitId)) {
            // Both floor values are read before adUnitId is overwritten, so floor_from belongs to
            // the old unit and floor_from_target to the new one.
            String valueFrom = String.valueOf(floorManager.getValueForAdUnit(adUnitId, AdType.INTERSTITIAL));
            String valueTo = String.valueOf(floorManager.getValueForAdUnit(targetAdUnitId, AdType.INTERSTITIAL));
            eventParams.clear();
            FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit", adUnitId);
            FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit_target", targetAdUnitId);
            FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from", valueFrom);
            FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from_target", valueTo);
            FAdsConfigUtils.putMediation(eventParams);
            adUnitId = targetAdUnitId;
            // Clearing the target makes the switch happen once; the next switch needs a new target
            // from updateFloorAdUnit or a load failure.
            targetAdUnitId = null;
            recreateAd(adUnitId);
            if (listener != null) {
                listener.FAdsEvent("ad_interstitialExtra_adunit_changed", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            }
            AppLogger.log("[Segmentation WF by adUnit] loading with new adunit [interstitialExtra]");
        }
    }

    private void recreateAd(String adUnitId) {
        // The old MAX object is always destroyed; a new one is built and wired only while an
        // activity is still set.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        if (activity != null) {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            attachListeners(interstitialAd);
        }
    }

    private void deactivate() {
        // Only clears the flag; delayed reloads already posted still run and then stop at
        // startLoad's gates.
        isActive = false;
    }

    public final void onShowFailed(@Nullable String type) {
        setRewardStatesBroken(true);
        setShowCalled(false);
        // Marks the state broken and clears the show flag, so the next load check sends a request
        // instead of offering the unshown ad again.
        trackShowFailed(type, new AdNotShownError("interstitial"));
    }

    // Resets the show state if the closed callback does not arrive after a show.
    protected void enableProtectionIfNotReceived() {
        // The timer starts only while the ad is displayed and not hidden: if isAdHidden is true
        // this returns early, and if it is false, isRealImpressionReceived set by onAdDisplayed
        // makes protection needed.
        boolean isNeedEnableProtection = isRealImpressionReceivedOrNotShown() || isShowCalled();
        if (!isNeedEnableProtection || isAdHidden()) {
            AppLogger.log("interExtra enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", isRealImpressionReceivedOrNotShown());
            AppLogger.log("interExtra enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", isShowCalled());
            return;
        }
        timer.startTimer("interstitial",  new Action() {
            @Override
            public void invoke() {
                AppLogger.log("interstitialExtra stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                // On expiry the state is reset as a close would reset it, but the broken flag is
                // also set, so isLoaded() is false and startLoad sends a new request.
                setShowCalled(false);
                isLoading = false;
                isAdHidden = true;
                isShowCalled = false;
                isRetryPending = false;
                setShowing(false);
                setRewardStatesBroken(true);
                startLoad((String) null);
            }
        });
    }
}
