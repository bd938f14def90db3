package com.almedex.fadskit.sdk.api;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Delegate that FadsKit tells of fullscreen ads, rewards, analytics events and the banner's place.
 */
public interface FAdsKitListener {

    void FAdsKitStartedFullscreen();

    void FAdsKitEndedFullscreen();

    void FAdsShouldReward();

    void FAdsRewardedReady(boolean isReady);

    void FAdsEvent(@NonNull String eventName, @NonNull HashMap<String, String> params, int analyticsService);

    void FAdsBannerPosition(@NonNull View view, int widthInPixels, int heightInPixels);
}
