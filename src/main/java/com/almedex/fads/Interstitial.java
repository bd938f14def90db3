/*
 * Wraps a MoPub interstitial that reloads itself, optionally after an Amazon bid request whose
 * keywords are attached to the MoPub request, and reports each step to an FAdsListener as named
 * events built in one shared map. Loads start through setActive or loadInterstitial, which block
 * overlapping loads with isInterstitialStartLoad and isTimerRestartStarted, then go either through
 * amazonLoad or straight to internalLoad. The MoPub callbacks on this same object drive the flags.
 * A failed load retries after requestDelay, and a dismissal reloads after one second. show starts
 * a fail-to-show timer whose callback marks the state broken. Updated parameters are queued and
 * only take effect at the start of the next loadInterstitial.
 */
package com.almedex.fads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.almedex.FAdsConnectivity;
import com.almedex.FAdsLineItemParser;
import com.almedex.FAdsWaterfall;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registers itself as its own InterstitialAdListener, so every MoPub callback below updates the
 * same fields that the load methods read.
 */
class Interstitial extends MoPubInterstitial implements MoPubInterstitial.InterstitialAdListener {

    /**
     * Sent as "placement" on show, impression and click events, with an empty string when null.
     */
    @Nullable
    private String placement = null;
    @Nullable
    private String analyticsTag = null;

    /**
     * Replaced by newFAdsParams only inside loadInterstitial, so a load already in flight keeps
     * the old values.
     */
    private FAds.FAdsParams fAdsParams;
    private FAdsListener listener;
    /**
     * Set at impression and again at dismissal, and read through getTimeStampInterstitial.
     */
    private long timeStampInterstitial;
    private String adUnit;
    private Activity activity;
    /**
     * Reused by every event sender. Each one clears and refills it, so its contents belong to the
     * most recent event built.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * network and lineItem are refreshed by checkParams from the latest ad response on load or
     * failure, and stay empty until the first response.
     */
    private String network = ""; //used for analytics
    private String lineItem = ""; //used for analytics
    /**
     * Time of the last Amazon request that was not throttled. amazonLoad compares it with
     * amazonLimitRequest in milliseconds.
     */
    private long prevLoadTime;
    @Nullable private FAds.FAdsParams newFAdsParams = null;
    /**
     * Supplies the wait before retrying after a failed load, and is reset after a successful one.
     */
    private FAdsRequestDelay requestDelay; //delay on a null answer

    /**
     * Start time of the current Amazon request, from which calculateTime measures the response
     * time.
     */
    private long timeAmazonLoad = 0;
    /**
     * Ensures AdRegistration is configured once per instance, before the first Amazon request.
     */
    private boolean isAmazonLoad = false;
    /**
     * True from onInterstitialLoaded until show, impression, failure or dismissal clears it.
     */
    private boolean interstitialLoaded;
    /**
     * True while a load is in flight. It blocks loadInterstitial and the delayed load in
     * setActive, and is cleared by the loaded, failed, shown and dismissed callbacks and by the
     * closed-state protection timer.
     */
    private boolean isInterstitialStartLoad;
    /**
     * Lets only this instance's first load outcome be stored through FAdsLogger: "1" on success,
     * "0" on failure.
     */
    private boolean firstAnswer = true;
    private boolean active;

    /**
     * Nothing in this class sets this to true. It is set through the public isShowCalled(boolean)
     * and cleared on dismissal, load failure and both timers.
     */
    private boolean isShowCalled = false;
    /**
     * True from onInterstitialShown until dismissal, load failure or the closed-state protection
     * timer.
     */
    private boolean isImpressionReceived = false;

    /**
     * Starts true and is false only between the shown and dismissed callbacks.
     */
    private boolean isInterClosed = true;
    /**
     * While true, isLoaded reports false even with an ad cached. It is set by the fail-to-show and
     * closed-state timers and cleared after internalLoad issues a request.
     */
    private boolean isQueueRewardStatesBroken = false;

    /**
     * Bound to the main looper, so the delayed reloads run on the UI thread.
     */
    private Handler handler;
    /**
     * True while a delayed reload after a failure or dismissal is pending, so loadInterstitial
     * returns early in that window.
     */
    private boolean isTimerRestartStarted;

    private final FadsFailToShowUseCase fadsFailToShowUseCase;

    private FadsClosedStateManager fadsClosedStateManager;

    //================================= constructor =====================================================================

