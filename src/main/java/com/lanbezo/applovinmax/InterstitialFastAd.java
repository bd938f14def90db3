/*
 * Wraps one AppLovin MAX interstitial and drives it through load, show and close, reporting each
 * step as events. The constructor builds the ad instance and registers itself as its listeners,
 * then starts the first load. Each load first applies any params staged by setParams, then any
 * revenue-segment ad-unit switch, and may wait for a bid auction before asking MAX to load. MAX
 * callbacks copy the ad's metadata into fields and report events to the listener, the optional
 * AdEventSink and the revenue reporters. A set of flags (active, loadStarted, inCooldown,
 * isLoaded, showCalled, isHidden, rewardStateBroken) decides when a new load may start and whether
 * an ad counts as ready.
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

import fads.reporting.RevenueReporter;
import app.expiration.ExpirationController;
import app.expiration.ManualExpirationController;
import app.features.FeatureChecker;
import app.features.FeatureFlag;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import logging.AppLogger;
import ads.config.NetworkNameMapper;
import ads.reporting.AdInfoHelper;
import ads.reporting.AdjustEventSender;
import ads.reporting.FlagsParams;
import ads.reporting.ImpressionReporter;
import ads.reporting.RevenueListener;
import ads.reporting.TimeTracker;
import segmentation.AdUnitResolver;
import app.ads.applovin.AdLoadFailureReporter;
import app.ads.applovin.ExpiredAdReporter;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import static com.lanbezo.applovinmax.AdLoadTracker.logAdWaterfall;
import static com.lanbezo.applovinmax.AdLoadTracker.logErrorWaterfall;
import static com.lanbezo.applovinmax.AdLoadTracker.markInterstitialLoad;
import static com.lanbezo.applovinmax.AdLoadTracker.reportInterstitialWaterfall;
import static com.lanbezo.applovinmax.AdUtils.putIfNotEmpty;
import static com.lanbezo.applovinmax.AdUtils.putMediation;
import static com.lanbezo.applovinmax.AdUtils.trimToMaxLength;
import static com.lanbezo.applovinmax.ConnectivityHelper.getConnectionType;
import static com.lanbezo.applovinmax.LaunchLog.addLog;
import static com.lanbezo.applovinmax.LaunchStep.LOAD_INTERSTITIAL;
import static com.lanbezo.applovinmax.Optionals.ifPresent;
import static app.features.FeatureFlag.CHECK_CONNECTION_BEFORE_WF_START;
import static app.features.FeatureFlag.IS_EVENT_REQUEST_STARTED;
import static app.features.FeatureFlag.IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF;
import static app.features.FeatureFlag.SEGMENTATION_BY_ADUNIT_INTERSTITIAL;

/**
 * The class registers itself as the ad, revenue, ad-review and request listener on every
 * MaxInterstitialAd it creates, so all MAX callbacks for the current instance arrive here.
 */
class InterstitialFastAd implements MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener, MaxAdRequestListener {

    /**
     * Created lazily by getEventTracker, and only while IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST is
     * enabled; the getter sets it back to null when the flag is off.
     */
    private ExpirationController eventTracker;
    /**
     * Shared scratch map for event parameters. Most event builders clear it and refill it. The
     * notify helpers hand this same map to the AdEventSink, so the sink sees it as filled at the
     * moment of the call.
     */
    private final HashMap<String, String> params = new HashMap<>();
    private final ImpressionReporter reporter;
    private final AdUnitResolver adUnitResolver;
    private TimeTracker timeTracker;
    private AdInfoHelper responseHelper;
    private RevenueListener showTracker;
    @Nullable
    private Function0<Unit> displayCallback;
    @Nullable
    private Function0<Unit> loadCallback;
    /**
     * Current configuration. After the constructor it is replaced only in applyPendingParams.
     */
    private AdParams fAdsParams;
    /**
     * Params staged by setParams. They take effect only when load passes its guards and
     * applyPendingParams runs, which also recreates the ad instance.
     */
    @Nullable private AdParams pendingParams = null;
    @Nullable private MaxInterstitialAd interstitialAd;
    private Activity activity;
    private FAdsApplovinMaxListener listener;
    /**
     * SystemClock.elapsedRealtime() recorded when an ad is displayed and when it is hidden.
     */
    private long lastEventTime;
    /**
     * Set by onAdLoaded. Cleared by show, onAdDisplayed, onAdHidden and resetLoadState.
     */
    private boolean isLoaded;
    /**
     * Supplies the cooldown delay after a failed load. It is reset after a successful load and
     * rebuilt when new params are applied.
     */
    private RetryDelays timeoutTimer;
    /**
     * True until the first load result arrives. It picks the "coldstart" or "hotstart" label for
     * skip events and gates the one-time LaunchLog entry ("1" on success, "0" on failure).
     */
    private boolean firstLoad = true;
    @Nullable
    private String placement = null;
    @Nullable
    private String tag = null;
    /**
     * Inside this class it is only ever cleared; only callers outside the class set it to true,
     * through setShowCalled.
     */
    private boolean showCalled = false;
    private boolean impressionReceived = false;
    /**
     * Starts true and turns false only in onAdDisplayed. enableProtection does nothing while it is
     * true.
     */
    private boolean isHidden = true;
    /**
     * While true, isReadyToShow returns false. It is cleared only in loadAdInstance, right after
     * loadAd is called.
     */
    private boolean rewardStateBroken = false;
    /**
     * This field and the string fields below hold the metadata of the most recent ad. Event params
     * are built from them, and putIfNotEmpty skips the empty defaults.
     */
    @Nullable
    private String creativeId = "";
    private double revenue = 0;
    @Nullable
    private String adUnitId = "";
    /**
     * Ad unit to switch to at the next load. applyRevenueSegment or resetSegmentation set it, and
     * switchToTargetAdUnit consumes it.
     */
    @Nullable
    private String targetAdUnitId = null;
    @Nullable
    private String networkName = "";
    @Nullable
    private String adFormat = "";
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
    /**
     * Filled by onCreativeIdGenerated and cleared at the start of each loadInternal. It is
     * reported as creative_id_ext only in the close event.
     */
    @Nullable
    private String generatedCreativeId = "";
    @Nullable
    private String waterfallTestName = "";
    /**
     * Null until resolveRevenue first runs. onAdLoaded reads it only after updateFromAd has set
     * it.
     */
    private RevenueResult revenueResult;
    private final RevenueReporter adTracker;
    private final RevenueCalculator revenueCalculator;
    private final FeatureChecker featureFlags;
    private final AdLoadFailureReporter loadFailureHandler;
    /**
     * Counts loads that passed all guards in load. It is used only in diagnostics logging.
     */
    private final AtomicInteger loadAttempts = new AtomicInteger(0);
    /**
     * Runs the "interstitial" protection timer started by enableProtection. Several paths stop it
     * by the same key.
     */
    private final AdTimer timer;
    /**
     * Guards against overlapping loads. It is set in load before any asynchronous step, and
     * cleared on a load result, a skipped load, resetLoadState or the protection timeout.
     */
    private boolean loadStarted;
    /**
     * True during the post-failure cooldown started by resetLoadState. While it is true, load
     * returns without loading.
     */
    private boolean inCooldown;
    private final Handler mainHandler;
    /**
     * Starts from the app's foreground state. load does nothing while it is false.
     */
    private boolean active;
    @Nullable
    private AdEventSink callbackTarget = null;

