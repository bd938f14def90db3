/*
 * Adapts the Vungle SDK to the custom rewarded-video contract by loading with Vungle.loadAd,
 * playing with Vungle.playAd and relaying Vungle's callbacks to a weakly held listener.
 * checkAndInitializeSdk only stores localExtras. loadWithSdkInitialized then takes the placement
 * id from serverExtras, checks that the shared router reports Vungle initialized, and starts the
 * load with this object as callback. onAdLoad reports success, or sends an analytics skip event
 * when no listener is left. showVideo plays only when the router reports the placement playable
 * and the bidding flag is off. mPlacementId, set during load, is what hasVideoAvailable and
 * showVideo query later.
 */
package com.almedex.fadskit.sdk.ads.vungle;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements both Vungle callback interfaces, so this same instance is passed as the callback to
 * both loadAd and playAd.
 */
public class VungleRewardedVideo extends FadsCustomEventRewardedVideo implements LoadAdCallback, PlayAdCallback {

    // The tag used for logging.
    private static final String ADAPTER_NAME = VungleRewardedVideo.class.getSimpleName();

    // The keys used in serverExtras.
    private static final String APP_ID_KEY = "appId";
    private static final String PLACEMENT_ID_KEY = "placementId";

    // The default placement Id.
    private static final String VUNGLE_NETWORK_ID_DEFAULT = "placementId";
    // The default app Id.
    private static final String VUNGLE_DEFAULT_APP_ID = "appId";


    /**
     * Captured by checkAndInitializeSdk and read only in onAdLoad's analytics branch; it stays
     * null if that method never ran.
     */
    private Map<String, Object> localExtras = null;
    /**
     * Reset to false before every load and on invalidate; showVideo plays only while it is false.
     */
    private final AtomicBoolean isBiddingAd = new AtomicBoolean(false);
    /**
     * Null until creativeId(String) is called; getCreativeId returns it unchanged.
     */
    private String creativeId = null;
    /**
     * Starts as the default constant and is overwritten from serverExtras on each load, so a query
     * before the first load checks the default key.
     */
    @NonNull
    private String mPlacementId = VUNGLE_NETWORK_ID_DEFAULT;
    /**
     * Per instance, so callbacks reach the listener of the instance that loaded. It is held
     * weakly, so once the owner drops the listener, callbacks are skipped without error.
     */
    private WeakReference<FadsRewardedVideoListener> listener;
    /**
     * Static and shared by every instance; each constructor reassigns it from
     * VungleRouter.getInstance().
     */
    private static VungleRouter sVungleRouter = null;
    /**
     * One config object per instance, used for both the load and the play call, so the orientation
     * set during load also applies to playback.
     */
    private final AdConfig config = new AdConfig();

    public VungleRewardedVideo() {
        sVungleRouter = VungleRouter.getInstance();
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // Only stores the extras for later analytics and returns false without touching the Vungle
        // SDK.
        this.localExtras = localExtras;
        return false;
    }

