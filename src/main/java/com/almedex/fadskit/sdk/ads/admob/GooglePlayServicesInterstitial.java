/*
 * Loads and shows a Google Mobile Ads interstitial for the mediation layer. loadInterstitial needs
 * an "adUnitID" server extra and builds a request with the content URL and consent extras. It also
 * sets the process-wide request configuration from the child-directed and under-age tags in local
 * extras, then starts an asynchronous load. The load callback stores the ad and attaches
 * InterstitialAdContentListener; showInterstitial then displays it on the Activity passed at load.
 * getFadsErrorCode translates Google error codes, and dismissal or onInvalidate release the ad,
 * context and listener.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Collections;
import java.util.Map;

public class GooglePlayServicesInterstitial extends FadsCustomEventInterstitial {
    @NonNull
    private static final String ADAPTER_NAME = "GooglePlayServicesInterstitial";
    /**
     * Kept from loadInterstitial for showInterstitial, which casts it to Activity; cleared by
     * onInvalidate.
     */
    private Context mContext;
    @Nullable
    private InterstitialAd mGoogleInterstitialAd;
    private GooglePlayServicesAdapterConfiguration mGooglePlayServicesAdapterConfiguration;
    private FadsCustomEventInterstitialListener mInterstitialListener;
    private String mAdUnitId;
    private Map<String, Object> localExtras = null;
    public static final String CONTENT_URL_KEY = "contentUrl";
    public static final String TAG_FOR_CHILD_DIRECTED_KEY = "tagForChildDirectedTreatment";
    public static final String TAG_FOR_UNDER_AGE_OF_CONSENT_KEY = "tagForUnderAgeOfConsent";

    private String responseId = null;

    @Nullable
    private InterstitialAdLoadCallback interstitialAdLoadCallback;

    public GooglePlayServicesInterstitial() {
        mGooglePlayServicesAdapterConfiguration = new GooglePlayServicesAdapterConfiguration();
    }

    @Override
    protected void loadInterstitial(final Context context, final FadsCustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        this.localExtras = localExtras;
        this.mContext = context;
        this.mInterstitialListener = customEventInterstitialListener;

        // Only the presence of "adUnitID" is checked; its value may still be null or empty.
        if (!extrasAreValid(serverExtras)) {
            mInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        mAdUnitId = serverExtras.get("adUnitID");

        AdRequest adRequest;
        final Boolean tagForChildDirectedTreatment;
        Boolean tagForUnderAgeOfConsent = false;
        String contentUrl = "";
        final AdRequest.Builder builder = new AdRequest.Builder();
        // Consent and rdp extras come from the static state in the configuration class and must be
        // added before build.
        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(builder);

        // Empty local extras give false for both tags, while non-empty extras missing a key give
        // null, which maps to UNSPECIFIED below. Example: {contentUrl=x} yields UNSPECIFIED for
        // both tags, while {} yields FALSE for both.
        if (!localExtras.isEmpty()) {
            // Direct casts: values under these keys must be String and Boolean, or a
            // ClassCastException escapes before the try block.
            contentUrl = (String) localExtras.get(CONTENT_URL_KEY);
            tagForChildDirectedTreatment = (Boolean) localExtras.get(TAG_FOR_CHILD_DIRECTED_KEY);
            tagForUnderAgeOfConsent = (Boolean) localExtras.get(TAG_FOR_UNDER_AGE_OF_CONSENT_KEY);
        } else {
            tagForChildDirectedTreatment = false;
        }

        if (!TextUtils.isEmpty(contentUrl)) {
            builder.setContentUrl(contentUrl);
        }
        adRequest = builder.build();

        // Set new request configuration
        final String testDeviceId = "";
        final RequestConfiguration.Builder requestConfigurationBuilder = new RequestConfiguration.Builder();
        if (!TextUtils.isEmpty(testDeviceId)) {
            requestConfigurationBuilder.setTestDeviceIds(Collections.singletonList(testDeviceId));
        }
        if (tagForChildDirectedTreatment != null) {
            if (tagForChildDirectedTreatment) {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            } else {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
            }
        } else {
            requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }

        if (tagForUnderAgeOfConsent != null) {
            if (tagForUnderAgeOfConsent) {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
            } else {
                requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
            }
        } else {
            requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }

        final RequestConfiguration requestConfiguration = requestConfigurationBuilder.build();
        // The request configuration is process-wide, so these tags apply to every later Google ad
        // request, not only this interstitial.
        MobileAds.setRequestConfiguration(requestConfiguration);

        try {
            interstitialAdLoadCallback = initLoadListener();
            // Load is asynchronous; results come back through the callback, and only synchronous
            // exceptions reach the catch, reported as ADAPTER_CONFIGURATION_ERROR.
            InterstitialAd.load(context, mAdUnitId, adRequest, interstitialAdLoadCallback);
        } catch (Exception e) {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey("adUnitID");
    }

    /**
     * Maps four Google error codes and never returns null: any other code, or a null error, yields
     * UNSPECIFIED. Example: ERROR_CODE_NETWORK_ERROR becomes NO_CONNECTION,
     * ERROR_CODE_INVALID_REQUEST becomes ADAPTER_CONFIGURATION_ERROR.
     */
    @Nullable
    private LogMessages getFadsErrorCode(@Nullable final LoadAdError loadAdError) {
        LogMessages errorCode = LogMessages.UNSPECIFIED;
        if (loadAdError != null) {
            int googleErrorCode = loadAdError.getCode();
            switch (googleErrorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorCode = LogMessages.INTERNAL_ERROR;
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorCode = LogMessages.NO_FILL;
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorCode = LogMessages.NO_CONNECTION;
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorCode = LogMessages.ADAPTER_CONFIGURATION_ERROR;
                    break;
            }
        }
        return errorCode;
    }

    private InterstitialAdLoadCallback initLoadListener() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialFailed(getFadsErrorCode(loadAdError));
                }
                LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Storing the ad makes isReady true; the content callback is attached here so
                // click, impression, show and dismiss events reach the listener once shown.
                mGoogleInterstitialAd = interstitialAd;
                mGoogleInterstitialAd.setFullScreenContentCallback(new InterstitialAdContentListener());
                // The response id is captured before onInterstitialLoaded so getCreativeId already
                // returns it; a missing id keeps the previous value.
                if (mGoogleInterstitialAd != null
                        && mGoogleInterstitialAd.getResponseInfo() != null
                        && mGoogleInterstitialAd.getResponseInfo().getResponseId() != null) {
                    responseId = mGoogleInterstitialAd.getResponseInfo().getResponseId();
                }
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded();
                } else {
                    // With no listener, as after onInvalidate, the ad is still stored but the fill
                    // is reported as a skipped cached ad.
                    AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached",
                            "interstitial",
                            AdsParamsExtractor.getLiidNetwork(localExtras),
                            responseId);
                }
            }
        };
    }

    @Override
    protected boolean isReady() {
        // True as soon as an ad is loaded; it turns false only when onInvalidate clears the
        // reference.
        return mGoogleInterstitialAd != null;
    }

    @Override
    protected void showInterstitial() {
        // The context given at load must be an Activity for the cast; with no ad or no context the
        // listener gets SHOW_FAILED instead.
        if (mGoogleInterstitialAd != null
                && mContext != null) {
            mGoogleInterstitialAd.show((Activity) mContext);
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(LogMessages.SHOW_FAILED);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Dropping the ad reference makes isReady false and makes a later showInterstitial report
        // SHOW_FAILED; responseId is kept.
        if (mGoogleInterstitialAd != null) {
            mGoogleInterstitialAd = null;
        }
        mContext = null;
        mInterstitialListener = null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected String getCreativeId() {
        return responseId;
    }

    /**
     * Forwards full-screen events to mInterstitialListener, skipping each one when it is null.
     */
    private class InterstitialAdContentListener extends FullScreenContentCallback {
        @Override
        public void onAdClicked() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialDismissed();
                // Runs only when a listener was present, so after dismissal the adapter releases
                // its ad, context and listener and isReady turns false.
                onInvalidate();
            }
        }

        @Override
        public void onAdImpression() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown();
            }
        }
    }
}
