/*
 * Runs a header-bidding request for a rewarded video slot and passes the result to the rewarded
 * listener, following the same steps as the interstitial adapter. loadBidding keeps the listener
 * and extras, builds an ad unit from configId with a fixed parameter set, and forwards optional
 * custom_bid_sdk data to PrebidBiddingUtils.setUpTokens. It then starts the request with the
 * shared keyword map and onCompleteListener. The callback adds a liid_network keyword and reports
 * either success or the result code as a bidding error. onInvalidate clears the ad unit, the
 * callback, the listener and the keywords.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedVideo;
import com.almedex.fadskit.sdk.rewardedvideo.FadsRewardedVideoListener;
import com.almedex.prebidsdk.a0;
import com.almedex.prebidsdk.b0_2;
import com.almedex.prebidsdk.i0;
import com.almedex.prebidsdk.p;
import com.almedex.prebidsdk.v_2;
import com.almedex.prebidsdk.w;
import com.almedex.prebidsdk.y_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class PrebidRewardedVideo extends FadsCustomEventRewardedVideo {

    @Nullable
    private w rewardedVideoAdUnit = null;
    @Nullable
    private FadsRewardedVideoListener listener = null;
    /**
     * One instance serves the request call, the callback's liid_network entry and the
     * BiddingDataModel passed to the listener; onInvalidate empties it.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    /**
     * Assigned at the start of every loadBidding call, before the configId check, so the callback
     * reads the extras of the latest load.
     */
    private Map<String, Object> localExtras = new HashMap<>();

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull FadsRewardedVideoListener listener,
                                          @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        
    }

    @Override
    protected boolean hasVideoAvailable() {
        // True once loadBidding has built an ad unit, before any bid result arrives; onInvalidate
        // resets it.
        return rewardedVideoAdUnit != null;
    }

    @Override
    protected void showVideo() {

    }

    @Override
    protected void onInvalidate() {
        rewardedVideoAdUnit = null;
        onCompleteListener = null;
        // With the listener gone, a callback that arrives afterwards only logs and reports
        // nothing.
        listener = null;
        keywordsMap.clear();
    }

    @Override
    protected void loadBidding(@NonNull FadsRewardedVideoListener listener, @NonNull Map<String, Object> localExtras,
                               @NonNull Map<String, String> configParams) throws Exception {
        // Stored before the try block, so a failure on the first statement inside it still reaches
        // this listener through the catch.
        this.listener = listener;
        try {
            this.localExtras = localExtras;
            // Only presence is checked: a configId mapped to null passes and null reaches the ad
            // unit constructor.
            if (configParams.containsKey("configId")) {
                rewardedVideoAdUnit = new w(configParams.get("configId"));
                i0.a parameters=new i0.a();
                parameters.class_(PrebidAdapterConfiguration.mimesType);
                parameters.const_(Collections.singletonList(a0.for_));
                parameters.final_(Arrays.asList(b0_2.if__2, b0_2.for_, b0_2.case_));
                parameters.catch_(Arrays.asList(y_2.if__2, y_2.for_, y_2.new_,
                        y_2.try_, y_2.case_, y_2.else_, y_2.goto_));
                // The parameter object built above is applied to the ad unit before the request
                // starts.
                rewardedVideoAdUnit.if__2(parameters);
                JSONObject custom_bid_sdk=null;
                if (localExtras.containsKey("custom_bid_sdk")) {
                     custom_bid_sdk = (JSONObject) localExtras.get("custom_bid_sdk");
                     PrebidBiddingUtils.setUpTokens(custom_bid_sdk);
                }
                LogManager.Companion.log(LogMessages.BIDDING_PREBID_REQUEST.getText(), "PrebidRewardedVideo: ", custom_bid_sdk);
                // The custom data may be null here; the outcome is reported from
                // onCompleteListener, which is handed over in this call.
                rewardedVideoAdUnit.do__2(keywordsMap,  custom_bid_sdk, onCompleteListener);
            } else {
                if (listener != null){
                    // A missing configId is reported as a load failure, not as a bidding error.
                    listener.onRewardedVideoLoadFailure(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } catch (Throwable e) {
            // Any Throwable is logged and reported to the listener as a bidding error.
            LogManager.Companion.log("Prebid error loadBidding : " + e.getMessage());
            if (this.listener != null) {
                // A null exception message becomes the text "null" through String.valueOf.
                this.listener.onBiddingError(LogMessages.REWARDED_LOAD_BIDDING_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getRewardAmount() {
        return null;
    }

    @Override
    protected String getRewardType() {
        return null;
    }

    private p onCompleteListener = new p() {
        @Override
        public void onComplete(final v_2 resultCode) {
            try {
                // Put into the map before the result check, so both the success data and the
                // logged map carry liid_network.
                keywordsMap.put("liid_network", String.valueOf(AdsParamsExtractor.getLiidNetwork(localExtras)));
                // A null resultCode fails this check and throws on toString in the else branch;
                // the catch only logs it, so the listener gets no callback.
                if (resultCode == v_2.SUCCESS) {
                    if (listener != null) {
                        listener.onBiddingLoaded(new BiddingDataModel(keywordsMap, null, null, new AtomicBoolean(false)));
                    }
                } else {
                    if (listener != null) {
                        listener.onBiddingError(LogMessages.REWARDED_LOAD_BIDDING_ERROR, resultCode.toString());
                    }
                }
                LogManager.Companion.log("Prebid onCompleteListener: "+String.valueOf(keywordsMap));
            } catch (Exception e) {
                // Exceptions from the listener callbacks also end up here and are logged only.
                LogManager.Companion.log("Err PublisherAdRequest : " + resultCode + "\n" + " " + e.getMessage());
            }
        }
    };
}
