/*
 * Adapts Audience Network rewarded video ads to the kit's rewarded-video adapter contract.
 * loadBidding requests a bidder token through FacebookBidding, using a BidderTokenCallback that
 * carries the server settings. loadWithSdkInitialized builds a RewardedVideoAd for the placement
 * and loads it, adding a bid payload when the local extras hold a BiddingDataModel. The adapter is
 * its own ad listener and forwards load, impression, click, completion and close events to a
 * weakly held kit listener. onInvalidate detaches the listeners, destroys the ad and drops the bid
 * model, so a later call must load again before showVideo can show anything.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookRewardedVideoFads extends FadsCustomEventRewardedVideo implements RewardedVideoAdExtendedListener {

    /**
     * Used only as the prefix of the impression log line.
     */
    private final String ADAPTER_NAME = FacebookRewardedVideoFads.class.getSimpleName();
    /**
     * This is an instance field, not a static one, so the once-only initialization in
     * checkAndInitializeSdk is tracked separately for each adapter object.
     */
    private AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    @Nullable
    private RewardedVideoAd mRewardedVideoAd = null;
    private String mPlacementId = "";
    @Nullable
    private WeakReference<FadsRewardedVideoListener> listener = null;
    @Nullable
    private BiddingDataModel biddingDataModel = null;
    @Nullable
    private Map<String, Object> localExtras = null;

    @Override
    protected BiddingDataModel biddingDataModel() {
        return biddingDataModel;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        // Initializes the Audience Network SDK only on the first call.
        final boolean shouldInitializeSdk = !sIsInitialized.getAndSet(true);
        if (shouldInitializeSdk) {
            AudienceNetworkAds.initialize(launcherActivity);
        }
        // getAndSet returns true only for the call that performed initialization, and false for
        // every later call on the same instance.
        return shouldInitializeSdk;
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded() && !mRewardedVideoAd.isAdInvalidated();
    }

    @Override
    protected boolean isReady() {
        return hasVideoAvailable();
    }

    @Override
    protected void loadBidding(@NonNull FadsRewardedVideoListener listenerAlmedex, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        try {
            String appId = serverExtras.get("appId");
            String placementId = serverExtras.get("placementId");
            // A missing "isTest" key gives false, and only a value that parses to exactly 1 gives
            // true. A non-numeric value throws NumberFormatException, which the catch below
            // reports as a bidding error.
            boolean isTest = (serverExtras.containsKey("isTest") && Integer.parseInt(serverExtras.get("isTest")) == 1);
            FadsKitServiceLocator locator = FadsKitServiceLocator.Companion.getServiceLocator();
            // Without a service locator or an activity, no token is requested and the listener
            // receives no callback.
            if (locator != null && locator.getActivity() != null) {
                // The callback stores the listener, appId, placementId, localExtras and test flag,
                // and BidderRewardSafeTask later reads fields with those names.
                FacebookBidding.refreshBidderToken(locator.getActivity(), new BidderTokenCallback(this, locator, listenerAlmedex, appId, placementId, localExtras, isTest));
            }
        } catch (Throwable e) {
            if (listenerAlmedex != null) {
                listenerAlmedex.onBiddingError(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR, e.getLocalizedMessage());
            }
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_INITIALIZE_BIDDER_ERROR.getText(), e.getLocalizedMessage());
        }
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity launcherActivity, @NonNull FadsRewardedVideoListener listener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.listener = new WeakReference<>(listener);
        // The assignment inside the condition updates mPlacementId even when the new id is null or
        // empty, but a new ad is built only for a non-empty id. With empty server extras, or no
        // usable id, any earlier mRewardedVideoAd is reused.
        if (!serverExtras.isEmpty() && !TextUtils.isEmpty(mPlacementId = serverExtras.get("placementId"))) {
            mRewardedVideoAd = new RewardedVideoAd(launcherActivity, mPlacementId);
        }

        if (mRewardedVideoAd != null) {
            String bid = null;
            // Only a BiddingDataModel stored under "bid_data_model" supplies a bid. Otherwise bid
            // stays null and biddingDataModel keeps any earlier value.
            if (localExtras.containsKey("bid_data_model") && localExtras.get("bid_data_model") instanceof BiddingDataModel) {
                biddingDataModel = (BiddingDataModel) localExtras.get("bid_data_model");
                bid = ((biddingDataModel == null) || biddingDataModel.getBidWithNotification() == null) ? null : biddingDataModel.getBidWithNotification().getPayload();
            }

            // The adapter registers itself as the ad listener, so the load result arrives at
            // onAdLoaded or onError.
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder myConfig = mRewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(this);
            // A non-empty bid loads the auction winner's ad, and a null or empty bid loads a plain
            // placement ad.
            if (!TextUtils.isEmpty(bid)) {
                mRewardedVideoAd.loadAd(myConfig.withBid(bid).build());
                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), bid);
            } else {
                mRewardedVideoAd.loadAd(myConfig.build());
                LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_EVENT.getText(), this.getClass().getName(), null);
            }
        }
    }

    @Override
    protected void notifyBidderLoss() {
        // With no bid notification there is nothing to report, so the stored model is left as it
        // is.
        if ((biddingDataModel == null) || (biddingDataModel.getBidWithNotification() == null)) return;
        try {
            biddingDataModel.getBidWithNotification().notifyLoss();
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), biddingDataModel);
            // The model is cleared only after a successful loss notice, so a notice that throws
            // leaves the model in place.
            biddingDataModel = null;
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_LOSS.getText(), e.getLocalizedMessage());
        }
    }

    @Override
    protected void notifyBidderWin(BiddingDataModel fbWinner) {
        // A win is reported on the model passed in, not the stored one, and that model is not
        // cleared afterwards.
        if ((fbWinner == null) || (fbWinner.getBidWithNotification() == null)) return;
        try {
            fbWinner.getBidWithNotification().notifyWin();
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), fbWinner);
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.BIDDING_FACEBOOK_NOTIFY_BID_WIN.getText(), e.getLocalizedMessage());
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoClicked();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // If the listener was never set or has been collected, the loaded ad is recorded in
        // analytics as a skipped cached ad instead.
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoLoadSuccess();
        } else {
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_rewarded_skip_cached", "rewarded", AdsParamsExtractor.getLiidNetwork(localExtras), null);
        }
        LogManager.Companion.log(LogMessages.REWARDED_CACHED.getText(), getClass().getName(), listener);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (listener != null && listener.get() != null) {
            // Every load error reaches the kit as the generic LOAD_FAILED, and the SDK's own
            // message goes only to the log.
            listener.get().onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
        }
        if (adError != null) {
            LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), adError.getErrorMessage());
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        if (listener != null && listener.get() != null) {
            // The SDK's impression callback is what reports the video to the kit as started.
            listener.get().onRewardedVideoStarted();
        }
        LogManager.Companion.log(ADAPTER_NAME + " onLoggingImpression: " + LogMessages.SHOW_SUCCESS);
    }

    @Override
    public void onRewardedVideoClosed() {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (listener != null && listener.get() != null) {
            listener.get().onRewardedVideoCompleted();
        }
    }

    @Override
    public void onRewardedVideoActivityDestroyed() {

    }

    @Override
    protected void onInvalidate() {
        // The listener is also cleared on FacebookBidding. Destroying and nulling the ad makes
        // hasVideoAvailable return false until the next load.
        listener = null;
        FacebookBidding.setRewardedVideoListener(null);
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
            mRewardedVideoAd = null;
        }
        biddingDataModel = null;
    }

    @Override
    protected void onInvalidateBidding() {
        // Only the bidding listener is detached here, and the loaded ad and the bid model stay in
        // place.
        FacebookBidding.setRewardedVideoListener(null);
    }

    @Override
    protected void showVideo() {
        // Only an ad that is loaded and not invalidated is shown; otherwise the call only logs the
        // availability check.
        if (mRewardedVideoAd != null && hasVideoAvailable()) {
            mRewardedVideoAd.show();
        }
        LogManager.Companion.log(LogMessages.REWARDED_CLICK_TO_SHOW_ADAPTER_CALLBACK.getText(), this.getClass().getName(), hasVideoAvailable());
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        // Creative id, revenue and reward details are not provided by this adapter, so each of
        // these getters returns null.
        return null;
    }

    @Nullable
    @Override
    protected String getRevenue() {
        return null;
    }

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
}
