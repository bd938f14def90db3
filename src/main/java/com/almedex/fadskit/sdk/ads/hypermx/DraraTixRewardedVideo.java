/*
 * Adapts one DraraTix placement to the rewarded-video contract, acting as that placement's own
 * listener. A load stores the caller's listener and extras, picks the placement name from the
 * server extras, attaches this object to the placement and asks it to load. The placement's
 * callbacks then report availability, start, reward, close and errors back through the stored
 * listener, as long as one is attached. Availability checks and showing look the placement up
 * again by the stored name, and invalidation detaches both sides so later callbacks find no
 * listener.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.RewardedPlacementListener;
import com.draratix.android.sdk.placement.e;

import java.util.Map;

/**
 * Rewarded-video adapter that is also the listener of its own DraraTix placement; load, show and
 * reward events for that placement arrive through the methods below.
 */
class DraraTixRewardedVideo extends FadsCustomEventRewardedVideo implements RewardedPlacementListener {

    /**
     * Set on each load and cleared on invalidate; every callback checks it for null, so events
     * that arrive after invalidation are dropped or only logged.
     */
    @Nullable
    private FadsRewardedVideoListener fadsRewardedVideoListener = null;
    /**
     * Starts empty and is replaced only when the server extras carry a "placementName" key, so a
     * load without that key reuses the name from the previous load.
     */
    private String placementName = "";
    /**
     * Kept after invalidate, so a late availability callback can still read the liid for its
     * analytics event.
     */
    @Nullable
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Returns false on every call and reads none of its arguments.
        return false;
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardAmount() {
        // Holds a value only after a reward callback arrived while a listener was attached; until
        // then it is null.
        return rewardAmount;
    }

    @Nullable
    @Override
    protected String getRewardType() {
        return rewardType;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // DraraTix.INSTANCE is checked before the placement is asked, so this returns false rather
        // than throwing when there is no instance.
        return DraraTix.INSTANCE != null && DraraTix.INSTANCE.getPlacement(placementName).isAdAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull FadsRewardedVideoListener fadsRewardedVideoListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Both fields are stored before any work is done, so the catch block and the placement
        // callbacks can reach them even if the load throws.
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = fadsRewardedVideoListener;
        try {
            // An empty serverExtras map fails at once with INTERNAL_ERROR and never touches
            // DraraTix.
            if (!serverExtras.isEmpty()) {
                if (serverExtras.containsKey("placementName")) {
                    placementName = serverExtras.get("placementName");
                }
                // The listener is attached before the load starts, so availability results for
                // this load come back to this object.
                DraraTix.INSTANCE.getPlacement(placementName).setPlacementListener(this);
                DraraTix.INSTANCE.getPlacement(placementName).loadAd();
            } else {
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
        } catch (Exception e) {
            // Any exception from the placement lookup or load is logged with the server extras and
            // reported as INTERNAL_ERROR.
            LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), getClass().getName(), e.getLocalizedMessage(), serverExtras);
            if (this.fadsRewardedVideoListener != null) {
                this.fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
        }
    }

    @Nullable
    private String rewardAmount = null;
    @Nullable
    private String rewardType = null;

    @Override
    protected void onInvalidate() {
        // Detaches this object from the placement before the listener is cleared.
        DraraTix.INSTANCE.getPlacement(placementName).setPlacementListener(null);
        fadsRewardedVideoListener = null;
    }

    @Override
    protected void showVideo() {
        // Showing depends on the same availability check as hasVideoAvailable, so nothing happens
        // when no ad is ready.
        if (hasVideoAvailable()) {
            DraraTix.INSTANCE.getPlacement(placementName).showAd();
        }
    }

    @Override
    public void onAdAvailable(Placement placement) {
        // With no listener attached, the loaded ad is not reported; an analytics skip event
        // carrying the liid from the last load's extras is sent instead.
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
        } else {
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent(
                    "ad_rewarded_skip_cached",
                    "rewarded",
                    AdsParamsExtractor.getLiidNetwork(localExtras),
                    null
            );
        }
    }

    @Override
    public void onAdExpired(Placement placement) {
        e.do__2(this, placement);
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        // A not-available result is reported as REWARDED_LOAD_FAILED and always logged with the
        // placement.
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED);
        }
        LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), placement);
    }

    @Override
    public void onAdRewarded(Placement pl, String name, int amount) {
        if (fadsRewardedVideoListener != null) {
            // The amount is kept as its decimal text, so a reward of 5 is later returned as "5";
            // both reward fields are set before completion is reported so the listener can read
            // them.
            rewardAmount = String.valueOf(amount);
            rewardType = name;
            fadsRewardedVideoListener.onRewardedVideoCompleted();
        }
    }

    @Override
    public void onAdStarted(Placement pl) {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void onAdDisplayError(Placement placement, DraraTixErrors errs) {
        // A display error is reported through the load-failure callback with REWARDED_LOAD_FAILED,
        // and the error's enum name is logged.
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED);
        }
        LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), errs.name());
    }

    @Override
    public void onAdClosed(Placement placement, boolean completed) {
        if (fadsRewardedVideoListener != null) {
            fadsRewardedVideoListener.onRewardedVideoClosed();
        }
    }
}
