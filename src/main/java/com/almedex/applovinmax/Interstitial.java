/*
 * Wraps one AppLovin MAX interstitial ad unit. It loads the ad, reports each lifecycle step as an
 * analytics event through the listener, and reloads on its own after a close or a failure while
 * active. setActive(true) schedules a check one second later that either loads or arms the
 * closed-state protection timer. loadInterstitial refuses overlapping loads, applies any pending
 * params, may run a header-bidding auction, and ends in internalLoad, which calls loadAd. The SDK
 * callbacks update the shared state flags and refill the single shared event map. When the
 * MEDIATION_POST_BID_INTERSTITIAL flag is on, load and display outcomes go to the proxy listener
 * instead of the built-in retry and cached-event path.
 */
package com.almedex.applovinmax;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.almedex.applovinmax.featureprovider.FeatureFlagProvider;
import com.almedex.applovinmax.featureprovider.FeatureFlags;
import com.almedex.applovinmax.usecases.FAdsCustomAdImpressionUseCase;

import java.util.HashMap;

@SuppressWarnings("WeakerAccess")
class Interstitial implements MaxAdViewAdListener, MaxAdRevenueListener, MaxAdReviewListener {

    /**
     * Shared event parameter map. Each event method clears and refills it, getMaxEventsParams
     * hands out this same instance, and proxy notifications wrap it, so its contents always
     * reflect the most recent event built.
     */
    private final HashMap<String, String> map = new HashMap<>();

    /**
     * Delay used before reloading after a failed load. It is built from 15000L and the params'
     * interstitial request delay, reset after a successful load, and rebuilt whenever new params
     * are applied.
     */
    private FAdsRequestDelay requestDelay;
    private Activity activity;
    /**
     * Null after destroy(); replaced by a new instance when pending params with a new ad unit are
     * applied.
     */
    @Nullable private MaxInterstitialAd maxInterstitialAd;
    private final Handler handler;
    private final FadsUserReportingCommonAPI fadsUserReportingCommon;
    /**
     * Params staged by setFadsParamsUpdated. They take effect only at the start of the next
     * loadInterstitial pass and are cleared once applied.
     */
    @Nullable private FAdsParams newFAdsParams = null;
    private FAdsParams fAdsParams;
    /**
     * Makes sure only the first load result, success or failure, is stored through FAdsLogger, as
     * "1" or "0".
     */
    private boolean firstAnswer = true;
    /**
     * Set from SystemClock.elapsedRealtime() when the ad is displayed and again when it is hidden.
     */
    private long timeStampInterstitial;
    /**
     * True from the start of a load attempt until a load result, display, close or failed state
     * clears it; while true, loadInterstitial and the setActive transition do nothing.
     */
    private boolean isInterstitialStartLoad;
    /**
     * True while a delayed reload runnable is pending; it also blocks loadInterstitial so the
     * pending reload is not duplicated.
     */
    private boolean isTimerRestartStarted;
    /**
     * Gates every load and every scheduled reload; the constructor seeds it from the app's
     * foreground state.
     */
    private boolean active;
    @Nullable private String placement = null;
    @Nullable private String analyticsTag = null;

    //SHOW INTERSTITIAL
    private boolean isShowCalled = false;
    /**
     * Together with isInterClosed this marks a real impression: true only between onAdDisplayed
     * and onAdHidden.
     */
    private boolean isImpressionReceived = false;
    /**
     * Starts true, becomes false on onAdDisplayed and true again on onAdHidden or when the
     * protection timer fires.
     */
    private boolean isInterClosed = true;
    /**
     * Local loaded flag, set in onAdLoaded and cleared on show, display, close or load failure;
     * isLoaded also consults the SDK's isReady.
     */
    private boolean interstitialLoaded;

    private final FAdsRevenuePaidEventUseCase revenuePaidEventUseCase;
    private final FeatureFlagProvider featureFlagProvider;

    private final FAdsCustomAdImpressionUseCase fAdsCustomAdImpressionUseCase;
    private final FadsClosedStateManager fadsClosedStateManager;
    /**
     * While true, isLoaded reports false even if the SDK ad is ready. Set on display failure, on
     * fail-to-show and by the protection timer; cleared after every internalLoad request.
     */
    private boolean isQueueRewardStatesBroken = false;

