/*
 * Loads, shows and reports one AdMob interstitial, reloading it after close or failure. load()
 * builds an AdRequest.Builder with Amazon, non-personalised and restricted-data extras and hands
 * it to adLoader.requestAd, whose callback runs loadWithBuilder, then doLoad, then loadAd. A
 * successful load stores the ad and attaches full-screen and paid-event listeners, whose callbacks
 * drive the next reload. The flags isActive, isLoadStarted, showRetryPending, adLoaded,
 * rewardStatesBroken, canShow, isShowCalled and hasRealImpression together decide whether a load
 * or show may start. Delayed work runs on the main looper. Two timers cover a show that never
 * starts and a close that never arrives.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.core.AdRequester;
import ads.core.AdRequesterImpl;
import app.nativead.mediation.AdapterNames;
import com.lanbezo.admobmediation.featureprovider.FeatureFlag;
import com.lanbezo.admobmediation.featureprovider.FeatureGate;
import com.lanbezo.admobmediation.networks.AdmobInitializer;
import com.lanbezo.admobmediation.networks.AmazonAdapter;
import com.lanbezo.admobmediation.reporting.FAdsReporting;
import com.lanbezo.admobmediation.usecases.ImmediateEventsUseCase;
import com.lanbezo.applovinmax.FAdsRetryDelay;
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker;
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker;
import com.lanbezo.admobmediation.usecases.FAdsInterstitialRevenueHandler;

import java.util.HashMap;
import java.util.UUID;

class InterstitialAdManager {
    @Nullable
    private String placement = null;
    @Nullable
    private String tag = null;
    /**
     * The class itself only ever clears this flag; a true value arrives only through
     * setShowCalled.
     */
    private boolean isShowCalled = false;
    /**
     * Set true when the ad reports it is on screen and cleared on dismissal, load failure and
     * stopTimer; hasRealImpression() reads it together with canShow.
     */
    private boolean hasRealImpression = false;
    /**
     * False from the moment full-screen content is shown until dismissal or stopTimer resets it.
     */
    private boolean canShow = true;
    /**
     * While true, isLoaded() reports false even if adLoaded is true, so the cached ad counts as
     * unusable and load() requests a new one; doLoad clears it once a request is issued.
     */
    private boolean rewardStatesBroken = false;
    /**
     * One map is shared by every event; each reporting path clears it before filling it, and the
     * same instance is handed to the listener each time.
     */
    private final HashMap<String, String> eventParams = new HashMap<>();
    private final AdRequester adLoader;
    private final FAdsReporting reporter;
    @Nullable
    private FAdsParams pendingParams = null;
    /**
     * Started by enableProtectionIfNotReceived to call stopTimer; cancelled on dismissal, load
     * failure, a new request and destroy.
     */
    private final LoadTimer loadTimer;
    /**
     * Makes sure FAdsStepTracker records the LOAD_INTERSTITIAL step once, as "1" or "0", from the
     * outcome of the first load.
     */
    private boolean isFirstLoad = true;
    /**
     * load() does nothing while this is false, and delayed reloads are scheduled only while it is
     * true.
     */
    private boolean isActive;
    /**
     * Set when load() begins a request and cleared on loaded, failed, shown, dismissed and
     * stopTimer; it blocks overlapping requests.
     */
    private boolean isLoadStarted;
    private boolean adLoaded;
    private final Handler handler;
    private String adUnitId;
    /**
     * Fail-to-show timer under key "inter"; it runs simulateShowFailure unless stopScheduler
     * cancels it first.
     */
    private final FAdsFailToShowTimer reloadScheduler;
    private FAdsParams fAdsParams;
    private InterstitialAd interstitialAd;
    private Activity activity;
    private FAdsAdmobMediationListener listener;
    /**
     * True while a delayed reload is posted; load() refuses to start until the posted task clears
     * it.
     */
    private boolean showRetryPending;
    /**
     * elapsedRealtime of the latest show or dismissal.
     */
    private long lastEventTime;
    private final FAdsCustomImpressionTracker impressionReporter;
    /**
     * Retry delay source: reset after a successful load, nextDelay() used after a failed one,
     * rebuilt when new params are applied.
     */
    private FAdsRetryDelay timeout;
    private final FeatureGate featureProvider;
    private FAdsBackgroundTracker eventSender;
    private FAdsInterstitialRevenueHandler revenueHandler;

    /**
     * Response id of the last loaded ad or failed load; empty when none is available.
     */
    @Nullable
    private String creativeId = "";
    /**
     * Mediation adapter class name of the loaded ad, used as the network in events and revenue.
     */
    @Nullable
    private String networkName = "";

    public InterstitialAdManager(
            @NonNull Activity context,
            @NonNull FAdsParams fAdsParams,
            FAdsAdmobMediationListener listener,
            FAdsReporting reporter,
            FAdsCustomImpressionTracker impressionReporter,
            FeatureGate featureProvider,
            FAdsBackgroundTracker eventSender,
            FAdsInterstitialRevenueHandler revenueHandler
    ) {
        this.adLoader = new AdRequesterImpl();
        this.loadTimer = new LoadTimer(context);

        this.fAdsParams = fAdsParams;
        this.impressionReporter = impressionReporter;
        this.featureProvider = featureProvider;

        this.timeout = new FAdsRetryDelay(15000L, fAdsParams.getInterstitialTimeouts());

        this.adUnitId = fAdsParams.getAdUnitInterstitial();
        this.activity = context;
        this.listener = listener;
        this.reporter = reporter;

        this.handler = new Handler(Looper.getMainLooper());
        this.reloadScheduler = new FAdsFailToShowTimer(context);
        this.eventSender = eventSender;
        this.revenueHandler = revenueHandler;

        // isActive is still false here, so a foreground start takes the activation branch and
        // posts onActivatedDelay, which loads 1000 ms later.
        setActive(AppForeground.isAppInForeground());
    }

    /**
     * showRetryPending must be cleared before load(); otherwise load() would see it and return
     * without requesting.
     */
    private void clearDelayAndLoad() {
        showRetryPending = false;
        load();
    }

    /**
     * Runs 1000 ms after activation and loads only when there is no usable ad and no show in
     * progress; otherwise it just logs the state.
     */
    private void onActivatedDelay() {
        if (!isLoaded() && !isShowCalled()) {
            load();
        } else {
            FAdsUtils.log("interstitial postDelayed setActive Error: ");
            FAdsUtils.log("interstitial postDelayed setActive isLoad(): " + isLoaded());
            FAdsUtils.log("interstitial postDelayed setActive isQueueRewardStatesBroken: " + rewardStatesBroken);
            FAdsUtils.log("interstitial postDelayed setActive isShowCalled(): " + isShowCalled());
        }
    }

    // Runs when the show did not start in time (or the fail-to-show test option is on).
    private void simulateShowFailure() {
        // The test name is used only with the fail-to-show flag; null makes reportShowFailure fall
        // back to the loaded ad's network.
        @Nullable var networkName =
                featureProvider.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)
                        ? "TestFailToShow"
                        : null;

        // Marking the states broken makes isLoaded() false, so the next load() requests a fresh
        // ad; this path reports the failure but does not itself reload.
        setRewardStatesBroken(true);
        setShowCalled(false);

        reportShowFailure(
                networkName,
                new FAdsCustomAdError(FAdsCustomAdError.FAdsCustomErrorCode.AD_FAIL_TO_SHOW_INTER).asAdError());
    }

    /**
     * Called from onAdLoaded right after the ad is stored; with no ad it does nothing.
     */
    private void attachFullScreenCallback() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // The click event goes to eventSender before EVENT_ID and USER_ID are added,
                    // so only the immediate listener calls receive those two keys.
                    eventParams.clear();
                    eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                    eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
                    eventParams.put("adUnit", adUnitId);
                    eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
                    eventParams.put("tag", getTag() != null ? getTag() : "");
                    FAdsUtils.putParam(eventParams, "creative_id", creativeId);
                    FAdsUtils.addSessionParams(eventParams);
                    eventSender.onClickEvent("ad_interstitial_click", eventParams);
                    eventParams.put("EVENT_ID", UUID.randomUUID().toString());
                    eventParams.put("USER_ID", fAdsParams.getUserId());
                    FAdsUtils.logEvent("interstitial clicked", eventParams);

                    if (listener != null) {
                        listener.FAdsEventImmediately("ad_interstitial_click", eventParams, FAdsPriority.IMPORTANT.getPriority());
                        listener.FAdsEventImmediatelyAdjust(ImmediateEventsUseCase.Companion.getAdjustToken("ad_interstitial_click"), eventParams, FAdsPriority.IMPORTANT.getPriority());
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad and resetting the show flags lets canShow() and the next
                    // load treat the manager as idle.
                    interstitialAd = null;
                    isShowCalled = false;
                    canShow = true;
                    setRealImpressionReceived(false);
                    lastEventTime = SystemClock.elapsedRealtime();
                    eventParams.clear();
                    eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                    eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
                    eventParams.put("adUnit", adUnitId);
                    FAdsUtils.addSessionParams(eventParams);
                    FAdsUtils.logEvent("interstitial closed", eventParams);

                    if (listener != null) {
                        listener.FAdsEvent("ad_interstitial_close", eventParams, FAdsPriority.IMPORTANT.getPriority());
                    }

                    // Because the close callback arrived, the close-protection timer is no longer
                    // needed and is cancelled.
                    adLoaded = false;
                    isLoadStarted = false;
                    loadTimer.cancel("interstitial");

                    // showRetryPending holds back other load() calls during the 500 ms wait;
                    // resumeLoad clears it before loading.
                    if (isActive) {
                        showRetryPending = true;
                        handler.postDelayed(this::resumeLoad, 500L);
                    }
                }

                private void resumeLoad() {
                    showRetryPending = false;
                    load();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Routes through onAdFailedToShow, which reports fail-to-play with the current
                    // ad's unit id, network and creative, and reloads.
                    onAdFailedToShow(interstitialAd.getAdUnitId(), networkName, creativeId, adError);
                }

                @Override
                public void onAdImpression() {
                    FAdsUtils.log("interstitial impression callback");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // canShow false plus a real impression makes hasRealImpression() true, which
                    // is the state enableProtectionIfNotReceived checks before arming its timer.
                    canShow = false;
                    setRealImpressionReceived(true);
                    lastEventTime = SystemClock.elapsedRealtime();

                    FAdsUtils.log("interstitial shown");
                    adLoaded = false;
                    isLoadStarted = false;
                }
            });
        }
    }

    /**
     * The revenue string is computed once from the AdValue and then passed to both the revenue
     * handler and the impression report.
     */
    private void attachPaidEventListener() {
        if (interstitialAd != null) {
            interstitialAd.setOnPaidEventListener(adValue -> {
                final String value = FAdsUtils.computeRevenue(listener, adValue, getAdUnitId(), networkName);
                revenueHandler.onValue(value);
                reportImpression(value, adValue);
            });
        }
    }

    /**
     * Reports the show request, tells the listener full-screen has started, then shows the ad or,
     * if none is held, starts a load instead.
     */
    private void show() {
        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        FAdsUtils.addSessionParams(eventParams);
        FAdsUtils.putParam(eventParams, "creative_id", creativeId);
        FAdsUtils.logEvent("interstitial show called", eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_show", eventParams, FAdsPriority.DEFAULT.getPriority());
            listener.FAdsStartedFullscreen();
        }

        // Clearing adLoaded before showing makes isLoaded() false, so onActivatedDelay will not
        // start a load over an ad on screen.
        adLoaded = false;

        if (interstitialAd != null) {
            // The fail-to-show timer starts before show() so it also covers a show call that never
            // reaches onAdShowedFullScreenContent.
            scheduleShowFailure();
            interstitialAd.show(activity);
        } else {
            load();
        }
    }

    private void scheduleShowFailure() {
        reloadScheduler.startTimer("inter", this::simulateShowFailure);
    }

    /**
     * Does nothing when inactive, when a request is already running or when a delayed retry is
     * pending; otherwise it marks a load started and builds the request.
     */
    protected void load() {
        if (!isActive) {
            return;
        }

        if (isLoadStarted || showRetryPending) {
            FAdsUtils.logEvent("interstitial loading in process", eventParams);
            FAdsUtils.log("interstitial state, isInterstitialStartLoad: " + isLoadStarted + ", isShowCalled: " + isShowCalled);
            return;
        }

        isLoadStarted = true;
        // Queued params are applied first so the request uses the new ad unit and retry delays.
        updateParamsIfNeeded();

        if (!isLoaded()) {
            loadTimer.cancel("interstitial");

            final AdRequest.Builder builder = new AdRequest.Builder();

            final var amazonBundle = AmazonAdapter.INSTANCE.createInterstitialBundle(fAdsParams);
            final var admobInitializer = AdmobInitializer.INSTANCE;
            final var npaBundle = admobInitializer.buildNpaBundle();
            final var rdpBundle = admobInitializer.buildRdpBundle(activity);

            // NoClassDefFoundError is caught as well as Exception so that missing Amazon adapter
            // classes at runtime do not stop the load.
            if (amazonBundle != null) {
                try {
                    builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, amazonBundle);
                } catch (NoClassDefFoundError | Exception e) {
                    FAdsUtils.log("Inter addCustomEventExtrasBundle error: " + e.getLocalizedMessage());
                }
            }

            if (npaBundle != null) {
                builder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
            }

            if (rdpBundle != null) {
                // The restricted-data bundle is copied and the non-personalised keys are merged
                // in, so one bundle carries both; on a shared key the npa value wins.
                final Bundle adMobExtras = new Bundle(rdpBundle);
                if (npaBundle != null) {
                    adMobExtras.putAll(npaBundle);
                }
                builder.addNetworkExtrasBundle(AdMobAdapter.class, adMobExtras);
            }

            // The builder goes to the requester, which hands it back through loadWithBuilder to
            // build and send the request.
            adLoader.requestAd(fAdsParams, builder, activity, this::loadWithBuilder);
        }
    }

    private void loadWithBuilder(AdRequest.Builder builder) {
        doLoad(builder.build());
    }

    /**
     * Skips the request if an ad is already usable. Without an activity, as after destroy, nothing
     * is loaded, yet rewardStatesBroken is still cleared.
     */
    private void doLoad(AdRequest request) {
        if (isLoaded()) {
            return;
        }

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("adUnit", adUnitId);
        FAdsUtils.addSessionParams(eventParams);
        FAdsUtils.logEvent("interstitial load called", eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_request", eventParams, FAdsPriority.IMPORTANT.getPriority());
        }

        if (activity != null) {
            FAdsWaterfall.setInterstitialTimeWaterfall();
            loadAd(request);
        }
        setRewardStatesBroken(false);
    }

    private void loadAd(AdRequest request) {
        InterstitialAd.load(activity, adUnitId, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The field must be set before attaching the callbacks, since both attach methods
                // read it.
                InterstitialAdManager.this.interstitialAd = interstitialAd;
                attachFullScreenCallback();
                attachPaidEventListener();

                // Network and creative are read from the response before the cached event is
                // built, since both go into it.
                networkName = getMediationAdapterClassName(InterstitialAdManager.this.interstitialAd);
                creativeId = getResponseId(InterstitialAdManager.this.interstitialAd);

                eventParams.clear();
                eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
                eventParams.put("adUnit", adUnitId);
                FAdsUtils.putParam(eventParams, "creative_id", creativeId);
                FAdsUtils.putParam(eventParams, "ad_source_name", getAdSourceName(interstitialAd));
                FAdsUtils.putParam(eventParams, "ad_source_id", getAdSourceId(interstitialAd));
                FAdsUtils.putParam(eventParams, "ad_source_instance_name", getAdSourceInstanceName(interstitialAd));
                FAdsUtils.putParam(eventParams, "ad_source_instance_id", getAdSourceInstanceId(interstitialAd));

                FAdsUtils.addSessionParams(eventParams);
                FAdsWaterfall.setUpLatency(
                        listener,
                        interstitialAd.getResponseInfo(),
                        FAdsWaterfall.getInterstitialLatencyWaterfall(),
                        eventParams
                );
                FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, true, null);
                FAdsUtils.logEvent("interstitial loaded", eventParams);
                FAdsWaterfall.printWaterfallInfo(interstitialAd.getResponseInfo());

                if (listener != null) {
                    listener.FAdsEvent("ad_interstitial_cached", eventParams, FAdsPriority.DEFAULT.getPriority());
                }

                // The ad is marked usable only after the cached event is sent; timeout.reset()
                // restarts the retry delays for the next failure.
                adLoaded = true;
                isLoadStarted = false;

                if (isFirstLoad) {
                    isFirstLoad = false;
                    FAdsStepTracker.track(FAdsStep.LOAD_INTERSTITIAL, "1");
                }

                timeout.reset();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Drops any held ad and cancels the fail-to-show timer, since there is nothing
                // left to show.
                InterstitialAdManager.this.interstitialAd = null;
                stopScheduler();

                eventParams.clear();
                eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                eventParams.put("error", FAdsUtils.sanitizeMessage(adError.getMessage()));
                eventParams.put("error_code", String.valueOf(adError.getCode()));
                eventParams.put("adUnit", adUnitId);

                // A failed load can still have a response id; otherwise creativeId becomes empty.
                creativeId = getResponseIdFromError(adError);
                FAdsUtils.putParam(eventParams, "creative_id", creativeId);
                FAdsUtils.addSessionParams(eventParams);

                FAdsWaterfall.setUpLatency(
                        listener,
                        null,
                        FAdsWaterfall.getInterstitialLatencyWaterfall(),
                        eventParams
                );
                FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, adError.getMessage());
                FAdsUtils.logEvent("interstitial failed to load", eventParams);
                FAdsWaterfall.printWaterfallInfo(adError.getResponseInfo());

                isLoadStarted = false;

                if (listener != null) {
                    listener.FAdsEvent("ad_interstitial_failed", eventParams, FAdsPriority.DEFAULT.getPriority());
                }

                // Retries after timeout.nextDelay(), guarded by showRetryPending, only while
                // active.
                handleLoadFailure();

                if (isFirstLoad) {
                    isFirstLoad = false;
                    FAdsStepTracker.track(FAdsStep.LOAD_INTERSTITIAL, "0");
                }
            }
        });
    }

    /**
     * Clears the load and show flags, then, while active, posts a retry after timeout.nextDelay(),
     * with showRetryPending holding off other loads until it runs.
     */
    private void handleLoadFailure() {
        adLoaded = false;
        isLoadStarted = false;
        setShowCalled(false);
        setRealImpressionReceived(false);
        loadTimer.cancel("interstitial");

        if (isActive) {
            showRetryPending = true;
            handler.postDelayed(this::clearDelayAndLoad, timeout.nextDelay());
        }
    }

    /**
     * Posts the delayed first load only on a false-to-true change while no load is running; every
     * other call just logs. isActive is assigned at the end either way, so setActive(false) makes
     * any posted load() return early. Example: setActive(true) twice, and the second call takes
     * the log branch.
     */
    final void setActive(boolean active) {
        if (isActive != active && active && !isLoadStarted) {
            isActive = true;
            FAdsUtils.log("interstitial setActive: " + active);
            handler.postDelayed(this::onActivatedDelay, 1000L);
        } else {
            FAdsUtils.log("interstitial setActive Error isInterstitialStartLoad: " + isLoadStarted);
            FAdsUtils.log("interstitial setActive Error active: " + active);
        }
        isActive = active;
    }

    /**
     * True only while an ad is on screen (canShow false) and the show callback has fired.
     */
    private boolean hasRealImpression() {
        return !canShow() && hasRealImpression;
    }

    // Resets the state and reloads if the closed callback never arrives after the ad was shown.
    protected void enableProtectionIfNotReceived() {
        // Evaluated as (no real impression and no show called) or canShow; for example, canShow
        // true only logs, while a shown ad with a real impression arms the close-protection timer.
        if (!hasRealImpression() && !isShowCalled() || canShow()) {
            FAdsUtils.log("inter enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: " + hasRealImpression());
            FAdsUtils.log("inter enableProtectionInCaseClosedStateNotReceived isShowCalled: " + isShowCalled());
        } else {
            loadTimer.start("interstitial", this::stopTimer);
        }
    }

    /**
     * Fallback when no close arrives in time: resets every show and load flag and marks the states
     * broken, so load() is not blocked and requests a new ad.
     */
    private void stopTimer() {
        FAdsUtils.log("inter stopTimer enableProtectionInCaseClosedStateNotReceived: ");
        setShowCalled(false);
        isLoadStarted = false;
        canShow = true;
        isShowCalled = false;
        showRetryPending = false;
        setRealImpressionReceived(false);
        setRewardStatesBroken(true);
        load();
    }

    /**
     * With the fail-to-play flag, it goes straight into the fail-to-show path with a custom error.
     * With the fail-to-show flag, it only starts the timer without showing, so simulateShowFailure
     * fires. Otherwise it shows for real.
     */
    public void showAd() {
        if (featureProvider.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY)) {
            FAdsUtils.log("!!!_ATTENTION_!!! Interstitial option fail to play is enabled.");
            stopScheduler();
            onAdFailedToShow(
                    interstitialAd.getAdUnitId(),
                    "TestFailToPlay",
                    creativeId,
                    new FAdsCustomAdError(FAdsCustomAdError.FAdsCustomErrorCode.AD_FAIL_TO_PLAY_INTER)
            );
        } else if (featureProvider.isFeatureEnabled(FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW)) {
            FAdsUtils.log("!!!_ATTENTION_!!! Interstitial option fail to show is enabled.");
            scheduleShowFailure();
        } else {
            show();
        }
    }

    public void setShowCalled(boolean showCalled) {
        isShowCalled = showCalled;
    }

    void setRewardStatesBroken(boolean broken) {
        rewardStatesBroken = broken;
    }

    public void setRealImpressionReceived(boolean received) {
        this.hasRealImpression = received;
    }

    /**
     * Only queues the params; they take effect at the next load() and only if they carry a
     * non-empty interstitial ad unit.
     */
    public void setParamsUpdated(@NonNull FAdsParams params) {
        pendingParams = params;
        FAdsUtils.log("interstitial setFadsParamsUpdated ok " + params);
    }

    /**
     * setActive(false) makes posted reloads return early, and the null activity makes doLoad skip
     * loading.
     */
    public void destroy() {
        adLoader.destroy();
        setActive(false);
        loadTimer.cancel("interstitial");
        activity = null;
        interstitialAd = null;
    }

    void stopScheduler() {
        reloadScheduler.cancelTimer("inter");
    }

    /**
     * Registers an extra callback on the fail-to-show timer.
     */
    void setWaterfallCallback(VoidCallback callback) {
        reloadScheduler.setExtraCallback(callback);
    }

    long getLastEventTime() {
        return lastEventTime;
    }

    String getAdUnitId() {
        return adUnitId;
    }

    /**
     * An ad counts as usable only when loaded and not marked broken by a show failure or
     * stopTimer.
     */
    boolean isLoaded() {
        return adLoaded && !rewardStatesBroken;
    }

    protected Activity getActivity() {
        return activity;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public boolean canShow() {
        return canShow;
    }

    public @Nullable String getPlacement() {
        return placement;
    }

    public boolean isShowCalled() {
        return isShowCalled;
    }

    void setListener(FAdsAdmobMediationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns an empty string when there is no ad or no response id.
     */
    private String getResponseId(InterstitialAd ad) {
        if (ad != null && ad.getResponseInfo().getResponseId() != null) {
            return ad.getResponseInfo().getResponseId();
        }
        return "";
    }

    private String getResponseIdFromError(@NonNull LoadAdError adError) {
        if (adError.getResponseInfo() != null && adError.getResponseInfo().getResponseId() != null) {
            return adError.getResponseInfo().getResponseId();
        }
        return "";
    }

    /**
     * Returns an empty string when there is no ad; otherwise it returns the adapter class name
     * from the response.
     */
    private String getMediationAdapterClassName(InterstitialAd ad) {
        if (ad != null) {
            return ad.getResponseInfo().getMediationAdapterClassName();
        }
        return "";
    }

    private boolean hasAdapterResponseInfo(@NonNull InterstitialAd ad) {
        return ad.getResponseInfo().getLoadedAdapterResponseInfo() != null;
    }

    /**
     * Drops the ad, cancels the fail-to-show timer, marks the states broken, reports fail-to-play
     * and then calls load() at once, which may still be held back by isActive or a pending retry.
     */
    private void onAdFailedToShow(
            @NonNull String adUnitId,
            @Nullable String networkName,
            @Nullable String creativeId,
            @NonNull AdError adError
    ) {
        interstitialAd = null;
        FAdsUtils.log("interstitial onAdFailedToShowFullScreenContent: " + adError);

        stopScheduler();
        setRewardStatesBroken(true);
        setShowCalled(false);
        reportFailToPlay(adUnitId, networkName, creativeId, adError);

        load();
    }

    /**
     * The error details and ad unit are added only for a non-null error; creative, network and
     * session params are always added.
     */
    private void reportFailToPlay(
            @NonNull String adUnitId,
            @Nullable String networkName,
            @Nullable String creativeId,
            @NonNull AdError adError
    ) {
        eventParams.clear();
        if (adError != null) {
            eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            eventParams.put("error", FAdsUtils.sanitizeMessage(adError.getMessage()));
            eventParams.put("error_code", String.valueOf(adError.getCode()));
            eventParams.put("adUnit", adUnitId);
        }

        FAdsUtils.putParam(eventParams, "creative_id", creativeId);
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
        FAdsUtils.addSessionParams(eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoplay", eventParams, FAdsPriority.DEFAULT.getPriority());
        }
    }

    /**
     * An empty network name falls back to the loaded ad's network, or to an empty string. The
     * listener also gets FAdsEndedFullscreen, pairing with FAdsStartedFullscreen from show().
     */
    private void reportShowFailure(String networkName, AdError adError) {
        eventParams.clear();

        if (TextUtils.isEmpty(networkName)) {
            networkName = this.networkName != null ? this.networkName : "";
        }

        if (adError != null) {
            eventParams.put("error", FAdsUtils.sanitizeMessage(adError.getMessage()));
            eventParams.put("error_code", String.valueOf(adError.getCode()));
        }

        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
        FAdsUtils.putParam(eventParams, "creative_id", creativeId);
        FAdsUtils.addSessionParams(eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_interstitial_failtoshow", eventParams, FAdsPriority.IMPORTANT.getPriority());
            listener.FAdsEndedFullscreen();
        }
    }

    private String getAdUnitIdOf(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            return interstitialAd.getAdUnitId();
        }
        return "";
    }

    /**
     * Builds the impression event from the paid-event value. When adValue is null, precision code
     * 4 is used and currency stays empty.
     */
    private void reportImpression(String value, @Nullable AdValue adValue) {
        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkName));
        eventParams.put("adUnit", adUnitId);

        @Nullable var precision = adValue != null ? adValue.getPrecisionType() : 4;
        @Nullable var precisionStr = FAdsTimeoutCodes.Companion.labelOf(precision);
        @Nullable var currencyCode = "";

        if (adValue != null) {
            currencyCode = adValue.getCurrencyCode();
        }

        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");

        FAdsUtils.putParam(eventParams, "revenue", value);
        FAdsUtils.putParam(eventParams, "precision", precisionStr);
        FAdsUtils.putParam(eventParams, "creative_id", creativeId);
        FAdsUtils.putParam(eventParams, "ad_source_name", getAdSourceName(interstitialAd));
        FAdsUtils.putParam(eventParams, "ad_source_id", getAdSourceId(interstitialAd));
        FAdsUtils.putParam(eventParams, "ad_source_instance_name", getAdSourceInstanceName(interstitialAd));
        FAdsUtils.putParam(eventParams, "ad_source_instance_id", getAdSourceInstanceId(interstitialAd));

        FAdsUtils.addSessionParams(eventParams);
        FAdsUtils.logEvent("interstitial fillImpressionEvent", eventParams);

        // The same ImpressionData goes to the reporter, as a map, and to impressionReporter, so
        // both see identical unit, network, revenue and precision.
        @NonNull
        var params = new ImpressionData(
                adUnitId,
                networkName,
                FAdsAdType.INTER,
                value,
                precisionStr,
                currencyCode
        );

        if (reporter != null) {
            reporter.reportImpression(value, FAdsImpressionMapper.INSTANCE.toMap(params));
        }

        if (listener != null) {
            final var dispatcher = ImmediateEventsUseCase.Companion;

            dispatcher.sendEventImmediatelyAdjust(
                    listener,
                    featureProvider,
                    "ad_interstitial_impression",
                    eventParams,
                    FAdsPriority.DEBUG.getPriority()
            );

            listener.FAdsEvent(
                    "ad_interstitial_impression",
                    eventParams,
                    FAdsPriority.DEBUG.getPriority()
            );
        }
        impressionReporter.trackImpression(params, listener, featureProvider);
    }

    /**
     * This and the three source getters below return an empty string when the response has no
     * loaded adapter info.
     */
    private String getAdSourceName(@NonNull InterstitialAd ad) {
        if (hasAdapterResponseInfo(ad)) {
            return ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
        }
        return "";
    }

    private String getAdSourceId(@NonNull InterstitialAd ad) {
        if (hasAdapterResponseInfo(ad)) {
            return ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceId();
        }
        return "";
    }

    private String getAdSourceInstanceName(@NonNull InterstitialAd ad) {
        if (hasAdapterResponseInfo(ad)) {
            return ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName();
        }
        return "";
    }

    private String getAdSourceInstanceId(@NonNull InterstitialAd ad) {
        if (hasAdapterResponseInfo(ad)) {
            return ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceId();
        }
        return "";
    }

    // Applies params queued by setParamsUpdated before the next load.
    private void updateParamsIfNeeded() {
        // Params with an empty interstitial unit are neither applied nor cleared, so they stay
        // queued.
        if (pendingParams == null || TextUtils.isEmpty(pendingParams.getAdUnitInterstitial())) {
            return;
        }

        adUnitId = pendingParams.getAdUnitInterstitial();
        fAdsParams = pendingParams;
        pendingParams = null;
        // The retry delays are rebuilt from the new params, which drops any backoff from the old
        // unit.
        timeout = new FAdsRetryDelay(15000L, fAdsParams.getInterstitialTimeouts());

        FAdsUtils.log("interstitial updated fAdsParams ok: " + fAdsParams);
        FAdsUtils.log("interstitial a new adUnitInterstitial: " + fAdsParams.getAdUnitInterstitial());
    }
}
