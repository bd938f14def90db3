/*
 * Loads a Google Mobile Ads banner for the mediation layer and forwards its events. loadBanner
 * checks for an Activity, the "adUnitID" server extra and positive "ad_width"/"ad_height" local
 * extras. It then builds an AdView of that size and requests an ad carrying the content URL and
 * the consent extras from GooglePlayServicesAdapterConfiguration. AdViewListener reports results
 * to the stored listener; when that listener is null, as after onInvalidate, late loads go to an
 * analytics event instead. getCreativeId returns the response id captured on load.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.common.Views;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Map;

public class GooglePlayServicesBanner extends FadsCustomEventBanner {

    private static final String ADAPTER_NAME = "GooglePlayServicesBanner";
    @Nullable
    private CustomEventBannerListener mBannerListener = null;
    private AdView mGoogleAdView = null;
    public static final String CONTENT_URL_KEY = "contentUrl";

    @Nullable
    private String mAdUnitId = null;
    private Integer adWidth = 0;
    private Integer adHeight = 0;
    private Map<String, Object> localExtras = null;
    /**
     * Response id of the last load, returned by getCreativeId; onInvalidate clears it.
     */
    private String responseId = null;

    @Override
    protected void loadBanner(final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        mBannerListener = customEventBannerListener;

        FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion.getServiceLocator();
        // The AdView is built on this Activity; without one the load fails with LOAD_FAILED.
        if (serviceLocator != null
                && serviceLocator.getActivity() != null) {

            // Empty local extras or no ad unit id fail at once with NETWORK_NO_FILL, before any
            // view exists.
            if (localExtras.isEmpty()
                    || !serverExtras.containsKey("adUnitID")) {
                LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                if (mBannerListener != null) {
                    mBannerListener.onBannerFailed(LogMessages.NETWORK_NO_FILL);
                }
                return;
            }

            mAdUnitId = serverExtras.get("adUnitID");
            // Direct casts: values under these keys must be Integer or a ClassCastException
            // escapes.
            adWidth = (Integer) localExtras.get("ad_width");
            adHeight = (Integer) localExtras.get("ad_height");

            mGoogleAdView = new AdView(serviceLocator.getActivity());
            mGoogleAdView.setAdListener(new AdViewListener());
            mGoogleAdView.setAdUnitId(mAdUnitId);

            AdSize adSize = null;

            // Example: 320 and 50 give AdSize(320, 50); a missing key, 0 or a negative value
            // leaves adSize null and the load fails with NETWORK_NO_FILL.
            if (adWidth != null && adHeight != null
                    && adWidth > 0 && adHeight > 0) {
                adSize = new AdSize(adWidth, adHeight);
            }

            if (adSize == null) {
                LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                if (mBannerListener != null) {
                    mBannerListener.onBannerFailed(LogMessages.NETWORK_NO_FILL);
                }
                return;
            }
            mGoogleAdView.setAdSize(adSize);

            final AdRequest.Builder builder = new AdRequest.Builder();

            // Null or empty leaves the content URL unset; a non-String value fails the cast.
            final String contentUrl = (String) localExtras.get(CONTENT_URL_KEY);
            if (!TextUtils.isEmpty(contentUrl)) {
                builder.setContentUrl(contentUrl);
            }
            // Consent and rdp extras must be on the builder before build to be part of the
            // request.
            GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(builder);

            final AdRequest adRequest = builder.build();

            try {
                // Loading is asynchronous; results arrive through AdViewListener and only
                // synchronous exceptions reach the catch.
                mGoogleAdView.loadAd(adRequest);
            } catch (Exception e) {
                LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
                if (mBannerListener != null) {
                    mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
                }
            }
        } else {
            LogManager.Companion.log(LogMessages.BANNER_ADAPTER_FAILED.getText(), getClass().getName(), localExtras, serverExtras);
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Detaches the view, then drops its listener before destroy so later SDK events do not
        // reach this adapter.
        Views.removeFromParent(mGoogleAdView);
        if (mGoogleAdView != null) {
            mGoogleAdView.setAdListener(null);
            mGoogleAdView.destroy();
        }
        mBannerListener = null;
        responseId = null;
    }

    @Override
    protected View bannerView() {
        return mGoogleAdView;
    }

    @Override
    protected String revenue() {
        return null;
    }

    @Override
    protected String getCreativeId() {
        return responseId;
    }

    @Override
    protected int getLiid() {
        // Reads the local extras stored by loadBanner, so before a load this passes null.
        return AdsParamsExtractor.getLiidNetwork(localExtras);
    }

    private class AdViewListener extends AdListener {
        @Override
        public void onAdClicked() {
            if (mBannerListener != null) {
                mBannerListener.onBannerClicked();
            }
            LogManager.Companion.log(LogMessages.BANNER_NETWORK_ADAPTER_CLICKED.getText(), getClass().getName());
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Every load error maps to LOAD_FAILED; the SDK message and response info are only
            // logged.
            if (mBannerListener != null) {
                mBannerListener.onBannerFailed(LogMessages.LOAD_FAILED);
            }
            LogManager.Companion.log(LogMessages.BANNER_REQUEST_ERROR.getText(), getClass().getName(), LogMessages.LOAD_FAILED.getText(), loadAdError.getResponseInfo(), loadAdError.getMessage());
        }

        @Override
        public void onAdImpression() {
            LogManager.Companion.log(LogMessages.BANNER_IMPRESSION_ADAPTER_CALLBACK.getText(), getClass().getName(), localExtras);
        }

        @Override
        public void onAdLoaded() {
            if (mBannerListener != null) {
                // The response id is captured before notifying, so getCreativeId already returns
                // it inside onBannerLoaded; a missing id keeps the previous value.
                ResponseInfo responseInfo = null;
                if (mGoogleAdView != null) {
                    responseInfo = mGoogleAdView.getResponseInfo();
                }
                if (responseInfo != null && responseInfo.getResponseId() != null) {
                    responseId = responseInfo.getResponseId();
                }
                mBannerListener.onBannerLoaded();
            } else {
                // With no listener, as after onInvalidate, the fill is reported as a skipped
                // cached ad; responseId is not refreshed on this branch and sends whatever the
                // field holds.
                AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_banner_skip_cached",
                        "banner", getLiid(),
                        responseId);
            }
        }

        @Override
        public void onAdOpened() {
            // NO-OP
        }
    }
}
