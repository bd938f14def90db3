/*
 * Adapts a BidMachine rewarded ad to the kit's rewarded video contract. checkAndInitializeSdk
 * starts nothing; it returns BidMachine.isInitialized, so it is true only after the network's
 * initialization has completed. loadWithSdkInitialized creates a RewardedAd with this object as
 * listener and loads it. The SDK callbacks map onto the FadsRewardedVideoListener: impression
 * becomes started, reward becomes completed, and expiry or a show failure becomes a load failure
 * with SHOW_FAILED.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import io.bidmachine.BidMachine;
import io.bidmachine.IAd;
import io.bidmachine.rewarded.RewardedAd;
import io.bidmachine.rewarded.RewardedListener;
import io.bidmachine.rewarded.RewardedRequest;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineRewarded extends FadsCustomEventRewardedVideo implements RewardedListener {

    private FadsRewardedVideoListener listener = null;
    private RewardedAd rewardedAd = null;
    /**
     * Used only to supply the line item ID to the skipped-cached event.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    @Nullable
    @Override
    protected String getCreativeId() {
        return rewardedAd != null ? (rewardedAd.getAuctionResult() != null ? rewardedAd.getAuctionResult().getCreativeId() : null) : null;
    }

    /**
     * No reward amount or type is reported for this network; both getters return null.
     */
    @Nullable
    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardType() {
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return rewardedAd != null ? (rewardedAd.getAuctionResult() != null ? String.valueOf(rewardedAd.getAuctionResult().getPrice()) : null) : null;
    }

    /**
     * Returns true only after BidMachine initialization has completed; no initialization is
     * started here.
     */
    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras) throws Exception {
        return BidMachine.isInitialized();
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Needs a loaded ad that the SDK can still show; isReady reuses this check.
        return rewardedAd != null && rewardedAd.isLoaded() && rewardedAd.canShow();
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity launcherActivity,
                                          @NonNull FadsRewardedVideoListener listener,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.listener = listener;

        // The request uses default settings with no extra parameters.
        RewardedRequest rewardedRequest = new RewardedRequest.Builder().build();
        rewardedAd = new RewardedAd(launcherActivity);
        rewardedAd.setListener(this);
        rewardedAd.load(rewardedRequest);
    }

    @Override
    protected void onInvalidate() {
        // Clearing the listener before destroy means callbacks raised during or after destroy are
        // not forwarded.
        listener = null;
        if (rewardedAd != null) {
            rewardedAd.destroy();
        }
    }

    @Override
    protected void showVideo() {
        // Show is skipped when the ad cannot be shown, but the log line below is written either
        // way.
        if (rewardedAd != null && rewardedAd.canShow()) {
            rewardedAd.show();
        }
        LogManager.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(),
                getClass().getName(),
                listener);
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        // A null listener means invalidation came before the load finished, so the ad is only
        // counted as skipped-cached.
        if (listener != null) {
            listener.onRewardedVideoLoadSuccess();
        } else {
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_rewarded_skip_cached", "rewarded", AdsParamsExtractor.getLiidNetwork(localExtras), null);
        }
        LogManager.Companion.log(LogMessages.REWARDED_CACHED.getText(),
                BidMachineRewarded.this.getClass().getName(),
                listener);
    }

    @Override
    public void onAdLoadFailed(@NonNull RewardedAd rewardedAd,
                               @NonNull BMError error) {
        if (listener != null) {
            listener.onRewardedVideoLoadFailure(LogMessages.REWARDED_STATE_LOADING_ERROR);
        }
        LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(),
                error.getMessage());
    }

    public void onAdShown(@NonNull IAd iAd) {
        onAdShown((RewardedAd) iAd);
    }

    /**
     * The impression, not onAdShown, is what tells the kit the video started.
     */
    @Override
    public void onAdImpression(@NonNull RewardedAd rewardedAd) {
        if (listener != null) {
            listener.onRewardedVideoStarted();
        }
    }

    public void onAdShown(@NonNull RewardedAd rewardedAd) {

    }

    @Override
    public void onAdClicked(@NonNull RewardedAd rewardedAd) {
        if (listener != null) {
            listener.onRewardedVideoClicked();
        }
    }

    @Override
    public void onAdClosed(@NonNull RewardedAd rewardedAd, boolean b) {
        if (listener != null) {
            listener.onRewardedVideoClosed();
        }
    }

    /**
     * Expiry follows the show-failure path.
     */
    @Override
    public void onAdExpired(@NonNull RewardedAd rewardedAd) {
        onAdShowFailed(rewardedAd, BMError.Expired);
    }

    @Override
    public void onAdShowFailed(@NonNull RewardedAd rewardedAd,
                               @NonNull BMError bmError) {
        // Show failures are reported through the load-failure callback with SHOW_FAILED.
        if (listener != null) {
            listener.onRewardedVideoLoadFailure(LogMessages.SHOW_FAILED);
        }
    }

    /**
     * The reward is reported as completion of the video, with no amount or type.
     */
    @Override
    public void onAdRewarded(@NonNull RewardedAd rewardedAd) {
        if (listener != null) {
            listener.onRewardedVideoCompleted();
        }
    }

}