    /**
     * The fields must be assigned before the final load(null), because load reads the feature
     * flags, the handler and the params. If the app is in the background, active is false and that
     * first load returns at once; a later setActive(true) starts loading.
     */
    InterstitialFastAd(@NonNull Activity activity,
                       @NonNull AdParams fAdsParams,
                       FAdsApplovinMaxListener listener,
                       RevenueReporter adTracker,
                       RevenueCalculator revenueCalculator,
                       ImpressionReporter reporter,
                       FeatureChecker featureFlags,
                       AdUnitResolver adUnitResolver,
                       TimeTracker timeTracker,
                       AdInfoHelper responseHelper,
                       RevenueListener showTracker,
                       AdLoadFailureReporter loadFailureHandler) {
        adUnitId = fAdsParams.getAdUnitId();
        // The ad instance needs adUnitId, so adUnitId is read from the params first.
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        timer = new AdTimer(activity);
        this.fAdsParams = fAdsParams;
        this.revenueCalculator = revenueCalculator;
        this.reporter = reporter;
        this.adUnitResolver = adUnitResolver;
        this.timeTracker = timeTracker;
        this.responseHelper = responseHelper;
        this.showTracker = showTracker;
        // The first argument is passed straight through to RetryDelays.
        timeoutTimer = new RetryDelays(15000L, fAdsParams.getRewardedRoutes());
        this.activity = activity;
        this.listener = listener;
        this.adTracker = adTracker;
        this.featureFlags = featureFlags;
        this.loadFailureHandler = loadFailureHandler;
        // Runnables posted through this handler (cooldown expiry, delayed activation load) run on
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        active = AppLifecycle.isAppForeground();

        // Listeners are attached before the first load so that its callbacks reach this object.
        attachListeners(interstitialAd);
        load(null);
    }

    /**
     * Called for every new MaxInterstitialAd, both here and in recreateAd, so replacing the
     * instance keeps all callbacks wired. The expiration reporter calls onExpiredAdReloaded to
     * refresh the stored metadata from the reloaded ad.
     */
    private void attachListeners(MaxInterstitialAd ad) {
        ad.setListener(this);
        ad.setRevenueListener(this);
        ad.setAdReviewListener(this);
        ad.setRequestListener(this);
        ad.setExpirationListener(new ExpiredAdReporter(listener, "interstitialFastExpiredReloaded",
                featureFlags, IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF,
                revenueCalculator, this::onExpiredAdReloaded));
    }

    private boolean isSegmentedByAdUnit() {
        return featureFlags.isFeatureEnabled(SEGMENTATION_BY_ADUNIT_INTERSTITIAL);
    }

    /**
     * Staged params with an empty ad unit id are not applied and stay staged. Applying them
     * rebuilds the retry delays, so the cooldown sequence starts over, and recreates the ad for
     * the new unit.
     */
    private void applyPendingParams() {
        if (pendingParams != null && !TextUtils.isEmpty(pendingParams.getAdUnitId())) {
            adUnitId = pendingParams.getAdUnitId();
            fAdsParams = pendingParams;
            pendingParams = null;
            timeoutTimer = new RetryDelays(15000L, fAdsParams.getRewardedRoutes());
            recreateAd(adUnitId);
            AppLogger.log("interstitialFast updated fAdsParams ok: %s ", fAdsParams);
            AppLogger.log("interstitialFast a new adUnitInterstitial: %s ", fAdsParams.getAdUnitId());
        }
    }

    private void clearCreativeId() {
        generatedCreativeId = "";
    }

    /**
     * Builds its own map, so the shared params field is left untouched.
     */
    private void trackRequestStarted(String adUnitId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", "max_request_started");
        params.put("adUnit", adUnitId);
        putMediation(params);
        if (listener != null) {
            listener.FAdsEvent("ad_sdk_data", params, LogLevel.DEFAULT.getLevel());
        }
    }