    public Interstitial(@NonNull Activity activity, @NonNull FAds.FAdsParams adsParams, FAdsListener listener) {
        super(activity, adsParams.adUnitInterstitial);
        fadsClosedStateManager = new FadsClosedStateManager(activity);
        this.fAdsParams = adsParams;
        // Rebuilt in loadInterstitial whenever updated parameters are applied.
        requestDelay = new FAdsRequestDelay(15000, adsParams.interstitialRequestDelay);
        adUnit = adsParams.adUnitInterstitial;
        this.activity = activity;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.fadsFailToShowUseCase = new FadsFailToShowUseCase(activity);

        // Must run before any load, or the loaded and failed callbacks that clear
        // isInterstitialStartLoad would never arrive.
        setInterstitialAdListener(this);
        // active starts false, so setActive(true) counts as an off-to-on change and posts a load
        // one second later. setActive(false) only records the flag.
        setActive(SystemDeviceManager.isAppInForegroundMode());
    }

    public void setAnalyticsTag(@Nullable String tag) {
        analyticsTag = tag;
    }

    //================================= public methods ==================================================================

    public void setFadsParamsUpdated(@NonNull FAds.FAdsParams adsParams) {
        // If a load is already in flight, the new values wait until the next loadInterstitial
        // call.
        newFAdsParams = adsParams; //new adUnitId and other parameters are applied on the next load
        FAdsUtils.writeLogs("interstitial setFadsParamsUpdated ok " + newFAdsParams);
    }

    @Override
    public boolean show() {
        String value = null;
        // Impression data comes from the last ad response. sendImpressionData returns a revenue
        // string, which is added only when non-empty.
        ImpressionData impressionData = getMoPubImpressionData();
        if (impressionData != null) {
            value = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
        }
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        if (!TextUtils.isEmpty(value)) {
            map.put("revenue", value);
        }
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());

        this.setUpAdGroupNameFromImpressionData(impressionData, map);

