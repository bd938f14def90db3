/*
 * Drives one AdMob rewarded ad slot through a repeating load, show, dismiss and reload cycle, and
 * reports each step as an analytics event to the listener, reporter and impression tracker. The
 * class is its own load callback for RewardedAd.load and its own reward listener for show, so
 * results arrive in onAdLoaded, onAdFailedToLoad and onUserEarnedReward, while show-time results
 * arrive through the FullScreenContentCallback attached to each loaded ad. Several boolean flags
 * gate loadAd so that at most one request is in flight and none starts while a show or retry is
 * pending. A fail-to-show timer and a close-protection timer recover the cycle when an expected
 * callback never arrives. setActive(true) must be called before any reload happens, and destroy
 * stops the cycle.
 */
package com.lanbezo.admobmediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.lanbezo.admobmediation.featureprovider.FeatureFlag;
import com.lanbezo.admobmediation.featureprovider.FeatureGate;
import com.lanbezo.admobmediation.networks.AdmobInitializer;
import com.lanbezo.admobmediation.networks.AmazonAdapter;
import com.lanbezo.admobmediation.reporting.FAdsReporting;
import com.lanbezo.admobmediation.usecases.ImmediateEventsUseCase;
import com.lanbezo.applovinmax.FAdsRetryDelay;
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker;
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.nativead.mediation.AdapterNames;
import ads.core.AdRequester;
import ads.core.AdRequesterImpl;

import java.util.HashMap;
import java.util.UUID;

class RewardedAdController extends RewardedAdLoadCallback implements OnUserEarnedRewardListener {
    /**
     * Used only as the stale-load limit in reloadIfActive: a load running longer than 120 s no
     * longer blocks a new request.
     */
    private static final long REWARD_SHOW_TIMEOUT_MS = 120_000L;
    /**
     * Close-protection timer under key "rewarded"; when it fires it runs stopTimerAndReset.
     */
    private final LoadTimer adScheduler;
    /**
     * Fail-to-show timer started just before show; it fires reportFailToShow unless
     * onAdShowedFullScreenContent, a show failure or a load failure cancels it first.
     */
    private final FAdsFailToShowTimer fullScreenHelper;
    /**
     * Posts the delayed retries and reloads on the activity's main looper.
     */
    private final Handler mainHandler;
    /**
     * One map reused by every event: each handler clears it, fills it and passes this same
     * instance on, so an event must be built and sent in one step.
     */
    private final HashMap<String, String> eventParams = new HashMap<>();
    private final FAdsAdmobMediationListener listener;
    private final FAdsReporting reporter;
    private final FAdsCustomImpressionTracker impressionHandler;
    private final FeatureGate featureProvider;
    private final AdRequester adRequestHelper = new AdRequesterImpl();
    private Activity activity;
    /**
     * While false, reloadIfActive does nothing, so neither retries nor post-dismiss reloads issue
     * requests.
     */
    private boolean isActive;
    private long lastEventTime;
    private boolean isLoading;
    private boolean isFirstLoad = true;
    /**
     * When true, isRewardedLoaded reports false even with an ad held, so a cached ad whose show
     * state is unknown is replaced; loadRewardedAd clears it once a new request has been issued.
     */
    private boolean isQueueRewardBroken = false;
    /**
     * Set when a fallback reward was sent, so a later onUserEarnedReward for the same ad does not
     * reward twice; cleared at the start of each load.
     */
    private boolean fallbackRewardSent = false;
    /**
     * Set by onUserEarnedReward, so tryFallbackReward skips the fallback after a real reward;
     * cleared at the start of each load.
     */
    private boolean rewardGiven = false;
    /**
     * Revenue string from the latest paid event of the current ad; reset on each load result so an
     * earlier ad's value is not attached to this ad's events.
     */
    private String revenue = null;
    @Nullable
    private String placement = null;
    @Nullable
    private String tag = null;
    private long loadStartTime;
    /**
     * Blocks loadAd while a delayed retry or the post-dismiss reload is queued, so a second
     * request cannot start in the meantime.
     */
    private boolean isRetryPending;
    /**
     * Starts true because no ad is on screen; set false on show and true again on dismiss or a
     * protection reset.
     */
    private boolean isDismissed = true;
    private FAdsBackgroundTracker eventTracker;
    private RewardedAd rewardedAd;
    private String adUnitId;
    @Nullable
    private String creativeId = "";
    @Nullable
    private String adapterClassName = "";
    @Nullable
    private FAdsParams fAdsParams;
    private FAdsRetryDelay retryPolicy;
    /**
     * Parameters queued by setFadsParamsUpdated; applied by applyNewAdUnitId only when the next
     * load starts.
     */
    @Nullable
    private FAdsParams pendingParams = null;
    /**
     * This class only ever clears this flag; it becomes true only through the public
     * setShowCalled.
     */
    private boolean isShowCalled = false;
    private boolean isRealImpressionReceived = false;