    //region Fields to report
    @Nullable private String creativeId = "";
    /**
     * Revenue of the last loaded or displayed ad, reused by showAd for the show event.
     */
    private double maxAdRevenue = 0.0;
    @Nullable private String adMaxUnit = "";
    @Nullable private String adMaxNetwork = "";
    /**
     * Format label, assigned only in onAdLoaded, then reused for impression and revenue reporting.
     */
    @Nullable private String adMaxDisplayName = "";
    @Nullable private String adMaxRevenuePrecision = "";
    @Nullable private String adMaxDspId = "";
    @Nullable private String adMaxDspName = "";
    @Nullable private String adReviewCreativeId = "";
    /**
     * Creative id delivered by onCreativeIdGenerated. It is reported only in the close event and
     * emptied at each internalLoad.
     */
    @Nullable private String adReviewCreativeIdGenerated = "";
    //endregion

    @Nullable private FAdsApplovinMaxListener listener;

    /**
     * Receives load and display outcomes only when the post-bid feature flag is enabled.
     */
    @Nullable private FAdsAdInterstitialProxyListener fAdsAdInterstitialProxyListener = null;


    Interstitial(
            @NonNull Activity activity,
            @NonNull FAdsParams fAdsParams,
            @Nullable FAdsApplovinMaxListener listener,
            FadsUserReportingCommonAPI fadsUserReportingCommon,
            FAdsRevenuePaidEventUseCase revenuePaidEventUseCase,
            FAdsCustomAdImpressionUseCase fAdsCustomAdImpressionUseCase,
            FeatureFlagProvider featureFlagProvider
    ) {
        // Creates the SDK ad for the initial unit before any listener is attached; listeners are
        // wired just below.
        this.maxInterstitialAd = new MaxInterstitialAd(fAdsParams.getAdUnitInterstitial(), activity);

        fadsClosedStateManager = new FadsClosedStateManager(activity);
        this.fAdsParams = fAdsParams;
        this.adMaxUnit = fAdsParams.getAdUnitInterstitial();
        this.revenuePaidEventUseCase = revenuePaidEventUseCase;
        this.fAdsCustomAdImpressionUseCase = fAdsCustomAdImpressionUseCase;
        // Same construction as in checkIsNeedApplyNewParams, so a params change also restarts the
        // delay state.
        this.requestDelay = new FAdsRequestDelay(
                15000L,
                fAdsParams.getInterstitialRequestDelay()
        );
        this.activity = activity;
        this.listener = listener;
        this.fadsUserReportingCommon = fadsUserReportingCommon;
        this.featureFlagProvider = featureFlagProvider;
        this.handler = new Handler(Looper.getMainLooper());

        // This instance receives ad, revenue and ad-review callbacks for the SDK ad.
        setAllNeedListeners(this.maxInterstitialAd);
        // If the app is in the foreground, active flips from false to true here, so the first load
        // check is posted one second after construction.
        setActive(SystemDeviceManager.isAppInForegroundMode());
    }

    /**
     * Wraps the shared map as it stands, which is the map built in onAdLoaded just before this
     * call.
     */
    private void notifyAdLoaded(FAdsAdInterstitialProxyListener fAdsAdInterstitialProxyListener) {
        final FAdsAdInterstitialObject object = new FAdsAdInterstitialObject(map);
        fAdsAdInterstitialProxyListener.onAdLoaded(object);
    }

    /**
     * Destroys the current SDK ad, if any, and builds a new one for the given unit; listeners must
     * be reattached because the new instance has none.
     */
    private void checkAndSetAdUnitId(String adUnitId) {
        if (maxInterstitialAd != null) {
            maxInterstitialAd.destroy();
        }
        maxInterstitialAd = null;

        maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
        setAllNeedListeners(maxInterstitialAd);
    }

