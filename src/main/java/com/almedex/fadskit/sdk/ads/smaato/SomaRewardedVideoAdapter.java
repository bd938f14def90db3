/*
 * Loads and shows a Smaato rewarded interstitial for the FadsKit rewarded-video framework, and
 * turns the SDK's events into FadsRewardedVideoListener calls. checkAndInitializeSdk does no
 * setup; loadWithSdkInitialized saves the listener and local extras, reads the ad space id from
 * the server extras and starts an asynchronous load. The inner event listener stores the loaded ad
 * and its creative id, which the readiness checks, getCreativeId and showVideo then use.
 * onInvalidate clears the ad, listener and creative id, so a load that finishes afterwards is
 * reported as a skipped cached ad instead of reaching a listener.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.Map;
import java.util.TreeMap;

public class SomaRewardedVideoAdapter extends FadsCustomEventRewardedVideo {

    @Nullable
    private FadsRewardedVideoListener listener = null;
    @Nullable
    private RewardedInterstitialAd rewardedVideo = null;
    /**
     * Holds the ad space id read by the last load, which is null when the key is absent.
     */
    private String adSpaceIdString = "";
    /**
     * Not cleared by onInvalidate, so a load that completes afterwards can still read the network
     * id from it for analytics.
     */
    private Map<String, Object> localExtras = null;
    /**
     * Copied from the ad once it loads rather than read from it on each call; null before a load
     * completes and after onInvalidate.
     */
    @Nullable
    private String creativeId = null;

    /**
     * Only a String stored under "sma_ub_unique_id" becomes the UB unique id; otherwise the
     * request uses default params.
     */
    @NonNull
    private AdRequestParams buildAdRequestParams(@NonNull Map<String, Object> localExtras) {
        final AdRequestParams.Builder builder = AdRequestParams.builder();

        final Object smartAdSpaceIdObject = localExtras.get("sma_ub_unique_id");

        if (smartAdSpaceIdObject instanceof String) {
            builder.setUBUniqueId((String) smartAdSpaceIdObject);
        }

        return builder.build();
    }

    @Nullable
    @Override
    protected String getCreativeId(){
        return creativeId;
    }

    /**
     * onAdReward receives only the ad, so there is no reward type or amount to report and both
     * getters return null.
     */
    @Nullable
    @Override
    protected String getRewardType() {
        return null;
    }

    @Nullable
    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Same condition as isReady: an ad stored by onAdLoaded that the SDK still reports
        // presentable.
        return rewardedVideo != null && rewardedVideo.isAvailableForPresentation();
    }

    @Override
    protected boolean isReady() {
        if (rewardedVideo != null) {
            return rewardedVideo.isAvailableForPresentation();
        }
        return false;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        // Returns false without doing any setup; the load itself starts in loadWithSdkInitialized.
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity, @NonNull final FadsRewardedVideoListener customEventRewardedVideoListener, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) throws Exception {
        try {
            this.localExtras = localExtras;
            this.listener = customEventRewardedVideoListener;
            // The case-insensitive copy lets "adSpaceId" match keys such as "adspaceid"; among
            // keys that differ only in case, the one copied last wins.
            final Map<String, Object> localServerExtras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            localServerExtras.putAll(serverExtras);

            // The cast cannot fail because every value came from a String map; a missing key gives
            // null, which the check below rejects along with an empty string.
            adSpaceIdString = (String) localServerExtras.get("adSpaceId");

            if (TextUtils.isEmpty(adSpaceIdString)) {
                if (customEventRewardedVideoListener != null) {
                    customEventRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // A new event listener is created for each load and receives this load's result and
            // its later show events.
            RewardedInterstitial.loadAd(adSpaceIdString, new RewardedInterstitialEventListener(), buildAdRequestParams(localExtras));

        } catch (Exception exception) {
            // Any exception while reading the extras or starting the load is reported as
            // ADAPTER_CONFIGURATION_ERROR.
            if (customEventRewardedVideoListener != null) {
                customEventRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // localExtras and adSpaceIdString stay in place; only the ad, listener and creative id are
        // cleared.
        rewardedVideo = null;
        listener = null;
        creativeId = null;
    }

    @Override
    protected void showVideo() {
        // Availability is checked again at show time; when no presentable ad exists, the listener
        // hears onRewardedVideoLoadFailure with ADAPTER_CONFIGURATION_ERROR.
        if (rewardedVideo != null && rewardedVideo.isAvailableForPresentation()) {
            rewardedVideo.showAd();
        } else {
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private class RewardedInterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull RewardedInterstitialAd interstitialAd) {
            // The creative id and ad are stored before the success callback, so getCreativeId and
            // isReady already reflect this ad inside it.
            creativeId = interstitialAd.getCreativeId();
            rewardedVideo = interstitialAd;
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess();
            } else {
                // With no listener attached, for example after onInvalidate, the loaded ad is
                // reported to analytics as skipped, tagged with the network id from localExtras.
                AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent(
                        "ad_rewarded_skip_cached",
                        "rewarded",
                        AdsParamsExtractor.getLiidNetwork(localExtras),
                        null);
            }
        }

        @Override
        public final void onAdFailedToLoad(@NonNull RewardedRequestError requestError) {
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
        }

        @Override
        public final void onAdError(@NonNull RewardedInterstitialAd interstitialAd, @NonNull RewardedError rewardedError) {
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(LogMessages.INTERNAL_ERROR);
            }
            // Logged even when no listener is attached, with the error enum's name as the detail.
            LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), rewardedError.name());
        }

        @Override
        public final void onAdStarted(@NonNull RewardedInterstitialAd interstitialAd) {
            if (listener != null) {
                listener.onRewardedVideoStarted();
            }
        }

        @Override
        public final void onAdReward(@NonNull RewardedInterstitialAd interstitialAd) {
            // The SDK's reward event is reported as completion, with no type or amount passed.
            if (listener != null) {
                listener.onRewardedVideoCompleted();
            }
        }

        @Override
        public final void onAdClosed(@NonNull RewardedInterstitialAd interstitialAd) {
            if (listener != null) {
                listener.onRewardedVideoClosed();
            }
        }

        @Override
        public final void onAdClicked(@NonNull RewardedInterstitialAd interstitialAd) {
            if (listener != null) {
                listener.onRewardedVideoClicked();
            }
        }

        @Override
        public final void onAdTTLExpired(@NonNull RewardedInterstitialAd interstitialAd) {
            // Expiry reports a load failure with AD_IS_EXPIRED while rewardedVideo stays set;
            // readiness then rests on the SDK's availability check.
            if (listener != null) {
                listener.onRewardedVideoLoadFailure(LogMessages.AD_IS_EXPIRED);
            }
        }
    }
}