    /**
     * setActive(false) runs first, so any later load call returns early. Once activity is null,
     * recreateAd creates no new instance.
     */
    final void destroy() {
        setActive(false);
        timer.stopTimer("interstitial");
        Optionals.ifPresent(interstitialAd, MaxInterstitialAd::destroy);
        interstitialAd = null;
        activity = null;
    }

    /**
     * The guards run in this order: the connectivity check (when flagged), which deactivates and
     * reports a skip; the inactive check; then a load or cooldown already in progress. The
     * connectivity skip here leaves loadStarted alone, because it has not been set yet.
     */
    void load(@Nullable String type) {
        if (featureFlags.isFeatureEnabled(CHECK_CONNECTION_BEFORE_WF_START)
                && !ConnectivityHelper.isConnected()) {
            deactivate();
            notifySkipped(firstLoad ? "coldstart" : "hotstart");
            return;
        }
        if (!active) return;
        if (loadStarted || inCooldown) {
            AppLogger.log("interstitialFast loading in process %s ", params);
            AppLogger.log("interstitialFast state, isInterstitialStartLoad: %s %s ", loadStarted, showCalled);
            return;
        }
        // Set before any asynchronous step, so repeated calls are dropped while the auction or the
        // load is pending.
        loadStarted = true;

        // Pending params go first, so the target-unit switch compares against the newly applied ad
        // unit. Each of these two steps may recreate the ad instance.
        applyPendingParams();
        switchToTargetAdUnit();
        loadAttempts.incrementAndGet();
        // If the interstitial map has bids, the request waits for the auction result and
        // loadInternal runs from the callback. Otherwise it runs at once with no cache id or bid.
        if (LoadGate.hasBids(fAdsParams.getInterstitialMap())) {
            LoadGate.startAuction(activity, fAdsParams, new BidCallback() {
                @Override
                public void onResult(@Nullable String cacheId, Object bidResult) {
                    loadInternal(cacheId, bidResult, type);
                }
            });
        } else {
            loadInternal(null, null, type);
        }
    }

