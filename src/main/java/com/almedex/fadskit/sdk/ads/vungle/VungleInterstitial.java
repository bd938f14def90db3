/*
 * Adapts Vungle full-screen ads to the FadsKit interstitial contract. loadInterstitial saves the
 * listener and placement id, builds a fresh AdConfig and calls Vungle.loadAd with this object as
 * the callback, and onAdLoad and onError report the outcome. showInterstitial plays the placement
 * only when the shared router says it is playable, and the SDK then drives the shown, impression,
 * click and dismissed notifications through the PlayAdCallback methods. onInvalidate clears the
 * listener and config, after which playback callbacks report nothing and a late load is recorded
 * as a skipped cached ad.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VungleInterstitial extends FadsCustomEventInterstitial implements LoadAdCallback, PlayAdCallback {

    /**
     * Log tag.
     */
    private static final String ADAPTER_NAME = VungleInterstitial.class.getSimpleName();

    private static final String APP_ID_KEY = "appId";

    private static final String PLACEMENT_ID_KEY = "placementId";

    private static final String PLACEMENT_IDS_KEY = "pids";

    @Deprecated
    public static final String AD_ORIENTATION_KEY = "vungleAdOrientation";

    @Deprecated
    public static final String FLEX_VIEW_CLOSE_TIME_KEY = "vungleFlexViewCloseTimeInSec";

    @Deprecated
    public static final String ORDINAL_VIEW_COUNT_KEY = "vungleOrdinalViewCount";

    @Deprecated
    public static final String SOUND_ENABLED_KEY = "vungleSoundEnabled";

    // -----------------------------------------------------------------
    // Member Variables
    // -----------------------------------------------------------------

    private AdConfig mAdConfig;
    /**
     * Placement id loaded by this instance, used by isReady and showInterstitial.
     */
    private String mPlacementId;
    private FadsCustomEventInterstitial.FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener;
    /**
     * Static, so all instances share one reference; each constructor reassigns it from
     * VungleRouter.getInstance.
     */
    private static VungleRouter sVungleRouter;
    private Map<String, Object> localExtras = null;
    /**
     * Gates showInterstitial: playback is attempted only while it is false, and loadInterstitial
     * clears it before each load.
     */
    private final AtomicBoolean isBiddingAd = new AtomicBoolean(false);
    private String creativeId = null;

    public VungleInterstitial() {
        sVungleRouter = VungleRouter.getInstance();
    }

    @Override
    public void creativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    protected String getCreativeId() {
        return creativeId;
    }

    @Override
    protected boolean isReady() {
        // False when the router is missing or reports the loaded placement as not playable.
        return sVungleRouter != null && sVungleRouter.isAdPlayableForPlacement(mPlacementId);
    }

    @Override
    protected void loadInterstitial(@NonNull Context context, @NonNull FadsCustomEventInterstitialListener fadsCustomEventInterstitialListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverParameters) {
        this.localExtras = localExtras;
        this.fadsCustomEventInterstitialListener = fadsCustomEventInterstitialListener;
        // If the key is absent the id from an earlier load is kept, or stays null on a fresh
        // instance.
        if (serverParameters.containsKey(PLACEMENT_ID_KEY)) {
            mPlacementId = serverParameters.get(PLACEMENT_ID_KEY);
        }
        // A new config on each load, so settings from a previous load do not carry over;
        // showInterstitial passes this config to playAd.
        mAdConfig = new AdConfig();
        mAdConfig.setAdOrientation(2);
        isBiddingAd.set(false);
        //load ad
        Vungle.loadAd(mPlacementId, this);
    }

    @Override
    public void onAdStart(@NonNull String placementID) {
        if (fadsCustomEventInterstitialListener != null) {
            // The start of playback is reported as the interstitial being shown.
            fadsCustomEventInterstitialListener.onInterstitialShown();
        }
    }

    @Override
    public void onAdEnd(String placementID, boolean wasSuccessfulView,
                        boolean wasCallToActionClicked) {
    }

    @Override
    public void onAdEnd(String placementID) {
        // Only this single-argument end callback reports dismissal; the three-argument overload
        // does nothing.
        if (fadsCustomEventInterstitialListener != null) {
            fadsCustomEventInterstitialListener.onInterstitialDismissed();
        }
    }

    @Override
    public void onAdLeftApplication(String placementID) {
        //do nothing
    }

    @Override
    public void onAdRewarded(String placementID) {
    }

    @Override
    public void onAdClick(String placementID) {
        if (fadsCustomEventInterstitialListener != null) {
            fadsCustomEventInterstitialListener.onInterstitialClicked();
        }
        // The placement id is passed as the argument to the log format.
        LogManager.Companion.log(ADAPTER_NAME + " %s click: ", placementID);
    }

    @Override
    public void onAdViewed(String placementID) {
        // The impression is reported when the SDK signals the ad was viewed, separately from
        // onAdStart.
        if (fadsCustomEventInterstitialListener != null) {
            fadsCustomEventInterstitialListener.onInterstitialImpression();
        }
    }

    @Override
    public void onAdLoad(String placementID) {
        // A load that completes after invalidation finds no listener, so it is counted through the
        // skipped cached ad analytics event with the network liid taken from the saved extras.
        if (fadsCustomEventInterstitialListener != null) {
            fadsCustomEventInterstitialListener.onInterstitialLoaded();
        } else {
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached", "interstitial", AdsParamsExtractor.getLiidNetwork(localExtras),null);
        }
    }

    @Override
    public void onError(String placementID, VungleException exception) {
        if (fadsCustomEventInterstitialListener != null) {
            // Every SDK error, whatever its cause, reaches the listener as the same request
            // failure message.
            fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.INTERSTITIAL_REQUEST_FAILED);
        }
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), exception.getLocalizedMessage());
    }

    @Override
    protected void onInvalidate() {
        //Nulling out variables to prevent memory leaks
        mAdConfig = null;
        // After this, show, click, impression and dismiss callbacks have no listener to reach.
        fadsCustomEventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() {
        // A placement that is not playable is reported as a show failure; a playable one still
        // needs a non-null placement id, otherwise the same failure is reported.
        if (sVungleRouter.isAdPlayableForPlacement(mPlacementId)) {
            if (!isBiddingAd.get()) {
                if (mPlacementId != null) {
                    // Passes this object as the PlayAdCallback so playback events reach the
                    // listener methods above.
                    Vungle.playAd(mPlacementId, mAdConfig, VungleInterstitial.this);
                } else if (fadsCustomEventInterstitialListener != null) {
                    //Indicate that playing the ad failed.
                    fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
                }
            }
        } else {
            //Indicate that playing the ad failed.
            if (fadsCustomEventInterstitialListener != null) {
                fadsCustomEventInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
        }
    }

    @Override
    protected String getRevenue() {
        // No revenue value is supplied for this network.
        return null;
    }

}