        // A cached response id takes priority. Otherwise the creative id is read from the MoPub ad
        // response.
        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        } else {
            setUpMoPubCreativeId(map);
        }

        FAdsUtils.writeLogs("interstitial show called", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_show", map, null);

        // Cleared before the ad is displayed, so isLoaded is false from the moment show is
        // requested.
        interstitialLoaded = false;

        // Started before super.show. If its callback runs, the state is marked broken,
        // isShowCalled is cleared and an "ad_interstitial_failtoshow" event is sent.
        startTimerFailToShow();

        return super.show();
    }

    public void setPlacement(@Nullable String placementName) {
        this.placement = placementName;
    }

    @Nullable
    public String getPlacement() {
        return placement;
    }

    boolean isLoaded() {
        // Both conditions are needed: a cached ad does not count while the show/close state is
        // marked broken.
        return interstitialLoaded && !isQueueRewardStatesBroken;
    }

    void cancelTimerFailToShow() {
        fadsFailToShowUseCase.cancelTimerFailToShow("inter");
    }

    protected void enableProtectionInCaseClosedStateNotReceived() {
        // Returns early unless an impression is open (shown and not yet dismissed) or show was
        // marked as called. Otherwise nothing would need recovering.
        if(!checkIsRealImpressionReceived() && !isShowCalled()) {
            FAdsUtils.writeLogs("inter enableProtectionInCaseClosedStateNotReceived checkIsRealImpressionReceived: " + checkIsRealImpressionReceived());
            FAdsUtils.writeLogs("inter enableProtectionInCaseClosedStateNotReceived isShowCalled: " + isShowCalled());
            return;
        }

        // If the dismissal callback never arrives, this callback puts every flag back to the
        // closed state and requests a new ad.
        fadsClosedStateManager.startTimerProtectionForSkippedClosedState("inter",new FunctionCallback() {
            @Override
            public void invoke() {
                FAdsUtils.writeLogs("inter stopTimer enableProtectionInCaseClosedStateNotReceived: ");
                isShowCalled(false);
                isInterstitialStartLoad = false;
                isInterClosed = true;
                isShowCalled = false;
                isTimerRestartStarted = false;
                setInterImpressionReceived(false);

                // Marking the state broken makes isLoaded false, so internalLoad does not skip the
                // request. internalLoad clears the flag again after calling load. loadInterstitial
                // still returns if the instance is inactive.
                setQueueRewardStatesBroken(true);
                loadInterstitial();
            }
        });
    }

        //================================= private methods =================================================================

    void setUpCallbackFailToShow(FunctionCallback callback) {
        fadsFailToShowUseCase.setUpCallbackFailToShow(callback);
    }

    private void startTimerFailToShow() {
        fadsFailToShowUseCase.startTimerFailToShow("inter", new FunctionCallback() {
            @Override public void invoke() {
                setQueueRewardStatesBroken(true);
                isShowCalled(false);
                Interstitial.this.sendEventFailToShow();

            }
        });
    }

    private void sendEventFailToShow() {
        map.clear();
        map.put("network", network);

        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        } else {
            setUpMoPubCreativeId(map);
        }
        if (listener != null) listener.FAdsEvent("ad_interstitial_failtoshow", map, null);
    }

    @Override
    public void destroy() {
        // Ordered before super.destroy so that a pending delayed reload or timer sees active as
        // false and does not load.
        setActive(false); //don't reload interstitial after its destroying
        activity = null;
        // Stops any pending closed-state timer so its callback cannot run after destruction.
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();

        super.destroy();
    }

    private boolean checkIsRealImpressionReceived() {
        // True only between onInterstitialShown and onInterstitialDismissed.
        return !isInterClosed() && isImpressionReceived;
    }

    private void amazonLoad() {
        // Throttles Amazon requests. For example, with amazonLimitRequest at 30000 and the
        // previous request 10000 ms ago, the Amazon request is skipped and MoPub loads without
        // keywords. prevLoadTime is left unchanged in that case, so the window counts from the
        // last real request.
        long timeInterval = System.currentTimeMillis() - prevLoadTime;
        if (timeInterval < fAdsParams.amazonLimitRequest) {
            FAdsUtils.writeLogs("interstitial amazon loading skipped by timing.", null);
            setKeywords(null);
            internalLoad();
            return;
        } else {
            prevLoadTime = System.currentTimeMillis();
        }

        FAdsUtils.writeLogs( "interstitial amazon requested", null);
        timeAmazonLoad = System.currentTimeMillis();
        JSONObject obj = new JSONObject();
        try {
            // The privacy setting has three possible values, chosen from ccpaApply and then
            // ccpaOptOut. A JSON error is only printed and the request continues.
            if (fAdsParams.ccpaApply) {
                if (fAdsParams.ccpaOptOut){
                    obj.put("aps_privacy", "1YY");
                } else{
                    obj.put("aps_privacy", "1YN");
                }
            } else{
                obj.put("aps_privacy", "1--");
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        DTBAdSize device;
        // A static slot uses the interstitial size. Otherwise a video size is used: 768 by 1024 on
        // tablets and 320 by 480 elsewhere.
        if (fAdsParams.amazonIsStatic) {
            device = new DTBAdSize.DTBInterstitialAdSize(fAdsParams.amazonInterstitialSlotUUID);
        } else {
            int width = fAdsParams.isTablet ? 768 : 320;
            int height = fAdsParams.isTablet ? 1024 : 480;
            device = new DTBAdSize.DTBVideo(width, height, fAdsParams.amazonInterstitialSlotUUID);
        }
        device.setPubSettings(obj);

        DTBAdRequest request = new DTBAdRequest();
        request.setSizes(device);
        // Both outcomes report timing and then call internalLoad, so the MoPub load follows the
        // Amazon answer whether or not keywords came back.
        DTBAdCallback callback = new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                calculateTime(false);
                if (adError != null) {
                    FAdsUtils.writeLogs("interstitial amazon request failed: " + adError.getMessage(), map);
                } else {
                    FAdsUtils.writeLogs("interstitial amazon request failed", map);
                }
                setKeywords(null);
                internalLoad();
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                calculateTime(true);
                if (dtbAdResponse != null) {
                    String keywords = dtbAdResponse.getMoPubKeywords();
                    // For video slots, the keyword prefix returned for static ads is rewritten to
                    // the video prefix before it is handed to MoPub.
                    if (!fAdsParams.amazonIsStatic) { // use video
                        keywords = keywords.replace("amzn_b", "amzn_vid"); //replace for static => video
                    }
                    FAdsUtils.writeLogs("interstitial amazon request success. Keywords: " + keywords, map);
                    setKeywords(keywords);
                } else {
                    FAdsUtils.writeLogs("interstitial amazon request success but without keywords", map);
                }
                internalLoad();
            }
        };
        // Asynchronous. The MoPub load is issued from the callback, not from this method.
        request.loadAd(callback);
    }

    private void checkParams() {
        if (getAdViewController() == null) return;
        AdViewController controller = getAdViewController();
        if (controller == null) return;
        AdResponse response = controller.getAdResponse();
        if(response != null) {
            // The network name is derived from the response's base ad class name, and the line
            // item is parsed from its server extras for that network.
            network = FAdsLineItemParser.getNetworkName(response.getBaseAdClassName());
            lineItem = FAdsLineItemParser.parseLineItem(network, response.getServerExtras());
        }
    }

    private void calculateTime(boolean success) {
        long timeFinish = System.currentTimeMillis();
        long diff = timeFinish - timeAmazonLoad;
        // Converts milliseconds to seconds. For example, a 1250 ms response is sent as "1.25".
        float diffFloat = (float) diff / 1000;

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("time_1s", "" + diffFloat);
        if (listener != null) {
            if (success) {
                listener.FAdsEvent("ad_interstitial_amazon_success", map, null);
            } else {
                // Only the failure event also passes a service identifier as the third argument.
                listener.FAdsEvent("ad_interstitial_amazon_failed", map, FAdsService.FIREBASE.toString());
            }
        }
    }

    private void internalLoad() {

        // If an ad is already cached and the state is not broken, no request is made, and the
        // waterfall timer and request event are skipped too.
        if (isLoaded()) return;

        // Starts the waterfall timing that calculateInterstitialTimeWaterfall closes in the loaded
        // and failed callbacks.
        FAdsWaterfall.setInterstitialTimeWaterfall();
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("adUnit", adUnit);

        FAdsUtils.writeLogs("interstitial load called", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_request", map, null);

        load(); //load ad here
        // Cleared after the request is issued, so isLoaded can report true again once this load
        // succeeds.
        setQueueRewardStatesBroken(false);
    }

    @Nullable
    private ImpressionData getMoPubImpressionData() {
        if (getAdViewController() == null) return null;
        AdViewController controller = getAdViewController();
        if(controller == null) return null;

        AdResponse response = controller.getAdResponse();
        if(response != null) {
            ImpressionData data = response.getImpressionData();
            return data;
        } else {
            return null;
        }
    }

    @Nullable
    private String getMoPubCreativeId() {
        if (getAdViewController() == null) return null;
        AdViewController controller = getAdViewController();
        if(controller == null) return null;

        AdResponse response = controller.getAdResponse();
        if(response != null) {
            String dspCreativeId = response.getDspCreativeId();
            String creativeId = response.getCreativeId();
            FAdsUtils.writeLogs("interstitial dspCreativeId: " + dspCreativeId);
            FAdsUtils.writeLogs("interstitial creativeId: " + creativeId);
            // Prefers the DSP creative id and falls back to the plain creative id when it is
            // empty.
            return TextUtils.isEmpty(dspCreativeId) ? creativeId : dspCreativeId;
        } else {
            return null;
        }

    }

    /**
     * Adds "adgroup_name" only when impression data exists and its ad group name is non-empty.
     */
    private void setUpAdGroupNameFromImpressionData(@Nullable ImpressionData data, @NonNull final HashMap<String, String> map) {
        if(data != null) {
            String adGroupName = data.getAdGroupName();
            if(!TextUtils.isEmpty(adGroupName)) {
                map.put("adgroup_name", adGroupName);
            }
        }
    }

    private void setUpMoPubCreativeId(final HashMap<String, String> map) {
        String mopubCreativeId = getMoPubCreativeId();
        if(!TextUtils.isEmpty(mopubCreativeId)) {
            map.put("creative_id", mopubCreativeId);
        }
    }


    /**
     * Switches loading on or off. When switched on, loading starts after a 1 second delay.
     * @param active true to allow loading, false to stop reloading
     */
    void setActive(boolean active) {
        // Schedules a load only on an off-to-on change while no load is in flight. For example,
        // calling setActive(true) when already active logs and schedules nothing.
        if ( this.active != active && active && !isInterstitialStartLoad) {
            this.active = true;
            FAdsUtils.writeLogs("interstitial setActive: " + active);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the delay ends, an ad that is already cached or being shown is not
                    // reloaded. Instead, the closed-state protection may start, to recover from a
                    // missing dismissal.
                    if (!isLoaded() && !isShowCalled()) {
                        loadInterstitial();
                    } else {
                        enableProtectionInCaseClosedStateNotReceived();
                        FAdsUtils.writeLogs("interstitial postDelayed setActive Error: ");
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isLoad(): " + isLoaded());
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isQueueRewardStatesBroken: " + isQueueRewardStatesBroken);
                        FAdsUtils.writeLogs("interstitial postDelayed setActive isShowCalled(): " + isShowCalled());
                    }
                }
            }, 1000);
        } else {
            FAdsUtils.writeLogs("interstitial setActive Error isInterstitialStartLoad: " + isInterstitialStartLoad);
            FAdsUtils.writeLogs("interstitial setActive Error active: " + active);
        }
        // Recorded in every branch, so setActive(false) stops future reloads even when nothing was
        // scheduled.
        this.active = active;
    }

    protected void loadInterstitial() {
        // While inactive, every reload path (timers, protection callback, setActive) ends here
        // without loading.
        if (!active)  {
            return;
        }

        if (isInterstitialStartLoad || isTimerRestartStarted) {
            FAdsUtils.writeLogs( "interstitial loading in process", map);
            FAdsUtils.writeLogs( "interstitial state, isInterstitialStartLoad: " + isInterstitialStartLoad + ", isShowCalled: " + isShowCalled);
            return;
        }

        // Set before any asynchronous step, so further calls are blocked until a loaded, failed,
        // shown or dismissed callback clears it.
        isInterstitialStartLoad = true;

        if (newFAdsParams != null) {
            //switch to the updated params before the next load
            fAdsParams = newFAdsParams;
            newFAdsParams = null;
            adUnit = fAdsParams.adUnitInterstitial;
            // The MoPub ad unit id must be switched along with adUnit, or the request would still
            // use the old unit.
            setAdUnitId(adUnit);
            requestDelay = new FAdsRequestDelay(15000, fAdsParams.interstitialRequestDelay);
            FAdsUtils.writeLogs("interstitial updated fAdsParams ok: " + fAdsParams);
            FAdsUtils.writeLogs("interstitial a new adUnitInterstitial: " + fAdsParams.adUnitInterstitial);
        }

        // Amazon is used only when both the slot UUID and the app key are non-empty.
        boolean amazonInterstitialIsActive = !fAdsParams.amazonInterstitialSlotUUID.isEmpty()
                && !fAdsParams.amazonAppKey.isEmpty();

        // Keywords are cleared in each direct-load path, so keywords from an earlier Amazon answer
        // are not reused.
        if (!amazonInterstitialIsActive) {
            setKeywords(null);
            internalLoad();
            return;
        }

        try {
            if (!isAmazonLoad) {
                AdRegistration.getInstance(fAdsParams.amazonAppKey, activity);
                AdRegistration.enableLogging(fAdsParams.amazonTest);
                AdRegistration.enableTesting(fAdsParams.amazonTest);
                AdRegistration.useGeoLocation(true);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                isAmazonLoad = true;
            }
            amazonLoad();
        } catch (java.lang.NoClassDefFoundError error) {
            FAdsUtils.writeLogs("Amazon Interstitial NoClassDefFoundError onError: " + error.getLocalizedMessage());
            setKeywords(null);
            internalLoad();
        } catch (Exception e) {
            FAdsUtils.writeLogs("Amazon  Interstitial onError: " + e.getLocalizedMessage());
            setKeywords(null);
            internalLoad();
        }
    }

    //================================= getters and setters =============================================================

    void setListener(FAdsListener listener) {
        this.listener = listener;
    }

    public void setInterImpressionReceived(boolean interImpressionReceived) {
        this.isImpressionReceived = interImpressionReceived;
    }

    protected Activity getCurrentActivity() {
        return activity;
    }

    String getAdUnit() {
        return adUnit;
    }

    long getTimeStampInterstitial() {
        return timeStampInterstitial;
    }

    @Nullable
    public String getAnalyticsTag() {
        return analyticsTag;
    }

    public void isShowCalled(boolean showCalled) {
        this.isShowCalled = showCalled;
    }

    public boolean isShowCalled() {
        return isShowCalled;
    }

    public boolean isInterClosed() {
        return isInterClosed;
    }

    void setQueueRewardStatesBroken(boolean queueRewardStatesBroken) {
        isQueueRewardStatesBroken = queueRewardStatesBroken;
    }

    //================================= callbacks =======================================================================

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Refreshes network and lineItem from this response before they go into the event.
        checkParams();

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);

        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        } else {
            setUpMoPubCreativeId(this.map);
        }

        this.setUpAdGroupNameFromImpressionData(getMoPubImpressionData(), this.map);

        FAdsUtils.writeLogs("interstitial loaded (lineitem = " + lineItem + ")", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_cached", map, FAdsService.FIREBASE.toString());

        // Closes the waterfall timing with success, pairing with setInterstitialTimeWaterfall in
        // internalLoad.
        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, true, null);
        interstitialLoaded = true;
        // Clearing this makes loadInterstitial accept calls again. Together with
        // interstitialLoaded, isLoaded now reports true unless the state is broken.
        isInterstitialStartLoad = false;

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "1");
        }
        requestDelay.resetDelay();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        checkParams();
        // A failure also ends any pending fail-to-show timer, so a failed show does not
        // additionally trigger that timer's event.
        cancelTimerFailToShow();

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("error", errorCode.toString());
        map.put("adUnit", adUnit);

        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        }

        FAdsUtils.writeLogs("interstitial failed to load", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_failed", map, FAdsService.FIREBASE.toString());

        FAdsWaterfall.calculateInterstitialTimeWaterfall(activity, false, errorCode.toString());
        interstitialLoaded = false;
        isInterstitialStartLoad = false;
        isShowCalled(false);
        setInterImpressionReceived(false);
        // Resets the show state so the retry below starts from a closed state.
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();

        // Retries after requestDelay.getDelay() if active. isTimerRestartStarted blocks other
        // loadInterstitial calls until the retry runs.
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

        if (firstAnswer) {
            firstAnswer = false;
            FAdsLogger.storeLog(FAdsState.LOAD_INTERSTITIAL, "0");
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // Opens the impression window that checkIsRealImpressionReceived and
        // enableProtectionInCaseClosedStateNotReceived check.
        isInterClosed = false;
        setInterImpressionReceived(true);

        String value = null;
        ImpressionData impressionData = this.getMoPubImpressionData();
        if(impressionData != null) {
            value = FAdsUtils.sendImpressionData(listener, impressionData, adUnit);
        }

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);

        if (!TextUtils.isEmpty(value)) {
            map.put("revenue", value);
        }

        this.setUpAdGroupNameFromImpressionData(impressionData, this.map);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());

        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        } else {
            setUpMoPubCreativeId(this.map);
        }

        FAdsUtils.writeLogs("interstitial shown", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_impression", map, null);

        // Records the impression time. It is overwritten again at dismissal.
        timeStampInterstitial = System.currentTimeMillis();

        interstitialLoaded = false;
        // Cleared so that, after this impression, a new load is possible once the ad is dismissed.
        isInterstitialStartLoad = false;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // Click events carry no revenue or ad group name, and no MoPub creative id fallback.
        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);
        map.put("placement", getPlacement() == null ? "" : getPlacement());
        map.put("tag", getAnalyticsTag() == null ? "" : getAnalyticsTag());

        String responseId = FadsCache.getIntertsitialResponseId();
        if(!TextUtils.isEmpty(responseId)) {
            map.put("creative_id", responseId);
        }

        FAdsUtils.writeLogs("interstitial clicked", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_click", map, null);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Closes the impression window opened in onInterstitialShown.
        isShowCalled = false;
        isInterClosed = true;
        setInterImpressionReceived(false);

        timeStampInterstitial = System.currentTimeMillis();

        map.clear();
        map.put("connection", FAdsConnectivity.getConnectionName(activity, false));
        map.put("network", network);
        map.put("adUnit", adUnit);

        // Removes the cached response id so the next ad's events fall back to its own creative id.
        FadsCache.deleteIntertsitialResponseId();

        FAdsUtils.writeLogs("interstitial closed", map);
        if (listener != null) listener.FAdsEvent("ad_interstitial_close", map, null);

        interstitialLoaded = false;
        isInterstitialStartLoad = false;
        // The close arrived, so the protection timer for a skipped close is no longer needed.
        fadsClosedStateManager.stopTimerProtectionForSkippedClosedState();

        // If active, reloads one second after closing. isTimerRestartStarted blocks other
        // loadInterstitial calls until then.
        if (active) {
            isTimerRestartStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimerRestartStarted = false;
                    loadInterstitial();
                }
            }, 1000);
        }
    }

}
