/*
 * Loads and shows a BidMachine video interstitial for the kit's custom interstitial contract.
 * loadInterstitial creates an InterstitialAd, registers this object as its listener and starts a
 * video-only request. The SDK callbacks forward load, impression, click, dismiss and failure
 * events to the stored listener. isReady reports whether the loaded ad is still valid, and
 * showInterstitial shows it only if the SDK allows. onInvalidate destroys the ad and clears the
 * listener, so late callbacks are dropped or counted as skipped.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.AdContentType;
import io.bidmachine.IAd;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineInterstitial extends FadsCustomEventInterstitial implements InterstitialListener {

    private FadsCustomEventInterstitialListener customEventInterstitialListener = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Kept only so the skipped-cached event in onAdLoaded can report the line item ID.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    @Override
    protected String getCreativeId() {
        // Null until an ad object with an auction result exists; the price in getRevenue follows
        // the same rule.
        return interstitialAd != null ? (interstitialAd.getAuctionResult() != null ? interstitialAd.getAuctionResult().getCreativeId() : null) : null;
    }

    @Override
    protected String getRevenue() {
        return interstitialAd != null ? (interstitialAd.getAuctionResult() != null ? String.valueOf(interstitialAd.getAuctionResult().getPrice()) : null) : null;
    }

    @Override
    protected boolean isReady() {
        // Ready means loaded and not yet expired; it is false before the first load and after
        // invalidation.
        return interstitialAd != null && interstitialAd.isLoaded() && !interstitialAd.isExpired();
    }

    @Override
    protected void loadInterstitial(@NonNull Context context,
                                    @NonNull FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener,
                                    @NonNull Map<String, Object> localExtras,
                                    @NonNull Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.customEventInterstitialListener = fadsCustomEventInterstitialListener;

        // The request asks only for video content.
        InterstitialRequest interstitialRequest = new InterstitialRequest.Builder()
                .setAdContentType(AdContentType.Video)
                .build();

        // Each call creates a new ad and overwrites the field; the listener is attached before
        // load so the load's callbacks reach this object.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(this);
        interstitialAd.load(interstitialRequest);
    }

    @Override
    protected void onInvalidate() {
        // Destroy releases the SDK ad; nulling the field makes isReady false and the getters
        // return null.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        customEventInterstitialListener = null;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        // A null listener means invalidation came before the load finished, so the ad is only
        // counted by a skipped-cached analytics event.
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialLoaded();
        } else {
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached",
                    "interstitial",
                    AdsParamsExtractor.getLiidNetwork(localExtras),
                    null);
        }
    }

    @Override
    public void onAdLoadFailed(@NonNull InterstitialAd interstitialAd,
                               @NonNull BMError error) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(),
                error.getMessage());
    }

    /**
     * Routes the generic IAd callback to the InterstitialAd overload, which does nothing.
     */
    public void onAdShown(@NonNull IAd iAd) {
        onAdShown((InterstitialAd) iAd);
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialImpression();
        }
    }

    public void onAdShown(@NonNull InterstitialAd interstitialAd) {

    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialClicked();
        }
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd interstitialAd, boolean b) {
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialDismissed();
        }
    }

    /**
     * Expiry takes the show-failure path, so the kit sees INTERSTITIAL_REQUEST_FAILED.
     */
    @Override
    public void onAdExpired(@NonNull InterstitialAd interstitialAd) {
        onAdShowFailed(interstitialAd, BMError.Expired);
    }

    @Override
    public void onAdShowFailed(@NonNull InterstitialAd interstitialAd,
                               @NonNull BMError bmError) {
        // Show failures use the same message as load failures, so the kit cannot tell the two
        // apart by message.
        if (customEventInterstitialListener != null) {
            customEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        LogManager.Companion.log(BidMachineInterstitial.this.getClass().getName() + bmError.getMessage());
    }

    @Override
    protected void showInterstitial() {
        // If the SDK reports the ad cannot be shown, nothing happens and no callback is sent.
        if (interstitialAd != null && interstitialAd.canShow()) {
            interstitialAd.show();
        }
    }

}
