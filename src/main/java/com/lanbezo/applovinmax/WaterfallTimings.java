/*
 * Measures how long interstitial, rewarded and banner loads take and reports the result. Also
 * holds helpers that read latency, test names and log lines from AppLovin MAX waterfall data. Each
 * format has one timer that a mark call starts or restarts with the current elapsed realtime, and
 * the matching report call turns the time since that mark into a value map. Each report reaches
 * the single registered TimingListener twice: once as a log line through onLog and once as a timed
 * event through onTimed. A report made before any mark for its format sends nothing.
 */
package com.lanbezo.applovinmax;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import logging.AppLogger;
import ads.config.NetworkNameMapper;

public class WaterfallTimings {
    /**
     * onTimed receives the event name, value map and seconds; onLog receives a ready-made
     * description string.
     */
    public interface TimingListener {
        void onTimed(AdType type, String value, HashMap<String, String> valueMap, float valueTime);
        void onLog(AdType type, String values);
    }

    private static final Map<String, AdTimer> timersByKey = new HashMap<>();
    /**
     * Only one listener is held; setListener replaces any earlier one, and null stops all
     * reporting.
     */
    @Nullable private static TimingListener listener;
    /**
     * Each timer stays null until the first mark for its format; report methods check for null
     * rather than failing.
     */
    private static AdTimer interstitialTimer;
    private static AdTimer rewardedTimer;
    private static AdTimer bannerTimer;



    static void setListener(TimingListener qFadsListener) {
        listener = qFadsListener;
    }

    /**
     * After the first call the timer is reused, so only the latest mark counts as the start.
     */
    static void markInterstitialLoad() {
        if (interstitialTimer == null) {
            interstitialTimer = new AdTimer(SystemClock.elapsedRealtime());
        } else {
            interstitialTimer.restart(SystemClock.elapsedRealtime());
        }
    }

    static void markRewardedLoad() {
        if (rewardedTimer == null) {
            rewardedTimer = new AdTimer(SystemClock.elapsedRealtime());
        } else {
            rewardedTimer.restart(SystemClock.elapsedRealtime());
        }
    }

    private static void notifyListener(AdType type, String values, HashMap<String, String> valueMap, float valueTime) {
        if (listener != null) {
            listener.onTimed(type, values, valueMap, valueTime);
        }
    }

    private static void logTimedEvent(AdType type, String values) {
        if (listener != null) {
            listener.onLog(type, values);
        }
    }

    static void reportInterstitialWaterfall(Context context, boolean success, String reason) {
        if (interstitialTimer != null) {
            reportTimedEvent(context, AdType.INTERSTITIAL, "ad_interstitial_longwaterfall", interstitialTimer, reason, success, false);
        }
    }

    static void reportRewardedWaterfall(Context context, boolean success, String reason) {
        if (rewardedTimer != null) {
            reportTimedEvent(context, AdType.REWARDED_VIDEO, "ad_rewarded_longwaterfall", rewardedTimer, reason, success, false);
        }
        if (timersByKey != null) {
            timersByKey.clear();
        }
    }

    public static void markBannerLoad() {
        if (bannerTimer == null) {
            bannerTimer = new AdTimer(SystemClock.elapsedRealtime());
        } else {
            bannerTimer.restart(SystemClock.elapsedRealtime());
        }
    }


    public static void logAdWaterfall(@Nullable MaxAd ad) {
        // Logs one line per network response, and only when verbose logging is on and the ad is
        // present.
        if (!FAdsApplovinMax.getFAdsInstance().isVerboseLogging() || ad == null) {
            return;
        }
        try {
            // Any failure while walking the waterfall, such as a null waterfall, is caught and
            // logged instead of thrown.
            for (MaxNetworkResponseInfo networkResponseInfo : ad.getWaterfall().getNetworkResponses()) {
                AppLogger.log("Network -> %s %s %s %s %s %s %s %s %s %s %s %s  ",
                        networkResponseInfo.getMediatedNetwork(), "\n...adLoadState: ",
                        networkResponseInfo.getAdLoadState(), "\n...latency: ",
                        networkResponseInfo.getLatencyMillis(), " milliseconds",
                        "\n...credentials: ", networkResponseInfo.getCredentials(),
                        "\n... ad waterfall latencyMillis(): ", ad.getWaterfall().getLatencyMillis(),
                        "networkResponse.getError(): ", networkResponseInfo.getError());
            }
        } catch (Throwable e) {
            AppLogger.log("error, printWaterfallInfo: %s ", e.getLocalizedMessage());
        }
    }


