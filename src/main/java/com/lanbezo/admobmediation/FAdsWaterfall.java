/*
 * Measures how long ad requests and mediation waterfalls take for banner, interstitial and
 * rewarded formats, and reports the timings through one pluggable FAdsEventSender. A set* method
 * stamps a SystemClock.elapsedRealtime start into a static AdUnitParam slot. The matching
 * calculate* method later turns that start into elapsed seconds, builds a parameter map and passes
 * it to the registered sender. A calculate* call for banner, interstitial or rewarded requests
 * sends nothing unless its set* ran first. Separately, the latency getters and setUpLatency copy
 * per-adapter latency from a ResponseInfo into a caller's map, and printWaterfallInfo logs each
 * adapter's outcome on a background executor.
 */
package com.lanbezo.admobmediation;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.HashMap;
import java.util.Map;

public class FAdsWaterfall {
    /**
     * Holds a start timestamp in elapsed-realtime milliseconds, plus the adapter class name and
     * line item that request events report; the one-argument constructor leaves both strings null,
     * which suits waterfall slots because those events never append them.
     */
    static class AdUnitParam {
        long timeRequest;
        String lineItem;
        String className;

        AdUnitParam(String className, long timeRequest, String lineItem) {
            this.className = className;
            this.timeRequest = timeRequest;
            this.lineItem = lineItem;
        }

        /**
         * Refreshes only the timestamp, so a reused waterfall slot keeps no stale strings beyond
         * the nulls it started with.
         */
        void set(long timeRequest) {
            this.timeRequest = timeRequest;
        }

        void set(String className, long timeRequest, String lineItem) {
            this.className = className;
            this.timeRequest = timeRequest;
            this.lineItem = lineItem;
        }

        AdUnitParam(long timeRequest) {
            this.timeRequest = timeRequest;
        }
    };
    /**
     * Receives finished timings: sendEvent gets the event name, parameter map and duration in
     * seconds, and writeLog gets a developer-readable line.
     */
    public interface FAdsEventSender {
        void sendEvent(AdFormat adFormat, String event, HashMap<String, String> map, float longTime);
        void writeLog(AdFormat adFormat, String msg);
    }

    /**
     * Banner and interstitial keep one request slot each, overwritten by every new set call, so
     * only the latest request start is measured.
     */
    private static AdUnitParam bannerTimeRequest;
    private static AdUnitParam interstitialTimeRequest;
    /**
     * Rewarded request starts are kept per key, so several can be pending at once until the
     * rewarded waterfall report clears them.
     */
    private static final Map<String, AdUnitParam> rewardedTimeRequest = new HashMap<>();

    private static AdUnitParam bannerTimeWaterfall;
    private static AdUnitParam interstitialTimeWaterfall;
    private static AdUnitParam rewardedTimeWaterfall;

    private static FAdsEventSender eventListener;

    /**
     * Sentinel returned by the latency getters when no waterfall start was recorded; setUpLatency
     * treats it as missing latency.
     */
    private static final long WATERFALL_LATENCY_ERROR = -1L;

    public static final String AD_LOADED = "AD_LOADED";
    public static final String FAILED_TO_LOAD = "FAILED_TO_LOAD";
    public static final String AD_LOAD_NOT_ATTEMPTED = "AD_LOAD_NOT_ATTEMPTED";

    /**
     * Replaces any earlier sender; passing null makes sendEvent and writeLog drop everything.
     */
    static void setEventListener(FAdsEventSender listener) {
        eventListener = listener;
    }

    /**
     * Emits one "\nkey: value" pair per entry, so a non-empty result starts with a newline and an
     * empty bundle gives an empty string.
     */
    private static String bundleToString(Bundle b) {
        StringBuilder sb = new StringBuilder();
        for (String key : b.keySet()) {
            sb.append("\n");
            sb.append(key);
            sb.append(": ");
            sb.append(b.get(key));
        }
        return sb.toString();
    }

