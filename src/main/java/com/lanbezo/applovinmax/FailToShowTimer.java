/*
 * Schedules a one-shot fail-to-show callback on the main thread after a delay chosen per placement
 * and ad unit. startTimer resolves the delay and posts a runnable to a main-looper handler; when
 * it fires, the runnable invokes the given action and then cancelTimer. The delay is 5000 ms
 * unless the timer feature for the placement is enabled and the matching placement list holds an
 * entry for the ad unit with at least 1000 ms.
 */
package com.lanbezo.applovinmax;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.features.FeatureChecker;
import app.features.FeatureFlag;
import placement.FailToShowPlacement;
import logging.AppLogger;

import java.util.List;

public class FailToShowTimer {
    @NonNull private final FAdsParams adConfig;
    @NonNull private final FeatureChecker placementConfig;
    private final Handler handler;
    private final long defaultDelay = 5000L;
    private final long minDelay = 1000L;
    @Nullable private Action callback = null;

    public FailToShowTimer(Context context, FeatureChecker placementConfig, FAdsParams adConfig) {
        this.handler = new Handler(context.getMainLooper());
        this.placementConfig = placementConfig;
        this.adConfig = adConfig;
    }

    public void cancelTimer(String placement) {
        try {
            AppLogger.log(" cancelTimerFailToShow: %s %s ", placement, defaultDelay);
            // A null token removes every pending runnable on this handler, so cancelling stops all
            // timers started through this instance, not just the one for the named placement.
            handler.removeCallbacksAndMessages(null);
            callback = null;
        } catch (Exception e) {
            AppLogger.log(" Error cancelTimerFailToShow: %s ", e.getLocalizedMessage());
        }
    }

    void startTimer(String placement, String adUnitId, Action callback) {
        final long delay = getDelay(placement, adUnitId);
        AppLogger.log(" startTimerFailToShow: %s, %s, %s: ", placement, adUnitId, delay);
        handler.postDelayed(new Runnable() {
            public void run() {
                AppLogger.log(placement + " stopTimerFailToShow: %s ", delay);
                callback.invoke();
                if (FailToShowTimer.this.callback != null) {
                    FailToShowTimer.this.callback.invoke();
                }
                cancelTimer(placement);
            }
        }, delay);
    }

    private long getDelay(String placement, String adUnitId) {
        // The helper returns true when the default delay applies: a null, empty or unknown
        // placement, or a placement whose timer feature flag is off.
        if (shouldStartTimer(placement, placementConfig.isFeatureEnabled(FeatureFlag.FAIL_TO_SHOW_PLACEMENTS_TIMER_INTERSTITIAL), placementConfig.isFeatureEnabled(FeatureFlag.FAIL_TO_SHOW_PLACEMENTS_TIMER_REWARDED))) {
            return defaultDelay;
        }
        List<FailToShowPlacement> failToShowList = null;
        if ("interstitial".equals(placement)) {
            failToShowList = this.adConfig.getFailToShowPlacements();
        } else if ("rewarded".equals(placement)) {
            failToShowList = this.adConfig.getRewardedFailToShowPlacements();
        }
        if (failToShowList != null) {
            // The first matching entry wins; e.g. entries (unitA, 500) and (unitA, 2000) give 2000
            // for unitA, since 500 is below the 1000 ms minimum.
            for (FailToShowPlacement failToShow : failToShowList) {
                if (isMatchingPlacement(adUnitId, failToShow)) {
                    return failToShow.getDelayMs();
                }
            }
        }
        // An unknown ad unit, a null list or no entry of at least 1000 ms falls back to 5000 ms.
        return defaultDelay;
    }


    private boolean isMatchingPlacement(String adUnitId, FailToShowPlacement failToShow) {
        // A null ad unit never matches.
        return adUnitId != null
                && adUnitId.equals(failToShow.getPlacement())
                && failToShow.getDelayMs() >= minDelay;
    }

    private static boolean shouldStartTimer(String placement, boolean isInterstitialTimerFeatureEnabled, boolean isRewardedTimerFeatureEnabled) {
        if (placement == null || placement.isEmpty()) {
            return true;
        }

        switch (placement) {
            case "rewarded":
                return !isRewardedTimerFeatureEnabled;
            case "interstitial":
                return !isInterstitialTimerFeatureEnabled;
        }

        return true;
    }
}
