/*
 * A Prebid banner adapter that supplies only bidding data. loadBidding builds the e unit from the
 * serverExtras "configId" and the localExtras size, applies a video parameter builder, and calls
 * do__2 with keywordsMap and onCompleteListener. That callback adds "liid_network" to keywordsMap
 * and reports either a BiddingDataModel wrapping the map or a bidding error to the listener stored
 * by loadBidding. onInvalidate releases the unit and the callback and empties the map.
 */
package com.almedex.fadskit.sdk.ads.prebid;

import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.almedex.fadskit.sdk.models.BiddingDataModel;
import com.almedex.prebidsdk.e;
import com.almedex.prebidsdk.f;
import com.almedex.prebidsdk.p;
import com.almedex.prebidsdk.v_2;
import com.almedex.prebidsdk.y_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class PrebidEventBanner extends FadsCustomEventBanner {

    private CustomEventBannerListener customEventBannerListener;
    private e bannerAdUnit = null;
    /**
     * The same map instance is passed to do__2 and then wrapped in the BiddingDataModel sent on
     * success.
     */
    private HashMap<String, String> keywordsMap = new HashMap<>();
    private Map<String, Object> localExtras = new HashMap<>();


    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected String getCreativeId() {
        return null;
    }

    @Override
    protected int getLiid() {
        // Reads from the localExtras stored by loadBidding. Before any load, it reads the empty
        // default map.
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    private p onCompleteListener = new p() {
        @Override
        public void onComplete(v_2 error) {
            try {
                String liidMax_ = String.valueOf(getLiid());
                // Added before the result check, so the entry is in the logged map on both paths.
                // For example, a liid of 7 stores "liid_network"="7".
                keywordsMap.put("liid_network", liidMax_);

                // Any v_2 value other than SUCCESS is reported as a bidding error, with that
                // value's text.
                if (error == v_2.SUCCESS) {
                    if (customEventBannerListener != null) {
                        keywordsMap.put("liid_network", liidMax_);
                        customEventBannerListener.onBiddingLoaded(new BiddingDataModel(keywordsMap, null, null, new AtomicBoolean(false)));
                    }
                } else {
                    if (customEventBannerListener != null) {
                        customEventBannerListener.onBiddingError(LogMessages.REWARDED_LOAD_BIDDING_ERROR, error.toString());
                    }
                }
                LogManager.Companion.log("Prebid onCompleteListener: " + keywordsMap);
            } catch (Exception e) {
                LogManager.Companion.log("Err PublisherAdRequest : " + error + "\n " + e.getMessage());
            }
        }
    };

    @Override
    protected void loadBidding(@NonNull CustomEventBannerListener customEventBannerListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        this.customEventBannerListener = customEventBannerListener;
        this.localExtras = localExtras;
        try {
            // Without "configId" no request is made, and the listener gets onBannerFailed with a
            // configuration error.
            if (serverExtras.containsKey("configId")) {
                // ad_width and ad_height must be Integer. Other types throw ClassCastException,
                // which is logged and reported to the listener as a configuration error.
                Integer width = (Integer) localExtras.get("ad_width");
                Integer height = (Integer) localExtras.get("ad_height");
                bannerAdUnit = new e(serverExtras.get("configId"), width, height);
                f.a myVideoParameterBuilder = new f.a();
                myVideoParameterBuilder.if__2(Arrays.asList(
                        y_2.if__2, y_2.for_, y_2.new_, y_2.try_, y_2.case_, y_2.else_, y_2.goto_
                ));
                bannerAdUnit.if__2(myVideoParameterBuilder);
                JSONObject ortbConfig = null;
                // When present, "custom_bid_sdk" must hold a JSONObject. Otherwise the cast throws
                // and the catch reports a configuration error. When absent, null is passed on.
                if (localExtras.containsKey("custom_bid_sdk")) {
                    ortbConfig = (JSONObject) localExtras.get("custom_bid_sdk");
                }
                // The result arrives asynchronously in onCompleteListener.
                bannerAdUnit.do__2(keywordsMap, ortbConfig, onCompleteListener);

            } else {
                if (customEventBannerListener != null) {
                    customEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                }
            }


        } catch (Exception e) {
            LogManager.Companion.log("Error loadBidding : " + e.getMessage());
            if (customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void loadBanner(@NonNull CustomEventBannerListener customEventBannerListener, @NonNull Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {

    }

    @Override
    protected View bannerView() {
        return null;
    }

    @Override
    protected void onInvalidate() {
        bannerAdUnit = null;
        onCompleteListener = null;
        keywordsMap.clear();
    }

}