    /**
     * No-op until setBannerTimeRequest has run; the stored start is never cleared, so a second
     * call measures again from the same start.
     */
    public static void calculateBannerTimeRequest(Context context, boolean success, String errorMessage) {
        if (bannerTimeRequest == null) {
            return;
        }

        sendFAdsEvent(context, AdFormat.BANNER, "ad_banner_longrequest", bannerTimeRequest, errorMessage, success, true);
    }

    /**
     * Waterfall events pass appendNetworkName false, so no network or lineitem keys are added.
     */
    public static void calculateBannerTimeWaterfall(Context context, boolean success, String errorMessage) {
        if (bannerTimeWaterfall == null) {
            return;
        }

        sendFAdsEvent(context, AdFormat.BANNER, "ad_banner_longwaterfall", bannerTimeWaterfall, errorMessage, success, false);
    }

    public static void calculateInterstitialTimeRequest(Context context, boolean success, String errorMessage) {
        if (interstitialTimeRequest == null) {
            return;
        }

        sendFAdsEvent(context, AdFormat.INTERSTITIAL, "ad_interstitial_longrequest", interstitialTimeRequest, errorMessage, success, true);
    }

    static void calculateInterstitialTimeWaterfall(Context context, boolean success, String errorMessage) {
        if (interstitialTimeWaterfall == null) {
            return;
        }

        sendFAdsEvent(context, AdFormat.INTERSTITIAL, "ad_interstitial_longwaterfall", interstitialTimeWaterfall, errorMessage, success, false);
    }

    /**
     * Looks up by adUnitId, while setRewardedTimeRequest keys its entry by its lineItem argument,
     * so a report is sent only when those two strings are equal.
     */
    public static void calculateRewardedTimeRequest(Context context, String adUnitId, boolean success, String errorMessage) {
        if (!rewardedTimeRequest.containsKey(adUnitId)) {
            return;
        }
        sendFAdsEvent(context, AdFormat.REWARDED_VIDEO, "ad_rewarded_longrequest", rewardedTimeRequest.get(adUnitId), errorMessage, success, true);
    }

    static void calculateRewardedTimeWaterfall(Context context, boolean success, String errorMessage) {
        if (rewardedTimeWaterfall != null) {
            sendFAdsEvent(context, AdFormat.REWARDED_VIDEO, "ad_rewarded_longwaterfall", rewardedTimeWaterfall, errorMessage, success, false);
        }

        // Drops every pending rewarded request start, even when no waterfall start was recorded;
        // later calculateRewardedTimeRequest calls for those keys return without sending.
        if (rewardedTimeRequest != null) {
            rewardedTimeRequest.clear();
        }
    }