    /**
     * Applies staged params only when they carry a non-empty interstitial unit. Staged params with
     * an empty unit are not cleared and are checked again on each later load.
     */
    private void checkIsNeedApplyNewParams() {

        if (newFAdsParams != null && !TextUtils.isEmpty(newFAdsParams.getAdUnitInterstitial())) {
            adMaxUnit = newFAdsParams.getAdUnitInterstitial();


            fAdsParams = newFAdsParams;
            newFAdsParams = null;

            requestDelay = new FAdsRequestDelay(
                    15000L,
                    fAdsParams.getInterstitialRequestDelay()
            );


            // Swaps the SDK instance only after fAdsParams and requestDelay already hold the new
            // values.
            checkAndSetAdUnitId(adMaxUnit);

            FAdsUtils.writeLogs("interstitial updated fAdsParams ok: " + fAdsParams);
            FAdsUtils.writeLogs(
                    "interstitial a new adUnitInterstitial: " + fAdsParams.getAdUnitInterstitial()
            );
        }

    }

    /**
     * True only while an ad has been displayed and not yet hidden.
     */
    private boolean checkIsRealImpressionReceived() {
        return !isInterClosed() && isImpressionReceived;
    }

    private void clearAdReviewCreativeIdGenerated() {
        adReviewCreativeIdGenerated = "";
    }