    /**
     * Connectivity is checked again because this may run later, from the auction callback. Because
     * load already set loadStarted, this path clears it before returning.
     */
    void loadInternal(@Nullable String cacheId, @Nullable Object bidResult, @Nullable String type) {
        if (featureFlags.isFeatureEnabled(CHECK_CONNECTION_BEFORE_WF_START)
                && !ConnectivityHelper.isConnected()) {
            deactivate();
            loadStarted = false;
            notifySkipped(firstLoad ? "coldstart" : "hotstart");
            return;
        }
        // When an ad is already ready, no new request is made and no request event is sent; only
        // loadStarted is released.
        if (isReadyToShow()) {
            loadStarted = false;
            return;
        }
        // Stops any pending protection timer before a fresh request.
        timer.stopTimer("interstitial");
        markInterstitialLoad();
        clearCreativeId();

        // Request params: connection, adUnit, an optional type, and floor_from when segmentation
        // is on.
        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("adUnit", adUnitId);
        putIfNotEmpty(params, "type", type);
        addFloorInfo(params);
        // The sink receives the map through trackReward before the mediation keys are added.
        ifPresent(getCallbackTarget(), this::notifyLoadStarted);
        putMediation(params);
        AppLogger.log("interstitialFast load called %s ", params);
        trackStep("request for ads");
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_request", params, LogLevel.IMPORTANT.getLevel());
        }
        // If the instance is null, the request event above is still sent but no load is issued.
        ifPresent(interstitialAd, ad -> loadAdInstance(cacheId, bidResult, ad));
    }

    /**
     * Null creative ids become "". Marking the state broken makes isReadyToShow false until the
     * next loadAdInstance.
     */
    public final void handleDisplayFailure(String adUnitId, String network, String cid, String adReviewCid, @NonNull MaxError error) {
        AppLogger.log("interstitialFast onAdDisplayFailed: %s ", error.toString());

        this.adUnitId = adUnitId;
        this.networkName = network;
        this.creativeId = cid != null ? cid : "";
        this.adReviewCreativeId = adReviewCid != null ? adReviewCid : "";

        setRewardStateBroken(true);
        setShowCalled(false);
        reportFailToPlay(error);
    }

    /**
     * The connection, error and adUnit fields are added only when an error is given. Creative ids
     * are added only when non-empty, and the network is always added in its mapped form.
     */
    private void reportFailToPlay(@Nullable MaxError error) {
        params.clear();
        if (error != null) {
            params.put("connection", getConnectionType(activity, false));
            params.put("error", trimToMaxLength(error.getMessage()));
            params.put("error_code", String.valueOf(error.getCode()));
            params.put("adUnit", adUnitId);
            params.put("error_mediation", trimToMaxLength(error.getMediatedNetworkErrorMessage()));
            params.put("error_code_mediation", String.valueOf(error.getMediatedNetworkErrorCode()));
        }
        putIfNotEmpty(params, "creative_id", creativeId);
        putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        ifPresent(getCallbackTarget(), this::notifyHidden);
        putMediation(params);
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoplay", params, LogLevel.DEFAULT.getLevel());
        }
    }

    /**
     * The network name is compared case-insensitively. Example: revenue 0.002 with network
     * "applovin_directsold" returns -1.0; any other network, or a null one, returns 0.002.
     */
    final double getEffectiveRevenue() {
        double value = revenue;
        if (networkName != null && networkName.equalsIgnoreCase("APPLOVIN_DIRECTSOLD")) {
            value = -1.0;
        }
        return value;
    }

    /**
     * Stops the expiration controller's timer under the given step label. It does nothing when
     * manual expiration is off.
     */
    private void trackStep(String step) {
        if (getEventTracker() != null) {
            getEventTracker().stopTimer(step);
        }
    }

    /**
     * The adUnit argument is the override when it is non-empty; otherwise it is networkName, or ""
     * if that is null. Example: override null and networkName "AppLovin" gives "AppLovin".
     */
    private void reportFailToShow(@Nullable String overrideAdUnitId, @Nullable MaxError error) {
        String adUnitId = TextUtils.isEmpty(overrideAdUnitId)
                ? (networkName == null ? "" : networkName)
                : overrideAdUnitId;
        HashMap<String, String> params = AdEventParams.INSTANCE.buildCreativeErrorParams(
                adUnitId, creativeId, adReviewCreativeId,
                error != null ? String.valueOf(error.getCode()) : "",
                error != null ? AdUtils.trimToMaxLength(error.getMessage()) : "");
        // notifyClosed passes the shared params field to trackClose, not the local map built
        // above, which only the listener event receives.
        ifPresent(getCallbackTarget(), this::notifyClosed);
        putMediation(params);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoshow", params, LogLevel.IMPORTANT.getLevel());
            // The listener hears about the end of fullscreen right after the fail-to-show event.
            listener.FAdsEndedFullscreen();
        }
    }

    /**
     * Issues no load. It marks the state broken, clears showCalled, and reports a fail-to-show
     * with an AdNotShownError.
     */
    public final void startLoad(@Nullable String overrideAdUnitId) {
        setRewardStateBroken(true);
        setShowCalled(false);
        reportFailToShow(overrideAdUnitId, new AdNotShownError("interstitial"));
    }

    /**
     * Called after a load failure. While active, it blocks loads for the next RetryDelays delay;
     * the posted runnable only lifts the block and starts no load. While inactive and offline
     * (with the flag on), it reports a skip instead.
     */
    protected final void resetLoadState() {
        isLoaded = false;
        loadStarted = false;
        setShowCalled(false);
        setImpressionReceived(false);
        timer.stopTimer("interstitial");

        if (active) {
            inCooldown = true;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inCooldown = false;
                }
            }, timeoutTimer.nextDelay());
        } else if (featureFlags.isFeatureEnabled(CHECK_CONNECTION_BEFORE_WF_START) && !ConnectivityHelper.isConnected()) {
            deactivate();
            notifySkipped(firstLoad ? "coldstart" : "hotstart");
        } else {
            AppLogger.log("InterstitialFast, error to invoke feature isNeedCheckConnection: %s", ConnectivityHelper.isConnected());
        }
    }

    /**
     * Package-visible so that callers can set showCalled to true before they show.
     */
    void setShowCalled(boolean showCalled) {
        this.showCalled = showCalled;
    }

    private void setImpressionReceived(boolean impressionReceived) {
        this.impressionReceived = impressionReceived;
    }

    final boolean isShowCalled() {
        return showCalled;
    }

    private void setRewardStateBroken(boolean rewardStateBroken) {
        this.rewardStateBroken = rewardStateBroken;
    }

    boolean isHidden() {
        return isHidden;
    }

    /**
     * isHidden is false only between onAdDisplayed and onAdHidden, so the timer can start only in
     * that window, and only when an impression was received or showCalled is true. If the timer is
     * not stopped by onAdHidden, loadInternal, resetLoadState or destroy, it resets all state and
     * marks it broken.
     */
    protected void enableProtection() {
        if ((!isProtectionNeeded() && !isShowCalled()) || isHidden()) {
            AppLogger.log("interstitialFast enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: %s ", isProtectionNeeded());
            AppLogger.log("interstitialFast enableProtectionInCaseClosedStateNotReceived isShowCalled: %s ", isShowCalled());
            return;
        }
        timer.startTimer("interstitial", new Action() {
            @Override
            public void invoke() {
                AppLogger.log("interstitialFast stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                setShowCalled(false);
                loadStarted = false;
                isHidden = true;
                showCalled = false;
                inCooldown = false;
                setImpressionReceived(false);
                // With the state marked broken, isReadyToShow stays false until the next load is
                // issued.
                setRewardStateBroken(true);
            }
        });
    }

    /**
     * Example: isLoaded false, MAX isReady true and not broken gives true; once rewardStateBroken
     * is true, the result is false whatever the other flags are.
     */
    final boolean isReadyToShow() {
        return (isLoaded || (interstitialAd != null && interstitialAd.isReady())) && !rewardStateBroken;
    }

    /**
     * Does not check isReadyToShow itself, so callers must. Revenue is resolved again from the
     * stored revenue, and the start of fullscreen is reported before showAd is called.
     */
    final void show() {
        revenueResult = revenueCalculator.resolveRevenue(listener, IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF, revenue, adUnitId, networkName);
        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        params.put("placement", getPlacement() == null ? "" : getPlacement());
        params.put("tag", getTag() != null ? getTag() : "");
        putIfNotEmpty(params, "revenue", revenueResult.getRevenueText());
        putIfNotEmpty(params, "creative_id", creativeId);
        putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        AdEventParams.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        addFloorInfo(params);
        putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        // The sink's trackError receives the show params.
        ifPresent(getCallbackTarget(), this::notifyClick);
        putMediation(params);
        AppLogger.log("interstitialFast show called %s ", params);
        trackStep("the display of the ad was invoked");

        // The show tracker gets the same revenue text that goes into the show event.
        showTracker.onRevenue(revenueResult.getRevenueText());

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_show", params, LogLevel.DEFAULT.getLevel());
            listener.FAdsStartedFullscreen();
        }
        // Cleared before showAd, so from here on isReadyToShow depends only on MAX's isReady and
        // the broken flag.
        isLoaded = false;
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
    }

    /**
     * A load is scheduled only on a change from inactive to active while no load is running. The
     * final assignment always stores the new value, including when deactivating.
     */
    final void setActive(boolean active) {
        if (this.active != active && active && !loadStarted) {
            this.active = true;
            AppLogger.log("interstitialFast setActive: %s ", active);
            // After a 1000 ms delay the runnable checks connectivity and readiness. Its load(null)
            // still passes through load's guards, so a deactivation during the delay cancels the
            // load.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (featureFlags.isFeatureEnabled(CHECK_CONNECTION_BEFORE_WF_START) && !ConnectivityHelper.isConnected()) {
                        deactivate();
                    } else {
                        // An ad that is ready, or a show that is in progress, needs no new load.
                        if (isReadyToShow() || isShowCalled()) {
                            logLoadDiagnostics(active);
                            return;
                        }
                        load(null);
                    }
                }
            }, 1000L);
        } else {
            logLoadDiagnostics(active);
        }
        this.active = active;
    }

    private void logLoadDiagnostics(boolean active) {
        AppLogger.log("interstitialFast setActive Error active: %s ", active);
        AppLogger.log("interstitialFast setActive Error isInterstitialStartLoad: %s", loadStarted);
        AppLogger.log("interstitialFast postDelayed setActive Error: ");
        AppLogger.log("interstitialFast postDelayed setActive isLoad(): %s ", isReadyToShow());
        AppLogger.log("interstitialFast postDelayed setActive isQueueRewardStatesBroken: %s ", rewardStateBroken);
        AppLogger.log("interstitialFast postDelayed setActive isShowCalled(): %s ", isShowCalled());
        AppLogger.log("interstitialFast is not possible to restart interstitialFast,WF has started before: %s ", loadAttempts.get());
    }

    /**
     * The new params wait for the next load, but the expiration controller gets their networks at
     * once.
     */
    final void setParams(@NonNull AdParams fAdsParams) {
        this.pendingParams = fAdsParams;
        notifyParamsUpdated(fAdsParams);
        AppLogger.log("interstitialFast setFadsParamsUpdated ok %s ", fAdsParams);
    }

    /**
     * Invoked at the end of both onAdLoaded and onAdLoadFailed.
     */
    public void setLoadCallback(Function0<Unit> callback) {
        this.loadCallback = callback;
    }

    void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    /**
     * Optional sink; every notify helper is skipped while it is null.
     */
    void setCallbackTarget(@Nullable AdEventSink target) {
        this.callbackTarget = target;
    }

    final double getRevenue() {
        return revenue;
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    final String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    String getTag() {
        return tag;
    }

    final long getLastEventTime() {
        return lastEventTime;
    }

    @Nullable
    final Activity getActivity() {
        return activity;
    }

    /**
     * updateFromAd runs first, so revenueResult is set before its text is read below. The flags
     * param is added only when a loaded network response is found, and it encodes whether that
     * response was bidding.
     */
    @Override
    public final void onAdLoaded(@NonNull MaxAd ad) {
        updateFromAd(ad);

        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        AdEventParams.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        putIfNotEmpty(params, "revenue", revenueResult.getRevenueText());
        putIfNotEmpty(params, "waterfall", waterfallName);
        putIfNotEmpty(params, "creative_id", creativeId);
        putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        MaxNetworkResponseInfo responseInfo = responseHelper.findLoadedNetworkResponse(ad);
        if (responseInfo != null) {
            FlagsParams flagsParams = new FlagsParams.Builder()
                    .setBidding(responseInfo.isBidding())
                    .build();
            params.put("flags", responseHelper.encodeFlags(flagsParams));
        }
        putMediation(params);
        // The sink's trackInit receives the load params.
        ifPresent(getCallbackTarget(), this::notifyDisplayed);
        // The latency event is sent before addFloorInfo adds floor_from to the map.
        AdLoadTracker.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, ad.getWaterfall(), ad.getRequestLatencyMillis(), params);
        addFloorInfo(params);
        AppLogger.log("interstitialFast loaded %s ", params);
        logAdWaterfall(ad);
        reportInterstitialWaterfall(activity, true, null);
        // Marks the ad ready and releases the load guard before the follow-up steps.
        isLoaded = true;
        loadStarted = false;
        if (firstLoad) {
            firstLoad = false;
            addLog(LOAD_INTERSTITIAL, "1");
        }

        // A later failure's cooldown starts again from the first delay.
        timeoutTimer.reset();
        // With manual expiration on, this starts a per-network expiry timer whose callback is
        // resetAdState.
        startReload(networkName);
        // May set the target unit that the next load switches to.
        applyRevenueSegment(revenue);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_cached", params, LogLevel.DEFAULT.getLevel());
        }
        ifPresent(loadCallback, Function0::invoke);
    }

    /**
     * Refreshes metadata from the displayed ad but leaves adFormat as it is, so the impression
     * reports the value from the last updateFromAd. Revenue is resolved from the ad's own revenue
     * and stored.
     */
    @Override
    public final void onAdDisplayed(MaxAd ad) {
        isHidden = false;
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
        waterfallTestName = AdLoadTracker.testNameOfAd(ad);

        revenueResult = revenueCalculator.resolveRevenue(listener, IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF, ad.getRevenue(), adUnitId, networkName);
        revenue = revenueResult.getRevenue();

        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        putIfNotEmpty(params, "revenue", revenueResult.getRevenueText());
        putIfNotEmpty(params, "creative_id", creativeId);
        params.put("value", revenueResult.getRevenueText());
        params.put("currency", "USD");
        params.put("placement", getPlacement() == null ? "" : getPlacement());
        params.put("tag", getTag() != null ? getTag() : "");
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        AdEventParams.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        putIfNotEmpty(params, "waterfall", waterfallName);
        addFloorInfo(params);
        putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        MaxNetworkResponseInfo responseInfo = responseHelper.findLoadedNetworkResponse(ad);
        if (responseInfo != null) {
            FlagsParams flagsParams = new FlagsParams.Builder()
                    .setBidding(responseInfo.isBidding())
                    .build();
            params.put("flags", responseHelper.encodeFlags(flagsParams));
        }
        putMediation(params);
        // The sink's trackLoad receives the impression params.
        ifPresent(getCallbackTarget(), this::notifyAdLoaded);
        AppLogger.log("interstitialFast shown %s ", params);
        // Returns the value in micros, built from the effective revenue (-1.0 for direct-sold),
        // which the revenue reporter then receives.
        String valueMicros = AdUtils.sendImpressionData(listener, getEffectiveRevenue(), adUnitId, networkName);
        RevenueReporter reporter = adTracker;
        if (reporter != null) {
            reporter.onRevenue(valueMicros, ImpressionParams.INSTANCE.buildImpressionParams(
                    networkName, adUnitId, adFormat, valueMicros, revenuePrecision
            ));
        }
        if (listener != null) {
            AdjustEventSender.Companion.sendEventImmediatelyAdjust(listener, featureFlags, "ad_interstitial_impression", params, LogLevel.DEBUG.getLevel());
            listener.FAdsEvent("ad_interstitial_impression", params, LogLevel.DEBUG.getLevel());
            // The first argument is passed through to the listener as given.
            listener.FAdsOnImpressionRevenue(2, revenueResult.getRevenueText());
        }
        this.reporter.reportImpression(networkName, adUnitId, adFormat, revenueResult.getRevenueText(), revenuePrecision, listener, featureFlags);
        // After an impression the ad counts as used, so both load flags are cleared; no reload is
        // started here.
        lastEventTime = SystemClock.elapsedRealtime();
        isLoaded = false;
        loadStarted = false;
        ifPresent(displayCallback, InterstitialFastAd::invokeCallback);
    }

    @Override
    public final void onAdHidden(MaxAd ad) {
        // Resets the display flags, so enableProtection returns early from now on.
        showCalled = false;
        isHidden = true;
        setImpressionReceived(false);
        lastEventTime = SystemClock.elapsedRealtime();
        networkName = ad.getNetworkName();
        adUnitId = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";

        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        putIfNotEmpty(params, "creative_id", creativeId);
        // Uses the id from onCreativeIdGenerated, not the ad-review creative id.
        putIfNotEmpty(params, "creative_id_ext", generatedCreativeId);
        putMediation(params);
        // The sink's trackDismiss receives the close params.
        ifPresent(getCallbackTarget(), this::notifyFailToPlay);
        AppLogger.log("interstitialFast closed %s ", params);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_close", params, LogLevel.IMPORTANT.getLevel());
        }
        isLoaded = false;
        loadStarted = false;
        // Stops the protection timer so that its forced reset does not fire after a normal close.
        timer.stopTimer("interstitial");
    }

    /**
     * Refreshes metadata from the clicked ad and sends the click at once to both the FAds and the
     * Adjust paths.
     */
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
        waterfallTestName = AdLoadTracker.testNameOfAd(ad);
        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("network", NetworkNameMapper.Companion.mapNetworkName(networkName));
        params.put("adUnit", adUnitId);
        params.put("placement", getPlacement() == null ? "" : getPlacement());
        params.put("tag", getTag() != null ? getTag() : "");
        params.put("precision", revenuePrecision);
        params.put("dsp_id", dspId);
        params.put("dsp_name", dspName);
        AdEventParams.INSTANCE.putNetworkAdUnit(params, networkName, networkPlacement);
        putIfNotEmpty(params, "creative_id", creativeId);
        putIfNotEmpty(params, "creative_id_ext", adReviewCreativeId);
        putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        putMediation(params);
        // The sink's trackShow receives the click params.
        ifPresent(getCallbackTarget(), this::notifyDestroyed);
        timeTracker.start("ad_interstitial_click", params);
        // A new random EVENT_ID is made for each click. EVENT_ID and USER_ID are added after
        // timeTracker.start has been called with the map.
        params.put("EVENT_ID", UUID.randomUUID().toString());
        params.put("USER_ID", fAdsParams.getUserId());
        AppLogger.log("interstitialFast clicked %s ", params);
        if (listener != null) {
            listener.FAdsEventImmediately("ad_interstitial_click", params, LogLevel.IMPORTANT.getLevel());
            listener.FAdsEventImmediatelyAdjust(AdjustEventSender.Companion.getAdjustToken("ad_interstitial_click"), params, LogLevel.IMPORTANT.getLevel());
        }
    }

    @Override
    public void onAdRequestStarted(String adUnitId) {
        if (featureFlags.isFeatureEnabled(IS_EVENT_REQUEST_STARTED)) {
            trackRequestStarted(adUnitId);
        }
    }

    /**
     * Passes the stored effective revenue (-1.0 for direct-sold) along with the ad.
     */
    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        revenueCalculator.onRevenuePaid(ad, listener, AdFormat.INTERSTITIAL, getEffectiveRevenue());
        AppLogger.log("interstitialFast onAdRevenuePaid, revenue: %s, %s ", ad.getRevenue(), ad.toString());
    }

    /**
     * Kept until the next loadInternal clears it, and reported on close.
     */
    @Override
    public void onCreativeIdGenerated(String creativeId, MaxAd ad) {
        generatedCreativeId = creativeId;
        AppLogger.log("interstitialFast. Creative id generated");
    }

    /**
     * The ad unit id from the callback replaces the stored one. The sink's trackLoadFailed
     * receives the failure params.
     */
    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError error) {
        reportInterstitialWaterfall(activity, false, error.toString());
        waterfallName = getErrorWaterfallName(error);
        this.adUnitId = adUnitId;
        waterfallTestName = AdLoadTracker.testNameOfError(error);
        params.clear();
        params.put("connection", getConnectionType(activity, false));
        params.put("error", trimToMaxLength(error.getMessage()));
        params.put("error_code", String.valueOf(error.getCode()));
        params.put("adUnit", this.adUnitId);
        putIfNotEmpty(params, "waterfall", waterfallName);
        putIfNotEmpty(params, "waterfallTestName", waterfallTestName);
        putMediation(params);
        ifPresent(getCallbackTarget(), this::notifyLoaded);
        AdLoadTracker.addLatencyEvent(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, error.getWaterfall(), error.getRequestLatencyMillis(), params);
        logErrorWaterfall(error);
        AppLogger.log("interstitialFast failed to load %s ", params);
        loadStarted = false;
        // After a no-fill on a segmented unit, the next load returns to the configured default
        // unit.
        resetSegmentation();
        if (firstLoad) {
            firstLoad = false;
            addLog(LOAD_INTERSTITIAL, "0");
        }
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failed", params, LogLevel.DEFAULT.getLevel());
        }
        loadFailureHandler.reportLoadFailure(adUnitId, error);
        // Starts the cooldown, then loadCallback runs last, as it does on success.
        resetLoadState();
        ifPresent(loadCallback, Function0::invoke);
    }

    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        handleDisplayFailure(ad.getAdUnitId(), ad.getNetworkName(), ad.getCreativeId(), ad.getAdReviewCreativeId(), error);
    }

    /**
     * Returns "" when the waterfall or its name is null.
     */
    private String getWaterfallName(MaxAd ad) {
        return ad.getWaterfall() != null && ad.getWaterfall().getName() != null ? ad.getWaterfall().getName() : "";
    }

    private String getErrorWaterfallName(MaxError error) {
        return error.getWaterfall() != null && error.getWaterfall().getName() != null ? error.getWaterfall().getName() : "";
    }

    /**
     * Builds its own map, so a skip does not disturb the shared params.
     */
    private void sendSkipped(String placement, FAdsApplovinMaxListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("connection", getConnectionType(activity, false));
        params.put("placement", placement);
        params.put("event", "interstitialFastSkipped");
        putMediation(params);
        listener.FAdsEvent("ad_sdk_data", params, LogLevel.DEFAULT.getLevel());
    }

    /**
     * Each notify helper hands the shared params map to one AdEventSink method; here, trackError.
     */
    private void notifyClick(AdEventSink section) {
        section.trackError(params);
    }

    private void notifyClosed(AdEventSink section) {
        section.trackClose(params);
    }

    private void notifyDisplayed(AdEventSink section) {
        section.trackInit(params);
    }

    private void notifyHidden(AdEventSink section) {
        section.trackHidden(params);
    }

    private void notifyAdLoaded(AdEventSink section) {
        section.trackLoad(params);
    }

    private void notifyLoadStarted(AdEventSink section) {
        section.trackReward(params);
    }

    private void notifyDestroyed(AdEventSink section) {
        section.trackShow(params);
    }

    private void notifyLoaded(AdEventSink section) {
        section.trackLoadFailed(params);
    }

    private void notifyFailToPlay(AdEventSink section) {
        section.trackDismiss(params);
    }

    /**
     * With the flag on, the controller is created once, from the networks in the params and the
     * activity at that moment; later network changes reach it only through setNetworksExpired.
     * With the flag off, the instance is dropped, so turning the flag back on builds a new one.
     */
    @Nullable
    private ExpirationController getEventTracker() {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST)) {
            if (eventTracker == null) {
                eventTracker = new ManualExpirationController(fAdsParams.getNetworks(), activity, AdFormat.INTERSTITIAL_FAST);
            }
        } else {
            eventTracker = null;
        }
        return eventTracker;
    }

    private void startReload(@Nullable String networkCode) {
        if (getEventTracker() != null) {
            getEventTracker().startTimer(networkCode, NetworkNameMapper.Companion.mapNetworkName(networkCode), this::resetAdState);
        }
    }

    /**
     * Uses the configured ad unit from fAdsParams, so a segmented unit is dropped, and marks the
     * state broken so the expired ad is not reported ready. Returns Unit to satisfy Function0.
     */
    private Unit resetAdState() {
        if (featureFlags.isFeatureEnabled(FeatureFlag.IS_MANUAL_EXPIRATION_INTERSTITIAL_FAST)) {
            recreateAd(fAdsParams.getAdUnitId());
            setRewardStateBroken(true);
            setShowCalled(false);
        }
        return Unit.INSTANCE;
    }

    @Nullable
    private AdEventSink getCallbackTarget() {
        return callbackTarget;
    }

    /**
     * The old instance is always destroyed. A new one is made only while activity is set, so after
     * destroy() the field stays null.
     */
    private void recreateAd(String adUnitId) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        if (activity != null) {
            interstitialAd = new MaxInterstitialAd(adUnitId, activity);
            attachListeners(interstitialAd);
        }
    }

    private void notifyParamsUpdated(AdParams fAdsParams) {
        if (getEventTracker() != null) {
            getEventTracker().setNetworksExpired(fAdsParams.getNetworks());
        }
    }

    private void deactivate() {
        active = false;
    }

    private void notifySkipped(@NonNull String placement) {
        ifPresent(listener, listener -> sendSkipped(placement, listener));
    }

    /**
     * Logs, then runs the callback. It is used for displayCallback after an impression.
     */
    private static void invokeCallback(Function0 callback) {
        AppLogger.log("interstitialFast onAdDisplayed, cancelProtectionInCaseNothingFullAdShown");
        callback.invoke();
    }

    /**
     * When an auction produced a cache id, the bid result is attached as a local extra parameter
     * under that id before loading.
     */
    void loadAdInstance(String cacheId, Object bidResult, MaxInterstitialAd ad) {
        if (cacheId != null) {
            ad.setLocalExtraParameter(cacheId, bidResult);
        }
        ad.loadAd();
        // Cleared once the request is issued, so an earlier display failure or expiry no longer
        // blocks isReadyToShow.
        setRewardStateBroken(false);
    }

    /**
     * Given to ExpiredAdReporter so a reloaded ad refreshes the stored metadata. Returns Unit for
     * the Kotlin callback.
     */
    private Unit onExpiredAdReloaded(MaxAd ad) {
        updateFromAd(ad);
        return Unit.INSTANCE;
    }

    /**
     * Null creative, ad-review, DSP id and DSP name values become "". revenue holds the resolved
     * value, not the raw ad revenue.
     */
    private void updateFromAd(@NonNull MaxAd ad) {
        this.creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        this.adUnitId = ad.getAdUnitId();
        this.networkName = ad.getNetworkName();
        this.adFormat = ad.getFormat().getLabel();
        this.adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        this.revenuePrecision = ad.getRevenuePrecision();
        this.dspId = ad.getDspId() != null ? ad.getDspId() : "";
        this.dspName = ad.getDspName() != null ? ad.getDspName() : "";
        this.waterfallName = getWaterfallName(ad);
        this.networkPlacement = ad.getNetworkPlacement();
        this.waterfallTestName = AdLoadTracker.testNameOfAd(ad);
        this.revenueResult = revenueCalculator.resolveRevenue(
                listener, IS_SKIP_DIRECT_SOLD_REVENUE_INTERSTITIAL_FAST_WF, ad.getRevenue(),
                adUnitId, networkName);
        this.revenue = this.revenueResult.getRevenue();
    }

    final void setListener(FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    /**
     * True only between display and close after an impression has been received.
     */
    private boolean isProtectionNeeded() {
        return !isHidden() && impressionReceived;
    }

    /**
     * A null adUnitId counts as unchanged.
     */
    private boolean hasAdUnitChanged() {
        return adUnitId != null && !adUnitId.equals(fAdsParams.getAdUnitId());
    }

    private void resetSegmentation() {
        if (isSegmentedByAdUnit() && hasAdUnitChanged()) {
            AppLogger.log("[Segmentation WF by adUnit] reset to default adunit. Reason: No fill [interstitialFast]");
            targetAdUnitId = fAdsParams.getAdUnitId();
        }
    }

    /**
     * The resolver's choice must be non-null, since equals is called on it. When it differs from
     * the current unit, it becomes the target for the next load.
     */
    protected void applyRevenueSegment(double revenueValue) {
        if (!isSegmentedByAdUnit()) return;
        String selected = adUnitResolver.selectAdUnit(revenueValue, AdFormat.INTERSTITIAL);
        if (!selected.equals(adUnitId)) {
            targetAdUnitId = selected;
        }
    }

    /**
     * Adds floor_from, the resolver's value for the current unit as text. It does nothing when
     * segmentation is off.
     */
    protected void addFloorInfo(HashMap<String, String> result) {
        if (!isSegmentedByAdUnit()) return;
        putIfNotEmpty(result, "floor_from", String.valueOf(adUnitResolver.getValueForAdUnit(adUnitId, AdFormat.INTERSTITIAL)));
    }

    /**
     * Returns when segmentation is off, no target is set, or the target equals the current unit.
     * Both floors are read before the switch, and the event reports the old and new units.
     * loadInternal clears this map again afterwards.
     */
    private void switchToTargetAdUnit() {
        if (!isSegmentedByAdUnit() || targetAdUnitId == null || targetAdUnitId.equals(adUnitId)) return;
        String floorFrom = String.valueOf(adUnitResolver.getValueForAdUnit(adUnitId, AdFormat.INTERSTITIAL));
        String floorTo = String.valueOf(adUnitResolver.getValueForAdUnit(targetAdUnitId, AdFormat.INTERSTITIAL));
        params.clear();
        putIfNotEmpty(params, "adUnit", adUnitId);
        putIfNotEmpty(params, "adUnit_target", targetAdUnitId);
        putIfNotEmpty(params, "floor_from", floorFrom);
        putIfNotEmpty(params, "floor_from_target", floorTo);
        putMediation(params);
        // The sink's trackClick receives the ad-unit change params.
        ifPresent(getCallbackTarget(), this::notifyAdUnitChanged);
        adUnitId = targetAdUnitId;
        // Clearing the target makes the switch happen once.
        targetAdUnitId = null;
        recreateAd(adUnitId);
        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_adunit_changed", params, LogLevel.IMPORTANT.getLevel());
        }
        AppLogger.log("[Segmentation WF by adUnit] loading with new adunit [interstitialFast]");
    }

    private void notifyAdUnitChanged(AdEventSink section) {
        section.trackClick(params);
    }

    /**
     * Required by MaxAdViewAdListener; an interstitial has nothing to do here, as with
     * onAdCollapsed below.
     */
    @Override
    public void onAdExpanded(MaxAd maxAd) {

    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {

    }
}
