/*
 * Runs a header-bidding request for an interstitial slot and passes the result to the mediation
 * listener. loadBidding stores the listener and extras, then builds an ad unit from the configId
 * entry and applies a fixed parameter set. It forwards optional custom_bid_sdk data to
 * PrebidBiddingUtils.setUpTokens and starts the request with the shared keyword map and
 * onCompleteListener. That callback adds a liid_network keyword, then reports onBiddingLoaded on
 * SUCCESS and onBiddingError for any other result code. onInvalidate drops the ad unit and the
 * callback reference and empties the keyword map.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.prebidsdk.a0;
import com.almedex.prebidsdk.b0_2;
import com.almedex.prebidsdk.i0;
import com.almedex.prebidsdk.j0;
import com.almedex.prebidsdk.p;
import com.almedex.prebidsdk.v_2;
import com.almedex.prebidsdk.y_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Interstitial ad implementation for the Prebid adapter.
 */
class PrebidInterstitial extends FadsCustomEventInterstitial {

    // Prebid interstitial ad unit instance.
    private j0 interstitialAdUnit = null;
    /**
     * Set on every loadBidding call, even when configId is missing, and read by onCompleteListener
     * when it runs; every use is behind a null check.
     */
    private FadsCustomEventInterstitialListener customEventInterstitialListener = null;
    /**
     * The same instance is handed to the ad unit request, gets the liid_network entry in the
     * callback, and is passed on inside BiddingDataModel; onInvalidate empties it.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    /**
     * Replaced only when configId is present, so until then the callback reads liid_network from
     * this empty default map.
     */
    private Map<String, Object> localExtras = new HashMap<>();


    @Override
    protected boolean isReady() {
        // True as soon as loadBidding has built an ad unit, whether or not the bid has answered
        // yet; onInvalidate resets it.
        return interstitialAdUnit != null;
    }

    @Override
    protected void loadInterstitial(@NonNull Context context, @NonNull FadsCustomEventInterstitialListener customEventInterstitialListener,
                                    @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

    }


    @Override
    protected void showInterstitial() throws Exception {
    }


    @Override
    protected void onInvalidate() throws Exception {
        interstitialAdUnit = null;
        onCompleteListener = null;
        keywordsMap.clear();
    }

    @Override
    protected void loadBidding(@NonNull FadsCustomEventInterstitial.FadsCustomEventInterstitialListener customEventInterstitialListener, @NonNull Map<String, Object> localExtras,
                               @NonNull Map<String, String> configParams) throws Exception {
        try {
            this.customEventInterstitialListener = customEventInterstitialListener;
            // containsKey checks only that the key exists, so a configId mapped to null still
            // passes and null reaches the ad unit constructor.
            if (configParams.containsKey("configId")) {
                this.localExtras = localExtras;
                interstitialAdUnit = new j0(configParams.get("configId"));
                // Mime types come from PrebidAdapterConfiguration.mimesType and the other lists
                // are fixed constants, the same set the rewarded video adapter uses.
                i0.a parameters=new i0.a();
                parameters.class_(PrebidAdapterConfiguration.mimesType);
                parameters.const_(Collections.singletonList(a0.for_));
                parameters.final_(Arrays.asList(b0_2.if__2, b0_2.for_, b0_2.case_));
                parameters.catch_(Arrays.asList(y_2.if__2, y_2.for_, y_2.new_,
                        y_2.try_, y_2.case_, y_2.else_, y_2.goto_));
                interstitialAdUnit.if__2(parameters);
                JSONObject custom_bid_sdk = null;
                // custom_bid_sdk stays null when the key is absent. A value that is not a
                // JSONObject makes the cast throw, which the catch below reports as a bidding error.
                if (localExtras.containsKey("custom_bid_sdk")) {
                    custom_bid_sdk = (JSONObject) localExtras.get("custom_bid_sdk");
                    PrebidBiddingUtils.setUpTokens(custom_bid_sdk);
                }
                LogManager.Companion.log(LogMessages.BIDDING_PREBID_REQUEST.getText(), "PrebidInterstitial: ", custom_bid_sdk);
                // The custom data may still be null here; the outcome is reported from
                // onCompleteListener, which is handed over in this call.
                interstitialAdUnit.do__2(keywordsMap, custom_bid_sdk, onCompleteListener);
            } else {
                if (customEventInterstitialListener != null){
                    // A missing configId counts as a configuration failure and goes to
                    // onInterstitialFailed, not to onBiddingError.
                    customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }
        } catch (Throwable e) {
            // Any Throwable here is logged and reported to the listener as a bidding error.
            LogManager.Companion.log("Prebid error loadBidding : " + e.getMessage());
            if (customEventInterstitialListener != null) {
                // getMessage can be null, and String.valueOf turns that into the text "null"
                // instead of passing null on.
                customEventInterstitialListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    private p onCompleteListener = new p() {
        @Override
        public void onComplete(final v_2 resultCode) {
            try {
                // Added before the result check, so liid_network is present on both outcomes; the
                // value is the string form of the network id read from localExtras.
                keywordsMap.put("liid_network", String.valueOf(AdsParamsExtractor.getLiidNetwork(localExtras)));
                // A null resultCode fails this check and then throws on toString in the else
                // branch; that exception is caught below and only logged, so the listener hears
                // nothing.
                if (resultCode == v_2.SUCCESS) {
                    if (customEventInterstitialListener != null) {
                        // The keyword map itself, now holding liid_network plus any entries
                        // already in it, is the bidding data passed on.
                        customEventInterstitialListener.onBiddingLoaded(new BiddingDataModel(keywordsMap, null, null, new AtomicBoolean(false)));
                    }
                } else {
                    if (customEventInterstitialListener != null) {
                        customEventInterstitialListener.onBiddingError(LogMessages.INTERSTITIAL_LOAD_BIDDING_ERROR, resultCode.toString());
                    }
                }
                LogManager.Companion.log("Prebid onCompleteListener: "+String.valueOf(keywordsMap));
            } catch (Exception e) {
                // Exceptions thrown by the listener callbacks also end here and are only logged,
                // never rethrown.
                LogManager.Companion.log("Err PublisherAdRequest : " + resultCode + "\n" + " " + e.getMessage());
            }
        }
    };

    @Override
    protected String getCreativeId() {
        return null;
    }
}