    public RewardedAdController(@NonNull Activity activity,
                                FAdsParams fAdsParams,
                                @NonNull FAdsAdmobMediationListener listener,
                                FAdsReporting reporter,
                                FAdsCustomImpressionTracker impressionHandler,
                                FeatureGate featureProvider,
                                FAdsBackgroundTracker eventTracker) {
        // The retry policy starts at 15 000 ms with the rewarded timeouts taken from the params;
        // onAdLoaded resets it and applyNewAdUnitId replaces it.
        this.adScheduler = new LoadTimer(activity);
        this.adUnitId = fAdsParams.getAdUnitRewarded();
        this.listener = listener;
        this.activity = activity;
        this.fAdsParams = fAdsParams;
        this.retryPolicy = new FAdsRetryDelay(15_000L, fAdsParams.getRewardedTimeouts());
        this.mainHandler = new Handler(activity.getMainLooper());
        this.fullScreenHelper = new FAdsFailToShowTimer(activity);
        this.reporter = reporter;
        this.featureProvider = featureProvider;
        this.impressionHandler = impressionHandler;
        this.eventTracker = eventTracker;
    }

    /**
     * Must run on each newly loaded ad, because the callback belongs to that ad instance;
     * onAdLoaded calls it right after storing the ad.
     */
    private void attachFullScreenCallback() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                // Clears the retry block set on dismiss and then reloads; it runs 500 ms after the
                // close.
                private void onDelayedDismiss() {
                    isRetryPending = false;
                    reloadIfActive();
                }

                @Override
                public void onAdClicked() {
                    // Builds the click event with placement and tag from the last showRewarded
                    // call, and adds creative_id only when it is non-empty.
                    eventParams.clear();
                    eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                    eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
                    eventParams.put("adUnit", adUnitId);
                    eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
                    eventParams.put("tag", getTag() != null ? getTag() : "");

                    if (!TextUtils.isEmpty(creativeId)) {
                        eventParams.put("creative_id", creativeId);
                    }

                    FAdsUtils.addCommonParams(eventParams);
                    // The background tracker gets the map before EVENT_ID and USER_ID are added;
                    // the logged and immediate events get the map with both.
                    eventTracker.onClickEvent("ad_rewarded_click", eventParams);
                    eventParams.put("EVENT_ID", UUID.randomUUID().toString());
                    eventParams.put("USER_ID", fAdsParams.getUserId());
                    FAdsUtils.logEvent("rewarded clicked", eventParams);
                    if (listener != null) {
                        listener.FAdsEventImmediately("ad_rewarded_click", eventParams, FAdsPriority.IMPORTANT.getPriority());
                        // Sends the click once as an immediate event and once to the Adjust
                        // channel, using the token looked up for "ad_rewarded_click".
                        listener.FAdsEventImmediatelyAdjust(ImmediateEventsUseCase.Companion.getAdjustToken("ad_rewarded_click"), eventParams, FAdsPriority.IMPORTANT.getPriority());
                    }
                    isLoading = false;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad makes isRewardedLoaded false, so the delayed reload is
                    // allowed to request a new one.
                    rewardedAd = null;
                    isDismissed = true;
                    setShowCalled(false);
                    setRealImpressionReceived(false);
                    lastEventTime = SystemClock.elapsedRealtime();

                    eventParams.clear();
                    eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
                    eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
                    eventParams.put("adUnit", adUnitId);

                    FAdsUtils.addCommonParams(eventParams);
                    FAdsUtils.logEvent("rewarded closed", eventParams);
                    if (listener != null) {
                        listener.FAdsEvent("ad_rewarded_close", eventParams, FAdsPriority.IMPORTANT.getPriority());
                    }
                    isLoading = false;
                    // Keeps loadAd blocked for the 500 ms until onDelayedDismiss clears the flag
                    // and reloads.
                    isRetryPending = true;
                    // The close was received, so the close-protection timer is no longer needed.
                    adScheduler.cancel("rewarded");
                    mainHandler.postDelayed(this::onDelayedDismiss, 500);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Reports the ad's own unit id and current adapter through the same path used
                    // by the fail-to-play test option.
                    onShowFailed(rewardedAd.getAdUnitId(), adapterClassName, creativeId, adError);
                }