    @Nullable
    private synchronized static FAdsLineItemInfo extractLineItemLatency(@NonNull ResponseInfo responseInfo, long waterfallLatency) {
        FAdsLineItemInfo result = null;
        try {
            for (AdapterResponseInfo adapterResponseInfo : responseInfo.getAdapterResponses()) {
                final String adLoadState = generateAdLoadState(adapterResponseInfo.getLatencyMillis(), adapterResponseInfo.getAdError());

                if (adLoadState.equals(AD_LOADED)) {
                    result = new FAdsLineItemInfo(adapterResponseInfo.getLatencyMillis(), waterfallLatency);
                }
            }
        } catch (Exception e) {
            FAdsUtils.log("error, extractLineItemLatency: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Elapsed milliseconds since the last setBannerTimeWaterfall; for example, a start of 10000
     * and a current time of 12500 give 2500.
     */
    public static long getBannerLatencyWaterfall() {
        if (bannerTimeWaterfall != null) {
            return getTimeNow() - bannerTimeWaterfall.timeRequest;
        }
        return WATERFALL_LATENCY_ERROR;
    }

    public static long getInterstitialLatencyWaterfall() {
        if (interstitialTimeWaterfall != null) {
            return getTimeNow() - interstitialTimeWaterfall.timeRequest;
        }
        return WATERFALL_LATENCY_ERROR;
    }

    public static long getRewardedLatencyWaterfall() {
        if (rewardedTimeWaterfall != null) {
            return getTimeNow() - rewardedTimeWaterfall.timeRequest;
        }
        return WATERFALL_LATENCY_ERROR;
    }

    /**
     * elapsedRealtime is monotonic and counts deep sleep, so durations are unaffected by
     * wall-clock changes.
     */
    private static long getTimeNow() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Does nothing unless logging is enabled; the per-adapter formatting runs on the concurrent
     * executor so the caller is not blocked, and failures on either thread are logged rather than
     * thrown.
     */
    public static void printWaterfallInfo(@Nullable ResponseInfo responseInfo) {
        try {
            final boolean fine = FAdsAdmob.getFAdsInstance().isLogEnabled();
            if (fine) {
                FAdsExecutors.getInstance().executeConcurrent(() -> {
                    if (responseInfo != null) {
                        try {
                            for (AdapterResponseInfo adapterResponseInfo : responseInfo.getAdapterResponses()) {
                                String msg = "Network -> "
                                        + adapterResponseInfo.getAdapterClassName()
                                        + "\n...latency: "
                                        + adapterResponseInfo.getLatencyMillis()
                                        + " milliseconds"
                                        + "\n...adLoadState: "
                                        + generateAdLoadState(adapterResponseInfo.getLatencyMillis(), adapterResponseInfo.getAdError())
                                        + "\n...credentials: "
                                        + bundleToString(adapterResponseInfo.getCredentials());

                                AdError adError = adapterResponseInfo.getAdError();
                                if (adError != null) {
                                    msg += "\n...error: " + adError.toString();
                                }

                                FAdsUtils.log(msg);
                            }
                        } catch (Throwable e) {
                            FAdsUtils.log("error, printWaterfallInfo: " + e.getLocalizedMessage());
                        }
                    }
                });
            }
        } catch (Throwable e) {
            FAdsUtils.log("error, printWaterfallInfo: " + e.getLocalizedMessage());
        }
    }

    private static void sendEvent(AdFormat adFormat, String event, HashMap<String, String> map, float longTime) {
        if (eventListener != null) {
            eventListener.sendEvent(adFormat, event, map, longTime);
        }
    }

    private static void sendFAdsEvent(final Context context, final AdFormat adFormat, final String type, final AdUnitParam adUnitParam,
                                      final String errorMessage, final boolean success, final boolean appendNetworkName) {
        final long timeClose = getTimeNow();
        // Converts milliseconds to seconds; for example, a request at 5000 and a close at 7350
        // give 2.35, stored as "2.35" under time_1s.
        final float longTime = (timeClose - adUnitParam.timeRequest) / 1000.f;

        HashMap<String, String> dataParam = new HashMap<>();
        dataParam.put("time_1s", Float.toString(longTime));
        dataParam.put("success", success ? "1" : "0");

        // Common params go in before the specific keys, so network, lineitem, reason and
        // connection overwrite any common key of the same name.
        FAdsUtils.addCommonParams(dataParam);

        if (appendNetworkName) { // append more data
            // Class name and line item come from the last set call for this slot and may be null.
            dataParam.put("network", app.nativead.mediation.AdapterNames.INSTANCE.getAdapterName(adUnitParam.className));
            dataParam.put("lineitem", adUnitParam.lineItem);
        }

        // A null or empty message adds no reason key.
        if (!TextUtils.isEmpty(errorMessage)) {
            dataParam.put("reason", errorMessage);
        }
        if (context != null) {
            dataParam.put("connection", FAdsConnectivity.getConnectionName(context, false));
        }

        // The developer log is written before the event is dispatched, and both go to the same
        // listener, so with no listener both are skipped.
        writeLog(adFormat, type + " information for a developer: " + dataParam.toString());

        sendEvent(adFormat, type, dataParam, longTime);
    }

    /**
     * Reuses the existing slot, overwriting the previous start, class name and line item.
     */
    public static void setBannerTimeRequest(String lineItem, String className) {
        final long timeNow = getTimeNow();

        if (bannerTimeRequest == null) {
            bannerTimeRequest = new AdUnitParam(className, timeNow, lineItem);
        } else {
            bannerTimeRequest.set(className, timeNow, lineItem);
        }
    }

    public static void setBannerTimeWaterfall() {
        final long timeNow = getTimeNow();

        if (bannerTimeWaterfall == null) {
            bannerTimeWaterfall = new AdUnitParam(timeNow);
        } else {
            bannerTimeWaterfall.set(timeNow);
        }
    }

    public static void setInterstitialTimeRequest(String lineItem, String className) {
        final long timeNow = getTimeNow();

        if (interstitialTimeRequest == null) {
            interstitialTimeRequest = new AdUnitParam(className, timeNow, lineItem);
        } else {
            interstitialTimeRequest.set(className, timeNow, lineItem);
        }
    }

    static void setInterstitialTimeWaterfall() {
        final long timeNow = getTimeNow();

        if (interstitialTimeWaterfall == null) {
            interstitialTimeWaterfall = new AdUnitParam(timeNow);
        } else {
            interstitialTimeWaterfall.set(timeNow);
        }
    }

    public static void setRewardedTimeRequest(String lineItem, String className) {
        // Each call stores a fresh object, replacing any pending entry with the same line item.
        rewardedTimeRequest.put(lineItem, new AdUnitParam(className, getTimeNow(), lineItem));
    }

    static void setRewardedTimeWaterfall() {
        final long timeNow = getTimeNow();

        if (rewardedTimeWaterfall == null) {
            rewardedTimeWaterfall = new AdUnitParam(timeNow);
        } else {
            rewardedTimeWaterfall.set(timeNow);
        }
    }

    /**
     * Has three outcomes: with no ResponseInfo, the raw latency, even -1, goes into
     * waterfall_latency; with a loaded adapter and a valid latency, both lineitem_latency and
     * waterfall_latency are written from FAdsLineItemInfo; otherwise an ad_assert event of type
     * latency_is_empty goes to the listener and data is left unchanged. In the branches that write
     * to data, data must not be null.
     */
    public synchronized static void setUpLatency(@Nullable FAdsAdmobMediationListener fAdsAdmobMediationListener,
                                                 @Nullable ResponseInfo responseInfo, long latency, HashMap<String, String> data) {
        if (responseInfo != null) {
            FAdsLineItemInfo perf = extractLineItemLatency(responseInfo, latency);
            if (perf == null || latency == WATERFALL_LATENCY_ERROR) {
                if (fAdsAdmobMediationListener != null) {
                    // send assert
                    HashMap<String, String> assertMap = new HashMap<>();
                    assertMap.put("type", "latency_is_empty");
                    FAdsUtils.addCommonParams(assertMap);
                    fAdsAdmobMediationListener.FAdsEvent("ad_assert", assertMap, FAdsPriority.DEFAULT.getPriority());
                }
            } else {
                data.put("lineitem_latency", String.valueOf(perf.getLineItemLatency()));
                data.put("waterfall_latency", String.valueOf(perf.getWaterFallLatency()));
            }
        } else {
            data.put("waterfall_latency", String.valueOf(latency));
        }
    }

    private static void writeLog(AdFormat adFormat, String s) {
        if (eventListener != null) {
            eventListener.writeLog(adFormat, s);
        }
    }

    /**
     * An error takes precedence, then a non-zero latency counts as loaded; for example, latency 0
     * with no error gives AD_LOAD_NOT_ATTEMPTED, and latency 0 with an error gives FAILED_TO_LOAD.
     */
    private static String generateAdLoadState(long latency, AdError error) {
        if (error != null) {
            return FAILED_TO_LOAD;
        } else if (latency != 0) {
            return AD_LOADED;
        }

        return AD_LOAD_NOT_ATTEMPTED;
    }
}
