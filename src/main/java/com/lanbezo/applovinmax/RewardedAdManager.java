/*
 * Wraps one AppLovin MAX rewarded ad: it loads it, shows it, reloads it after failures or closes,
 * and reports each step as analytics events to a listener. setActive(true) posts a delayed loadAd.
 * loadAd passes several gates, applies any pending config or segmentation ad unit, and calls
 * requestAdLoad, either directly or from a header-bidding auction callback. The SDK callbacks copy
 * ad details into shared fields, rebuild the single shared eventParams map and emit events, and
 * they schedule reloads through a main-looper Handler. Reward delivery is arbitrated by two flags:
 * onUserRewarded grants the normal reward, and failure paths grant a fallback reward when no
 * normal reward was granted.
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

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.expiration.ExpirationController;
import app.expiration.ManualExpirationController;
import app.features.FeatureChecker;
import app.features.FeatureFlag;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;
import ads.config.NetworkNameMapper;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.TimeTracker;
import fads.reporting.RevenueReporter;
import segmentation.AdUnitResolver;
import logging.AppLogger;

/**
 * Implements the four SDK listener interfaces and registers itself on every MaxRewardedAd instance
 * through setAdListeners, so all callbacks for the current instance land here.
 */
class RewardedAdManager implements MaxRewardedAdListener,
    MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Set to null by destroy. While it is null, recreateRewardedAd creates no new SDK instance;
     * setActivity can supply a new one.
     */
    private Activity activity;
    private AdLoadFailureReporter loadFailureReporter;
    private AdInfoHelper adInfoHelper;
    /**
     * Used only in onAdClicked, where start receives the click event name and its parameters.
     */
    private TimeTracker eventSender;
    private final AdUnitResolver adUnitResolver;
    private final ImpressionReporter impressionReporter;
    /**
     * Protects against a missing close callback. It is started in enableProtectionIfNotReceived
     * and stopped on each load request, load failure, hide and destroy.
     */
    private final FAdsClosedStateProtectionTimer timer;
    private FAdsApplovinMaxListener listener;
    private final FeatureChecker featureChecker;
    private final RevenueResolverUseCase adRevenueHandler;
    private final RevenueReporter revenueReporter;
    /**
     * Null after destroy, or after recreateRewardedAd runs without an activity; every use checks
     * for null first.
     */
    @Nullable private MaxRewardedAd rewardedAd;
    /**
     * loadAd returns early while this is false, and a failed load schedules a retry only while it
     * is true. Failed connectivity checks also clear it.
     */
    private boolean active;
    /**
     * Gives the delay before each retry after a failed load. It is reset after a successful load
     * and rebuilt when pending params are applied.
     */
    private FAdsRetryDelay retryDelays;
    /**
     * Bound to the activity's main looper, so every delayed reload and setActive check runs on
     * that looper.
     */
    private Handler handler;
    private FAdsParams adsParams;
    /**
     * Elapsed-realtime timestamp of the last load start. loadAd uses it to treat a loadStarted
     * flag older than two minutes as stale.
     */
    private long lastLoadTime;
    /**
     * Updated on display, hide and reward, and exposed through getLastEventTime.
     */
    private long lastEventTime;
    /**
     * Starts true because nothing is on screen. It becomes false at onAdDisplayed and true again
     * at onAdHidden or when the protection timer fires.
     */
    private boolean hidden = true;
    /**
     * One map reused by every event builder. Each builder clears it first, so it holds only the
     * latest event's parameters; sendRewardFallback is handed this map and adds to it.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Created lazily by getRewardedExtraHelper and dropped again whenever the manual-expiration
     * flag is off.
     */
    private ExpirationController expirationController;
    /**
     * True until the first load outcome. That outcome is logged once as step LOAD_REWARDED with
     * "1" for success or "0" for failure, and the flag also labels skipped events as coldstart or
     * hotstart.
     */
    private boolean coldStart = true;
    /**
     * True while a delayed reload runnable is queued. It blocks loadAd so that a second load
     * cannot start before the runnable runs.
     */
    private boolean reloadPending;
    /**
     * True from the start of a load until a load outcome or a display, click or hide callback.
     * loadAd clears it once it is older than two minutes.
     */
    private boolean loadStarted;
    @Nullable private String placement = null;
    @Nullable private String tag = null;
    /**
     * Holds params from setParams until the next loadAd, so an ad unit change never replaces the
     * SDK instance while a request is in flight.
     */
    @Nullable private FAdsParams pendingParams = null;
    /**
     * Written through setShowCalled. While it is true, loadAd starts no load and setActive's
     * delayed check skips loading.
     */
    private boolean showCalled = false;
    /**
     * Set on display and cleared on hide, display failure, load failure and protection timeout;
     * read only through isRealImpressionReceived, which also requires the ad not to be hidden.
     */
    private boolean realImpressionReceived = false;
    /**
     * Runs on load failure, on display and on display failure when it is set.
     */
    @Nullable private Function0<Unit> resetCallback;

    /**
     * These fields cache details of the ad from the latest load, display, click or failure
     * callback. Later events such as show, reward and failtoshow reuse them, and null ids are
     * normalized to "".
     */
    @Nullable private String creativeId = "";
    /**
     * Revenue of the last loaded or displayed ad; getEffectiveRevenue may replace it with -1 when
     * reporting.
     */
    private double revenue = 0.0;
    /**
     * Target ad unit chosen by segmentation. applySegmentationAdUnit applies it at the start of
     * the next load and then clears it.
     */
    @Nullable private String pendingAdUnit = null;
    /**
     * Current ad unit. Callbacks overwrite it with the unit the SDK reports, and segmentation
     * compares it with the configured default and with pendingAdUnit.
     */
    @Nullable private String adUnitId = "";
    @Nullable private String networkName = "";
    @Nullable private String adFormat = "";
    @Nullable private String revenuePrecision = "";
    @Nullable private String dspId = "";
    @Nullable private String dspName = "";
    @Nullable private String creativeIdExt = "";
    /**
     * Filled by onCreativeIdGenerated, cleared on every load request, and sent as creative_id_ext
     * in the close event.
     */
    @Nullable private String creativeIdGenerated = "";
    @Nullable private String waterfallName = "";
    @Nullable private String networkPlacement = "";
    /**
     * Kept from the last load, display, click or load failure so that showWithPlacement can attach
     * it to the show event.
     */
    @Nullable private String testName = "";

    /**
     * Set when the fallback reward fires; onUserRewarded then skips the normal reward. Cleared at
     * the start of each new load.
     */
    private boolean rewardFallback = false;
    /**
     * Set when the normal reward fires, which stops sendRewardFallback from granting again.
     * Cleared at the start of each new load.
     */
    private boolean rewardGranted = false;

    /**
     * Takes the initial ad unit from the params, creates the SDK instance and wires the listeners
     * right away. No load starts here; loading begins only after setActive(true) or an explicit
     * loadAd.
     */
    RewardedAdManager(@NonNull final Activity activity, FAdsParams adsParams,
        FAdsApplovinMaxListener listener, RevenueReporter revenueReporter, RevenueResolverUseCase handler, ImpressionReporter impressionReporter, FeatureChecker featureChecker, AdUnitResolver adUnitResolver, TimeTracker eventSender, AdInfoHelper adInfoHelper, AdLoadFailureReporter loadFailureReporter) {
        adUnitId = adsParams.getAdUnitRewardedExtra();
        this.timer = new FAdsClosedStateProtectionTimer(activity);
        this.adRevenueHandler = handler;
        this.impressionReporter = impressionReporter;
        this.adUnitResolver = adUnitResolver;
        this.eventSender = eventSender;
        this.adInfoHelper = adInfoHelper;
        this.listener = listener;
        this.activity = activity;
        this.adsParams = adsParams;
        this.loadFailureReporter = loadFailureReporter;
        // The base retry delay is 15 s (1000 * 15L = 15000 ms), with the rewarded request count
        // from config; applyNewAdUnitPending rebuilds it with the same base.
        this.retryDelays = new FAdsRetryDelay(1000 * 15L, adsParams.getRewardedRequestTimes());
        this.handler = new Handler(activity.getMainLooper());
        this.revenueReporter = revenueReporter;
        this.featureChecker = featureChecker;
        // Listeners must be set on this instance before any load, or its callbacks would not reach
        // this object.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        setAdListeners(rewardedAd);
    }

    private String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    private String getTag() {
        return tag;
    }

    /**
     * Re-checks the manual-expiration flag on every call. When the flag is on, it creates the
     * controller once and reuses it; when it is off, it drops the cached controller and returns
     * null. Callers must null-check, and turning the flag back on yields a fresh controller.
     */
    @Nullable
    private ExpirationController getRewardedExtraHelper() {
        if (featureChecker.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED_EXTRA)) {
            if (expirationController == null) {
                expirationController = new ManualExpirationController(
                    adsParams.getRewardedExtraQueue(), activity, AdType.REWARDED_VIDEO_EXTRA);
            }
        } else {
            expirationController = null;
        }
        return expirationController;
    }

    @Nullable
    private String getPlacement() {
        return placement;
    }

    /**
     * Runs the reset callback if one was set; does nothing when it is null.
     */
    private void invokeCallback() {
        NullSafeUtils.INSTANCE.ifPresent(resetCallback, Function0::invoke);
    }

    /**
     * True when the current unit differs from the default in the current adsParams. A null
     * adUnitId counts as unchanged.
     */
    private boolean isAdUnitChanged() {
        return this.adUnitId != null && !adUnitId.equals(adsParams.getAdUnitRewardedExtra());
    }

    private boolean isSegmentationByAdUnitEnabled() {
        return featureChecker.isFeatureEnabled(FeatureFlag.SEGMENTATION_BY_ADUNIT_REWARDED);
    }

    private boolean isRewardFallback() {
        return rewardFallback;
    }

    private boolean isRewardGranted() {
        return rewardGranted;
    }

    /**
     * Passed to the expiration controller's timer. With the flag on, it replaces the SDK instance
     * with one for the configured default unit and marks the queue state broken so isAdReady
     * reports false. It also clears showCalled so loadAd is not blocked, then loads with type
     * "manualExpired". It returns Unit to satisfy the Kotlin function type.
     */
    private Unit onManualExpired() {
        if (featureChecker.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_REWARDED_EXTRA)) {
            recreateRewardedAd(adsParams.getAdUnitRewardedExtra());
            setQueueRewardStatesBroken(true);
            setShowCalled(false);
            loadAd("manualExpired");
        }
        return Unit.INSTANCE;
    }

    /**
     * Called on load failure. When segmentation is on and the current unit is not the default, it
     * queues the default unit, which applySegmentationAdUnit applies at the next load.
     */
    private void resetToDefaultAdUnit() {
        if (isSegmentationByAdUnitEnabled()) {
            if (isAdUnitChanged()) {
                AppLogger.log("[Segmentation WF by adUnit] reset to default adunit. Reason: No fill [rewardedExtra]");
                pendingAdUnit = adsParams.getAdUnitRewardedExtra();
            }
        }
    }


    /**
     * Runs at the start of each new load, so every ad gets a fresh decision between the normal
     * reward and the fallback reward.
     */
    private void resetRewardFlags() {
        setRewardFallback(false);
        setRewardGranted(false);
    }

    boolean isHidden() {
        return hidden;
    }

    public void setPlacement(@Nullable final String placement) {
        this.placement = placement;
    }

    public void setTag(@Nullable final String tag) {
        this.tag = tag;
    }

    final long getLastEventTime() {
        return lastEventTime;
    }

    /**
     * Deactivates the manager, stops the protection timer, destroys the SDK instance and drops the
     * activity. Any exception is logged and not rethrown. Afterwards the final log reports
     * isAdReady as false, because rewardedAd is null, and loads return at the active check until
     * setActive(true) is called.
     */
    final void destroy() {
        try {
            setActive(false);
            timer.stopTimer("rewarded");
            NullSafeUtils.INSTANCE.ifPresent(rewardedAd, MaxRewardedAd::destroy);
            rewardedAd = null;
            activity = null;
            AppLogger.log("rewardedExtra try to destroyRewardedVideo ");
            AppLogger.log("rewardedExtra hasVideo video for adUnitId: %s ", isAdReady());
        } catch (final Exception e) {
            AppLogger.log("rewardedExtra destroy error: %s ", e.getLocalizedMessage());
        }
    }

    /**
     * The SDK's readiness alone is not enough: the queue-state flag must also be clear. That flag
     * is set after display failures, show failures, expiry and protection timeouts, and cleared
     * only by a new request.
     */
    final boolean isAdReady() {
        return rewardedAd != null && rewardedAd.isReady() && isQueueRewardStatesValid();
    }

    final boolean isShowCalled() {
        return showCalled;
    }

    /**
     * Returns -1 for the direct-sold network, matched without regard to case; for example, network
     * "applovin_directsold" with revenue 0.02 yields -1. Any other network, including a null name,
     * gets the cached revenue unchanged.
     */
    final double getEffectiveRevenue() {
        final double passRevenue = revenue;
        if (networkName != null && networkName.equalsIgnoreCase("APPLOVIN_DIRECTSOLD")) {
            return -1;
        } else {
            return passRevenue;
        }
    }

    @Override
    public final void onAdLoaded(@NonNull MaxAd ad) {
        updateAdInfo(ad);
        // The returned string fills the revenue parameter; putIfNotEmpty leaves the parameter out
        // when the string is empty.
        String adjustRevenueForMax = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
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
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdExt);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adjustRevenueForMax);
        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, ad.getWaterfall(), ad.getRequestLatencyMillis(), eventParams);
        putSegmentationFloor(eventParams);
        testName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", testName);
        // The flags parameter is added only when the helper finds the loaded network's response;
        // it encodes whether that response was bidding.
        MaxNetworkResponseInfo response = adInfoHelper.findLoadedNetworkResponse(ad);
        if (response != null) {
            FlagsParams flags = new FlagsParams.Builder()
                .setBidding(response.isBidding()).build();
            eventParams.put("flags", adInfoHelper.encodeFlags(flags));
        }

        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("rewardedExtra loaded %s ", eventParams);

        WaterfallTimings.logAdWaterfall(ad);
        // Starts the expiration timer keyed by network; if the timer fires, onManualExpired
        // replaces and reloads the ad.
        trackAdUnit(networkName);
        // With segmentation on, asks the resolver for the best unit for this revenue and queues it
        // for the next load when it differs from the current unit.
        setRewardFallbackLoad(revenue);
        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_cached", eventParams,
                FAdsEventLevel.DEFAULT.getLevel());
            WaterfallTimings.reportRewardedWaterfall(activity, true, null);
            loadStarted = false;
            if (coldStart) {
                coldStart = false;
                FAdsLogStore.addLog(FAdsStep.LOAD_REWARDED, "1");
            }
            retryDelays.reset();
        }


    }

    @Override
    public void onAdRequestStarted(String adUnit) {
        if (featureChecker.isFeatureEnabled(FeatureFlag.IS_EVENT_REQUEST_STARTED)) {
            trackRequestStarted(adUnit);
        }
    }

    @Override
    public final void onAdLoadFailed(final String adUnitId,
        final MaxError error) {
        WaterfallTimings.reportRewardedWaterfall(activity, false, error.toString());
        invokeCallback();
        // Stores the unit the SDK reports as failed, so that the event and the later default-unit
        // comparison use that unit.
        this.adUnitId = adUnitId;
        waterfallName = getErrorWaterfallName(error);

        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("adUnit", this.adUnitId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        WaterfallTimings.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, error.getWaterfall(), error.getRequestLatencyMillis(), eventParams);
        testName = WaterfallTimings.testNameOfError(error);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", testName);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("rewardedExtra failed to load. error code = %s ", error, eventParams);
        WaterfallTimings.logErrorWaterfall(error);
        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_failed", eventParams, FAdsEventLevel.DEFAULT.getLevel());
        }
        loadFailureReporter.reportLoadFailure(adUnitId, error);
        timer.stopTimer("rewarded");
        // Runs before the retry is scheduled, so the delayed loadAd already applies the default
        // unit.
        resetToDefaultAdUnit();
        if (active) {
            // Set before posting so that loadAd calls made meanwhile are ignored. The runnable
            // clears it first, so that its own loadAd passes the gate.
            reloadPending = true;
            // Each consecutive failure asks for the next delay; only a successful load resets the
            // sequence.
            long rewardedRequestDelay = retryDelays.nextDelay();
            AppLogger.log("rewardedExtra postDelayed %s ", rewardedRequestDelay);
            handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        reloadPending = false;
                        loadAd(null);
                    }
                },
                rewardedRequestDelay);
        } else {
            // When inactive, with the connectivity flag on and no connection, a skipped event is
            // sent. Its coldstart or hotstart label is read before coldStart is cleared below.
            if (featureChecker.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
                resetActive();
                trackSkipped(coldStart ? "coldstart" : "hotstart");
            } else {
                AppLogger.log("RewardedExtra, error to invoke feature isNeedCheckConnection: %s", FAdsConnection.isConnected());
            }
        }

        // Runs on both branches: without this reset, the retry's loadAd would see loadStarted and
        // skip the load until the two-minute stale limit.
        loadStarted = false;
        setShowCalled(false);
        setRealImpressionReceived(false);
        if (coldStart) {
            coldStart = false;
            FAdsLogStore.addLog(FAdsStep.LOAD_REWARDED, "0");
        }
    }

    @Override
    public final void onAdDisplayed(final MaxAd ad) {

        invokeCallback();

        // Together these make isRealImpressionReceived true, which enableProtectionIfNotReceived
        // checks before arming the close timer.
        hidden = false;
        setRealImpressionReceived(true);
        lastEventTime = SystemClock.elapsedRealtime();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        creativeIdExt = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenue = ad.getRevenue();
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getAdWaterfallName(ad);
        adFormat = ad.getFormat().getLabel();
        networkPlacement = ad.getNetworkPlacement();
        String adjustRevenueForMax = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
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
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adjustRevenueForMax);
        // value repeats the revenue string even when it is empty, unlike the revenue key, and the
        // currency is fixed at USD.
        eventParams.put("value", adjustRevenueForMax);
        eventParams.put("currency", "USD");
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfall", waterfallName);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdExt);

        putSegmentationFloor(eventParams);
        testName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", testName);
        MaxNetworkResponseInfo response = adInfoHelper.findLoadedNetworkResponse(ad);
        if (response != null) {
            FlagsParams flags = new FlagsParams.Builder()
                .setBidding(response.isBidding()).build();
            eventParams.put("flags", adInfoHelper.encodeFlags(flags));
        }

        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewardedExtra show %s ", eventParams);
        // Uses the effective revenue, so the direct-sold network reaches revenueReporter as -1,
        // while the listener events above carry the raw revenue.
        String revenueForEvents = FAdsConfigUtils.sendImpressionData(listener, getEffectiveRevenue(), adUnitId, networkName);

        if (revenueReporter != null) {
            revenueReporter.onRevenue(revenueForEvents, FAdsImpressionData.Companion.buildImpressionParams(networkName, adUnitId, adFormat, revenueForEvents, revenuePrecision));

        }
        if (listener != null) {
            // The same impression event goes out twice: once through the immediate sender and once
            // through the normal listener event.
            AdjustEventSender.Companion.sendEventImmediately(
                listener, featureChecker,
                "ad_rewardedExtra_impression",
                eventParams,
                FAdsEventLevel.IMPORTANT.getLevel()
            );
            listener.FAdsEvent("ad_rewardedExtra_impression", eventParams,
                FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsOnImpressionRevenue(3, adjustRevenueForMax);
        }
        impressionReporter.reportImpression(networkName, adUnitId, adFormat,
            adjustRevenueForMax, revenuePrecision, listener, featureChecker);

        loadStarted = false;

    }

    @Override
    public final void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        onAdInfoFailed(ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId(), ad.getAdReviewCreativeId(), error);

    }

    /**
     * Shared by SDK display failures and the fail-to-play test option in showWithPlacement. It
     * records the ids, emits failtoplay with both the SDK and the mediated network errors, and
     * grants the fallback reward if no reward was granted. It then marks the current ad unusable
     * and loads a replacement right away.
     */
    private void onAdInfoFailed(@NonNull String adUnitId, @NonNull String networkName, @Nullable String creativeId, @Nullable String creativeIdExt,
        MaxError error) {
        AppLogger.log("rewardedExtra onAdDisplayFailed: %s ", error.toString());
        invokeCallback();
        this.adUnitId = adUnitId;
        this.networkName = networkName;
        this.creativeId = creativeId != null ? creativeId : "";
        this.creativeIdExt = creativeIdExt != null ? creativeIdExt : "";
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", this.adUnitId);
        eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("error_mediation", FAdsConfigUtils.trimToMaxLength(error.getMediatedNetworkErrorMessage()));
        eventParams.put("error_code_mediation", String.valueOf(error.getMediatedNetworkErrorCode()));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", this.creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", this.creativeIdExt);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("rewardedExtra playback error %s ", eventParams);
        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_failtoplay", eventParams, FAdsEventLevel.IMPORTANT.getLevel());
            sendRewardFallback(listener, eventParams, "failtoplay");
        }

        loadStarted = false;
        // Marking the queue broken makes isAdReady false, and clearing showCalled opens loadAd's
        // gate; the loadAd below would otherwise skip.
        setQueueRewardStatesBroken(true);
        setShowCalled(false);
        setRealImpressionReceived(false);
        loadAd(null);
    }

    @Override
    public final void onAdClicked(final MaxAd ad) {

        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        creativeIdExt = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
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
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdExt);
        testName = WaterfallTimings.testNameOfAd(ad);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", testName);
        FAdsConfigUtils.putMediation(eventParams);
        // start is called before EVENT_ID and USER_ID are added; a fresh random EVENT_ID is
        // generated on every click.
        eventSender.start("ad_rewardedExtra_click", eventParams);
        eventParams.put("EVENT_ID", UUID.randomUUID().toString());
        eventParams.put("USER_ID", adsParams.getUserId());

        AppLogger.log("rewardedExtra clicked %s ", eventParams);

        if (listener != null) {
            listener.FAdsEventImmediately(
                "ad_rewardedExtra_click",
                eventParams,
                FAdsEventLevel.IMPORTANT.getLevel()
            );
            listener.FAdsEventImmediatelyAdjust(
                AdjustEventSender.Companion.getAdjustToken("ad_rewardedExtra_click"),
                eventParams,
                FAdsEventLevel.IMPORTANT.getLevel()
            );
        }

        loadStarted = false;
    }

    @Override
    public final void onAdHidden(final MaxAd ad) {
        hidden = true;
        setShowCalled(false);
        setRealImpressionReceived(false);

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
        // creative_id_ext here comes from the generated creative id, not from creativeIdExt.
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdGenerated);
        AppLogger.log("rewardedExtra closed %s ", eventParams);
        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_close", eventParams,
                FAdsEventLevel.IMPORTANT.getLevel());
        }

        loadStarted = false;

        reloadPending = true;
        timer.stopTimer("rewarded");
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    reloadPending = false;
                    loadAd(null);
                }
            },
            500);
    }

    @Override
    public final void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        lastEventTime = SystemClock.elapsedRealtime();
        String adjustRevenueForMax = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(ad.getNetworkName()));
        // The network comes from the callback's ad, while the ad unit and revenue come from the
        // cached fields.
        eventParams.put("adUnit", getAdUnitId());
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adjustRevenueForMax);
        FAdsConfigUtils.putMediation(eventParams);
        AppLogger.log("rewardedExtra completed %s ", eventParams);
        if (!isRewardFallback() && listener != null) {
            setRewardGranted(true);
            listener.FAdsEvent("ad_rewardedExtra_shouldreward", eventParams,
                FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsShouldReward();
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        adRevenueHandler.onRevenuePaid(ad, listener, AdType.REWARDED_VIDEO, getEffectiveRevenue());
        AppLogger.log("rewardedExtra onAdRevenuePaid, revenue: %s, %s ", ad.getRevenue(),
            ad.toString());
    }

    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        creativeIdGenerated = creativeId;
        AppLogger.log("RewardedExtra. Creative id generated");
    }


    /**
     * Marks the current ad unusable, clears showCalled and reports failtoshow. With the
     * fail-to-show test flag on, the network label is "TestFailToShow"; otherwise reportShowFailed
     * falls back to the cached network.
     */
    public final void handleShowFailure() {
        setQueueRewardStatesBroken(true);
        setShowCalled(false);
        if (featureChecker.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
            reportShowFailed("TestFailToShow", new AdNotShownError("rewarded"));
        } else {
            reportShowFailed(null, new AdNotShownError("rewarded"));
        }
    }

    /**
     * Starts the controller's timer with both the raw and the mapped network name; on expiry,
     * onManualExpired replaces and reloads the ad. Does nothing when the flag is off.
     */
    private void trackAdUnit(@Nullable String network) {

        if (getRewardedExtraHelper() != null) {
            getRewardedExtraHelper().startTimer(network,
                NetworkNameMapper.INSTANCE.mapNetworkName(network), () -> onManualExpired()
            );
        }
    }

    /**
     * Builds its own map, so it does not disturb the shared eventParams.
     */
    private void trackRequestStarted(String adUnitId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "max_request_started");
        params.put("adUnit", adUnitId);
        FAdsConfigUtils.putMediation(params);
        if (listener != null) {
            listener.FAdsEvent("ad_sdk_data",
                params,
                FAdsEventLevel.DEFAULT.getLevel());
        }
    }

    private void setQueueRewardStatesBroken(boolean queueRewardStatesBroken) {
        this.queueRewardStatesBroken = queueRewardStatesBroken;
    }

    /**
     * When true, isAdReady reports false even if the SDK says ready; only requestAdLoad clears it.
     */
    private boolean queueRewardStatesBroken = false;

    /**
     * Destroys the old instance before asking for a new one. Without an activity, the field stays
     * null and later load requests skip the SDK call. Listeners are attached to each new instance.
     */
    private void recreateRewardedAd(String adUnitId) {
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
        rewardedAd = null;
        if (activity != null) {
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
            setAdListeners(rewardedAd);
        }
    }

    /**
     * The expiration reporter was built with the listener current at setAdListeners time; this
     * setter does not rebuild it.
     */
    final void setListener(FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    /**
     * Arms the close timer only while an ad is on screen. It skips when the ad is hidden, or when
     * there is neither a real impression nor a show call. For example, showCalled true with hidden
     * false arms the timer, and hidden true skips regardless of the other flags.
     */
    protected void enableProtectionIfNotReceived() {

        if ((!isRealImpressionReceived() && !isShowCalled()) || isHidden()) {
            AppLogger.log("rewardExtra enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", isRealImpressionReceived());
            AppLogger.log("rewardExtra enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", isShowCalled());
        } else {
            // Resets the show state and reloads if the close callback never arrives.
            timer.startTimer("rewarded", new Action() {
                @Override
                public void invoke() {
                    AppLogger.log("rewardedExtra stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                    setShowCalled(false);
                    loadStarted = false;
                    hidden = true;
                    showCalled = false;
                    reloadPending = false;
                    setRealImpressionReceived(false);
                    // Marking the queue broken makes isAdReady false, so the loadAd below is not
                    // skipped because of a stuck ad that still reports ready.
                    setQueueRewardStatesBroken(true);
                    loadAd(null);
                }
            });
        }
    }

    /**
     * Pushes the new queue config to the controller immediately, while the ad unit change in the
     * same params waits for the next load.
     */
    private void updateHelperParams(FAdsParams adsParams) {

        if (getRewardedExtraHelper() != null) {
            getRewardedExtraHelper().setNetworksExpired(adsParams.getRewardedExtraQueue());
        }
    }

    /**
     * Stops the controller's expiration timer with a reason string; called on each load request
     * and each show.
     */
    private void reportHelperEvent(String event) {
        if (getRewardedExtraHelper() != null) {
            getRewardedExtraHelper().stopTimer(event);
        }
    }

    private void resetActive() {
        this.active = false;
    }

    public void setResetCallback(@NotNull Function0<Unit> resetCallback) {
        this.resetCallback = resetCallback;
    }


    /**
     * Requires the ad not to be hidden, so it becomes false after onAdHidden even before
     * realImpressionReceived is cleared.
     */
    private boolean isRealImpressionReceived() {
        return !isHidden() && realImpressionReceived;
    }

    /**
     * Starts a load only when connected (if that check is enabled), active, and not already ready,
     * loading, awaiting a reload or showing. Before the request, it applies pending params and
     * then any pending segmentation unit.
     */
    final void loadAd(@Nullable final String type) {
        if (featureChecker.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            resetActive();
            trackSkipped(coldStart ? "coldstart" : "hotstart");
        } else {
            if (!active) {
                return;
            }
            // Treats a load as stale after 120000 ms (2 * 60 * 1000). For example, loadStarted
            // with lastLoadTime 130 s ago is cleared, so the load can proceed.
            if (loadStarted && SystemClock.elapsedRealtime() - lastLoadTime > 2 * 60 * 1000) {
                loadStarted = false;
            }

            if (!isAdReady() && !loadStarted && !reloadPending && !showCalled) {
                // Reward flags are reset per new load, so the next ad starts with no reward and no
                // fallback recorded.
                resetRewardFlags();
                applyNewAdUnitPending();
                applySegmentationAdUnit();

                // Marked before the auction starts, so a second loadAd during the auction is
                // blocked.
                lastLoadTime = SystemClock.elapsedRealtime();
                loadStarted = true;
                // With bidders present, the SDK request is made from the auction's callback with
                // its extra key and value; otherwise it is made at once without extras.
                if (HeaderBiddingManager.INSTANCE.hasBidders(adsParams.getInterstitialWaterfallMap())) {
                    HeaderBiddingManager.INSTANCE.startAuction(activity, adsParams, (extraKey, extraValue) -> requestAdLoad(extraKey, extraValue, type));
                } else {
                    requestAdLoad(null, null, type);
                }

            } else {
                AppLogger.log("rewardedExtra loading in process %s", eventParams);
                AppLogger.log("rewardedExtra state, isRewardedStartLoad: %s %s %s ",
                    loadStarted,
                    ", isShowCalled: ",
                    showCalled
                );
            }
        }
    }

    /**
     * Re-checks connectivity because it may run later from the auction callback. It stops the
     * protection timer, passes any auction extra, starts the SDK load, emits the request event,
     * stops the expiration timer and clears the broken queue flag. The request event is sent even
     * when rewardedAd is null.
     */
    private void requestAdLoad(@Nullable String extraKey, @Nullable Object extraValue, @Nullable final String type) {
        if (featureChecker.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
            resetActive();
            trackSkipped(coldStart ? "coldstart" : "hotstart");
        } else {
            WaterfallTimings.markRewardedLoad();
            timer.stopTimer("rewarded");
            if (rewardedAd != null) {
                if (extraKey != null) {
                    rewardedAd.setLocalExtraParameter(extraKey, extraValue);
                }
                rewardedAd.loadAd();
            }

            clearGeneratedCreativeId();
            eventParams.clear();
            eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
            eventParams.put("adUnit", adUnitId);
            FAdsConfigUtils.putIfNotEmpty(eventParams, "type", type);
            FAdsConfigUtils.putMediation(eventParams);
            putSegmentationFloor(eventParams);
            AppLogger.log("rewardedExtra request %s ", eventParams);
            reportHelperEvent("request for ads");

            if (listener != null) {
                listener.FAdsEvent("ad_rewardedExtra_request", eventParams,
                    FAdsEventLevel.IMPORTANT.getLevel());
            }

            // Clearing this only when a new request goes out keeps an ad marked broken from
            // counting as ready.
            setQueueRewardStatesBroken(false);
        }
    }

    private void clearGeneratedCreativeId() {
        this.creativeIdGenerated = "";
    }

    /**
     * Stores the params for the next loadAd, which applies the new ad unit; the controller's queue
     * config is updated immediately.
     */
    final void setParams(@NonNull FAdsParams adsParams) {
        pendingParams = adsParams;
        updateHelperParams(adsParams);
        AppLogger.log("rewardedExtra setFadsParamsUpdated ok %s ", adsParams);
    }

    private boolean isQueueRewardStatesValid() {
        return !queueRewardStatesBroken;
    }

    /**
     * Only a change from inactive to active, while no load is running, posts a check 1000 ms
     * later. That check loads if the ad is neither ready nor showing. Other calls only log, and
     * the final assignment stores the value either way. After going inactive, queued retry
     * runnables still run, but loadAd returns at its active check.
     */
    final void setActive(boolean active) {

        if (this.active != active && active && !loadStarted) {
            this.active = true;
            AppLogger.log("rewardedExtra setActive: %s ", active);
            handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is re-checked in the runnable because it may have changed
                        // during the delay.
                        if (featureChecker.isFeatureEnabled(FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START) && !FAdsConnection.isConnected()) {
                            resetActive();
                        } else {
                            if (!isAdReady() && !isShowCalled()) {
                                loadAd(null);
                            } else {
                                logSetActiveError(active);
                            }
                        }
                    }
                },
                1000);
        } else {
            logSetActiveError(active);
        }
        this.active = active;
    }

    private void setRealImpressionReceived(boolean realImpressionReceived) {
        this.realImpressionReceived = realImpressionReceived;
    }

    /**
     * Sends the skipped event only when a listener is set.
     */
    private void trackSkipped(@NonNull String reason) {
        NullSafeUtils.INSTANCE.ifPresent(listener, listener -> {
            sendSkippedEvent(reason, listener);
        });
    }

    /**
     * Returns "" when the ad has no waterfall or the waterfall has no name.
     */
    private String getAdWaterfallName(MaxAd ad) {
        return (ad.getWaterfall() != null && ad.getWaterfall().getName() != null) ? ad.getWaterfall().getName() : "";
    }

    /**
     * With segmentation on and a pending unit that differs from the current one, it emits an
     * adunit_changed event with the floor values of both units. It then switches to the pending
     * unit, clears it and recreates the SDK instance. A pending value equal to the current unit
     * stays in place and changes nothing.
     */
    private void applySegmentationAdUnit() {
        if (isSegmentationByAdUnitEnabled()) {
            if (pendingAdUnit != null) {
                if (!pendingAdUnit.equals(adUnitId)) {
                    String adunitFrom = String.valueOf(adUnitResolver.getValueForAdUnit(this.adUnitId, AdType.REWARDED_VIDEO));
                    String adunitTo = String.valueOf(adUnitResolver.getValueForAdUnit(this.pendingAdUnit, AdType.REWARDED_VIDEO));
                    // Clearing here is harmless, because requestAdLoad rebuilds eventParams
                    // afterwards for the request event.
                    eventParams.clear();
                    FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit", this.adUnitId);
                    FAdsConfigUtils.putIfNotEmpty(eventParams, "adUnit_target", pendingAdUnit);
                    FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from", adunitFrom);
                    FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from_target", adunitTo);
                    FAdsConfigUtils.putMediation(eventParams);
                    this.adUnitId = pendingAdUnit;
                    pendingAdUnit = null;
                    recreateRewardedAd(adUnitId);
                    if (listener != null) {
                        listener.FAdsEvent("ad_rewardedExtra_adunit_changed", eventParams,
                            FAdsEventLevel.IMPORTANT.getLevel());
                    }
                    AppLogger.log("[Segmentation WF by adUnit] loading with new adunit [rewardedExtra]");
                }
            }
        }
    }

    /**
     * Falls back to the cached network when no network is given and adds error fields only for a
     * non-null error. It emits failtoshow, ends fullscreen and grants the fallback reward when no
     * reward was granted.
     */
    private void reportShowFailed(@Nullable String network, @Nullable MaxError error) {
        if (TextUtils.isEmpty(network)) {
            network = networkName != null ? networkName : "";
        }
        eventParams.clear();
        if (error != null) {
            eventParams.put("error", FAdsConfigUtils.trimToMaxLength(error.getMessage()));
            eventParams.put("error_code", String.valueOf(error.getCode()));
        }
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(network));
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdExt);
        FAdsConfigUtils.putMediation(eventParams);
        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_failtoshow", eventParams,
                FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsEndedFullscreen();
            sendRewardFallback(listener, eventParams, "failtoshow");
        }
    }

    /**
     * Shared by onAdLoaded and the expiration reporter's callback, so an ad that is reloaded after
     * expiry refreshes the cached details; null creative and DSP ids become "".
     */
    private void updateAdInfo(@NonNull MaxAd ad) {
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        revenue = ad.getRevenue();
        adUnitId = ad.getAdUnitId();
        networkName = ad.getNetworkName();
        adFormat = ad.getFormat().getLabel();
        creativeIdExt = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        revenuePrecision = ad.getRevenuePrecision();
        dspId = ad.getDspId() != null ? ad.getDspId() : "";
        dspName = ad.getDspName() != null ? ad.getDspName() : "";
        waterfallName = getAdWaterfallName(ad);
        networkPlacement = ad.getNetworkPlacement();
    }

    /**
     * The skip reason travels in the placement parameter.
     */
    private void sendSkippedEvent(String reason, FAdsApplovinMaxListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection", FAdsConnection.getConnectionType(activity, false));
        params.put("placement", reason);
        params.put("event", "rewardedExtraSkipped");
        FAdsConfigUtils.putMediation(params);
        listener.FAdsEvent("ad_sdk_data", params, FAdsEventLevel.DEFAULT.getLevel());
    }

    /**
     * Returns "" when the error has no waterfall or the waterfall has no name.
     */
    private String getErrorWaterfallName(MaxError error) {
        return (error.getWaterfall() != null && error.getWaterfall().getName() != null) ? error.getWaterfall().getName() : "";
    }

    /**
     * Stores the placement and tag for the later display, click and reward events. It emits the
     * show event, starts fullscreen and stops the expiration timer before checking readiness. A
     * ready ad is shown unless a test flag is on; otherwise a load is started.
     */
    final void showWithPlacement(@Nullable final String placement, @Nullable final String tag) {

        setPlacement(placement);
        setTag(tag);

        String adjustRevenueForMax = FAdsConfigUtils.sendImpressionData(listener, revenue, adUnitId, networkName);
        eventParams.clear();
        eventParams.put("connection", FAdsConnection.getConnectionType(activity, false));
        eventParams.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("precision", revenuePrecision);
        eventParams.put("dsp_id", dspId);
        eventParams.put("dsp_name", dspName);
        eventParams.put("placement", placement == null ? "" : placement);
        EventParamsBuilder.INSTANCE.putNetworkAdUnit(eventParams, networkName, networkPlacement);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "revenue", adjustRevenueForMax);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id", creativeId);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "creative_id_ext", creativeIdExt);
        putSegmentationFloor(eventParams);
        FAdsConfigUtils.putIfNotEmpty(eventParams, "waterfallTestName", testName);
        FAdsConfigUtils.putMediation(eventParams);

        AppLogger.log("rewardedExtra show called %s ", eventParams);
        reportHelperEvent("the display of the ad was invoked");

        if (listener != null) {
            listener.FAdsEvent("ad_rewardedExtra_show", eventParams,
                FAdsEventLevel.IMPORTANT.getLevel());
            listener.FAdsStartedFullscreen();
        }
        if (rewardedAd != null && isAdReady()) {
            // The fail-to-play option simulates a display failure with the network label
            // "TestFailToPlay", which runs the same reload and fallback path as a real failure.
            if (featureChecker.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_PLAY)) {
                AppLogger.log("!!!_ATTENTION_!!!, RewardedExtra option fail to play is enabled.");
                invokeCallback();
                onAdInfoFailed(adUnitId != null ? adUnitId : "", "TestFailToPlay", creativeId, creativeIdExt, new AdNotShownError("rewarded"));
            } else if (featureChecker.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
                // With the fail-to-show option on, this branch only logs and does not call showAd.
                AppLogger.log("!!!_ATTENTION_!!!, RewardedExtra option fail to show is enabled.");
            } else {
                this.rewardedAd.showAd();
            }
        } else {
            // No failure is reported when the ad is not ready; this only tries to fetch one,
            // subject to loadAd's gates.
            loadAd(null);
        }

    }

    private void logSetActiveError(boolean active) {
        AppLogger.log("rewarded setActive Error active: %s", active);
        AppLogger.log("rewarded setActive Error isRewardedStartLoad: %s", loadStarted);
        AppLogger.log("rewarded postDelayed setActive Error: ");
        AppLogger.log("rewarded postDelayed setActive isLoad(): %s", isAdReady());
        AppLogger.log("rewarded postDelayed setActive isQueueRewardStatesBroken: %s", queueRewardStatesBroken);
        AppLogger.log("rewarded postDelayed setActive isShowCalled(): %s", isShowCalled());
    }

    /**
     * Stores the new activity without recreating the SDK instance; recreateRewardedAd and event
     * connection lookups use it next.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    final void setShowCalled(boolean showCalled) {
        this.showCalled = showCalled;
    }

    /**
     * Attaches this object to the SDK's four listener channels and adds an expiration reporter
     * whose callback refreshes the cached ad details through updateAdInfo. It must run for every
     * new instance.
     */
    private void setAdListeners(MaxRewardedAd rewardedAd) {
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.setAdReviewListener(this);
        rewardedAd.setRequestListener(this);
        rewardedAd.setExpirationListener(new ExpiredAdReporter(listener, "rewardedExtraExpiredReloaded", featureChecker, null, adRevenueHandler, adInfo -> {
            updateAdInfo(adInfo);
            return Unit.INSTANCE;
        }));
    }

    /**
     * Applies pending params only when they carry a non-empty rewarded unit; otherwise they stay
     * pending and are checked again at each load. For example, setParams with unit "X" makes the
     * next loadAd switch to "X", adopt the new params, rebuild the 15000 ms retry delay, recreate
     * the instance and clear the pending params.
     */
    private void applyNewAdUnitPending() {
        if (pendingParams != null) {
            if (!TextUtils.isEmpty(pendingParams.getAdUnitRewardedExtra())) {
                adUnitId = pendingParams.getAdUnitRewardedExtra();
                this.adsParams = pendingParams;
                retryDelays = new FAdsRetryDelay(15000L, pendingParams.getRewardedRequestTimes());
                AppLogger.log("rewardedExtra, applied NEW AdUnitId: %s ", adUnitId);
                AppLogger.log("rewardedExtra, updated fAdsParams ok: %s ", pendingParams);
                recreateRewardedAd(adUnitId);
                pendingParams = null;
            }
        }
    }

    // Grants the reward once when the ad fails and the regular reward was not given.
    private void sendRewardFallback(FAdsApplovinMaxListener listener, HashMap<String, String> params, @NonNull String reward) {
        // Only rewardGranted is checked here. Setting rewardFallback below makes onUserRewarded
        // skip the normal reward for this ad, and both flags are cleared at the next load start.
        if (!isRewardGranted()) {
            if (featureChecker != null) {
                if (featureChecker.isFeatureEnabled(FeatureFlag.SHOULD_INVOKE_REWARD_FALLBACK)) {
                    setRewardFallback(true);
                    // Both shown callers pass eventParams as params, so the revenue added here
                    // ends up in the same map as the fallback event.
                    String adjustRevenueForMax = FAdsConfigUtils.sendImpressionData(this.listener, revenue, adUnitId, networkName);
                    if (!TextUtils.isEmpty(adjustRevenueForMax)) {
                        eventParams.put("revenue", adjustRevenueForMax);
                    }
                    params.put("type", reward);
                    params.put("placement", getPlacement() == null ? "" : getPlacement());
                    params.put("tag", getTag() != null ? getTag() : "");
                    FAdsConfigUtils.putMediation(params);
                    listener.FAdsEvent("ad_rewardedExtra_shouldreward_fallback", params,
                        FAdsEventLevel.IMPORTANT.getLevel());
                    listener.FAdsShouldReward();
                }
            }
        }
    }

    private void setRewardFallback(boolean rewardFallback) {
        this.rewardFallback = rewardFallback;
    }

    /**
     * With segmentation on, adds the resolver's value for the current unit as floor_from; without
     * it, the map is left unchanged.
     */
    private void putSegmentationFloor(HashMap<String, String> eventParams) {
        if (isSegmentationByAdUnitEnabled()) {
            FAdsConfigUtils.putIfNotEmpty(eventParams, "floor_from", String.valueOf(adUnitResolver.getValueForAdUnit(this.adUnitId, AdType.REWARDED_VIDEO)));
        }
    }

    /**
     * Picks the segmentation target from the loaded ad's revenue. For example, with current unit
     * "A", if the resolver returns "B" for revenue 0.05, "B" is queued and applied at the next
     * loadAd. If it returns "A", any earlier pending unit is left as it is.
     */
    private void setRewardFallbackLoad(double revenue) {
        if (isSegmentationByAdUnitEnabled()) {
            String bestAdUnit = adUnitResolver.selectAdUnit(revenue, AdType.REWARDED_VIDEO);
            if (!bestAdUnit.equals(this.adUnitId)) {
                this.pendingAdUnit = bestAdUnit;
            }
        }
    }

    private void setRewardGranted(boolean rewardGranted) {
        this.rewardGranted = rewardGranted;
    }
}