    @Override
    protected String getRewardType() {
        return null;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    public void creativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    protected String getCreativeId() {
        return creativeId;
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected boolean hasVideoAvailable() {
        // False when no router exists; otherwise the router decides whether the current
        // mPlacementId can be played.
        return sVungleRouter != null && sVungleRouter.isAdPlayableForPlacement(mPlacementId);
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull FadsRewardedVideoListener listener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // The listener is wrapped before validation so that a configuration failure can still be
        // reported to it.
        this.listener = new WeakReference<>(listener);

        if(!validateIdsInServerExtras(serverExtras)) {
            if(this.listener != null && this.listener.get() != null)
                this.listener.get().onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Loads only when the router says Vungle is initialized; otherwise the listener gets a
        // configuration error and a no-fill is logged.
        if (sVungleRouter != null && sVungleRouter.isVungleInitialized()) {
            config.setAdOrientation(2);
            isBiddingAd.set(false);
            // The result arrives asynchronously in onAdLoad or onError on this object.
            Vungle.loadAd(mPlacementId, config, this);
        } else {
            if(this.listener != null && this.listener.get() != null)
                this.listener.get().onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            LogManager.Companion.log(LogMessages.LOAD_FAILED.getText(), ADAPTER_NAME, LogMessages.NETWORK_NO_FILL.getText());
            return;
        }

    }

    @Override
    protected void showVideo() {
        // There are three outcomes: not playable reports SHOW_FAILED; playable and not bidding
        // plays; playable while bidding does nothing and sends no callback.
        if (hasVideoAvailable()) {
            if (!isBiddingAd.get()) {
                if (mPlacementId != null) {
                    // Playback progress comes back through onAdViewed, onAdRewarded, onAdClick and
                    // onAdEnd.
                    Vungle.playAd(mPlacementId, config, this);
                } else {
                    if(listener != null && listener.get() != null)
                        listener.get().onRewardedVideoLoadFailure(LogMessages.SHOW_FAILED);
                }
            }
        } else {
            if(listener != null && listener.get() != null)
                listener.get().onRewardedVideoLoadFailure(LogMessages.SHOW_FAILED);
        }
    }

    @Override
    protected void onInvalidate() {
        // Resetting the bidding flag here means a reused instance is not blocked from showing.
        isBiddingAd.set(false);
        // Clears the listener of this instance. After this, a late onAdLoad takes the
        // analytics branch instead.
        listener = null;
    }

    @Override
    public void onAdStart(@NonNull String s) {
    }

    /**
     * No-op; closing is reported by the single-argument onAdEnd below.
     */
    @Override
    public void onAdEnd(@NonNull String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
    }

    @Override
    public void onAdLoad(String s) {
        // When the listener is gone, the loaded ad is reported as skipped, with the network value
        // taken from the stored localExtras.
        if(listener != null && listener.get() != null) {
            listener.get().onRewardedVideoLoadSuccess();
        } else {
            AnalyticsSkippedCachedAdUseCase useCase = AnalyticsSkippedCachedAdUseCase.INSTANCE;
            useCase.sendEvent("ad_rewarded_skip_cached", "rewarded", AdsParamsExtractor.getLiidNetwork(localExtras), null);
        }
    }

    @Override
    public void onError(String placementId, @NonNull VungleException exception) {
        // One method serves both callback interfaces, so playback errors are also reported as
        // REWARDED_LOAD_FAILED.
        if(listener != null && listener.get() != null)
            listener.get().onRewardedVideoLoadFailure(LogMessages.REWARDED_LOAD_FAILED);
        LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), exception.getLocalizedMessage());
    }

    @Override
    public void onAdViewed(String s) {
        if(listener != null && listener.get() != null)
            listener.get().onRewardedVideoStarted();
    }

    @Override
    public void onAdLeftApplication(String s) {
    }

    @Override
    public void onAdRewarded(String placementReferenceId) {
        if(listener != null && listener.get() != null)
            listener.get().onRewardedVideoCompleted();
    }

    @Override
    public void onAdClick(String placementReferenceId) {
        if(listener != null && listener.get() != null)
            listener.get().onRewardedVideoClicked();
        LogManager.Companion.log(LogMessages.CLICKED.getText(), ADAPTER_NAME);
    }

    @Override
    public void onAdEnd(String placementId) {
        if(listener != null && listener.get() != null)
            listener.get().onRewardedVideoClosed();
    }

    /**
     * mPlacementId is overwritten before the check, even with an invalid value. For example,
     * {"placementId": ""} sets it to "" and returns false. A missing key keeps the previous id and
     * returns false.
     */
    private boolean validateIdsInServerExtras(Map<String, String> serverExtras) {
        // Takes the placement id from serverExtras; fails when the key is missing.
        if (serverExtras.containsKey(PLACEMENT_ID_KEY)) {
            mPlacementId = serverExtras.get(PLACEMENT_ID_KEY);
            return mPlacementId == null || !mPlacementId.isEmpty();
        } else {
            return false;
        }

    }


}
