/*
 * Adapts a Pangle SDK rewarded video to the FadsKit rewarded-video listener.
 * loadWithSdkInitialized checks the extras, reads the placement and user id, builds an AdSlot and
 * starts an asynchronous load. mLoadRewardVideoAdListener receives the result: on success it
 * stores the ad and sets mIsLoaded, which hasVideoAvailable checks before showVideo attaches
 * mRewardAdInteractionListener and shows the ad. The playback callbacks go to the listener stored
 * at load time, and onRewardVerify fills the reward values returned by getRewardAmount and
 * getRewardType. onInvalidate drops the ad and the listener, so any callback that arrives later is
 * ignored by the null checks.
 */
package com.almedex.fadskit.sdk.ads.pangle;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class PangleAdRewardedVideo extends FadsCustomEventRewardedVideo {

    /**
     * Replaced by the map passed to loadWithSdkInitialized. The empty default only lasts until the
     * first load.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    /**
     * Set only when localExtras holds a BiddingDataModel instance under "bid_data_model". A value
     * of any other type under that key is ignored.
     */
    @Nullable
    private BiddingDataModel biddingDataModel = null;

    private static final String ADAPTER_NAME = "PangleAdRewardedVideo";
    /**
     * Assigned on each load and cleared by onInvalidate. Every callback null-checks it, so events
     * that arrive after invalidation are dropped.
     */
    @Nullable
    private FadsRewardedVideoListener fadsRewardedVideoListener;

    /**
     * hasVideoAvailable requires both this flag and a non-null mTTRewardVideoAd.
     */
    private boolean mIsLoaded;
    private String mPlacementId;
    private TTRewardVideoAd mTTRewardVideoAd;
    /**
     * Stays null until onRewardVerify reports a verified reward. Until then getRewardType and
     * getRewardAmount return null.
     */
    @Nullable
    private String rewardType = null;
    @Nullable
    private String rewardAmount = null;


    @Nullable
    @Override
    protected String getRewardAmount() {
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

    @Nullable
    @Override
    protected String getCreativeId() {
        return null;
    }

    /**
     * Either callback can end a load. onError reports LOAD_FAILED and logs the SDK's message.
     * onRewardVideoAdLoad marks the adapter loaded only for a non-null ad.
     */
    private TTAdNative.RewardVideoAdListener mLoadRewardVideoAdListener = new TTAdNative.RewardVideoAdListener() {
        @Override
        public void onError(int i, String s) {
            if (fadsRewardedVideoListener != null) {
                 fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
            }
            LogManager.Companion.log(LogMessages.REWARDED_LOAD_FAILED.getText(), s);
        }

        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {

            // A null ad is reported with the same LOAD_FAILED code as onError, and the adapter
            // stays unloaded.
            if (rewardVideoAd != null) {
                mIsLoaded = true;
                mTTRewardVideoAd = rewardVideoAd;
                if(fadsRewardedVideoListener != null){
                    fadsRewardedVideoListener.onRewardedVideoLoadSuccess();
                }
            } else {
                if (fadsRewardedVideoListener != null) {
                    fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.LOAD_FAILED);
                }
            }
        }
    };

    private TTRewardVideoAd.RewardAdInteractionListener mRewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

        @Override
        public void onAdShow() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoStarted();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoClicked();
            }
        }

        @Override
        public void onAdClose() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoClosed();
            }
        }

        @Override
        public void onVideoComplete() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoCompleted();
            }
        }

        // Playback errors reuse the load-failure callback, with VIDEO_PLAYBACK_ERROR as the
        // reason.
        @Override
        public void onVideoError() {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);
            }
        }

        @Override
        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
            // Only a verified reward overwrites the stored values. For example, b=true, i=10,
            // s="coins" gives getRewardAmount "10" and getRewardType "coins". The last two
            // arguments are not read.
            if (b) {
                rewardAmount = String.valueOf(i);
                rewardType = s;
            }
        }

        @Override
        public void onSkippedVideo() {

        }
    };

    @Override
    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(Activity activity, final FadsRewardedVideoListener fadsRewardedVideoListener, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
        this.localExtras = localExtras;
        this.fadsRewardedVideoListener = fadsRewardedVideoListener;

        // Missing or empty extras on either side end the load with a configuration failure.
        if(localExtras == null || localExtras.isEmpty() || (serverExtras == null || serverExtras.isEmpty())){
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        try {
            // The ad loader is created from the application context rather than from the activity.
            TTAdNative mTTAdNative = PangleAdapterConfiguration.getPangleSdkManager().createAdNative(activity.getApplicationContext());


            // A non-String value throws ClassCastException. The catch below logs it and reports a
            // load failure.
            mPlacementId = (String) this.localExtras.get("placementId");

            // TextUtils.isEmpty covers both a missing key (null) and "". Either case ends the load
            // with a configuration error and sends no request.
            if (TextUtils.isEmpty(mPlacementId)) {
                if (fadsRewardedVideoListener != null) {
                    fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
                return;
            }

            // A user id supplied in localExtras takes precedence over the repository's value. If
            // neither source supplies one, the id stays "".
            String user_id = "";
            if(localExtras.containsKey("user_id_client")){
                user_id =  (String) this.localExtras.get("user_id_client");
            } else {
                if (FadsKitServiceLocator.Companion.getServiceLocator() != null){
                    user_id =  FadsKitServiceLocator.Companion.getServiceLocator().fadsKitRepository().getFadsKitSetUserIdFromClient();
                }
            }

            if(localExtras.containsKey("bid_data_model")) {
                if(localExtras.get("bid_data_model") instanceof BiddingDataModel){
                    this.biddingDataModel= (BiddingDataModel) localExtras.get("bid_data_model");
                }
            }
            HashMap<String, String> keywords = null;
            if(biddingDataModel != null){
                if(!biddingDataModel.getBiddingValues().isEmpty()){
                    keywords = biddingDataModel.getBiddingValues();
                }
            }

            // The placement id becomes the code id, alongside the fixed 1080x1920 accepted image
            // size and the resolved user id.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPlacementId)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(user_id)
                    .withBid("")
                    .build();

            // The outcome arrives later in mLoadRewardVideoAdListener, not as a return value.
            mTTAdNative.loadRewardVideoAd(adSlot, mLoadRewardVideoAdListener);

        } catch (Exception e) {
            // Any exception in the block, including a bad cast of an extra, is logged and reported
            // as ADAPTER_CONFIGURATION_ERROR.
            LogManager.Companion.log(ADAPTER_NAME, " error Pangle: " + e.getLocalizedMessage());
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mTTRewardVideoAd != null && mIsLoaded;
    }

    @Override
    protected void showVideo() {

        final FadsKitServiceLocator fadsKitServiceLocator = FadsKitServiceLocator.Companion.getServiceLocator();

        // Showing needs a loaded ad and a current activity from the service locator. Otherwise
        // VIDEO_PLAYBACK_ERROR goes to the load-failure callback.
        if (hasVideoAvailable() && fadsKitServiceLocator != null && fadsKitServiceLocator.getActivity() != null) {
            // The interaction listener is attached before showRewardVideoAd so that the show
            // callbacks reach this adapter.
            mTTRewardVideoAd.setRewardAdInteractionListener(mRewardAdInteractionListener);
            mTTRewardVideoAd.showRewardVideoAd(fadsKitServiceLocator.getActivity());
        } else {
            if (fadsRewardedVideoListener != null) {
                fadsRewardedVideoListener.onRewardedVideoLoadFailure(LogMessages.VIDEO_PLAYBACK_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // With the ad cleared, hasVideoAvailable returns false even though mIsLoaded stays true.
        if (mTTRewardVideoAd != null) {
            mTTRewardVideoAd = null;
        }
        fadsRewardedVideoListener = null;

    }
}
