/*
 * Loads and shows a Smaato interstitial for the FadsKit interstitial framework, and turns the
 * SDK's events into calls on the framework's listener. loadInterstitial saves the listener and
 * local extras, takes the activity from the passed context, reads the ad space id from the server
 * extras and starts an asynchronous load whose callbacks arrive in the inner listener. onAdLoaded
 * stores the returned ad, which isReady, getCreativeId and showInterstitial then read; showing
 * needs both that ad and the activity saved during load. onInvalidate drops the ad, activity and
 * listener, so a load that finishes afterwards is reported as a skipped cached ad instead of
 * reaching a listener.
 */
package com.almedex.fadskit.sdk.ads.smaato;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.smaato.sdk.core.repository.AdRequestParams;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;
import java.util.TreeMap;

public class SomaMultiFormatInterstitialAdapter extends FadsCustomEventInterstitial {

    private static final String TAG = "SomaMopubMultiFormatInterstitialAdapter";

    @Nullable
    private FadsCustomEventInterstitialListener customEventInterstitialListener;

    @Nullable
    private InterstitialAd multiFormatInterstitial;
    /**
     * Set only during a load whose context is an Activity; showInterstitial presents the ad on it.
     */
    private Activity activityContext = null;

    /**
     * Kept from the last load and not cleared by onInvalidate, so onAdLoaded can still read the
     * network id from it for the analytics event after invalidation.
     */
    private Map<String, Object> localExtras = null;

    /**
     * Only a String stored under "sma_ub_unique_id" is passed on as the UB unique id; a missing
     * key or a value of another type leaves the default request params.
     */
    @NonNull
    private AdRequestParams buildAdRequestParams(@NonNull Map<String, Object> localExtras) {
        final AdRequestParams.Builder builder = AdRequestParams.builder();

        final Object smartAdSpaceIdObject = localExtras.get("sma_ub_unique_id");

        if (smartAdSpaceIdObject instanceof String) {
            builder.setUBUniqueId((String) smartAdSpaceIdObject);
        }

        return builder.build();
    }

    @Nullable
    @Override
    protected String getCreativeId() {
        // Read from the loaded ad on each call, so it is null before onAdLoaded and after
        // onInvalidate.
        if(multiFormatInterstitial != null){
            return multiFormatInterstitial.getCreativeId();
        }
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    @Override
    protected boolean isReady() {
        // True only when onAdLoaded has stored an ad and the SDK still reports it presentable.
        return multiFormatInterstitial != null && multiFormatInterstitial.isAvailableForPresentation();
    }

    @Override
    protected void loadInterstitial(@NonNull Context context, @NonNull FadsCustomEventInterstitialListener customEventInterstitialListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        try {
            this.localExtras = localExtras;
            this.customEventInterstitialListener = customEventInterstitialListener;

            final FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion.getServiceLocator();
            // The request is made only when the service locator exists and holds an activity;
            // otherwise nothing is requested.
            if (serviceLocator != null && serviceLocator.getActivity() != null) {

                // Copying into a case-insensitive TreeMap lets the lookup below match keys such as
                // "adspaceid" or "ADSPACEID"; if several keys differ only in case, the one copied
                // last wins.
                final Map<String, Object> localServerExtras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                localServerExtras.putAll(serverExtras);

                // showAd later takes an Activity, so a plain Context fails the load with
                // UNSPECIFIED before any request is made.
                if (context instanceof Activity) {
                    activityContext = (Activity) context;
                } else {
                    if (customEventInterstitialListener != null) {
                        customEventInterstitialListener.onInterstitialFailed(LogMessages.UNSPECIFIED);
                    }
                    return;
                }

                final InterstitialEventListener interstitialListener = new InterstitialEventListener();

                final String adSpaceId = (String) localServerExtras.get("adSpaceId");
                // TextUtils.isEmpty rejects both a missing key, which gives null, and an empty
                // string as a configuration error.
                if (TextUtils.isEmpty(adSpaceId)) {
                    if (customEventInterstitialListener != null) {
                        customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
                    }
                    return;
                }
                final AdRequestParams adRequestParams = buildAdRequestParams(localExtras);
                // The result does not come back from this call; it arrives later through
                // interstitialListener.
                Interstitial.loadAd(adSpaceId, interstitialListener, adRequestParams);
            }
        } catch (Exception exception) {
            // Any exception thrown while preparing or starting the load, from the service locator
            // or the SDK, is reported as a configuration error.
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (multiFormatInterstitial != null) {
            multiFormatInterstitial = null;
        }
        activityContext = null;
        customEventInterstitialListener = null;
    }

    @Override
    protected void showInterstitial() throws Exception {
        // Both values come from the load path; if either is missing, the show request is reported
        // through onInterstitialFailed with ADAPTER_CONFIGURATION_ERROR.
        if (multiFormatInterstitial != null && activityContext != null) {
            multiFormatInterstitial.showAd(activityContext);
        } else {
            if (customEventInterstitialListener != null) {
                customEventInterstitialListener.onInterstitialFailed(LogMessages.ADAPTER_CONFIGURATION_ERROR);
            }
        }
    }

    /**
     * An inner class, so each callback can read and update the adapter's fields; every callback
     * forwards to the framework listener only while one is attached.
     */
    private class InterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            // The ad is stored before the listener is notified, so a listener that calls isReady
            // or shows the ad from onInterstitialLoaded already sees it.
            multiFormatInterstitial = interstitialAd;
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialLoaded);
            // With no listener attached, for example after onInvalidate, the loaded ad is reported
            // to analytics as skipped, tagged with the network id taken from localExtras.
            if(customEventInterstitialListener == null){
                AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent(
                        "ad_interstitial_skip_cached",
                        "interstitial",
                        AdsParamsExtractor.getLiidNetwork(localExtras),
                        null);
            }
        }

        @Override
        public final void onAdFailedToLoad(@NonNull InterstitialRequestError requestError) {
            // Request failures and later ad errors both map to INTERNAL_ERROR; the SDK's error
            // detail is not passed on.
            Objects.onNotNull(customEventInterstitialListener,
                    listener -> listener.onInterstitialFailed(LogMessages.INTERNAL_ERROR));
        }

        @Override
        public final void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialImpression);
        }

        @Override
        public final void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
            Objects.onNotNull(customEventInterstitialListener,
                    listener -> listener.onInterstitialFailed(LogMessages.INTERNAL_ERROR));
        }

        @Override
        public final void onAdOpened(@NonNull InterstitialAd interstitialAd) {
            // The SDK's opened event maps to shown and its closed event to dismissed.
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialShown);
        }

        @Override
        public final void onAdClosed(@NonNull InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialDismissed);
        }

        @Override
        public final void onAdClicked(@NonNull InterstitialAd interstitialAd) {
            Objects.onNotNull(customEventInterstitialListener, FadsCustomEventInterstitialListener::onInterstitialClicked);
        }

        @Override
        public final void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
            // Expiry is reported as a failure with AD_IS_EXPIRED; the stored ad stays set, so
            // isReady rests on the SDK's availability check.
            Objects.onNotNull(customEventInterstitialListener,
                    listener -> listener.onInterstitialFailed(LogMessages.AD_IS_EXPIRED));
        }
    }
}
