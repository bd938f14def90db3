/*
 * Filters FAdsWaterfall timing reports against configured thresholds and forwards only slow ones
 * to the mediation listener. install stores the listener and the threshold source and registers
 * the inner sender with FAdsWaterfall, so it must run before timings are reported. reset drops
 * both, after which nothing is forwarded even though FAdsWaterfall still holds the sender. The
 * event kind is read from the event name: names containing "request" or "waterfall" are compared
 * with the matching threshold for their format.
 */
package com.lanbezo.admobmediation;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public class WaterfallTimingReporter {
    @Nullable
    private static FAdsAdmobMediationListener listener = null;
    @Nullable
    private static FAdsParams thresholds = null;

    /**
     * For each format, a threshold of zero or less disables that check, and a duration strictly
     * above the threshold is forwarded and its params logged. For example, a banner longrequest of
     * 2.35 seconds is forwarded with a threshold of 2 and dropped with a threshold of 3. Formats
     * other than the three listed are ignored, and with no thresholds installed every event is
     * dropped.
     */
    private static final FAdsWaterfall.FAdsEventSender eventSender = new FAdsWaterfall.FAdsEventSender() {
        @Override
        public void sendEvent(AdFormat adFormat, String event, HashMap<String, String> map, float longTime) {
            if (thresholds != null) {
                if (adFormat.equals(AdFormat.BANNER)) {
                    // A name containing both words would be checked against both thresholds and
                    // could be forwarded twice; the names FAdsWaterfall builds contain only one.
                    if (event.contains("request")) {
                        if (thresholds.getBannerLongRequest() > 0 && longTime > thresholds.getBannerLongRequest()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("request banner timings:\n" + event, map);
                        }
                    }

                    if (event.contains("waterfall")) {
                        if (thresholds.getBannerLongWaterfall() > 0 && longTime > thresholds.getBannerLongWaterfall()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("waterfall banner timings:\n" + event, map);
                        }
                    }
                } else if (adFormat.equals(AdFormat.INTERSTITIAL)) {
                    if (event.contains("request")) {
                        if (thresholds.getInterstitialLongRequest() > 0 && longTime > thresholds.getInterstitialLongRequest()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("request interstitial timings:\n" + event, map);
                        }
                    }

                    if (event.contains("waterfall")) {
                        if (thresholds.getInterstitialLongWaterfall() > 0 && longTime > thresholds.getInterstitialLongWaterfall()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("waterfall interstitial timings:\n" + event, map);
                        }
                    }
                } else if (adFormat.equals(AdFormat.REWARDED_VIDEO)) {
                    if (event.contains("request")) {
                        if (thresholds.getRewardedLongRequest() > 0 && longTime > thresholds.getRewardedLongRequest()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("request rewarded timings:\n" + event, map);
                        }
                    }

                    if (event.contains("waterfall")) {
                        if (thresholds.getRewardedLongWaterfall() > 0 && longTime > thresholds.getRewardedLongWaterfall()) {
                            sendEvent2(event, map, FAdsPriority.DEFAULT.getPriority());
                            FAdsUtils.logParams("waterfall rewarded timings:\n" + event, map);
                        }
                    }
                }
            }
        }

        @Override
        public void writeLog(AdFormat adFormat, String msg) {
            // Developer logs bypass the thresholds and are always written, with the format name
            // prefixed.
            FAdsUtils.log("waterfalls " + adFormat.toString() + ": " + msg);
        }
    };

    /**
     * Overwrites any previous listener and thresholds, and replaces whatever sender FAdsWaterfall
     * held.
     */
    static void install(FAdsAdmobMediationListener adsListener, FAdsParams keyValueStorage) {
        listener = adsListener;
        thresholds = keyValueStorage;

        FAdsWaterfall.setEventListener(eventSender);
    }

    /**
     * With no listener installed, the event is silently dropped.
     */
    private static void dispatchEvent(String event, HashMap<String, String> map, final int eventPriority) {
        if (listener != null) {
            listener.FAdsEvent(event, map, eventPriority);
        }
    }

    static void sendEvent2(String event, HashMap<String, String> map, final int eventPriority) {
        dispatchEvent(event, map, eventPriority);
    }

    /**
     * Clears the local state only; the sender stays registered in FAdsWaterfall and its writeLog
     * keeps logging.
     */
    static void reset() {
        listener = null;
        thresholds = null;
    }
}
