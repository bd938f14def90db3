/*
 * Callback contract, keyed by placement ID, for ad start, end, click, reward, leaving the app,
 * play failure with a reason, and availability changes.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import androidx.annotation.NonNull;

public interface VungleRouterListener {

    void onAdEnd(String placementId);

    void onAdStart(@NonNull String placementId);

    void onUnableToPlayAd(@NonNull String placementId, String reason);

    void onAdRewarded(String placementId);

    void onAdAvailabilityUpdate(@NonNull String placementId, boolean isAdAvailable);

    void onAdClick(String placementId);

    void onAdLeftApplication(String placementId);
}