    /**
     * Arms a fallback timer for the case where a displayed or requested ad never reports
     * onAdHidden. When it fires, the callback resets every show and load flag, marks the queue
     * state broken so isLoaded reports false, and starts a fresh load.
     */
    private void enableProtectionInCaseClosedStateNotReceived() {
        if (checkIsRealImpressionReceived() || isShowCalled()) {
            final FunctionCallback functionCallback = new FunctionCallback() {
                @Override
                public void invoke() {
                    FAdsUtils.writeLogs("inter stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                    isShowCalled(false);
                    // Both load guards are cleared here so the loadInterstitial call below can
                    // pass, provided the instance is still active.
                    isInterstitialStartLoad = false;
                    isInterClosed = true;
                    isShowCalled = false;
                    isTimerRestartStarted = false;
                    setInterImpressionReceived(false);
                    setQueueRewardStatesBroken(true);

                    loadInterstitial();
                }
            };
            // The timing of this timer is decided inside FadsClosedStateManager; onAdHidden,
            // invokeInterstitialFailedState and destroy stop it.
            fadsClosedStateManager.startTimerProtectionForSkippedClosedState(
                    "inter",
                    functionCallback
            );
        } else {
            FAdsUtils.writeLogs("inter enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: " + checkIsRealImpressionReceived());
            FAdsUtils.writeLogs("inter enableProtectionInCaseClosedStateNotReceived isShowCalled: " + isShowCalled());
        }
    }

    /**
     * Wraps the shared map as filled by sendEventFailToPlay.
     */
    private void notifyAdDisplayFailed(FAdsAdInterstitialProxyListener fAdsAdInterstitialProxyListener) {
        final FAdsAdInterstitialObject object = new FAdsAdInterstitialObject(map);
        fAdsAdInterstitialProxyListener.onAdDisplayFailed(object);
    }

    private boolean isInterClosed() {
        return isInterClosed;
    }

    private void notifyAdLoadFailed(FAdsAdInterstitialProxyListener fAdsAdInterstitialProxyListener) {
        final FAdsAdInterstitialObject object = new FAdsAdInterstitialObject(map);
        fAdsAdInterstitialProxyListener.onAdLoadFailed(object);
    }

    /**
     * Error fields are added only when an error is given; creative ids and network are always
     * added, with an empty string standing in for a null network.
     */
    private void sendEventFailToPlay(@Nullable MaxError maxError) {
        map.clear();
        if (maxError != null) {
            map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            map.put("error", FAdsUtils.getMaxErrorMessage(maxError.getMessage()));
            map.put("error_code", String.valueOf(maxError.getCode()));
            map.put("adUnit", adMaxUnit);
            map.put("error_mediation", FAdsUtils.getMaxErrorMessage(maxError.getMediatedNetworkErrorMessage()));
            map.put("error_code_mediation", String.valueOf(maxError.getMediatedNetworkErrorCode()));
        }

        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);
        map.put("network", adMaxNetwork == null ? "" : adMaxNetwork);
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_failtoplay",
                    map,
                    EventLevel.DEFAULT.level()
            );
        }
    }

    /**
     * Builds its own map through the factory, so the shared map keeps whatever the previous event
     * left in it.
     */
    private void sendEventFailToShow(@Nullable MaxError error) {
        HashMap<String, String> map = FAdsEventsParamsFactory.INSTANCE.createFailToShowMap(
                adMaxNetwork == null ? "" : adMaxNetwork,
                creativeId,
                adReviewCreativeId,
                error != null ? String.valueOf(error.getCode()) : "",
                error != null
                        ? FAdsUtils.getMaxErrorMessage(error.getMessage())
                        : ""
        );
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_failtoshow",
                    map,
                    EventLevel.IMPORTANT.level()
            );
            // The fullscreen-ended signal is sent only when a listener is set, pairing with
            // FAdsStartedFullscreen in showAd.
            listener.FAdsEndedFullscreen();
        }
    }

    /**
     * Registers this instance for all three SDK callback kinds; called for the first ad and for
     * every replacement ad.
     */
    private void setAllNeedListeners(MaxInterstitialAd maxInterstitialAd) {
        maxInterstitialAd.setListener(this);
        maxInterstitialAd.setRevenueListener(this);
        maxInterstitialAd.setAdReviewListener(this);
    }

    private void setInterImpressionReceived(boolean interImpressionReceived) {
        isImpressionReceived = interImpressionReceived;
    }

    private void setQueueRewardStatesBroken(boolean isQueueRewardStatesBroken) {
        this.isQueueRewardStatesBroken = isQueueRewardStatesBroken;
    }

    /**
     * Deactivating first makes any reload already posted to the handler return early in
     * loadInterstitial, since those runnables are not removed from the handler.
     */
    final void destroy() {
        setActive(false);

        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();
        // Destroys the SDK ad only if one exists, then drops the references to the ad and the
        // Activity.
        FadsCollectionExtensionsKt.objectNotNull(maxInterstitialAd, MaxInterstitialAd::destroy);
        maxInterstitialAd = null;
        activity = null;
    }

    @Nullable
    String getAdMaxNetwork() {
        return adMaxNetwork;
    }

    @Nullable
    final String getAdReviewCreativeId() {
        return adReviewCreativeId;
    }

    final String getAdUnit() {
        return adMaxUnit;
    }

    @Nullable
    String getAnalyticsTag() {
        return analyticsTag;
    }

    @Nullable
    String getCreativeId() {
        return creativeId;
    }

    @Nullable
    final Activity getCurrentActivity() {
        return activity;
    }

    @Nullable
    FAdsAdInterstitialProxyListener getFAdsAdInterstitialProxyListener() {
        return fAdsAdInterstitialProxyListener;
    }

    final double getMaxAdRevenue() {
        return maxAdRevenue;
    }

    /**
     * Returns the live shared map, so later events overwrite what a caller holds.
     */
    final HashMap<String, String> getMaxEventsParams() {
        return map;
    }

    @Nullable
    String getPlacement() {
        return placement;
    }

    final long getTimeStampInterstitial() {
        return timeStampInterstitial;
    }

    /**
     * Returns at once if an ad is already available, clearing only the start-load flag. Otherwise
     * it starts waterfall timing, clears the generated creative id, sends the request event,
     * attaches any header-bidding keywords as a local extra parameter and asks the SDK to load.
     */
    void internalLoad(@Nullable String keywordsHB, @Nullable Object adDataHB) {
        if (isLoaded()) {
            isInterstitialStartLoad = false;
            return;
        }
        FAdsWaterfall.setInterstitialTimeWaterfall();
        clearAdReviewCreativeIdGenerated();

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("adUnit", adMaxUnit);
        FAdsUtils.writeLogs("interstitial load called", map);
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_request",
                    map,
                    EventLevel.IMPORTANT.level()
            );
        }
        // When the SDK ad is null nothing is loaded, yet the request event has already been sent
        // and isInterstitialStartLoad stays true.
        FadsCollectionExtensionsKt.objectNotNull(maxInterstitialAd, maxInterstitialAd -> {
                    if (keywordsHB != null) {
                        FAdsUtils.writeLogs("interstitial keywords: " + keywordsHB + " ,/ " + adDataHB);
                        maxInterstitialAd.setLocalExtraParameter(keywordsHB, adDataHB);
                    }
                    maxInterstitialAd.loadAd();
                }
        );

        //reset fix to true state
        setQueueRewardStatesBroken(false);
    }

    /**
     * fads internal part
     */
    protected final void invokeInterstitialFailedState() {

        //FAIL TO LOAD
        interstitialLoaded = false;
        // Failure path used after a load error: it clears load and show state and stops the
        // protection timer before any retry is scheduled.
        isInterstitialStartLoad = false;
        isShowCalled(false);
        setInterImpressionReceived(false);
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();

        // While active, marks a retry as pending so other loadInterstitial calls are ignored
        // meanwhile. The runnable clears the mark first so its own call passes the guard.
        if (active) {
            isTimerRestartStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimerRestartStarted = false;
                    loadInterstitial();
                }
            }, requestDelay.getDelay());
        }
    }

    /**
     * True when either the local flag or the SDK's isReady says an ad is loaded, and the queue
     * state is not broken. For example, with interstitialLoaded false, isReady true and the queue
     * not broken it returns true; with the queue broken it returns false in every case.
     */
    final boolean isLoaded() {
        if (!interstitialLoaded && (maxInterstitialAd == null || !maxInterstitialAd.isReady())) {
            return false;
        }
        return !isQueueRewardStatesBroken;
    }

    final boolean isShowCalled() {
        return isShowCalled;
    }

    /**
     * Entry point for loading. It does nothing while inactive, while a load is in progress or
     * while a delayed reload is pending, and it applies staged params before choosing a path.
     */
    void loadInterstitial() {
        if (!active) return;

        //validate state to prevent start load
        if (!isInterstitialStartLoad && !isTimerRestartStarted) {
            isInterstitialStartLoad = true;

            checkIsNeedApplyNewParams();

            // With bidders allowed, internalLoad runs from the auction callback with its keywords
            // and data; otherwise it runs directly without them. The start-load flag stays set in
            // the meantime.
            if (HeaderBiddingInter.isAllowStartAuction(fAdsParams.getInterstitialBidders())) {
                HeaderBiddingInter.startAuction(
                        activity,
                        fAdsParams,
                        new FunctionBiddingCallback() {
                            @Override
                            public void invoke(@Nullable String keywords, Object adData) {
                                internalLoad(keywords, adData);
                            }
                        }
                );
            } else {
                //call from source
                internalLoad(null, null);
            }
        } else {
            FAdsUtils.writeLogs("interstitial loading in process", map);
            FAdsUtils.writeLogs(
                    "interstitial state, isInterstitialStartLoad: " + isInterstitialStartLoad +
                            ", isShowCalled: " + isShowCalled
            );
        }
    }

    /**
     * Refreshes the reporting fields from the clicked ad and sends the click event with placement
     * and tag.
     */
    @Override
    public final void onAdClicked(MaxAd ad) {

        adMaxNetwork = ad.getNetworkName();
        adMaxUnit = ad.getAdUnitId();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adMaxRevenuePrecision = ad.getRevenuePrecision();
        adMaxDspId = ad.getDspId() != null ? ad.getDspId() : "";
        adMaxDspName = ad.getDspName() != null ? ad.getDspName() : "";

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);
        FAdsUtils.writeLogs("interstitial clicked", map);
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_click",
                    map,
                    EventLevel.IMPORTANT.level()
            );
        }

    }

    /**
     * Marks the queue state broken so isLoaded reports false, clears the show flag and reports the
     * failure. With the post-bid flag on only the proxy is told; otherwise a reload is attempted
     * at once, subject to the loadInterstitial guards.
     */
    @Override
    public final void onAdDisplayFailed(MaxAd ad, MaxError error) {
        FAdsUtils.writeLogs("interstitial onAdDisplayFailed: " + error.toString());

        adMaxUnit = ad.getAdUnitId();
        adMaxNetwork = ad.getNetworkName();
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";

        setQueueRewardStatesBroken(true);
        isShowCalled(false);

        //send error
        sendEventFailToPlay(error);

        if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_POST_BID_INTERSTITIAL)) {
            FadsCollectionExtensionsKt.objectNotNull(
                    getFAdsAdInterstitialProxyListener(),
                    fAdsAdInterstitialProxyListener -> {
                        notifyAdDisplayFailed(fAdsAdInterstitialProxyListener);
                    }
            );
        } else {
            loadInterstitial();
        }
    }

    /**
     * Records a real impression, then sends impression data, stores revenue for user reporting,
     * runs the custom impression use case and emits the impression event. Finally it clears the
     * loaded and start-load flags so a new load can begin after close.
     */
    @Override
    public final void onAdDisplayed(MaxAd ad) {
        isInterClosed = false;
        setInterImpressionReceived(true);
        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";

        maxAdRevenue = ad.getRevenue();
        adMaxNetwork = ad.getNetworkName();
        adMaxUnit = ad.getAdUnitId();
        adMaxRevenuePrecision = ad.getRevenuePrecision();
        adMaxDspId = ad.getDspId() != null ? ad.getDspId() : "";
        adMaxDspName = ad.getDspName() != null ? ad.getDspName() : "";

        // The returned revenue string feeds the event map, the stored revenue and the custom
        // impression use case alike.
        String revenue = FAdsUtils.sendImpressionData(listener, maxAdRevenue, adMaxUnit, adMaxNetwork);
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        FAdsUtils.prepareEvent(map, "revenue", revenue);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);

        FAdsUtils.writeLogs("interstitial shown", map);

        // The stored revenue uses adMaxDisplayName, which only onAdLoaded assigns.
        if (fadsUserReportingCommon != null) {
            //send revenue data
            fadsUserReportingCommon.storeRevenue(revenue,
                    FAdsImpressionManager.Companion.fetchMapFromImpressionData(
                            this.adMaxNetwork,
                            this.adMaxUnit,
                            this.adMaxDisplayName,
                            revenue,
                            this.adMaxRevenuePrecision
                    )
            );
        }

        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_impression",
                    map,
                    EventLevel.IMPORTANT.level()
            );
        }

        fAdsCustomAdImpressionUseCase.invoke(adMaxNetwork, adMaxUnit, adMaxDisplayName, revenue, adMaxRevenuePrecision, listener, featureFlagProvider);

        //reset time
        timeStampInterstitial = SystemClock.elapsedRealtime();

        interstitialLoaded = false;
        isInterstitialStartLoad = false;
    }

    /**
     * Marks the ad closed, sends the close event, stops the protection timer and, while active,
     * schedules a reload after 1000 ms with the pending-reload guard set.
     */
    @Override
    public final void onAdHidden(MaxAd ad) {

        isShowCalled = false;
        isInterClosed = true;
        setInterImpressionReceived(false);
        timeStampInterstitial = SystemClock.elapsedRealtime();

        adMaxNetwork = ad.getNetworkName();
        adMaxUnit = ad.getAdUnitId();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        // Uses the generated creative id from onCreativeIdGenerated, not the review creative id
        // used by other events.
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeIdGenerated);

        FAdsUtils.writeLogs("interstitial closed", map);
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_close",
                    map,
                    EventLevel.IMPORTANT.level()
            );
        }
        interstitialLoaded = false;
        isInterstitialStartLoad = false;
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();

        if (active) {
            isTimerRestartStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimerRestartStarted = false;
                    loadInterstitial();
                }
            }, 1000L);
        }
    }

    /**
     * Records the failed waterfall, builds the failure map with error and latency data, and clears
     * the start-load flag.
     */
    @Override
    public final void onAdLoadFailed(String adUnitId, MaxError error) {

        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, error.toString());
        this.adMaxUnit = adUnitId;
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", FAdsUtils.getMaxErrorMessage(error.getMessage()));
        map.put("error_code", String.valueOf(error.getCode()));
        map.put("adUnit", this.adMaxUnit);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);
        FAdsWaterfall.setUpLatency(listener, MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD, error.getWaterfall(), map);
        FAdsWaterfall.printWaterfallInfo(error);
        FAdsUtils.writeLogs("interstitial failed to load", map);

        isInterstitialStartLoad = false;

        // Only the first load result of this instance is stored; later failures skip it.
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "0");
        }

        // With the post-bid flag on, only the proxy is told and no retry is scheduled here.
        // Otherwise the failure event is sent and invokeInterstitialFailedState schedules the
        // delayed retry.
        if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_POST_BID_INTERSTITIAL)) {
            FadsCollectionExtensionsKt.objectNotNull(
                    getFAdsAdInterstitialProxyListener(),
                    fAdsAdInterstitialProxyListener -> {
                        notifyAdLoadFailed(fAdsAdInterstitialProxyListener);
                    }
            );
        } else {
            if (listener != null) {
                listener.FAdsEvent(
                        "ad_interstitial_failed",
                        map,
                        EventLevel.DEFAULT.level()
                );
            }

            invokeInterstitialFailedState();
        }
    }


    /**
     * Copies every reporting field from the loaded ad, builds the cached-event map with revenue
     * and latency, and marks the ad as loaded.
     */
    @Override
    public final void onAdLoaded(MaxAd ad) {

        creativeId = ad.getCreativeId() != null ? ad.getCreativeId() : "";

        maxAdRevenue = ad.getRevenue();
        adMaxUnit = ad.getAdUnitId();
        adMaxNetwork = ad.getNetworkName();
        adMaxDisplayName = ad.getFormat().getLabel();
        adReviewCreativeId = ad.getAdReviewCreativeId() != null ? ad.getAdReviewCreativeId() : "";
        adMaxRevenuePrecision = ad.getRevenuePrecision();
        adMaxDspId = ad.getDspId() != null ? ad.getDspId() : "";
        adMaxDspName = ad.getDspName() != null ? ad.getDspName() : "";

        String revenue = FAdsUtils.sendImpressionData(listener, maxAdRevenue, adMaxUnit, adMaxNetwork);

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        FAdsUtils.prepareEvent(map, "revenue", revenue);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);
        FAdsWaterfall.setUpLatency(listener, MaxNetworkResponseInfo.AdLoadState.AD_LOADED, ad.getWaterfall(), map);
        FAdsUtils.writeLogs("interstitial loaded", map);
        FAdsWaterfall.printWaterfallInfo(ad);

        // Closes the waterfall timing begun in internalLoad, this time as a success.
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, true, null);

        interstitialLoaded = true;
        isInterstitialStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "1");
        }
        // Reset only on success, whereas a failure leaves the delay object untouched.
        requestDelay.resetDelay();

        // With the post-bid flag on, the proxy gets the loaded map and the cached event is not
        // sent.
        if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_POST_BID_INTERSTITIAL)) {
            FadsCollectionExtensionsKt.objectNotNull(
                    getFAdsAdInterstitialProxyListener(),
                    fAdsAdInterstitialProxyListener -> {
                        notifyAdLoaded(fAdsAdInterstitialProxyListener);
                    }
            );
        } else {
            if (listener != null) {
                listener.FAdsEvent(
                        "ad_interstitial_cached",
                        map,
                        EventLevel.DEFAULT.level()
                );
            }
        }
    }

    /**
     * Revenue reporting is delegated entirely to the use case, tagged with the interstitial format
     * and the current params.
     */
    @Override
    public final void onAdRevenuePaid(MaxAd ad) {
        revenuePaidEventUseCase.invoke(
                ad,
                listener,
                AdFormat.INTERSTITIAL,
                fAdsParams
        );
        FAdsUtils.writeLogs("interstitial " + ad + " onAdRevenuePaid");
    }

    /**
     * Keeps the generated id only for the close event; the next internalLoad empties it again.
     */
    @Override
    public void onCreativeIdGenerated(String adReviewCreativeIdGenerated, MaxAd ad) {
        this.adReviewCreativeIdGenerated = adReviewCreativeIdGenerated;
        FAdsUtils.writeLogs("Interstitial. Creative id generated");
    }

    /**
     * Required by MaxAdViewAdListener; it does nothing for interstitials.
     */
    @Override
    public void onAdExpanded(MaxAd maxAd) { }

    /**
     * Required by MaxAdViewAdListener; it does nothing for interstitials.
     */
    @Override
    public void onAdCollapsed(MaxAd maxAd) { }


    /**
     * Failure path when a show cannot go ahead: it marks the queue state broken, clears the show
     * flag and sends the fail-to-show event with an error built from "interstitial".
     */
    public final void onFailToShowInvoked() {
        setQueueRewardStatesBroken(true);
        isShowCalled(false);
        sendEventFailToShow(new FadsMaxError("interstitial"));
    }

    /**
     * Only a false-to-true change made while no load is in progress schedules the one-second
     * check. For example, calling setActive(true) twice posts one check, and calling it during a
     * load posts none. The final assignment stores the given value in every case.
     */
    final void setActive(boolean active) {
        if (this.active != active && active && !isInterstitialStartLoad) {
            this.active = true;
            FAdsUtils.writeLogs("interstitial setActive: " + active);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If an ad is still available or a show is pending on return to the
                    // foreground, the protection timer is armed instead of starting a load.
                    if (isLoaded() || isShowCalled()) {
                        enableProtectionInCaseClosedStateNotReceived();
                        FAdsUtils.writeLogs("interstitial postDelayed setActive Error: ");
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isLoad(): " + isLoaded());
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isQueueRewardStatesBroken: " + isQueueRewardStatesBroken);
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isShowCalled(): " + isShowCalled());
                    } else {
                        loadInterstitial();
                    }
                }
            }, 1000L);
        } else {
            FAdsUtils.writeLogs("interstitial setActive Error isInterstitialStartLoad: " + isInterstitialStartLoad);
            FAdsUtils.writeLogs("interstitial setActive Error active: " + active);
        }
        this.active = active;
    }

    final void setAnalyticsTag(@Nullable String tag) {
        analyticsTag = tag;
    }

    void setFAdsAdInterstitialProxyListener(@Nullable FAdsAdInterstitialProxyListener fAdsAdInterstitialProxyListener) {
        this.fAdsAdInterstitialProxyListener = fAdsAdInterstitialProxyListener;
    }

    /**
     * Only staged here; checkIsNeedApplyNewParams applies it on the next loadInterstitial, and a
     * later call before then replaces it.
     */
    final void setFadsParamsUpdated(@NonNull FAdsParams newFAdsParams) {
        this.newFAdsParams = newFAdsParams;
        FAdsUtils.writeLogs("interstitial setFadsParamsUpdated ok " + newFAdsParams);
    }

    final void setListener(FAdsApplovinMaxListener listener) {
        this.listener = listener;
    }

    final void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    /**
     * Sends the show event using data from the last loaded ad and signals fullscreen start. It
     * then clears the local loaded flag, so isLoaded falls back on the SDK's isReady until
     * display.
     */
    final void showAd() {
        String revenue = FAdsUtils.sendImpressionData(listener, maxAdRevenue, adMaxUnit, adMaxNetwork);
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", adMaxNetwork == null ? "" : adMaxNetwork);
        map.put("adUnit", adMaxUnit);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() != null ? getAnalyticsTag() : "");
        FAdsUtils.prepareEvent(map, "revenue", revenue);
        FAdsUtils.prepareEvent(map, "creative_id", creativeId);
        FAdsUtils.prepareEvent(map, "creative_id_ext", adReviewCreativeId);
        map.put("precision", adMaxRevenuePrecision);
        map.put("dsp_id", adMaxDspId);
        map.put("dsp_name", adMaxDspName);
        FAdsUtils.writeLogs("interstitial show called", map);
        if (listener != null) {
            listener.FAdsEvent(
                    "ad_interstitial_show",
                    map,
                    EventLevel.IMPORTANT.level()
            );
            listener.FAdsStartedFullscreen();
        }

        // The show flag is not set here; it changes only through isShowCalled(boolean) and the
        // reset paths in this class.
        interstitialLoaded = false; //reset state
        if (maxInterstitialAd != null) {
            // When the SDK ad is null, the show event and fullscreen-start signal have already
            // gone out but nothing is shown.
            maxInterstitialAd.showAd();
        }
    }

    /**
     * Setter overload sharing its name with the getter; the failure paths call it with false.
     */
    final void isShowCalled(boolean show) {
        isShowCalled = show;
    }
}
