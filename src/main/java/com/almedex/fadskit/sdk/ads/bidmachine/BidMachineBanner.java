/*
 * Adapts a BidMachine banner to the kit's custom banner contract. loadBanner picks a banner size
 * from the requested width and height, builds a BannerView on the locator's current activity and
 * registers this object as its listener. The SDK callbacks then forward load, click, failure and
 * expiry to the stored CustomEventBannerListener. The view is kept in a field only once onAdLoaded
 * fires, and bannerView, getCreativeId and revenue read that field. onInvalidate destroys the view
 * and drops the listener, so later callbacks find a null listener and take their fallback paths.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.AdView;
import io.bidmachine.IAd;
import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.utils.BMError;

import java.util.HashMap;
import java.util.Map;

public class BidMachineBanner extends FadsCustomEventBanner implements BannerListener {

    private CustomEventBannerListener customEventBannerListener = null;
    /**
     * Replaced by the caller's map in loadBanner; getLiid reads the network line item ID from it,
     * including after invalidation.
     */
    private Map<String, Object> localExtras = new HashMap<>();
    private Map<String, String> serverExtras = new HashMap<>();

    /**
     * Set only in onAdLoaded, so it stays null while a load is pending or after a failure, and the
     * getters return null then.
     */
    private BannerView bannerView = null;

    @Override
    protected View bannerView() {
        return bannerView;
    }

    @Override
    protected String getCreativeId() {
        // Null when no ad has loaded or the SDK has no auction result for it.
        return bannerView != null ? (bannerView.getAuctionResult() != null ? bannerView.getAuctionResult().getCreativeId() : null) : null;
    }

    @Override
    protected int getLiid() {
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    @Override
    protected void loadBanner(@NonNull CustomEventBannerListener customEventBannerListener,
                              @NonNull Map<String, Object> localExtras,
                              @NonNull Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.serverExtras = serverExtras;
        this.customEventBannerListener = customEventBannerListener;

        // Both size keys are required; without them the load fails at once with
        // BANNER_REQUEST_ERROR and no request is sent.
        if (!(localExtras.containsKey("ad_width") && localExtras.containsKey("ad_height"))) {
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(),
                    getClass().getName(),
                    localExtras,
                    serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
            return;
        }

        // The values must be Integer objects, or these casts throw ClassCastException.
        Integer width = (Integer) localExtras.get("ad_width");
        Integer height = (Integer) localExtras.get("ad_height");
        // Anything other than an exact match falls back to 320x50. For example, width 300 and
        // height 250 picks 300x250, while 320x100 stays 320x50.
        BannerSize bSize = BannerSize.Size_320x50;

        if (height != null && height == BannerSize.Size_300x250.height && width != null && width == BannerSize.Size_300x250.width) {
            bSize = BannerSize.Size_300x250;
        }

        if (height != null && height == BannerSize.Size_728x90.height && width != null && width == BannerSize.Size_728x90.width) {
            bSize = BannerSize.Size_728x90;
        }

        BannerRequest bannerRequest = new BannerRequest.Builder()
                .setSize(bSize)
                .build();

        // This local shadows the field; the new view reaches the field only through onAdLoaded.
        AdView bannerView = null;
        FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion.getServiceLocator();

        // A BannerView is built on an Activity, so with no locator or no current activity the load
        // fails with ACTIVITY_IS_NULL.
        if (serviceLocator != null && serviceLocator.getActivity() != null) {
            bannerView = new BannerView(serviceLocator.getActivity());
        } else {
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(),
                    getClass().getName(),
                    localExtras,
                    serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.ACTIVITY_IS_NULL);
            return;
        }

        if (bannerView != null) {
            bannerView.setListener(this);
            bannerView.load(bannerRequest);
        } else {
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(),
                    getClass().getName(),
                    localExtras,
                    serverExtras);
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Nulling the listener makes a load that finishes after invalidation take the skip path in
        // onAdLoaded; other late callbacks forward nothing.
        bannerView = null;
        customEventBannerListener = null;
    }

    @Override
    protected String revenue() {
        // The price is turned into text with String.valueOf; the result is null when there is no
        // view or no auction result.
        return bannerView != null ? (bannerView.getAuctionResult() != null ? String.valueOf(bannerView.getAuctionResult().getPrice()) : null) : null;
    }

    @Override
    public void onAdLoaded(@NonNull BannerView bannerView) {
        // A non-null listener means the load is still wanted, so the view is kept for display.
        if (customEventBannerListener != null) {
            this.bannerView = bannerView;
            customEventBannerListener.onBannerLoaded();
        } else {
            // After invalidation the loaded ad goes unused: a skipped-cached analytics event is
            // sent and the view is destroyed.
            AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_banner_skip_cached", "banner", getLiid(), null);
            bannerView.destroy();
        }
        LogManager.Companion.log(LogMessages.BANNER_LOADED_IN_ADAPTER_SDK.getText(),
                getClass().getName(),
                bannerView);
    }

    @Override
    public void onAdLoadFailed(@NonNull BannerView bannerView,
                               @NonNull BMError error) {
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(LogMessages.BANNER_REQUEST_ERROR);
        }
        LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(),
                getClass().getName(),
                LogMessages.LOAD_FAILED.getText(),
                "onAdLoadFailed ",
                error.getMessage());
    }

    /**
     * Routes the generic IAd callback to the BannerView overload, which does nothing; the cast
     * expects a BannerView.
     */
    public void onAdShown(@NonNull IAd iAd) {
        onAdShown((BannerView) iAd);
    }

    @Override
    public void onAdImpression(@NonNull BannerView bannerView) {

    }

    @Override
    public void onAdClicked(@NonNull BannerView bannerView) {
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerClicked();
        }
        LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(),
                getClass().getName(),
                customEventBannerListener);
    }

    /**
     * Expiry is reported to the kit as a failure with AD_IS_EXPIRED.
     */
    @Override
    public void onAdExpired(@NonNull BannerView bannerView) {
        if (customEventBannerListener != null) {
            customEventBannerListener.onBannerFailed(LogMessages.AD_IS_EXPIRED);
        }
    }

    @Override
    public void onAdShowFailed(@NonNull IAd iAd,
                               @NonNull BMError bmError) {

    }

    public void onAdShown(@NonNull BannerView ad) {

    }

}