    public static void reportBannerWaterfall(Context context, boolean success, String reason) {
        if (bannerTimer != null) {
            reportTimedEvent(context, AdType.BANNER, "ad_banner_longwaterfall", bannerTimer, reason, success, false);
        }
    }


    /**
     * Returns -1 for FAILED_TO_LOAD without reading the waterfall. It returns 0 when the waterfall
     * is null, empty or has no response in the requested state. Otherwise it returns the latency
     * of the last response in that state; e.g. responses loaded at 120 ms, no fill, then loaded at
     * 340 ms give 340 for AD_LOADED.
     */
    static synchronized long lineItemLatency(@NonNull MaxNetworkResponseInfo.AdLoadState adLoadState, @Nullable MaxAdWaterfallInfo maxAdWaterfallInfo) {
        long latency = 0;

        try {
            if (adLoadState == MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD) {
                return -1L;
            }

            if (maxAdWaterfallInfo != null) {
                List<MaxNetworkResponseInfo> networkResponseInfoList = maxAdWaterfallInfo.getNetworkResponses();
                if (!networkResponseInfoList.isEmpty()) {
                    Iterator iterator = networkResponseInfoList.iterator();

                    // The last response in the requested state wins
                    while(iterator.hasNext()) {
                        MaxNetworkResponseInfo networkResponseInfo = (MaxNetworkResponseInfo)iterator.next();
                        if (networkResponseInfo.getAdLoadState() == adLoadState) {
                            latency = networkResponseInfo.getLatencyMillis();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception part-way returns whatever latency was found before it, or 0.
            AppLogger.log("error, extractLineItemLatency: %s ", e.getLocalizedMessage());
        }

        return latency;
    }

    public static synchronized void addLatencyEvent(@Nullable FAdsApplovinMaxListener adsEventListener,
                                                    @NonNull MaxNetworkResponseInfo.AdLoadState adLoadState,
                                                    @Nullable MaxAdWaterfallInfo maxAdWaterfallInfo,
                                                    long waterfallLatency, HashMap<String, String> values) {
        if (maxAdWaterfallInfo != null) {
            long latency = lineItemLatency(adLoadState, maxAdWaterfallInfo);
            // Zero counts as missing. FAILED_TO_LOAD yields -1, which is non-zero, so it never
            // triggers the assert, and putLineItemLatency then stores nothing.
            if (latency != 0L) {
                putLineItemLatency(adLoadState, values, latency);
            } else if (adsEventListener != null) {
                HashMap<String, String> assertValues = new HashMap();
                // E.g. AD_LOADED gives the type "latency_is_empty_cached".
                assertValues.put("type", "latency_is_empty" + stateSuffix(adLoadState));
                FAdsConfigUtils.putMediation(assertValues);
                adsEventListener.FAdsEvent("ad_assert", assertValues, FAdsEventLevel.DEFAULT.getLevel());
            }
        }
        // Written even when the waterfall info is null, so callers always get this key.
        values.put("waterfall_latency", String.valueOf(waterfallLatency));
    }

    public static void logErrorWaterfall(@NonNull MaxError error) {
        try {
            // The verbose check has its own try, so a failing lookup skips logging instead of
            // throwing.
            if (!FAdsApplovinMax.getFAdsInstance().isVerboseLogging()) {
                return;
            }
        } catch (Throwable e) {
            AppLogger.log("error, printWaterfallInfo: %s  ", e.getLocalizedMessage());
            return;
        }

        try {
            // A missing waterfall or response list leaves nothing to log.
            if (error.getWaterfall() == null || error.getWaterfall().getNetworkResponses() == null) {
                return;
            }

            Iterator iterator = error.getWaterfall().getNetworkResponses().iterator();

            while(iterator.hasNext()) {
                MaxNetworkResponseInfo networkResponseInfo = (MaxNetworkResponseInfo)iterator.next();
                AppLogger.log("Network -> %s %s  %s  %s  %s  %s  %s %s ",
                        networkResponseInfo.getMediatedNetwork(), "...latency: ",
                        networkResponseInfo.getLatencyMillis(), "...credentials: ",
                        networkResponseInfo.getCredentials(), " milliseconds", "...error: ",
                        networkResponseInfo.getError());
            }
        } catch (Throwable e) {
            AppLogger.log("error, printWaterfallInfo: %s ", e.getLocalizedMessage());
        }

    }

    /**
     * Returns the empty string when the ad, its waterfall or its test name is null.
     */
    public static synchronized String testNameOfAd(MaxAd ad) {
        String testName = "";
        if (ad != null) {
            if (ad.getWaterfall() != null && ad.getWaterfall().getTestName() != null) {
                testName = ad.getWaterfall().getTestName();
            }

            return testName;
        } else {
            return testName;
        }
    }

    /**
     * Returns the empty string when the error, its waterfall or its test name is null.
     */
    public static synchronized String testNameOfError(MaxError error) {
        String testName = "";
        if (error != null) {
            if (error.getWaterfall() != null && error.getWaterfall().getTestName() != null) {
                testName = error.getWaterfall().getTestName();
            }

            return testName;
        } else {
            return testName;
        }
    }

    /**
     * AD_LOADED maps to "_cached", FAILED_TO_LOAD to "_failed", and any other state to an empty
     * suffix.
     */
    private static String stateSuffix(MaxNetworkResponseInfo.AdLoadState state) {
        if (state == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
            return "_cached";
        }
        return (state == MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD) ? "_failed" : "";
    }

    private static void putLineItemLatency(@NonNull MaxNetworkResponseInfo.AdLoadState state, HashMap<String, String> map, long latency) {
        if (state != MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD) {
            map.put("lineitem_latency", String.valueOf(latency));
        }
    }

    static void putWaterfallStates(@NotNull String waterfall, boolean isMainCached, boolean isFastCached, HashMap<String, String> map) {
        // E.g. waterfall "w1" with main cached and fast not cached stores
        // "w1|mainCached|fastNotCached".
        String states = waterfall + "|" + (isMainCached ? "mainCached" : "mainNotCached") + "|" + (isFastCached ? "fastCached" : "fastNotCached");
        map.put("waterfallsStates", states);
    }

    /**
     * Does not reset the timer, so a second report without a new mark measures from the same
     * start.
     */
    private static void reportTimedEvent(Context context, AdType type, String additionalEvent, AdTimer adTimer, String waitingResult, boolean success, boolean withLineItem) {
        // Start and now are elapsedRealtime milliseconds; e.g. start 10000 and now 13500 give 3.5
        // seconds, stored as "3.5".
        float seconds = (float)(SystemClock.elapsedRealtime() - adTimer.startTime) / 1000.0F;
        HashMap<String, String> valueMap = new HashMap();
        valueMap.put("time_1s", "" + seconds);
        valueMap.put("success", success ? "1" : "0");
        FAdsConfigUtils.putMediation(valueMap);
        // Network and line item are added only when requested, taken from the timer's fields.
        if (withLineItem) {
            valueMap.put("network", NetworkNameMapper.INSTANCE.mapNetworkName(adTimer.network));
            valueMap.put("lineitem", adTimer.lineItem);
        }

        // An empty or null reason adds no reason key.
        if (!TextUtils.isEmpty(waitingResult)) {
            valueMap.put("reason", waitingResult);
        }

        // The connection type is added only when a context is given.
        if (context != null) {
            valueMap.put("connection", FAdsConnection.getConnectionType(context, false));
        }
        String values = additionalEvent + " information for a developer: " + valueMap;
        logTimedEvent(type, values);
        // The listener gets the event name itself, not the description string, plus the map and
        // the seconds.
        notifyListener(type, additionalEvent, valueMap, seconds);
    }

    /**
     * Holds a mutable start time in elapsedRealtime milliseconds, plus the network and line item
     * used only for line-item reports.
     */
    static class AdTimer {
        long startTime;
        String network;
        String lineItem;

        AdTimer(long startTime) {
            this.startTime = startTime;
        }

        void restart(long startTime) {
            this.startTime = startTime;
        }
    }
}
