/*
 * Manages one MAX rewarded ad for an activity: it loads the ad, shows it, retries failed loads and
 * turns each SDK callback into analytics events sent through FAdsApplovinMaxListener. Owning code
 * drives it through setActive, loadAd, showAd and setParams, and the SDK calls back into
 * onAdLoaded, onAdLoadFailed, onAdDisplayed, onAdHidden and the display-failure path. loadAd
 * checks the shared flags (isActive, loadInProgress, isClosePending, isShowCalled, ad readiness)
 * before requestAd starts an SDK load, and the callbacks clear those flags and schedule further
 * loads on a main-looper Handler. Ad details such as network, creative ids and revenue are
 * overwritten by each callback and reused by later events, so event contents depend on callback
 * order. Remote feature flags switch optional paths: manual expiration, segmentation by ad unit,
 * auto-show, fallback rewards, Solmevel wrapping and connection checks.
 */
package com.lanbezo.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import app.expiration.ExpirationController;
import app.expiration.ManualExpirationController;
import app.features.FeatureFlag;
import app.features.FeatureChecker;
import ads.core.AppSolmevelData;
import ads.core.SolmevelAdManager;
import fads.reporting.RevenueReporter;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;
import logging.AppLogger;
import ads.config.NetworkNameMapper;
import ads.reporting.ImpressionReporter;
import ads.reporting.FlagsParams;
import ads.reporting.AdjustEventSender;
import ads.reporting.TimeTracker;
import ads.reporting.AdInfoHelper;
import segmentation.AdUnitResolver;

