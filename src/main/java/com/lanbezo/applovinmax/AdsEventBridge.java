/*
 * Filters ad load timings reported by WaterfallTimings and forwards only the slow ones to the host
 * listener as events. init stores the listener and config and registers the shared timing listener
 * with WaterfallTimings, so no timing can be forwarded before init runs. For each interstitial,
 * rewarded or banner timing, the label is checked for "request" and for "waterfall", and each
 * match is compared against its own configured threshold. reset clears the listener and config,
 * after which timings still arrive but are dropped by the null-config check.
 */
package com.lanbezo.applovinmax;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

import logging.AppLogger;

public class AdsEventBridge {
    /**
     * Both fields are static and process-wide; a later init replaces the previous listener and
     * config.
     */
    @Nullable private static FAdsApplovinMaxListener listener;
    @Nullable private static AdsConfig config;

    /**
     * One instance is shared by every init call, so registering it again with WaterfallTimings
     * assigns the same object.
     */
    private static final WaterfallTimings.TimingListener waterfallListener =
            new WaterfallTimings.TimingListener() {
                @Override public void onTimed(AdFormat type, String adValue, HashMap<String, String> values, float seconds) {
                    // Without a config there are no thresholds to compare against, so every timing
                    // is ignored until init has run.
                    if (config == null) {
                        return;
                    }

                    // Formats other than the three handled here match no case and are dropped.
                    switch (type) {
                        case INTERSTITIAL:
                            // The two label checks are independent; a label containing both words
                            // is compared against both thresholds and can be forwarded twice.
                            if (adValue.contains("request")) {
                                // A threshold of zero or below disables this event; otherwise only
                                // a strictly longer time passes, e.g. threshold 3 with 4.2 seconds
                                // is forwarded, with 3.0 seconds it is not.
                                if (config.getInterstitialLongRequest() > 0
                                        && seconds > config.getInterstitialLongRequest()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log(
                                            "request interstitial timings:\n %s  %s  ", adValue, values);
                                }
                            }

                            if (adValue.contains("waterfall")) {
                                if (config.getInterstitialLongWaterfall() > 0
                                        && seconds > config.getInterstitialLongWaterfall()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log("waterfall interstitial timings:\n %s  %s  ", adValue, values);
                                }
                            }
                            break;
                        case REWARDED_VIDEO:
                            if (adValue.contains("request")) {
                                if (config.getRewardedLongRequest() > 0
                                        && seconds > config.getRewardedLongRequest()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log(
                                            "request rewarded timings:\n %s  %s  ", adValue, values);
                                }
                            }
                            if (adValue.contains("waterfall")) {
                                if (config.getRewardedLongWaterfall() > 0
                                        && seconds > config.getRewardedLongWaterfall()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log("waterfall rewarded timings:\n %s %s  ", adValue, values);
                                }
                            }
                            break;
                        case BANNER:
                            if (adValue.contains("request")) {
                                if (config.getBannerLongRequest() > 0 && seconds > config.getBannerLongRequest()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log("request banner timings:\n %s  %s  ", adValue, values);
                                }
                            }
                            if (adValue.contains("waterfall")) {
                                if (config.getBannerLongWaterfall() > 0
                                        && seconds > config.getBannerLongWaterfall()) {
                                    forwardEvent(adValue, values, EventLevel.DEFAULT.getLevel());
                                    AppLogger.log("waterfall banner timings:\n %s  %s  ", adValue, values);
                                }
                            }
                            break;
                    }
                }

                // Log lines are written whatever the config, even before init or after reset.
                @Override public void onLog(AdFormat type, String values) {
                    AppLogger.log("waterfalls %s %s %s  ", type.toString(), ": ", values);
                }
            };

    /**
     * Does not unregister the timing listener; it only makes onTimed return early.
     */
    static void reset() {
        listener = null;
        config = null;
    }

    static void init(FAdsApplovinMaxListener adsEventListener, AdsConfig brainConfig) {
        listener = adsEventListener;
        config = brainConfig;
        WaterfallTimings.setListener(waterfallListener);
    }

    /**
     * Events are silently dropped when no listener has been set.
     */
    private static void forwardEvent(String event, HashMap<String, String> properties, int level) {
        if (listener != null) {
            listener.FAdsEvent(event, properties, level);
        }
    }
}
