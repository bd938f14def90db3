/*
 * Loads and shows interstitials from a single DraraTix placement whose name is read from the
 * server extras. loadInterstitial stores the kit listener and local extras, registers the adapter
 * on the placement and starts a load. The SDK then answers through onAdAvailable or
 * onAdNotAvailable, and later through the start, close and display-error callbacks. placementName
 * is the state that isReady, showInterstitial and onInvalidate all rely on, so those calls act on
 * whichever placement the last load used. onInvalidate detaches the adapter, after which every
 * callback becomes a no-op.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;
import com.draratix.android.sdk.placement.e;

import java.util.Map;

/**
 * Interstitial adapter for a single DraraTix placement. It sets itself as the placement listener and
 * forwards placement events to the kit listener.
 */
class DraraTixInterstitial extends FadsCustomEventInterstitial implements PlacementListener {

    @Nullable
    private FadsCustomEventInterstitialListener eventInterstitialListener = null;
    /**
     * Keeps the value from an earlier load when the server extras lack "placementName".
     */
    private String placementName = "";
    @Nullable
    private Map<String, Object> localExtras = null;

    @Override
    protected boolean isReady() {
        // Readiness is asked of the SDK placement each time, not read from a stored flag.
        return (DraraTix.INSTANCE != null) && DraraTix.INSTANCE.getPlacement(placementName).isAdAvailable();
    }

    @Override
    protected void loadInterstitial(@NonNull Context launcherActivity, @NonNull FadsCustomEventInterstitialListener listener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        eventInterstitialListener = listener;
        try {
            // Empty server extras fail the load at once with a configuration error, without
            // contacting the SDK.
            if (!serverExtras.isEmpty()) {
                if (serverExtras.containsKey("placementName")) {
                    placementName = serverExtras.get("placementName");
                }
                // The listener is registered before loadAd, so the load result reaches this
                // adapter.
                DraraTix.INSTANCE.getPlacement(placementName).setPlacementListener(this);
                DraraTix.INSTANCE.getPlacement(placementName).loadAd();
            } else {
                eventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        } catch (Exception e) {
            // Any exception during setup or load is logged with the extras and reported to the kit
            // as a configuration error.
            LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), this.getClass().getName(), e.getLocalizedMessage(), serverExtras);
            if (eventInterstitialListener != null) {
                eventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    public void onAdAvailable(Placement placement) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialLoaded();
        } else {
            // When no kit listener is attached, for example after invalidation, an ad that still
            // arrives is recorded in analytics as a skipped cached ad.
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial", AdsParamsExtractor.getLiidNetwork(localExtras), null);
        }
    }

    @Override
    public void onAdClosed(Placement placement, boolean b) {
        // The boolean argument is ignored, so every close is reported as a dismissal.
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onAdDisplayError(Placement placement, DraraTixErrors draraTixErrors) {
        if (eventInterstitialListener != null) {
            // A display error is reported to the kit as a load failure.
            eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_LOAD_FAILED);
        }
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), draraTixErrors);
    }

    @Override
    public void onAdNotAvailable(Placement placement) {
        if (eventInterstitialListener != null) {
            // A no-fill result from the SDK is reported as a load failure.
            eventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_LOAD_FAILED);
        }
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), "onAdNotAvailable");
    }

    @Override
    public void onAdStarted(Placement placement) {
        if (eventInterstitialListener != null) {
            eventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    protected void onInvalidate() throws Exception {
        // Removing the placement listener and then nulling the kit listener stops later placement
        // events from reaching the kit.
        DraraTix.INSTANCE.getPlacement(placementName).setPlacementListener(null);
        eventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() throws Exception {
        // When the placement has no ad available, nothing is shown and no failure is reported.
        if (isReady()) {
            DraraTix.INSTANCE.getPlacement(placementName).showAd();
        }
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        // Creative id and revenue are not provided by this adapter, so both getters return null.
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    public void onAdExpired(Placement placement) {
        // Falls back to the listener interface's default implementation.
        e.do__2(this, placement);
    }
}