public class RewardedAdController implements MaxRewardedAdListener,
        MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {
    /**
     * Run on load failure, on display, on display failure and on the test fail-to-play path, but
     * not on a successful load.
     */
    @Nullable
    private Function0<Unit> loadedCallback;

    /**
     * Run after a failed load when REWARDED_EXTRA_WF is on, and also at request time when
     * REWARDED_EXTRA_WF_IS_LAUNCH_ON_START is on as well.
     */
    @Nullable
    private Function0<Unit> extraWaterfallCallback;

    /**
     * Receives every load failure together with the ad unit that failed.
     */
    private final AdLoadFailureReporter expirationHandler;

    /**
     * Recomputed through revenueHelper.resolveRevenue in updateAdInfo, onAdDisplayed,
     * onUserRewarded, showAd and the fallback reward; it stays null until the first of these runs,
     * which is why getAdRevenueString checks for null.
     */
    private FAdsRevenueDataModel adRevenueInfo;

    /**
     * Run after a show or play failure when IS_SHOW_INTER_REWARDED_ON_FAIL is on.
     */
    @Nullable
    private Function0<Unit> showInterOnFailCallback;

    /**
     * Run from onAdLoaded only when auto-show is on, the rewarded event tracker is enabled and the
     * load arrived within waitTimeoutMs of the request.
     */
    @Nullable
    private Function0<Unit> autoShowCallback;

    /**
     * Replaced by reloadAd when the ad unit changes or manual expiration fires; it is null after
     * destroyRewardedAd or when reloadAd ran without an activity.
     */
    @Nullable
    private MaxRewardedAd rewardedAd;

    /**
     * Target unit chosen by updateSegmentation after a load, or the default unit after a no-fill;
     * applySegmentation switches to it at the next load that passes the gates and then clears it.
     */
    @Nullable
    private String segmentAdUnit;

    /**
     * Created lazily by getExpirationTimer while IS_MANUAL_EXPIRATION_REWARDED is on, and dropped
     * as soon as a check finds the flag off.
     */
    private ExpirationController manualExpirationTimer;

    /**
     * Params from setParams wait here until applyNewAdUnit adopts them at the start of the next
     * load.
     */
    @Nullable
    private FAdsParams pendingParams;

    private AdInfoHelper responseInfoHelper;

    private Handler handler;

    /**
     * Protection timer keyed "rewarded": enableProtectionIfClosed starts it, and a load failure, a
     * close, a new request and destroy stop it.
     */
    private final FAdsClosedStateProtectionTimer timerGuard;

    private final RevenueResolverUseCase revenueHelper;

    private final ImpressionReporter analyticsTracker;

    private final AdUnitResolver floorHelper;

    private TimeTracker eventSender;

    /**
     * Cleared by destroyRewardedAd; reloadAd then creates no new ad object.
     */
    private Activity activity;

    private FAdsParams adParams;

    /**
     * One map shared by every event: each callback clears and refills it, so its contents describe
     * only the most recent event.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Retry delay with a 15000 ms base and the configured number of rewarded requests; reset after
     * a successful load and recreated when new params are applied.
     */
    private FAdsRetryDelay retryTimer;

    /**
     * Starts as the configured unit but is overwritten by SDK callbacks, segmentation and new
     * params, so it follows the latest ad or request.
     */
    private String adUnitId = "";

    private String creativeId = "";

    private final SolmevelAdManager solmevelHelper;

    private FAdsApplovinMaxListener eventListener;

    private String adReviewCreativeId = "";

    /**
     * Filled by onCreativeIdGenerated, reported on close, and cleared at each new request so it
     * never carries over to the next ad.
     */
    private String creativeIdGenerated = "";

    /**
     * Cleared by the first load result, success or failure; a skipped load reports "coldstart"
     * while it is still true and "hotstart" after that.
     */
    private boolean isFirstLoad = true;

    @Nullable
    private String placement = null;

    @Nullable
    private String tag = null;

    /**
     * Request time from elapsedRealtime, recorded only while auto-show is on; isWithinShowWindow
     * compares lastLoadTime with it.
     */
    private long lastRequestTime;

    /**
     * False from display until the ad is hidden or the protection timer fires; isReadyToLoad
     * returns it.
     */
    private boolean canLoad = true;

    private long lastEventTime;

    private final FeatureChecker remoteConfig;

    /**
     * Set from outside through setShowCalled; while true, loadAd will not start a request.
     */
    private boolean isShowCalled = false;

    /**
     * Loads go ahead only while this is true, and a failed load is retried only while it is true.
     */
    private boolean isActive;

    /**
     * True from loadAd until a load result arrives; loadAd treats a value older than 120000 ms as
     * stale and clears it.
     */
    private boolean loadInProgress;

    /**
     * True while a delayed reload is waiting after a close or a failed load, so loadAd calls in
     * between return early.
     */
    private boolean isClosePending = false;

    /**
     * True between display and hide, display failure or load failure; isProtectionNeeded reads it.
     */
    private boolean isImpressionReceived;

    private double revenue = 0d;

    private String revenuePrecision = "";

    private String waterfallName = "";

    private String waterfallTestName = "";

    private String networkName = "";

    private String dspId = "";

    private String dspName = "";

    private String networkPlacement = "";

    private long lastLoadTime;

    private long lastLoadStartTime;

    private String adFormat = "";

    private final RevenueReporter impressionListener;

    /**
     * While true, isAdReady reports false even when the SDK ad is ready; show or play failure,
     * manual expiration and the protection timer set it, and each request clears it.
     */
    private boolean isQueueBroken = false;

    /**
     * Longest gap, in milliseconds, between request and load that still allows auto-show.
     */
    private final long waitTimeoutMs = 3000;

    /**
     * rewardGiven and rewardFallbackDone together make whichever reward is sent first, SDK or
     * fallback, block the other until resetLoadFlags runs at the next load.
     */
    private boolean rewardGiven = false;

    private boolean rewardFallbackDone = false;

    RewardedAdController(@NonNull Activity activity, FAdsParams params,
                         FAdsApplovinMaxListener eventListener,
                         RevenueReporter impressionListener,
                         RevenueResolverUseCase revenueHelper,
                         ImpressionReporter tracker,
                         FeatureChecker remoteConfig,
                         AdUnitResolver floorHelper,
                         TimeTracker sender,
                         AdInfoHelper responseInfoHelper,
                         SolmevelAdManager solmevelHelper,
                         AdLoadFailureReporter expirationHandler) {

        this.adUnitId = params.getAdUnitRewarded();
        this.timerGuard = new FAdsClosedStateProtectionTimer(activity);
        this.revenueHelper = revenueHelper;
        this.analyticsTracker = tracker;
        this.floorHelper = floorHelper;
        this.eventSender = sender;
        this.responseInfoHelper = responseInfoHelper;
        this.eventListener = eventListener;
        this.activity = activity;
        this.adParams = params;
        // Load retries start from a 15000 ms base delay and use the configured rewarded request
        // count.
        this.retryTimer = new FAdsRetryDelay(15000L, params.getRewardedRequestTimes());
        // A main-looper Handler, so delayed reloads and the setActive check run on the UI thread.
        this.handler = new Handler(activity.getMainLooper());
        this.impressionListener = impressionListener;
        this.remoteConfig = remoteConfig;
        this.solmevelHelper = solmevelHelper;
        this.expirationHandler = expirationHandler;

        // The ad object is created and all listeners are attached before any load can start.
        rewardedAd = MaxRewardedAd.getInstance(this.adUnitId, this.activity);
        configureAd(rewardedAd);
    }

    private boolean isSegmentationByAdUnit() {
        return remoteConfig.isFeatureEnabled(FeatureFlag.SEGMENTATION_BY_ADUNIT_REWARDED);
    }

    private boolean isRewardGiven() {
        return rewardGiven;
    }

    private boolean isRewardFallbackDone() {
        return rewardFallbackDone;
    }

    /**
     * Callback for the expiration timer started in reportSegmentation: with the flag on, it
     * recreates the ad object for the configured unit, marks the queue broken so isAdReady turns
     * false, clears the show flag and loads with type "manualExpired".
     */
    private Unit handleManualExpiration() {
        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED)) {
            reloadAd(adParams.getAdUnitRewarded());
            setQueueBroken(true);
            setShowCalled(false);
            loadAd("manualExpired");
        }

        return Unit.INSTANCE;
    }

    /**
     * On a no-fill, if the current unit differs from the configured one, the configured unit
     * becomes the segmentation target, so the next load switches back to it.
     */
    private void resetSegmentationAdUnit() {
        if (isSegmentationByAdUnit() && hasAdUnitChanged()) {
            AppLogger.log("[Segmentation WF by adUnit] reset to default adunit. " +
                    "Reason: No fill [rewarded]");

            segmentAdUnit = adParams.getAdUnitRewarded();
        }
    }

    /**
     * Called at the start of every load so the reward and fallback guards apply per ad.
     */
    private void resetLoadFlags() {
        setRewardGiven(false);
        setRewardFallbackDone(false);
    }

    private String currentAdUnitId() {
        return adUnitId;
    }

    @Nullable
    private ExpirationController getExpirationTimer() {
        // The controller is built from the rewarded queue list only once and kept while the flag
        // stays on.
        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED)) {
            if (manualExpirationTimer == null) {
                manualExpirationTimer = new ManualExpirationController(adParams.getRewardedQueueList(),
                        activity, AdType.REWARDED_VIDEO);
            }
        } else {
            manualExpirationTimer = null;
        }

        return manualExpirationTimer;
    }

    private void invokeLoadedCallback() {
        NullSafeUtils.INSTANCE.ifPresent(loadedCallback, Function0::invoke);
    }

    /**
     * True when the current unit differs from the configured one; a null adUnitId counts as
     * unchanged.
     */
    private boolean hasAdUnitChanged() {
        return adUnitId != null && !adUnitId.equals(adParams.getAdUnitRewarded());
    }

    /**
     * Example: a request at 10000 ms and a load at 12500 ms give 2500 ≤ 3000, so the result is
     * true; a load at 13500 ms gives 3500 and the result is false.
     */
    private boolean isWithinShowWindow() {
        return lastLoadTime - lastRequestTime <= waitTimeoutMs;
    }

    final boolean isShowCalled() {
        return isShowCalled;
    }

    /**
     * Entry point for a show that could not happen: the queue is marked broken so isAdReady stops
     * reporting the old ad, and the failure is reported with network "TestFailToShow" when the
     * test flag is on, or with the current networkName otherwise.
     */
    public final void handleShowFailure() {
        setQueueBroken(true);
        setShowCalled(false);

        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL)) {
            this.adParams.setLogTag("repeatShowAfterFailToShow");
            this.adParams.logRewardedEvent("ad_rewarded_failtoshow");
        }

        if (remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
            onShowFailedInternal("TestFailToShow", new AdNotShownError("rewarded"));
        } else {
            onShowFailedInternal(null, new AdNotShownError("rewarded"));
        }
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    public String getNetworkName() {
        return networkName;
    }

    @Nullable
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public String getAdReviewCreativeId() {
        return adReviewCreativeId;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    final Activity getActivity() {
        return this.activity;
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd ad) {
        boolean isAutoShowLogic = remoteConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL);

        if (isAutoShowLogic) {
            // The load time is recorded only for the auto-show window check.
            lastLoadTime = SystemClock.elapsedRealtime();
        }

        // Must run before the event is built, because the parameters below read the fields it
        // sets, including adRevenueInfo.
        updateAdInfo(ad);

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adRevenueInfo.getStringRevenue());

        WaterfallTimings.addLatencyEvent(
                eventListener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                ad.getWaterfall(), ad.getRequestLatencyMillis(), eventParams
        );

        addFloorParam(eventParams);

        waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);

        MaxNetworkResponseInfo networkResponseInfo =
                responseInfoHelper.findLoadedNetworkResponse(ad);

        // The bidding flag is added only when a loaded network response can be found for this ad.
        if (networkResponseInfo != null) {
            FlagsParams flags = new FlagsParams.Builder()
                    .setBidding(networkResponseInfo.isBidding())
                    .build();

            final String encodedFlags = responseInfoHelper.encodeFlags(flags);
            eventParams.put("flags", encodedFlags);
        }

        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewarded loaded %s ", eventParams);
        WaterfallTimings.logAdWaterfall(ad);

        // The revenue of this ad picks the next segmentation unit, and the expiration timer starts
        // for this ad's network.
        updateSegmentation(adRevenueInfo.getDoubleRevenue());
        reportSegmentation(networkName);

        // Load state, the first-load log and the retry backoff reset are all updated inside this
        // listener check.
        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_cached",
                    eventParams, FAdsEventLevel.DEFAULT.getLevel());
            WaterfallTimings.reportRewardedWaterfall(activity, true, null);

            loadInProgress = false;

            if (isFirstLoad) {
                isFirstLoad = false;
                FAdsLogStore.addLog(FAdsStep.LOAD_REWARDED, "1");
            }

            retryTimer.reset();
        }

        // Auto-show needs the flag, an enabled rewarded event tracker and a load inside the 3000
        // ms window from the request.
        if (isAutoShowLogic && adParams.getRewardedEventTracker() != null
                && adParams.getRewardedEventTracker().isEnabled() && isWithinShowWindow()) {

            AppLogger.log("trigger to show rewarded, feature auto showRewarded is on.");
            NullSafeUtils.INSTANCE.ifPresent(autoShowCallback, Function0::invoke);

        } else {
            AppLogger.log("trigger to show rewarded, feature auto showRewarded is off.");
        }
    }

    @Override
    public final void onAdLoadFailed(String adUnit, MaxError error) {
        // The loaded callback runs first, before the failing unit and waterfall replace the stored
        // ones.
        WaterfallTimings.reportRewardedWaterfall(activity, false, error.toString());
        invokeLoadedCallback();

        adUnitId = adUnit;
        waterfallName = getWaterfallNameFromError(error);

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("adUnit", adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);

        WaterfallTimings.addLatencyEvent(
                eventListener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD,
                error.getWaterfall(), error.getRequestLatencyMillis(), eventParams
        );

        waterfallTestName = WaterfallTimings.testNameOfError(error);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);

        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewarded failed to load. error code = %s ", error, eventParams);
        WaterfallTimings.logErrorWaterfall(error);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_failed", eventParams,
                    FAdsEventLevel.DEFAULT.getLevel());
        }

        // The failure also goes to the load-failure reporter, together with the SDK error.
        expirationHandler.reportLoadFailure(adUnit, error);

        // No ad is on screen after a failed load, so the protection timer is stopped.
        timerGuard.stopTimer("rewarded");
        // A no-fill on a segmented unit points the next load back at the configured unit.
        resetSegmentationAdUnit();

        boolean extraWaterfallNeeded = remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_EXTRA_WF);

        if (extraWaterfallNeeded) {
            NullSafeUtils.INSTANCE.ifPresent(extraWaterfallCallback, Function0::invoke);
        }

        final long timer;

        // While active, a failed load is retried after the FAdsRetryDelay interval (base 15000 ms).
        // isClosePending makes other loadAd calls return early until the retry runs.
        if (isActive) {
            isClosePending = true;
            timer = retryTimer.nextDelay();

            AppLogger.log("rewarded postDelayed %s ", timer);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClosePending = false;
                    loadAd(null);
                }
            }, timer);
        } else {
            // While inactive there is no retry; with the connection check on and no connection,
            // the controller stays inactive and reports a skipped load.
            if (remoteConfig.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START)
                    && !FAdsConnection.isConnected()) {

                setInactive();
                notifyLoad(isFirstLoad ? "coldstart" : "hotstart");

            } else {
                AppLogger.log("Rewarded, error to invoke feature isNeedCheckConnection: %s",
                        FAdsConnection.isConnected());
            }
        }

        // These resets run on both paths, so a later loadAd is not blocked by an old request or
        // show.
        loadInProgress = false;
        setShowCalled(false);
        setImpressionReceived(false);

        // Only the first load result is logged, here as failure "0"; onAdLoaded logs "1".
        if (isFirstLoad) {
            isFirstLoad = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_REWARDED, "0");
        }
    }

    @Override
    public final void onAdDisplayed(MaxAd ad) {
        invokeLoadedCallback();
        // canLoad stays false until onAdHidden; together with the impression flag this makes
        // isProtectionNeeded true while the ad is on screen.
        canLoad = false;
        setImpressionReceived(true);

        lastEventTime = SystemClock.elapsedRealtime();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getWaterfallName(ad);
        adFormat = ad.getFormat().getLabel();
        networkPlacement = ad.getNetworkPlacement();

        // Impression revenue is resolved again from the displayed ad, with direct-sold revenue
        // handling controlled by IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF.
        adRevenueInfo = revenueHelper.resolveRevenue(eventListener,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                ad.getRevenue(), adUnitId, networkName);

        revenue = adRevenueInfo.getDoubleRevenue();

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
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adRevenueInfo.getStringRevenue());
        // "value" always carries the resolved revenue, even when it is empty, and the currency is
        // fixed to USD.
        eventParams.put("value", adRevenueInfo.getStringRevenue());
        eventParams.put("currency", "USD");
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);

        addFloorParam(eventParams);

        waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);

        MaxNetworkResponseInfo networkResponseInfo =
                responseInfoHelper.findLoadedNetworkResponse(ad);

        if (networkResponseInfo != null) {
            FlagsParams flags = new FlagsParams.Builder()
                    .setBidding(networkResponseInfo.isBidding())
                    .build();

            final String encodedFlags = responseInfoHelper.encodeFlags(flags);
            eventParams.put("flags", encodedFlags);
        }

        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewarded show %s ", eventParams);

        if (impressionListener != null) {
            impressionListener.onRevenue(adRevenueInfo.getStringRevenue(),
                    FAdsImpressionData.Companion.buildImpressionParams(networkName, adUnitId, adFormat,
                            adRevenueInfo.getStringRevenue(), revenuePrecision));
        }

        if (eventListener != null) {
            // The impression is sent twice through the listener, once as an immediate Adjust event
            // and once as a normal event, followed by the revenue callback.
            AdjustEventSender.Companion.sendEventImmediatelyAdjust(eventListener, remoteConfig,
                    "ad_rewarded_impression", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            eventListener.FAdsEvent("ad_rewarded_impression", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            eventListener.FAdsOnImpressionRevenue(3, adRevenueInfo.getStringRevenue());
        }

        // The impression tracker gets the same network, unit, format and revenue as the events
        // above.
        analyticsTracker.reportImpression(networkName, adUnitId, adFormat,
                adRevenueInfo.getStringRevenue(), revenuePrecision,
                eventListener, remoteConfig);

        loadInProgress = false;

        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL)) {
            adParams.logRewardedEvent("ad_rewarded_impression");
        }
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        // Closing re-enables loading and clears the show and impression flags that
        // isProtectionNeeded and loadAd check.
        canLoad = true;
        setShowCalled(false);
        setImpressionReceived(false);
        lastEventTime = SystemClock.elapsedRealtime();

        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        FAdsConfigUtils.putMediation(eventParams);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        // creative_id_ext here comes from the review listener, not from the ad object.
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdGenerated);

        AppLogger.log("rewarded closed %s ", eventParams);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_close", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }

        loadInProgress = false;
        // isClosePending blocks other loadAd calls until the reload scheduled below runs 500 ms
        // after the close.
        isClosePending = true;

        timerGuard.stopTimer("rewarded");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClosePending = false;
                loadAd(null);
            }
        }, 500);
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The ad's own unit, network and creative ids are passed on, so the failure event
        // describes the ad that failed.
        onDisplayFailedInternal(ad.getAdUnitId(), ad.getNetworkName(),
                ad.getCreativeId(), ad.getAdReviewCreativeId(), error);
    }

    @Override
    public final void onAdClicked(MaxAd ad) {
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        networkPlacement = ad.getNetworkPlacement();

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

        waterfallTestName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);

        FAdsConfigUtils.putMediation(eventParams);

        // The click event is handed to the time tracker under "ad_rewarded_click".
        eventSender.start("ad_rewarded_click", eventParams);

        // Each click gets a fresh random EVENT_ID plus the user id for the immediate and Adjust
        // events.
        eventParams.put("EVENT_ID", UUID.randomUUID().toString());
        eventParams.put("USER_ID", adParams.getUserId());

        AppLogger.log("rewarded clicked %s ", eventParams);

        if (eventListener != null) {
            eventListener.FAdsEventImmediately("ad_rewarded_click", eventParams,
                    FAdsEventLevel.IMPORTANT.getLevel());
            eventListener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_rewarded_click"),
                    eventParams, FAdsEventLevel.IMPORTANT.getLevel());
        }

        loadInProgress = false;
    }

    @Override
    public final void onUserRewarded(MaxAd ad, MaxReward reward) {
        lastEventTime = SystemClock.elapsedRealtime();

        // Revenue is resolved from the rewarded ad but with the stored adUnitId and networkName.
        adRevenueInfo = revenueHelper.resolveRevenue(eventListener,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                ad.getRevenue(), adUnitId, networkName);

        revenue = adRevenueInfo.getDoubleRevenue();

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(ad.getNetworkName()));
        eventParams.put("adUnit", currentAdUnitId());
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");

        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adRevenueInfo.getStringRevenue());
        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewarded completed %s ", eventParams);

        if (eventListener != null) {
            // The reward goes out only if the fallback has not already granted one; marking the
            // fallback done stops fireFallbackReward from granting a second reward for this load.
            if (!isRewardGiven()) {
                setRewardFallbackDone(true);
                eventListener.FAdsEvent("ad_rewarded_shouldreward", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
                eventListener.FAdsShouldReward();
            }
        }
    }

    @Override
    public void onAdRequestStarted(String adUnitId) {
        // Request-start reporting is optional and off unless IS_EVENT_REQUEST_STARTED is on.
        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_EVENT_REQUEST_STARTED)) {
            reportRequestStarted(adUnitId);
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // The revenue helper gets the revenue stored at the last load, display or reward, not only
        // the value on this ad.
        revenueHelper.onRevenuePaid(ad, eventListener, AdType.REWARDED_VIDEO, getRevenue());
        AppLogger.log("rewarded onAdRevenuePaid, revenue: %s, %s ", ad.getRevenue(), ad.toString());
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        this.creativeIdGenerated = creativeId;
        AppLogger.log("Rewarded. Creative id generated");
    }

    @Nullable
    public final String getAdRevenueString() {
        return adRevenueInfo != null ? adRevenueInfo.getStringRevenue() : "";
    }

    public double getRevenue() {
        return revenue;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    final long getLastEventTime() {
        return lastEventTime;
    }

    boolean isReadyToLoad() {
        return canLoad;
    }

    /**
     * Ready means the SDK ad exists and is ready and the queue is not broken; with the Solmevel
     * flag on, an ad the helper reports as blocked also counts as not ready while blocking is
     * enabled.
     */
    final boolean isAdReady() {
        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_REWARDED)) {
            final boolean hasAppHarbBlocked =
                    solmevelHelper.isRewardedAdBlocked(rewardedAd) &&
                            solmevelHelper.isRewardedBlockEnabled();

            return rewardedAd != null && rewardedAd.isReady() && !hasAppHarbBlocked && isQueueNotBroken();
        } else {
            return rewardedAd != null && rewardedAd.isReady() && isQueueNotBroken();
        }
    }

    final boolean isLoadInProgress() {
        return loadInProgress;
    }

    private void setQueueBroken(boolean broken) {
        this.isQueueBroken = broken;
    }

    /**
     * The old ad object is destroyed, registered with the Solmevel helper first when that flag is
     * on, and a new one is created for the given unit with the listeners attached again; without
     * an activity the ad stays null and requestAd skips the SDK load.
     */
    private void reloadAd(String adUnitId) {
        if (rewardedAd != null) {
            if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_REWARDED)) {
                // Registered with the Solmevel helper before destroy while that feature is on.
                solmevelHelper.registerRewarded(rewardedAd);
            }

            rewardedAd.destroy();
        }

        rewardedAd = null;

        if (activity != null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            configureAd(rewardedAd);
        }
    }

    private void setRewardGiven(boolean rewardGiven) {
        this.rewardGiven = rewardGiven;
    }

    private void setRewardFallbackDone(boolean rewardFallbackDone) {
        this.rewardFallbackDone = rewardFallbackDone;
    }

    public void setLoadedCallback(@NotNull Function0<Unit> callback) {
        loadedCallback = callback;
    }

    protected void enableProtectionIfClosed() {
        // Parsed as (!needed && !showCalled) || canLoad: there is nothing to guard when no
        // impression is pending and no show was requested, or when loading is already allowed
        // again.
        if (!isProtectionNeeded() && !isShowCalled() || isReadyToLoad()) {
            AppLogger.log("reward enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", isProtectionNeeded());
            AppLogger.log("reward enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", isShowCalled());
        } else {
            // If the close callback never arrives, the timer clears every show and load flag,
            // marks the queue broken and starts a new load, so the controller cannot stay stuck
            // after a display.
            timerGuard.startTimer("rewarded", new Action() {
                @Override
                public void invoke() {
                    AppLogger.log("rewarded stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                    setShowCalled(false);
                    loadInProgress = false;
                    canLoad = true;
                    isShowCalled = false;
                    isClosePending = false;
                    setImpressionReceived(false);
                    setQueueBroken(true);
                    loadAd(null);
                }
            });
        }
    }

    private void reportSegmentation(@Nullable String networkName) {
        // Starts the expiration countdown for the loaded ad's network, with handleManualExpiration
        // called when it runs out.
        if (getExpirationTimer() != null) {
            getExpirationTimer().startTimer(networkName, NetworkNameMapper.INSTANCE.mapNetworkName(networkName),
                    this::handleManualExpiration);
        }
    }

    private void setInactive() {
        this.isActive = false;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void setAutoShowCallback(@Nullable Function0<Unit> autoShowCallback) {
        this.autoShowCallback = autoShowCallback;
    }

    public void setExtraWaterfallCallback(@NotNull Function0<Unit> extraWaterfallCallback) {
        this.extraWaterfallCallback = extraWaterfallCallback;
    }

    final void destroyRewardedAd() {
        try {
            // Deactivating first stops any further load or retry from starting after destroy.
            setActive(false);
            timerGuard.stopTimer("rewarded");

            NullSafeUtils.INSTANCE.ifPresent(rewardedAd, MaxRewardedAd::destroy);

            rewardedAd = null;
            this.activity = null;

            AppLogger.log("rewarded try to destroyRewardedVideo ");
            // Logs false here, because rewardedAd was just cleared.
            AppLogger.log("rewarded hasVideo video for adUnitId: %s ", isAdReady());

        } catch (Exception error) {
            AppLogger.log("rewarded destroy error: %s ", error.getLocalizedMessage());
        }
    }

    private void applyParams(FAdsParams params) {
        // The expired-network list updates at once, while the new ad unit waits for the next load.
        if (getExpirationTimer() != null) {
            ExpirationController timer = getExpirationTimer();
            timer.setNetworksExpired(params.getRewardedQueueList());
        }
    }

    private void reportStatus(String status) {
        // Stops the expiration timer with a status text; requestAd and showAd call this.
        if (getExpirationTimer() != null) {
            getExpirationTimer().stopTimer(status);
        }
    }

    /**
     * Sent as an "ad_sdk_data" event with event name "max_request_started".
     */
    private void reportRequestStarted(String adUnitId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "max_request_started");
        params.put("adUnit", adUnitId);
        FAdsConfigUtils.putMediation(params);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    final void setEventListener(FAdsApplovinMaxListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Used by the expiration listener so that the ad it is given refreshes the stored ad details
     * and revenue.
     */
    private Unit onAdLoadedInternal(MaxAd ad) {
        updateAdInfo(ad);
        return Unit.INSTANCE;
    }

    public void setShowInterOnFailCallback(@Nullable Function0<Unit> showInterOnFailCallback) {
        this.showInterOnFailCallback = showInterOnFailCallback;
    }

    /**
     * With Solmevel enabled, the SDK listener is wrapped by the helper. Revenue, review and request
     * callbacks always come straight to this controller.
     */
    private void configureAd(MaxRewardedAd rewardedAd) {
        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_APP_SOLMEVEL_REWARDED)) {
            rewardedAd.setListener(this.solmevelHelper.wrapRewarded(
                    new ReferenceAction(this), this, rewardedAd, "rewarded"));
        } else {
            rewardedAd.setListener(this);
        }

        rewardedAd.setRevenueListener(this);
        rewardedAd.setAdReviewListener(this);
        rewardedAd.setRequestListener(this);

        // Expired ads are reported with the tag "rewardedMainExpiredReloaded" and refresh the
        // stored ad details through onAdLoadedInternal.
        rewardedAd.setExpirationListener(new ExpiredAdReporter(eventListener,
                "rewardedMainExpiredReloaded",
                remoteConfig, FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                revenueHelper, this::onAdLoadedInternal));
    }

    /**
     * True only after an impression while loading is still blocked, meaning the ad is on screen or
     * its close was never received.
     */
    private boolean isProtectionNeeded() {
        return !isReadyToLoad() && isImpressionReceived;
    }

    final void loadAd(@Nullable String type) {
        // With the connection check on and no connection, the controller goes inactive and reports
        // a skipped load instead of requesting.
        if (remoteConfig.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            setInactive();
            notifyLoad(isFirstLoad ? "coldstart" : "hotstart");
        } else {
            if (!isActive) return;

            // Example: a load started at 1000 ms and still in progress at 125000 ms is 124000 ms
            // old, over 120000, so it is treated as lost and a new load may start.
            if (loadInProgress && (SystemClock.elapsedRealtime() - lastLoadStartTime) > 120000L) {
                loadInProgress = false;
            }

            // No new request while an ad is ready, a load is running, a close reload is pending or
            // a show is in progress.
            if (isAdReady() || loadInProgress || isClosePending || isShowCalled) {
                AppLogger.log("rewarded loading in process %s ", eventParams);
                AppLogger.log("rewarded state, isRewardedStartLoad: %s %s %s ", loadInProgress, ", isShowCalled: ", isShowCalled);
                return;
            }

            // Order matters: applyNewAdUnit may replace adUnitId and the ad object, and
            // applySegmentation then compares the target against that unit.
            resetLoadFlags();
            applyNewAdUnit();
            applySegmentation();

            lastLoadStartTime = SystemClock.elapsedRealtime();
            loadInProgress = true;

            // When bidders are configured in the interstitial waterfall map, the request waits for
            // the auction, whose key and result become a local extra parameter on the ad.
            if (HeaderBiddingManager.INSTANCE.hasBidders(adParams.getInterstitialWaterfallMap())) {
                HeaderBiddingManager.INSTANCE.startAuction(activity, adParams,
                        (key, result) -> delegateLoad(type, key, result));
            } else {
                requestAd(null, null, type);
            }
        }
    }

    private void applyNewAdUnit() {
        // Pending params with an empty rewarded unit are kept and not applied.
        if (pendingParams != null && !TextUtils.isEmpty(pendingParams.getAdUnitRewarded())) {
            adParams = pendingParams;
            adUnitId = adParams.getAdUnitRewarded();

            retryTimer = new FAdsRetryDelay(15000L, pendingParams.getRewardedRequestTimes());
            AppLogger.log("rewarded, applied NEW AdUnitId: %s ", adUnitId);
            AppLogger.log("rewarded, updated fAdsParams ok: %s ", pendingParams);

            // A new ad object for the new unit is needed, because the old one is bound to its
            // unit.
            reloadAd(adUnitId);
            pendingParams = null;
        }
    }

    private void setImpressionReceived(boolean impressionReceived) {
        this.isImpressionReceived = impressionReceived;
    }

    private void clearCreativeIdGenerated() {
        this.creativeIdGenerated = "";
    }

    /**
     * Reports a skipped load with "coldstart" or "hotstart" as the placement; nothing is sent
     * without a listener.
     */
    void notifyLoad(@NonNull String display) {
        NullSafeUtils.INSTANCE.ifPresent(eventListener, listener -> fireSkippedEvent(display, listener));
    }

    private void onAppHarbBlocked(AppSolmevelData callback) {
        if (solmevelHelper.isRewardedBlockEnabled()) {
            throw null;
        }

        if (solmevelHelper.isRewardedReportEnabled()) {
            solmevelHelper.blockRewarded(activity, this, 2, callback);
        } else {
            AppLogger.log("rewarded onAppHarbAdBlockedCallbackInvoked error, all RewardedModes are empty.");
        }
    }

    final void setActive(boolean active) {
        // The delayed check is scheduled only on a change to active while no load is running;
        // isActive is set from the argument at the end in every case.
        boolean shouldStartCheckTimer = isActive != active && active && !loadInProgress;

        if (shouldStartCheckTimer) {
            isActive = true;
            AppLogger.log("rewarded setActive: %s ", active);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 1000 ms the check either goes inactive when the connection check
                    // fails, or loads when no ad is ready and no show is pending, or just logs the
                    // state.
                    final boolean isQuickLoadRequired =
                            remoteConfig.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) &&
                                    !FAdsConnection.isConnected();

                    if (isQuickLoadRequired) {
                        setInactive();
                    } else if (!isAdReady() && !isShowCalled()) {
                        loadAd(null);
                    } else {
                        logSetActiveError(active);
                    }
                }
            }, 1000);
        } else {
            logSetActiveError(active);
        }

        isActive = active;
    }

    private void delegateLoad(String type, String key, Object result) {
        requestAd(key, result, type);
    }

    private void requestAd(@Nullable String key, @Nullable Object result, @Nullable String type) {
        // The connection check repeats here because requestAd can run later, after the
        // header-bidding auction.
        if (remoteConfig.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            setInactive();
            notifyLoad(isFirstLoad ? "coldstart" : "hotstart");

        } else {
            WaterfallTimings.markRewardedLoad();

            // A new request means no ad is on screen, so the protection timer stops.
            timerGuard.stopTimer("rewarded");

            if (rewardedAd != null) {
                if (key != null) {
                    // The auction result is attached only when a key came back from header
                    // bidding.
                    rewardedAd.setLocalExtraParameter(key, result);
                }

                rewardedAd.loadAd();
            }

            // Cleared so a creative id from the previous ad is not reported with the next one.
            clearCreativeIdGenerated();

            eventParams.clear();
            eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
            eventParams.put("adUnit", adUnitId);
            FAdsConfigUtils.putIfNotEmpty(eventParams, "type", type);

            addFloorParam(eventParams);
            FAdsConfigUtils.putMediation(eventParams);

            AppLogger.log("rewarded request %s ", eventParams);

            reportStatus("request for ads");

            if (eventListener != null) {
                eventListener.FAdsEvent("ad_rewarded_request", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            }

            // Every request clears the broken-queue mark, so isAdReady can report the new ad.
            setQueueBroken(false);

            final boolean needLaunchOnStartExtraWaterfall =
                    remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_EXTRA_WF) &&
                            remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_EXTRA_WF_IS_LAUNCH_ON_START);

            if (needLaunchOnStartExtraWaterfall) {
                NullSafeUtils.INSTANCE.ifPresent(extraWaterfallCallback, Function0::invoke);
            }

            if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL)) {
                // The request time is recorded only for the auto-show window, and the log tag is
                // reset so the request is not logged as a repeat after failure.
                lastRequestTime = SystemClock.elapsedRealtime();
                adParams.setLogTag(null);
                adParams.logRewardedEvent("ad_rewarded_request");
            }
        }
    }

    private String getWaterfallName(MaxAd ad) {
        if (ad.getWaterfall() != null && ad.getWaterfall().getName() != null) {
            return ad.getWaterfall().getName();
        } else {
            return "";
        }
    }

    private void applySegmentation() {
        if (isSegmentationByAdUnit()) {
            // Example: current unit "A", target "B": the event reports adUnit A with A's floor and
            // adUnit_target B with B's floor, then the ad object is rebuilt for B and the target
            // is cleared.
            if (segmentAdUnit != null && !segmentAdUnit.equals(adUnitId)) {
                final String adUnitFloor = String.valueOf(floorHelper.getValueForAdUnit(adUnitId, AdType.REWARDED_VIDEO));
                final String segmentAdUnitFloor = String.valueOf(floorHelper.getValueForAdUnit(segmentAdUnit, AdType.REWARDED_VIDEO));

                eventParams.clear();
                FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit", adUnitId);
                FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit_target", segmentAdUnit);
                FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from", adUnitFloor);
                FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from_target", segmentAdUnitFloor);
                FAdsConfigUtils.putMediation(eventParams);

                adUnitId = segmentAdUnit;
                segmentAdUnit = null;

                reloadAd(adUnitId);

                if (eventListener != null) {
                    eventListener.FAdsEvent("ad_rewarded_adunit_changed", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
                }

                AppLogger.log("[Segmentation WF by adUnit] loading with new adunit [rewarded]");
            }
        }
    }

    /**
     * Copies all ad details used by later events, replacing null creative, review and DSP ids with
     * empty strings, then resolves revenue.
     */
    private void updateAdInfo(@NonNull MaxAd ad) {
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adUnitId = ad.getAdUnitId();
        networkName = ad.getNetworkName();
        adFormat = ad.getFormat().getLabel();
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getWaterfallName(ad);
        networkPlacement = ad.getNetworkPlacement();

        adRevenueInfo = revenueHelper.resolveRevenue(eventListener,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                ad.getRevenue(), adUnitId, networkName);

        revenue = adRevenueInfo.getDoubleRevenue();
    }

    /**
     * Logs the flags that kept setActive from scheduling or starting a load.
     */
    private void logSetActiveError(boolean active) {
        AppLogger.log("rewarded setActive Error active: %s", active);
        AppLogger.log("rewarded setActive Error isRewardedStartLoad: %s ", loadInProgress);

        AppLogger.log("rewarded postDelayed setActive Error: ");
        AppLogger.log("rewarded postDelayed setActive isLoad(): %s", isAdReady());
        AppLogger.log("rewarded postDelayed setActive isQueueRewardStatesBroken: %s", isQueueBroken);
        AppLogger.log("rewarded postDelayed setActive isShowCalled(): %s", isShowCalled());
    }

    final void showAd(@Nullable String placement, @Nullable String tag) {
        setPlacement(placement);
        setTag(tag);

        // Revenue is resolved again from the stored value, because no new ad object is at hand
        // here.
        adRevenueInfo = revenueHelper.resolveRevenue(eventListener,
                FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                revenue, adUnitId, networkName);

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        eventParams.put("placement", placement == null ? "" : placement);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);

        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adRevenueInfo.getStringRevenue());
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);

        addFloorParam(eventParams);

        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", waterfallTestName);
        FAdsConfigUtils.putMediation(eventParams);

        // Showing stops the expiration timer, so a shown ad is not expired by it.
        reportStatus("the display of the ad was invoked");

        AppLogger.log("rewarded show called %s ", eventParams);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_show", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            // The fullscreen-start callback fires before readiness is checked, even when no ad
            // ends up shown.
            eventListener.FAdsStartedFullscreen();
        }

        if (rewardedAd != null && isAdReady()) {

            // Test flags: fail-to-play fakes a display failure with network "TestFailToPlay";
            // fail-to-show only logs and neither shows nor reports.
            if (remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_PLAY)) {
                AppLogger.log("!!!_ATTENTION_!!!, Rewarded option fail to play is enabled.");
                invokeLoadedCallback();
                onDisplayFailedInternal(adUnitId != null ? adUnitId : "", "TestFailToPlay",
                        creativeId, adReviewCreativeId, new AdNotShownError("rewarded"));
            } else if (remoteConfig.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
                AppLogger.log("!!!_ATTENTION_!!!, Rewarded option fail to show is enabled.");
            } else {
                rewardedAd.showAd();
            }

            return;
        }

        // With no ready ad, the show request starts a load instead.
        loadAd(null);
    }

    private void fireSkippedEvent(String placement, FAdsApplovinMaxListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection", FAdsConnection.getConnectionType(activity, false));
        params.put("placement", placement);
        // The placement here is the "coldstart" or "hotstart" text from notifyLoad.
        params.put("event", "rewardedMainSkipped");
        FAdsConfigUtils.putMediation(params);

        listener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
    }

    private String getWaterfallNameFromError(MaxError error) {
        if (error.getWaterfall() != null && error.getWaterfall().getName() != null) {
            return error.getWaterfall().getName();
        } else {
            return "";
        }
    }

    private void onShowFailedInternal(@Nullable String adUnitId, MaxError error) {
        // The first argument is reported as the network; an empty or null value falls back to the
        // stored networkName.
        if (TextUtils.isEmpty(adUnitId)) {
            adUnitId = networkName != null ? networkName : "";
        }

        eventParams.clear();

        if (error != null) {
            eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
            eventParams.put("error_code", String.valueOf(error.getCode()));
        }

        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(adUnitId));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", adReviewCreativeId);

        FAdsConfigUtils.putMediation(eventParams);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_failtoshow", eventParams,
                    FAdsEventLevel.IMPORTANT.getLevel());

            // The fullscreen-end callback closes the start sent by showAd, followed by a fallback
            // reward when that is enabled.
            eventListener.FAdsEndedFullscreen();

            fireFallbackReward(eventListener, eventParams, "failtoshow");
        }

        if (remoteConfig != null && remoteConfig.isFeatureEnabled(FeatureFlag.IS_SHOW_INTER_REWARDED_ON_FAIL)) {
            this.adParams.setInterShowRewardedNeeded(true);
            NullSafeUtils.INSTANCE.ifPresent(showInterOnFailCallback, Function0::invoke);
        }
    }

    private boolean isQueueNotBroken() {
        return !isQueueBroken;
    }

    private void fireFallbackReward(FAdsApplovinMaxListener listener, HashMap<String, String> params, @NonNull String type) {
        // Grants the fallback reward only if onUserRewarded has not already rewarded, and marks
        // the reward as given so onUserRewarded will not send another.
        if (!isRewardFallbackDone()) {
            if (remoteConfig != null && remoteConfig.isFeatureEnabled(FeatureFlag.SHOULD_INVOKE_REWARD_FALLBACK)) {
                setRewardGiven(true);

                adRevenueInfo = revenueHelper.resolveRevenue(eventListener,
                        FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_REWARDED_WF,
                        revenue, adUnitId, networkName);

                // Revenue goes into eventParams, the same map both callers pass in as params.
                if (!TextUtils.isEmpty(adRevenueInfo.getStringRevenue())) {
                    eventParams.put("revenue", adRevenueInfo.getStringRevenue());
                }

                params.put("type", type);
                params.put("placement", getPlacement() == null ? "" : getPlacement());
                params.put("tag", getTag() != null ? getTag() : "");
                FAdsConfigUtils.putMediation(params);

                listener.FAdsEvent("ad_rewarded_shouldreward_fallback", params, FAdsEventLevel.IMPORTANT.getLevel());
                listener.FAdsShouldReward();
            }
        }
    }

    private void addFloorParam(HashMap<String, String> params) {
        if (isSegmentationByAdUnit()) {
            // Adds the floor of the current unit only while segmentation by ad unit is on.
            FAdsConfigUtils.putIfNotEmpty(params, "floor_from",
                    String.valueOf(floorHelper.getValueForAdUnit(adUnitId, AdType.REWARDED_VIDEO)));
        }
    }

    private void updateSegmentation(double revenue) {
        if (isSegmentationByAdUnit()) {
            // The helper picks a unit for the loaded revenue; it is stored as the target only when
            // it differs from the current unit.
            final String segmentAdUnit = floorHelper.selectAdUnit(
                    revenue,
                    AdType.REWARDED_VIDEO);

            if (!segmentAdUnit.equals(adUnitId)) {
                this.segmentAdUnit = segmentAdUnit;
            }
        }
    }

    private void onDisplayFailedInternal(@NonNull String adUnitId, @NonNull String networkName,
                                         @Nullable String creativeId, @Nullable String adReviewCreativeId, MaxError error) {
        AppLogger.log("rewarded onAdDisplayFailed: %s ", error.toString());
        invokeLoadedCallback();

        // The failing ad's details replace the stored ones so the failure event and any fallback
        // reward describe that ad.
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId != null ? creativeId : "";
        this.adReviewCreativeId = adReviewCreativeId != null ? adReviewCreativeId : "";

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("error_mediation", FAdsConfigUtils.trimToMaxLength(error.getMediatedNetworkErrorMessage()));
        eventParams.put("error_code_mediation", String.valueOf(error.getMediatedNetworkErrorCode()));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", this.adReviewCreativeId);
        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewarded playback error %s ", eventParams);

        if (eventListener != null) {
            eventListener.FAdsEvent("ad_rewarded_failtoplay", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            fireFallbackReward(eventListener, eventParams, "failtoplay");
        }

        // Clears the load and show state and marks the queue broken so isAdReady ignores the
        // failed ad and loadAd below can request a new one.
        loadInProgress = false;
        setQueueBroken(true);
        setShowCalled(false);
        setImpressionReceived(false);

        if (remoteConfig != null && remoteConfig.isFeatureEnabled(FeatureFlag.IS_SHOW_INTER_REWARDED_ON_FAIL)) {
            this.adParams.setInterShowRewardedNeeded(true);
            NullSafeUtils.INSTANCE.ifPresent(showInterOnFailCallback, Function0::invoke);
        }

        if (remoteConfig.isFeatureEnabled(FeatureFlag.IS_AUTO_SHOW_REWARDED_ON_FAIL)) {
            this.adParams.setLogTag("repeatShowAfterFailToPlay");
            this.adParams.logRewardedEvent("ad_rewarded_failtoplay");
            // The tag set above travels to requestAd as the "type" event parameter.
            loadAd(adParams.getLogTag());
        } else {
            // Without auto-show the reload carries no type.
            loadAd(null);
        }
    }

    final void setParams(@NonNull FAdsParams params) {
        // Pending params take effect only at the next load, but the expired-network list is
        // updated right away.
        pendingParams = params;
        applyParams(params);
        AppLogger.log("rewarded setFadsParamsUpdated ok %s ", pendingParams);
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    final void setShowCalled(boolean showCalled) {
        this.isShowCalled = showCalled;
    }
}
