/*
 * Drives one rewarded ad unit through the MoPub rewarded API: it requests ads and shows them, and
 * turns each SDK callback into an analytics event for the FAdsListener, with a map of connection,
 * network, ad unit and creative details. The constructor registers this instance as the SDK's
 * rewarded listener, so the callbacks below change the same flags that loadRewarded, showRewarded
 * and setActive read. A request goes out only while active, and only when no ad is cached, no
 * request is in flight and no restart timer is pending. Failures and closes post a retry on the
 * main-thread handler, after the request delay or after three seconds. Two guard timers, one for a
 * show that never starts and one for a close that never arrives, reset the flags and mark the
 * cache as broken so that the next load is not blocked.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAdManager;
import com.mopub.mobileads.MoPubRewardedAds;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;
import java.util.Set;

class RewardedVideo implements MoPubRewardedAdListener {

    /**
     * A request still marked in flight after 120000 ms (two minutes) counts as stale, so
     * loadRewarded may issue a new one.
     */
    private final static long GAP = 120000; //ms
    private final FadsFailToShowUseCase fadsFailToShowUseCase;
    /**
     * Starts true because nothing is on screen until onRewardedAdStarted, and is set back to true
     * on close or when the closed-state guard fires.
     */
    private boolean isRewardedClosed = true;
    /**
     * One map is reused for every event payload; each event clears and refills it rather than
     * allocating a new one.
     */
    private HashMap<String, String> map = new HashMap<>();
    private FAdsListener listener;
    private String adUnitId;
    private long timeStampRewarded;
    private String network = "";
    private String lineItem = "";
    private Activity activity;
    /**
     * Only the first load result, success or failure, is stored through FAdsLogger under
     * LOAD_REWARDED, as "1" or "0".
     */
    private boolean firstAnswer = true;
    /**
     * True from a request until a load success or failure, a start, click, close or show error;
     * while true, loadRewarded issues no new request.
     */
    private boolean isRewardedStartLoad;
    private Handler handler;
    /**
     * True while a delayed reload is posted on the handler; loadRewarded refuses to request until
     * the runnable clears it.
     */
    private boolean isTimerRestartStarted;
    /**
     * Gate for loadRewarded and for the retry after a failed load; changed only through setActive.
     */
    private boolean active;
    private long timeAfterRequest;
    /**
     * getDelay gives the wait before retrying after a failed load, and resetDelay runs on each
     * successful load.
     */
    private FAdsRequestDelay requestDelay;
    /**
     * Pending parameters that are applied at the start of the next loadRewarded and then cleared.
     */
    @Nullable private FAds.FAdsParams newFAdsParams = null;

    @Nullable private String placement = null;
    @Nullable private String analyticsTag = null;

    private boolean isShowCalled = false;
    private boolean isRewardedImpressionReceived = false;
    /**
     * When true, isRewardedLoaded reports false even if the SDK still holds an ad; it is set by
     * the guard timers and cleared when a new request goes out.
     */
    private boolean isQueueRewardStatesBroken = false;
    private FadsClosedStateManager fadsClosedStateManager;

    /**
     * Every SDK rewarded callback arrives here once setRewardedAdListener(this) has run; the
     * handler posts delayed reloads on the activity's main looper.
     */
    public RewardedVideo(@NonNull Activity activity, FAds.FAdsParams fAdsParams, @NonNull FAdsListener listener) {
        fadsClosedStateManager = new FadsClosedStateManager(activity);
        adUnitId = fAdsParams.adUnitRewarded;
        this.listener = listener;
        this.activity = activity;
        requestDelay = new FAdsRequestDelay(15000L, fAdsParams.rewardedRequestDelay);
        handler = new Handler(activity.getMainLooper());
        fadsFailToShowUseCase = new FadsFailToShowUseCase(activity);
        MoPubRewardedAds.setRewardedAdListener(this);
    }

    /**
     * True only between onRewardedAdStarted and the close, or until a guard or error clears the
     * impression flag.
     */
    private boolean checkIsRealImpressionReceived() {
        return !isRewardedClosed() && isRewardedImpressionReceived;
    }

    private boolean checkCustomRewardedStateInCaseMopubCachedWrongAd() {
        return !isQueueRewardStatesBroken;
    }

    /**
     * Arms the closed-state timer only when an impression is on screen or a show was recorded.
     * When it fires it resets the load and show flags, marks the cache broken and calls
     * loadRewarded, so a request can go out even if no close callback ever arrived.
     */
    protected void enableProtectionInCaseClosedStateNotReceived() {
        if (checkIsRealImpressionReceived() || isShowCalled()) {
            fadsClosedStateManager.startTimerProtectionForSkippedClosedState("reward", new FunctionCallback() {
                @Override
                public void invoke() {
                    FAdsUtils.writeLogs("rewarded stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                    isShowCalled(false);
                    isRewardedStartLoad = false;
                    isRewardedClosed = true;
                    isShowCalled = false;
                    isTimerRestartStarted = false;
                    setRewardedImpressionReceived(false);
                    // Marking the cache broken before loadRewarded makes isRewardedLoaded false,
                    // so the load condition can pass even though the SDK still reports a cached
                    // ad.
                    setQueueRewardStatesBroken(true);
                    loadRewarded();
                }
            });
        } else {
            FAdsUtils.writeLogs("reward enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: "
                    + checkIsRealImpressionReceived());
            FAdsUtils.writeLogs("reward enableProtectionInCaseClosedStateNotReceived isShowCalled: " + isShowCalled());
        }
    }

    boolean isRewardedClosed() {
        return isRewardedClosed;
    }

    long getTimeStampRewarded() {
        return timeStampRewarded;
    }

    String getAdUnitId() {
        return adUnitId;
    }

    /**
     * A cached ad counts only if the SDK has one and no guard has marked the cache broken.
     */
    boolean isRewardedLoaded() {
        return MoPubRewardedAds.hasRewardedAd(adUnitId)
                && checkCustomRewardedStateInCaseMopubCachedWrongAd();
    }

    boolean isRewardedStartLoad() {
        return isRewardedStartLoad;
    }

    /**
     * The stale check runs first, then pending parameters, then the load condition. For example,
     * with a request at t=0 and no answer, a call at t=130000 gives 130000 - 0 > 120000, which
     * clears the in-flight flag so a new request can go out.
     */
    protected void loadRewarded() {
        if (!active) return;
        if (isRewardedStartLoad) {
            if (System.currentTimeMillis() - timeAfterRequest > GAP) {
                isRewardedStartLoad = false;
            }
        }
        // Parameters are applied before the load condition, so the request below already uses the
        // new ad unit id and delay.
        if(newFAdsParams != null) {
            adUnitId = newFAdsParams.adUnitRewarded;
            requestDelay = new FAdsRequestDelay(15000L, newFAdsParams.rewardedRequestDelay);
            FAdsUtils.writeLogs("rewarded, applied NEW AdUnitId: " + adUnitId);
            FAdsUtils.writeLogs("rewarded, updated fAdsParams ok: " + newFAdsParams);
            newFAdsParams = null; //strike off tag
        }
        // All three guards must pass; if any of them blocks, the call does nothing beyond the
        // stale check and the parameter update.
        if (!isRewardedLoaded() && !isRewardedStartLoad && !isTimerRestartStarted) {
            timeAfterRequest = System.currentTimeMillis();
            isRewardedStartLoad = true;
            FAdsWaterfall.setRewardedTimeWaterfall();
            MoPubRewardedAds.loadRewardedAd(adUnitId);
            map.clear();
            map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
            map.put("adUnit", adUnitId);
            FAdsUtils.writeLogs("rewarded request", map);
            if (listener != null) {
                listener.FAdsEvent("ad_rewarded_request", map, null);
            }
            // A fresh request clears the broken mark, so from now on isRewardedLoaded depends only
            // on the SDK.
            setQueueRewardStatesBroken(false);
        }
    }

    @Override
    public void onRewardedAdLoadSuccess(@NonNull String adUnitId) {
        // If the manager has no response, network and lineItem keep their values from an earlier
        // load.
        AdResponse adResponse = MoPubRewardedAdManager.getAdResponse();
        if (adResponse != null) {
            network = FAdsLineItemParser.getNetworkName(adResponse.getBaseAdClassName());
            lineItem = FAdsLineItemParser.parseLineItem(network, adResponse.getServerExtras());
        }

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        // The creative id prefers the cached response id; otherwise setUpMoPubCreativeId takes the
        // DSP creative id, then the plain creative id.
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        } else {
            setUpMoPubCreativeId(map);
        }
        setUpAdGroupNameFromImpressionData(getMoPubImpressionData(), map);

        FAdsUtils.writeLogs("rewarded loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_cached", map, FAdsService.FIREBASE.toString());
        }
        // The true flag reports a success to the waterfall timing, with no error text.
        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, true, null);
        isRewardedStartLoad = false;
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "1");
        }
        // After a success the delay is reset, so the next failure waits from the base delay again.
        requestDelay.resetDelay();
    }

    @Override
    public void onRewardedAdLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // This error code is ignored entirely: there is no event, no retry and no flag change.
        if (errorCode == MoPubErrorCode.AD_SHOW_ERROR_CUSTOM) {
            return;
        }

        FAdsWaterfall.calculateRewardedTimeWaterfall(activity, false, errorCode.toString());

        // A load failure also cancels any pending fail-to-show timer.
        cancelTimerFailToShow();

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }

        FAdsUtils.writeLogs("rewarded failed to load. error code = " + errorCode.toString(), map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failed", map, FAdsService.FIREBASE.toString());
        }
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();
        // The retry is posted only while active; isTimerRestartStarted blocks every other load
        // until the runnable runs after requestDelay.getDelay().
        if (active) {
            isTimerRestartStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimerRestartStarted = false;
                    loadRewarded();
                }
            }, requestDelay.getDelay());
        }
        isRewardedStartLoad = false;
        isShowCalled(false);
        setRewardedImpressionReceived(false);
        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_REWARDED, "0");
        }
    }

    @Override
    public void onRewardedAdStarted(@NonNull String adUnitId) {
        // Marks the ad as on screen, which enables the closed-state guard in
        // checkIsRealImpressionReceived.
        isRewardedClosed = false;
        setRewardedImpressionReceived(true);
        // The timestamp is refreshed on start, close and completion, and getTimeStampRewarded
        // exposes it.
        timeStampRewarded = System.currentTimeMillis();

        ImpressionData impressionData = getMoPubImpressionData();
        String sendImpressionData = null;
        if (impressionData != null) {
            // The revenue string returned by sendImpressionData is added to the map only when it
            // is non-empty.
            sendImpressionData = FAdsUtils.sendImpressionData(listener, impressionData, getAdUnitId());
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        setUpAdGroupNameFromImpressionData(impressionData, map);
        if (!TextUtils.isEmpty(sendImpressionData)) {
            map.put("revenue", sendImpressionData);
        }
        // Placement and tag come from the last showRewarded call, and null is sent as an empty
        // string.
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());

        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }

        FAdsUtils.writeLogs("rewarded show", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_impression", map, null);
        }
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedAdShowError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        // A playback error cancels the fail-to-show timer, reports ad_rewarded_failtoplay and asks
        // loadRewarded for a new ad.
        cancelTimerFailToShow();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded playback error", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failtoplay", map, null);
        }
        loadRewarded();
        isRewardedStartLoad = false;
        isShowCalled(false);
        setRewardedImpressionReceived(false);
    }

    @Override
    public void onRewardedAdClicked(@NonNull String adUnitId) {
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());

        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        }
        FAdsUtils.writeLogs("rewarded clicked", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_click", map, null);
        }
        isRewardedStartLoad = false;
    }

    @Override
    public void onRewardedAdClosed(@NonNull String adUnitId) {
        // The close resets the show and impression flags so the closed-state guard no longer
        // applies.
        isRewardedClosed = true;
        isShowCalled(false);
        setRewardedImpressionReceived(false);
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);

        // The cached response id is dropped so that events of the next ad do not carry this ad's
        // creative id.
        FadsCache.deleteRewardedResponseId();
        FAdsUtils.writeLogs("rewarded closed", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_close", map, null);
        }
        isRewardedStartLoad = false;
        // The reload waits a fixed 3000 ms, independent of requestDelay; loadRewarded still
        // returns at once if inactive.
        isTimerRestartStarted = true;
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTimerRestartStarted = false;
                loadRewarded();
            }
        }, 3000);
    }

    @Override
    public void onRewardedAdCompleted(@NonNull Set<String> set, @NonNull MoPubReward moPubReward) {
        // FAdsShouldReward is called only when a listener is set, right after the shouldreward
        // event.
        timeStampRewarded = System.currentTimeMillis();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", getAdUnitId());
        FAdsUtils.writeLogs("rewarded completed", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_shouldreward", map, null);
            listener.FAdsShouldReward();
        }
    }

    void setUpCallbackFailToShow(FunctionCallback callback) {
        fadsFailToShowUseCase.setUpCallbackFailToShow(callback);
    }

    /**
     * If the show does not start in time, the callback marks the cache broken, clears the show
     * flags, sends ad_rewarded_failtoshow and then calls invokeArtificialFeild.
     */
    private void startTimerFailToShow() {
        fadsFailToShowUseCase.startTimerFailToShow("rewarded", new FunctionCallback() {
            @Override
            public void invoke() {
                setQueueRewardStatesBroken(true);
                isShowCalled(false);
                setRewardedImpressionReceived(false);
                sendEventFailToShow();
                invokeArtificialFeild();
            }
        });
    }

    /**
     * Unlike the other events, this payload carries no connection or adUnit entries.
     */
    private void sendEventFailToShow() {
        map.clear();
        map.put("network", network);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        } else {
            setUpMoPubCreativeId(map);
        }

        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_failtoshow", map, null);
        }
    }

    /**
     * Any exception from the manager call is logged and swallowed.
     */
    private void invokeArtificialFeild() {
        try {
            MoPubRewardedAdManager.invokeArtificialFeild(adUnitId);
        } catch (Exception exception) {
            FAdsUtils.writeLogs("reward invokeArtificialFeild error: " + exception.getLocalizedMessage());
        }
    }

    void cancelTimerFailToShow() {
        fadsFailToShowUseCase.cancelTimerFailToShow("rewarded");
    }

    /**
     * Placement and tag are stored first so the start and click events carry them. The show event
     * is sent even when no ad is cached; in that case only a load is attempted. The fail-to-show
     * timer is armed before the show call so that it is running before any callback.
     */
    void showRewarded(@Nullable String placement, @Nullable String tag) {
        setPlacement(placement);
        analyticsTag(tag);

        ImpressionData impressionData = getMoPubImpressionData();
        String sendImpressionData = null;
        if (impressionData != null) {
            sendImpressionData = FAdsUtils.sendImpressionData(listener, impressionData, getAdUnitId());
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnitId);
        if (!TextUtils.isEmpty(sendImpressionData)) {
            map.put("revenue", sendImpressionData);
        }
        setUpAdGroupNameFromImpressionData(impressionData, map);
        // This event uses the placement argument and leaves out the tag.
        map.put("placement", placement == null ? "" : placement);
        String creativeId = FadsCache.getRewardedResponseId();
        if (!TextUtils.isEmpty(creativeId)) {
            map.put("creative_id", creativeId);
        } else {
            setUpMoPubCreativeId(map);
        }

        FAdsUtils.writeLogs("rewarded show called", map);
        if (listener != null) {
            listener.FAdsEvent("ad_rewarded_show", map, null);
        }
        if (isRewardedLoaded()) {
            startTimerFailToShow();
            MoPubRewardedAds.showRewardedAd(adUnitId);
        } else {
            loadRewarded();
        }
    }

    /**
     * Afterwards getCurrentActivity returns null and the closed-state timer is stopped; errors are
     * logged, not thrown.
     */
    public void destroy() {
        try {
            activity = null;
            fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();
            FAdsUtils.writeLogs("rewarded try to destroyRewardedVideo ");
            FAdsUtils.writeLogs("rewarded hasVideo video for adUnitId: " + isRewardedLoaded());
        } catch (Exception exception) {
            FAdsUtils.writeLogs("rewarded destroy error: " + exception.getLocalizedMessage());
        }
    }

    /**
     * Adds adgroup_name only when impression data exists and the name is non-empty.
     */
    private void setUpAdGroupNameFromImpressionData(@Nullable ImpressionData impressionData, @NonNull HashMap<String, String> map) {
        if (impressionData != null) {
            String adGroupName = impressionData.getAdGroupName();
            if (!TextUtils.isEmpty(adGroupName)) {
                map.put("adgroup_name", adGroupName);
            }
        }
    }

    /**
     * Reads the impression data of the manager's current ad response and returns null when there
     * is no response.
     */
    @Nullable
    private ImpressionData getMoPubImpressionData() {
        @Nullable ImpressionData impressionData = null;
        @Nullable AdResponse adResponse = MoPubRewardedAdManager.getAdResponse();
        if (adResponse != null) {
            impressionData = adResponse.getImpressionData();
        }
        return impressionData;
    }

    /**
     * A non-empty DSP creative id wins; otherwise the plain creative id is used, which may itself
     * be null or empty.
     */
    @Nullable
    private String getMoPubCreativeId() {
        String creativeId = null;
        AdResponse adResponse = MoPubRewardedAdManager.getAdResponse();
        if (adResponse != null) {
            String dspCreativeId = adResponse.getDspCreativeId();
            String creativeId2 = adResponse.getCreativeId();
            FAdsUtils.writeLogs("rewarded dspCreativeId: " + dspCreativeId);
            FAdsUtils.writeLogs("rewarded creativeId: " + creativeId2);
            if (!TextUtils.isEmpty(dspCreativeId)) {
                creativeId = dspCreativeId;
            } else {
                creativeId = creativeId2;
            }
        }
        return creativeId;
    }

    private void setUpMoPubCreativeId(HashMap<String, String> map) {
        String moPubCreativeId = getMoPubCreativeId();
        if (!TextUtils.isEmpty(moPubCreativeId)) {
            map.put("creative_id", moPubCreativeId);
        }
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    /**
     * Only a change from inactive to active with no request in flight posts the 1000 ms check;
     * every other call just logs and stores the value. For example, setActive(true) from inactive
     * posts the runnable, and a second setActive(true) takes the else branch. The runnable arms
     * the closed-state guard when an ad is cached or a show was recorded, and otherwise loads.
     */
    void setActive(boolean active) {
        if (this.active != active && active && !isRewardedStartLoad) {
            this.active = true;
            FAdsUtils.writeLogs("rewarded setActive: " + active);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRewardedLoaded() || isShowCalled()) {
                        enableProtectionInCaseClosedStateNotReceived();
                        FAdsUtils.writeLogs("rewarded postDelayed setActive Error: ");
                        FAdsUtils.writeLogs("rewarded postDelayed setActive isRewardedLoaded: " + isRewardedLoaded());
                        FAdsUtils.writeLogs("rewarded postDelayed setActive isQueueRewardStatesBroken: " + isQueueRewardStatesBroken);
                        FAdsUtils.writeLogs("rewarded postDelayed setActive isShowCalled(): " + isShowCalled());
                    } else {
                        loadRewarded();
                    }
                }
            }, 1000);
        } else {
            FAdsUtils.writeLogs("rewarded setActive Error isRewardedStartLoad: " + isRewardedStartLoad);
            FAdsUtils.writeLogs("rewarded setActive Error active: " + active);
        }
        // This assignment also covers deactivation: while inactive, loadRewarded returns at once
        // and a failed load posts no retry.
        this.active = active;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    public String getAnalyticsTag() {
        return analyticsTag;
    }

    /**
     * Setter for the analytics tag despite its name; showRewarded calls it with the tag argument.
     */
    public void analyticsTag(@Nullable String analyticsTag) {
        this.analyticsTag = analyticsTag;
    }

    public boolean isShowCalled() {
        return isShowCalled;
    }

    public void isShowCalled(boolean showCalled) {
        isShowCalled = showCalled;
    }

    public void setRewardedImpressionReceived(boolean rewardedImpressionReceived) {
        isRewardedImpressionReceived = rewardedImpressionReceived;
    }

    /**
     * Only stores the parameters; they take effect at the next loadRewarded.
     */
    void setFadsParamsUpdated(@NonNull FAds.FAdsParams newFAdsParams) {
        this.newFAdsParams = newFAdsParams;
        FAdsUtils.writeLogs("rewarded setFadsParamsUpdated ok " + newFAdsParams);
    }

    void setQueueRewardStatesBroken(boolean queueRewardStatesBroken) {
        isQueueRewardStatesBroken = queueRewardStatesBroken;
    }
}