                @Override
                public void onAdImpression() {
                    FAdsUtils.logMessage("rewarded impression callback");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // A real show cancels the fail-to-show timer, and marking the impression as
                    // received lets enableProtectionIfClosed arm the close-protection timer.
                    isDismissed = false;
                    cancelFullscreenTimer();
                    setRealImpressionReceived(true);
                    lastEventTime = SystemClock.elapsedRealtime();
                    isLoading = false;
                    FAdsUtils.logMessage("rewarded show");
                }
            });
        }
    }

    private void attachPaidEventListener() {
        if (rewardedAd != null) {
            // Each paid event computes revenue and sends the impression events through
            // onPaidEvent.
            rewardedAd.setOnPaidEventListener(value -> onPaidEvent(value));
        }
    }

    private void startFullscreenTimer() {
        // If no show callback arrives before this timer ends, reportFailToShow marks the ad as
        // broken and reports a fail-to-show.
        fullScreenHelper.startTimer("rewarded", () -> reportFailToShow());
    }

    /**
     * Runs when the close-protection timer expires without a dismiss: it clears every show flag so
     * loadAd is no longer blocked, and it marks the queue broken so the ad still held counts as
     * not loaded and is replaced.
     */
    private void stopTimerAndReset() {
        FAdsUtils.logMessage("rewarded stopTimer enableProtectionInCaseClosedStateNotReceived: ");

        setShowCalled(false);
        isLoading = false;
        isDismissed = true;
        isShowCalled = false;
        isRetryPending = false;
        setRealImpressionReceived(false);
        setQueueRewardBroken(true);
        reloadIfActive();
    }

    protected void reloadIfActive() {
        if (!isActive) {
            return;
        }

        // A load that started over 120 s ago is treated as lost: for example, with loadStartTime
        // 10 000 and now 140 000, the 130 000 ms gap exceeds 120 000, so isLoading is cleared and
        // loadAd may start again.
        if (isLoading && (SystemClock.elapsedRealtime() - loadStartTime) > REWARD_SHOW_TIMEOUT_MS) {
            isLoading = false;
        }
        loadAd();
    }

    /**
     * Target of the backoff retry posted by onAdFailedToLoad; it clears the retry block before
     * reloading.
     */
    private void retryAfterDelay() {
        isRetryPending = false;
        reloadIfActive();
    }

    /**
     * Posted 1 s after activation; it loads only when no usable ad is cached and no show is
     * marked, and otherwise just logs the blocking state.
     */
    private void retryLoadIfIdle() {
        if (!isRewardedLoaded() && !isShowCalled()) {
            reloadIfActive();
            return;
        }

        FAdsUtils.logMessage("rewarded postDelayed setActive Error: ");
        FAdsUtils.logMessage("rewarded postDelayed setActive isRewardedLoaded: " + isRewardedLoaded());
        FAdsUtils.logMessage("rewarded postDelayed setActive isQueueRewardStatesBroken: " + isQueueRewardBroken);
        FAdsUtils.logMessage("rewarded postDelayed setActive isShowCalled(): " + isShowCalled());
    }

    /**
     * Fail-to-show timer expiry: the ad is marked unusable, and the event names the test network
     * when the fail-to-show test option is on, or else the real adapter.
     */
    private void reportFailToShow() {
        setQueueRewardBroken(true);
        setShowCalled(false);

        if (featureProvider.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
            reportFailToShowError("TestFailToShow", new FAdsCustomAdError(FAdsCustomAdError.FAdsCustomErrorCode.AD_FAIL_TO_SHOW_REWARD).toLoadAdError());
        } else {
            reportFailToShowError(null, new FAdsCustomAdError(FAdsCustomAdError.FAdsCustomErrorCode.AD_FAIL_TO_SHOW_REWARD).toLoadAdError());
        }
    }

    private boolean isFallbackRewardSent() {
        return fallbackRewardSent;
    }

    private void loadAd() {
        // Any one of these conditions skips the request: a usable ad is already cached, a load is
        // in flight, a retry is queued, a show is marked, or the controller has been destroyed.
        if (isRewardedLoaded() || isLoading || isRetryPending || isShowCalled() || activity == null) {
            return;
        }

        // A new ad cycle starts, so the real and fallback reward markers are cleared before new
        // params are swapped in.
        resetLoadState();
        applyNewAdUnitId();

        loadStartTime = SystemClock.elapsedRealtime();
        isLoading = true;
        adScheduler.cancel("rewarded");

        AdRequest.Builder builder = new AdRequest.Builder();
        // The Amazon bundle may be null, and attaching it is wrapped because the Amazon custom
        // event class can be absent at runtime, which raises NoClassDefFoundError.
        Bundle bundle = AmazonAdapter.INSTANCE.createRewardedBundle(fAdsParams);
        AdmobInitializer admob = AdmobInitializer.INSTANCE;
        Bundle npaBundle = admob.buildNpaBundle();
        Bundle rpdBundle = admob.buildRdpBundle(activity);

        if (bundle != null) {
            try {
                builder.addNetworkExtrasBundle(APSAdMobCustomEvent.class, bundle);
            } catch (NoClassDefFoundError | Exception error) {
                FAdsUtils.logMessage("Rewarded addCustomEventExtrasBundle error: " + error.getLocalizedMessage());
            }
        }

        // The NPA and RDP extras are merged into one AdMob bundle; where both hold the same key,
        // the RDP value wins because it is put last.
        if (npaBundle != null || rpdBundle != null) {
            Bundle admobExtras = new Bundle();
            if (npaBundle != null) {
                admobExtras.putAll(npaBundle);
            }
            if (rpdBundle != null) {
                admobExtras.putAll(rpdBundle);
            }
            builder.addNetworkExtrasBundle(AdMobAdapter.class, admobExtras);
        }

        // The request helper receives the built-up builder and continues through buildAndLoad,
        // which makes the actual RewardedAd.load call.
        adRequestHelper.requestAd(fAdsParams, builder, activity, this::buildAndLoad);
    }

    private boolean isRewardGiven() {
        return rewardGiven;
    }

    private void resetLoadState() {
        setFallbackRewardSent(false);
        setRewardGiven(false);
    }

    boolean isDismissed() {
        return isDismissed;
    }

    boolean isRewardedLoaded() {
        // Three checks must all pass: an ad is held, it was loaded for the current unit id (so an
        // ad from before a unit switch does not count), and the queue is not marked broken.
        return rewardedAd != null && rewardedAd.getAdUnitId().equals(adUnitId) && isQueueRewardValid();
    }

    boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        // Clears the ad and its revenue and stops any fail-to-show timer, so a show started on an
        // earlier ad cannot fire later.
        rewardedAd = null;
        revenue = null;
        cancelFullscreenTimer();

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("error", FAdsUtils.sanitizeMessage(error.getMessage()));
        eventParams.put("error_code", String.valueOf(error.getCode()));
        eventParams.put("adUnit", adUnitId);

        // The creative id comes from the error's response info, or is empty when there is none.
        creativeId = getResponseIdFromError(error);

        FAdsUtils.putOptional(eventParams, "creative_id", creativeId);
        FAdsWaterfall.setUpLatency(listener, null, FAdsWaterfall.getRewardedLatencyWaterfall(), eventParams);
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, false, error.getMessage());
        FAdsUtils.addCommonParams(eventParams);
        FAdsUtils.logEvent("rewarded failed to load. error code = " + error.getMessage(), eventParams);
        FAdsWaterfall.printWaterfallInfo(error.getResponseInfo());

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failed", eventParams, FAdsPriority.DEFAULT.getPriority());
        }

        adScheduler.cancel("rewarded");

        // The retry is scheduled only while active; isRetryPending keeps loadAd blocked until
        // retryAfterDelay runs after the policy's next delay.
        if (isActive) {
            isRetryPending = true;
            long delay = retryPolicy.nextDelay();
            FAdsUtils.logMessage("rewarded postDelayed" + delay);
            mainHandler.postDelayed(this::retryAfterDelay, delay);
        }

        isLoading = false;
        setShowCalled(false);
        setRealImpressionReceived(false);

        // Only the very first load result is recorded as a step, with "0" for failure here and "1"
        // for success in onAdLoaded.
        if (isFirstLoad) {
            isFirstLoad = false;
            FAdsStepTracker.track(FAdsStep.LOAD_REWARDED, "0");
        }
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        // The reward event carries the revenue from the paid event if one has already arrived for
        // this ad.
        lastEventTime = SystemClock.elapsedRealtime();

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
        eventParams.put("tag", getTag() != null ? getTag() : "");
        FAdsUtils.putOptional(eventParams, "revenue", this.revenue);
        FAdsUtils.addCommonParams(eventParams);
        FAdsUtils.logEvent("rewarded completed", eventParams);

        // Rewards only when no fallback was sent for this ad; marking rewardGiven then stops a
        // later show failure from sending a fallback as well.
        if (!isFallbackRewardSent() && listener != null) {
            setRewardGiven(true);
            listener.FAdsEvent("ad_rewarded_shouldreward", eventParams, FAdsPriority.IMPORTANT.getPriority());
            listener.FAdsShouldReward();
        }
    }

    public boolean isShowCalled() {
        return isShowCalled;
    }

    private void setRewardGiven(boolean rewardGiven) {
        this.rewardGiven = rewardGiven;
    }

    private void setFallbackRewardSent(boolean fallbackRewardSent) {
        this.fallbackRewardSent = fallbackRewardSent;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    long getLastEventTime() {
        return lastEventTime;
    }

    String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setRealImpressionReceived(boolean realImpressionReceived) {
        this.isRealImpressionReceived = realImpressionReceived;
    }

    protected Activity getActivity() {
        return activity;
    }

    private String getResponseId(RewardedAd ad) {
        // Returns an empty string for a null ad or a missing response id.
        return ad != null && ad.getResponseInfo().getResponseId() != null ? ad.getResponseInfo().getResponseId() : "";
    }

    private boolean hasLoadedAdapterInfo(@NonNull RewardedAd ad) {
        return ad.getResponseInfo().getLoadedAdapterResponseInfo() != null;
    }

    /**
     * True only while the ad is on screen (not dismissed) and onAdShowedFullScreenContent has
     * fired.
     */
    private boolean isImpressionProtected() {
        return !isDismissed() && isRealImpressionReceived;
    }

    /**
     * Arms the close-protection timer only while an ad is shown or marked as shown and no dismiss
     * has arrived; if the timer expires, stopTimerAndReset restores the load cycle.
     */
    protected void enableProtectionIfClosed() {
        if ((isImpressionProtected() || isShowCalled()) && !isDismissed()) {
            adScheduler.start("rewarded", this::stopTimerAndReset);
            return;
        }

        FAdsUtils.logMessage("reward enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: " + isImpressionProtected());
        FAdsUtils.logMessage("reward enableProtectionInCaseClosedStateNotReceived isShowCalled: " + isShowCalled());
    }

    void setQueueRewardBroken(boolean queueRewardBroken) {
        isQueueRewardBroken = queueRewardBroken;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd ad) {
        // The new ad must be stored before the callbacks are attached, because both attach methods
        // read rewardedAd.
        rewardedAd = ad;
        revenue = null;
        attachFullScreenCallback();
        attachPaidEventListener();

        creativeId = getResponseId(rewardedAd);
        // The adapter class name is recorded once here and reused for the network field of every
        // later event for this ad.
        adapterClassName = getAdapterClassName(rewardedAd);

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
        eventParams.put("adUnit", adUnitId);

        FAdsUtils.putOptional(eventParams, "creative_id", creativeId);
        FAdsUtils.putOptional(eventParams, "ad_source_name", this.getAdSourceName(ad));
        FAdsUtils.putOptional(eventParams, "ad_source_id", this.getAdSourceId(ad));
        FAdsUtils.putOptional(eventParams, "ad_source_instance_name", this.getAdSourceInstanceName(ad));
        FAdsUtils.putOptional(eventParams, "ad_source_instance_id", this.getAdSourceInstanceId(ad));
        FAdsWaterfall.setUpLatency(listener, ad.getResponseInfo(), FAdsWaterfall.getRewardedLatencyWaterfall(), eventParams);
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, true, null);
        FAdsUtils.addCommonParams(eventParams);
        FAdsUtils.logEvent("rewarded loaded", eventParams);
        FAdsWaterfall.printWaterfallInfo(ad.getResponseInfo());

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_cached", eventParams, FAdsPriority.DEFAULT.getPriority());
        }

        isLoading = false;

        if (isFirstLoad) {
            isFirstLoad = false;
            FAdsStepTracker.track(FAdsStep.LOAD_REWARDED, "1");
        }

        // A successful load resets the backoff, so the next failure starts again from the initial
        // delay.
        retryPolicy.reset();
    }

    public void destroy() {
        try {
            // Deactivating first makes any queued retry or reload a no-op, and clearing the
            // activity stops loadAd as well.
            setActive(false);
            rewardedAd = null;
            activity = null;
            adScheduler.cancel("rewarded");
            adRequestHelper.destroy();
            FAdsUtils.logMessage("rewarded try to destroyRewardedVideo ");
            // The ad is already null here, so this always logs false.
            FAdsUtils.logMessage("rewarded hasVideo video for adUnitId: " + isRewardedLoaded());
        } catch (Exception error) {
            FAdsUtils.logMessage("rewarded destroy error: " + error.getLocalizedMessage());
        }
    }

    private void applyNewAdUnitId() {
        // The switch happens only if the pending params name a non-empty rewarded unit; otherwise
        // they stay pending and the current unit and retry policy are kept.
        if (pendingParams != null && !TextUtils.isEmpty(pendingParams.getAdUnitRewarded())) {
            fAdsParams = pendingParams;
            adUnitId = fAdsParams.getAdUnitRewarded();
            retryPolicy = new FAdsRetryDelay(15_000L, pendingParams.getRewardedTimeouts());
            FAdsUtils.logMessage("rewarded, applied NEW AdUnitId: " + adUnitId);
            FAdsUtils.logMessage("rewarded, updated fAdsParams ok: " + pendingParams);
            pendingParams = null;
        }
    }

    private String getAdSourceInstanceName(@NonNull RewardedAd ad) {
        return this.hasLoadedAdapterInfo(ad) ? ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceName() : "";
    }

    void setActive(boolean active) {
        // Activating from inactive while no load runs schedules retryLoadIfIdle; deactivating or
        // repeating the current value only logs, and activating during a load sets the flag
        // without scheduling anything.
        if (this.isActive == active || !active || isLoading) {
            FAdsUtils.logMessage("rewarded setActive Error isRewardedStartLoad: " + isLoading);
            FAdsUtils.logMessage("rewarded setActive Error active: " + active);
        } else {
            this.isActive = true;
            FAdsUtils.logMessage("rewarded setActive: " + active);
            mainHandler.postDelayed(this::retryLoadIfIdle, 1_000); // Задержка в 1 секунду
        }
        // The flag always ends up equal to the argument, whichever branch ran above.
        this.isActive = active;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    void cancelFullscreenTimer() {
        fullScreenHelper.cancelTimer("rewarded");
    }

    /**
     * The extra callback is handed to the fail-to-show timer helper.
     */
    void setFlowCallback(VoidCallback cb) {
        fullScreenHelper.setExtraCallback(cb);
    }

    private void buildAndLoad(@NonNull AdRequest.Builder builder) {
        AdRequest request = builder.build();
        loadRewardedAd(request);
    }

    private void loadRewardedAd(AdRequest request) {
        FAdsWaterfall.setRewardedTimeWaterfall();
        // This controller is the load callback, so the result arrives in onAdLoaded or
        // onAdFailedToLoad.
        RewardedAd.load(this.activity, this.adUnitId, request, this);
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnectivity.getConnectionName(this.activity, false));
        this.eventParams.put("adUnit", this.adUnitId);
        FAdsUtils.addCommonParams(this.eventParams);
        FAdsUtils.logEvent("rewarded request", this.eventParams);
        if (this.listener != null) {
            this.listener.FAdsEvent("ad_rewarded_request", this.eventParams, FAdsPriority.IMPORTANT.getPriority());
        }

        // A fresh request is now in flight, so the broken mark is cleared; the next loaded ad then
        // counts as usable.
        setQueueRewardBroken(false);
    }

    private String getAdSourceInstanceId(@NonNull RewardedAd ad) {
        return this.hasLoadedAdapterInfo(ad) ? ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceInstanceId() : "";
    }

    private boolean isQueueRewardValid() {
        return !isQueueRewardBroken;
    }

    private String getAdSourceName(@NonNull RewardedAd ad) {
        return this.hasLoadedAdapterInfo(ad) ? ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName() : "";
    }

    private String getRewardedAdUnitId(RewardedAd ad) {
        return ad != null ? ad.getAdUnitId() : "";
    }

    private String getAdSourceId(@NonNull RewardedAd ad) {
        return this.hasLoadedAdapterInfo(ad) ? ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceId() : "";
    }

    /**
     * Placement and tag are stored first, so the click, reward, impression and fallback events of
     * this show can carry them.
     */
    void showRewarded(@Nullable String placement, @Nullable String tag) {
        setPlacement(placement);
        setTag(tag);

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("placement", placement == null ? "" : placement);

        FAdsUtils.putOptional(eventParams, "creative_id", creativeId);
        FAdsUtils.addCommonParams(eventParams);
        FAdsUtils.logEvent("rewarded show called", eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_show", eventParams, FAdsPriority.IMPORTANT.getPriority());
            // The listener is told a fullscreen started even when no ad is loaded and the else
            // branch only triggers a reload.
            listener.FAdsStartedFullscreen();
        }

        if (isRewardedLoaded() && rewardedAd != null) {
            // The fail-to-play test option skips the real show and goes straight through the
            // show-failure path with the "TestFailToPlay" network.
            if (featureProvider.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_PLAY)) {
                FAdsUtils.logMessage("!!!_ATTENTION_!!! Rewarded option fail to play is enabled.");
                cancelFullscreenTimer();
                onShowFailed(rewardedAd.getAdUnitId(), "TestFailToPlay", creativeId, new FAdsCustomAdError(FAdsCustomAdError.FAdsCustomErrorCode.AD_FAIL_TO_PLAY_REWARD).toLoadAdError());
            } else if (featureProvider.isFeatureEnabled(FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW)) {
                FAdsUtils.logMessage("!!!_ATTENTION_!!! Rewarded option fail to show is enabled.");
                // The fail-to-show test option starts the timer but never shows, so the timer
                // expiry reports a fail-to-show with the "TestFailToShow" network.
                startFullscreenTimer();
            } else {
                startFullscreenTimer();
                // The timer is started before show, so a show that never calls back is still
                // caught; this class is also the reward listener.
                rewardedAd.show(activity, this);
            }

        } else {
            reloadIfActive();
        }
    }

    /**
     * Handles both a real show failure and the fail-to-play test option: it drops the ad, reports
     * fail-to-play, may send a fallback reward, clears the show flags and reloads.
     */
    private void onShowFailed(@NonNull String adUnitId, @Nullable String adapterName, @Nullable String creativeId, @NonNull AdError adError) {
        rewardedAd = null;

        FAdsUtils.logMessage("rewarded onAdDisplayFailed: " + adError.getMessage());

        cancelFullscreenTimer();

        eventParams.clear();
        eventParams.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterName));
        eventParams.put("adUnit", adUnitId);
        eventParams.put("error", FAdsUtils.sanitizeMessage(adError.getMessage()));
        eventParams.put("error_code", String.valueOf(adError.getCode()));

        FAdsUtils.putOptional(eventParams, "creative_id", creativeId);
        FAdsUtils.addCommonParams(eventParams);
        FAdsUtils.logEvent("rewarded playback error", eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failtoplay", eventParams, FAdsPriority.IMPORTANT.getPriority());
            tryFallbackReward(listener, eventParams, "failtoplay");
        }

        isLoading = false;
        setShowCalled(false);
        setRealImpressionReceived(false);
        reloadIfActive();
    }

    private void onPaidEvent(AdValue adValue) {
        // The computed revenue is stored, so later reward and fallback events of the same ad carry
        // it.
        revenue = FAdsUtils.computeRevenue(listener, adValue, adUnitId, adapterClassName);
        trackImpression(this.revenue, adValue);
    }

    private void trackImpression(String revenue, @Nullable AdValue adValue) {
        this.eventParams.clear();
        this.eventParams.put("connection", FAdsConnectivity.getConnectionName(this.activity, false));
        this.eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(adapterClassName));
        this.eventParams.put("adUnit", this.adUnitId);

        // 4 is passed as the precision type when no ad value is available
        String precisionName = FAdsTimeoutCodes.Companion.labelOf(adValue != null ? adValue.getPrecisionType() : 4);
        // The currency code is empty when there is no ad value.
        String currencyCode = adValue != null ? adValue.getCurrencyCode() : "";

        this.eventParams.put("placement", this.getPlacement() == null ? "" : this.getPlacement());
        this.eventParams.put("tag", this.getTag() != null ? this.getTag() : "");
        FAdsUtils.putOptional(this.eventParams, "creative_id", this.creativeId);
        FAdsUtils.putOptional(this.eventParams, "ad_source_name", this.getAdSourceName(this.rewardedAd));
        FAdsUtils.putOptional(this.eventParams, "ad_source_id", this.getAdSourceId(this.rewardedAd));
        FAdsUtils.putOptional(this.eventParams, "ad_source_instance_name", this.getAdSourceInstanceName(this.rewardedAd));
        FAdsUtils.putOptional(this.eventParams, "ad_source_instance_id", this.getAdSourceInstanceId(this.rewardedAd));
        FAdsUtils.putOptional(this.eventParams, "revenue", revenue);
        FAdsUtils.putOptional(this.eventParams, "precision", precisionName);

        FAdsUtils.addCommonParams(this.eventParams);
        FAdsUtils.logEvent("rewarded impression", this.eventParams);

        // One impression object feeds both the reporter's map and the custom impression tracker.
        ImpressionData impression = new ImpressionData(this.adUnitId, this.adapterClassName, FAdsAdType.REWARDED, revenue, precisionName, currencyCode);

        if (this.reporter != null) {
            this.reporter.reportImpression(revenue, FAdsImpressionMapper.INSTANCE.toMap(impression));
        }

        if (this.listener != null) {
            // The impression is sent through the Adjust immediate-event use case, gated by the
            // feature provider, and then as a regular event.
            ImmediateEventsUseCase.Companion.sendEventImmediatelyAdjust(listener, featureProvider, "ad_rewarded_impression", this.eventParams, FAdsPriority.IMPORTANT.getPriority());
            this.listener.FAdsEvent("ad_rewarded_impression", this.eventParams, FAdsPriority.IMPORTANT.getPriority());
        }

        this.impressionHandler.trackImpression(impression, this.listener, this.featureProvider);
    }

    void setFadsParamsUpdated(@NonNull FAdsParams newParams) {
        // The new params only take effect when applyNewAdUnitId runs at the start of the next
        // load.
        pendingParams = newParams;
        FAdsUtils.logMessage("rewarded setFadsParamsUpdated ok " + newParams);
    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShowCalled(boolean showCalled) {
        isShowCalled = showCalled;
    }

    private void reportFailToShowError(@Nullable String networkOverride, @NonNull LoadAdError adError) {
        // A non-empty override wins; otherwise the current adapter class is used, or an empty
        // string if it is null.
        String networkClassName = TextUtils.isEmpty(networkOverride) ? (adapterClassName == null ? "" : adapterClassName) : networkOverride;
        eventParams.clear();
        eventParams.put("error", FAdsUtils.sanitizeMessage(adError.getMessage()));
        eventParams.put("error_code", String.valueOf(adError.getCode()));
        eventParams.put("network", AdapterNames.INSTANCE.getAdapterName(networkClassName));

        FAdsUtils.putOptional(eventParams, "creative_id", creativeId);
        FAdsUtils.addCommonParams(eventParams);

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failtoshow", eventParams, FAdsPriority.IMPORTANT.getPriority());
            // A fail-to-show also ends the fullscreen that showRewarded announced with
            // FAdsStartedFullscreen.
            listener.FAdsEndedFullscreen();
            tryFallbackReward(listener, eventParams, "failtoshow");
        }
    }

    private void tryFallbackReward(FAdsAdmobMediationListener listener, HashMap<String, String> eventParams, @NonNull String type) {
        // A fallback is sent only if no real reward came for this ad and the feature flag is on;
        // setting fallbackRewardSent then stops onUserEarnedReward from rewarding a second time.
        if (!isRewardGiven() && featureProvider != null && featureProvider.isFeatureEnabled(FeatureFlag.SHOULD_INVOKE_REWARD_FALLBACK)) {
            setFallbackRewardSent(true);
            // Both callers pass the shared eventParams map, so this revenue lands in the same map
            // that carries type, placement and tag.
            FAdsUtils.putOptional(this.eventParams, "revenue", this.revenue);
            eventParams.put("type", type);
            eventParams.put("placement", getPlacement() == null ? "" : getPlacement());
            eventParams.put("tag", getTag() != null ? getTag() : "");
            FAdsUtils.addCommonParams(eventParams);
            listener.FAdsEvent("ad_rewarded_shouldreward_fallback", eventParams, FAdsPriority.IMPORTANT.getPriority());
            listener.FAdsShouldReward();
        }
    }

    private String getAdapterClassName(RewardedAd ad) {
        return ad != null ? ad.getResponseInfo().getMediationAdapterClassName() : "";
    }

    private String getResponseIdFromError(@NonNull LoadAdError error) {
        // Returns an empty string when the error has no response info or no response id.
        return error.getResponseInfo() != null && error.getResponseInfo().getResponseId() != null ? error.getResponseInfo().getResponseId() : "";
    }
}
