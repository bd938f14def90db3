/*
 * Adapts a Verizon Ads interstitial to the framework's custom-event interstitial contract.
 * loadInterstitial stores the extras and a weak reference to the caller's listener, then reads the
 * placement id from the adapter configuration and starts an InterstitialAdFactory load. The inner
 * factory listener stores the loaded ad, which makes isReady true, and forwards load success or
 * failure. This class is also the ad's listener, so show, click, impression, dismiss and error
 * callbacks arrive here and are relayed while the caller's listener is still reachable.
 * onInvalidate drops the listener and destroys the ad.
 */
package com.almedex.fadskit.sdk.ads.verizon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.analytics.AnalyticsSkippedCachedAdUseCase;
import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.ErrorInfo;
import com.verizon.ads.VASAds;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

public class VerizonInterstitial extends FadsCustomEventInterstitial implements InterstitialAd.InterstitialAdListener {

    private static final String ADAPTER_NAME = VerizonInterstitial.class.getSimpleName();

    private static final String SITE_ID_KEY = "siteId";
    private static final String PLACEMENT_ID_KEY = "placementId";
    private static final String AD_IMPRESSION_EVENT_ID = "adImpression";

    /**
     * Kept for the skipped-cache analytics event, which extracts network info from it when a load
     * completes with no listener.
     */
    @Nullable private Map<String, Object> localExtras = null;
    /**
     * Static, so it holds the placement id of the most recent load across all instances;
     * getAdNetworkId reads it for logging.
     */
    @Nullable private static String mPlacementId;

    /**
     * Weak, so the adapter does not keep the caller's listener alive; every relay checks both the
     * reference and its target.
     */
    @Nullable private WeakReference<FadsCustomEventInterstitialListener> interstitialListener;

    private InterstitialAd verizonInterstitialAd;

    @Override
    protected boolean isReady(){
        // True from a successful factory load until the ad is closed, fails or is invalidated,
        // each of which clears the field.
        return verizonInterstitialAd != null;
    }

    //for request ads
    @Override
    protected void loadInterstitial(final Context context,
                                    final FadsCustomEventInterstitialListener interstitialListener,
                                    final Map<String, Object> localExtras,
                                    final Map<String, String> adapterConfiguration
    ) {
        this.localExtras = localExtras;
        this.interstitialListener = new WeakReference<>(interstitialListener);

        // An empty configuration fails at once, before any Verizon call.
        if (adapterConfiguration.isEmpty()) {
            logAndNotifyInterstitialFailed(LogMessages.LOAD_FAILED);
            return;
        }

        String siteId = adapterConfiguration.get(getSiteIdKey());
        mPlacementId = adapterConfiguration.get(getPlacementIdKey());

        if(!VASAds.isInitialized()) {
            logAndNotifyInterstitialFailed(LogMessages.LOAD_FAILED);
        }

        ActivityStateManager activityStateManager = VASAds.getActivityStateManager();
        // The state is set only when the context is an Activity; other contexts skip it.
        if(activityStateManager!=null && context instanceof Activity){
            activityStateManager.setState((Activity)context, ActivityStateManager.ActivityState.RESUMED);
        }

        // Covers both a missing key, which gives null, and an empty value.
        if(TextUtils.isEmpty(mPlacementId)){
            logAndNotifyInterstitialFailed(LogMessages.LOAD_FAILED);
            return;
        }

        VASAds.setLocationEnabled(false);

        // The factory listener is created here, so it captures the listener reference stored at
        // the top of this method.
        InterstitialAdFactory interstitialAdFactory = new InterstitialAdFactory(context, mPlacementId, new VerizonInterstitialFactoryListener());
        // Passing this registers the adapter as the ad's own listener for the later display
        // callbacks.
        interstitialAdFactory.load(this);
    }

    @Override
    protected void showInterstitial() {
        FadsKitServiceLocator SL = FadsKitServiceLocator.Companion.getServiceLocator();
        // Shows on the service locator's current activity rather than the load context; if the ad,
        // locator or activity is missing, nothing happens and no callback fires.
        if(verizonInterstitialAd != null && SL != null && SL.getActivity() != null){
            verizonInterstitialAd.show(SL.getActivity());
        }
    }

    @Override
    protected void onInvalidate() {
        // Clearing the field stops relays from this class's ad callbacks, but the factory listener
        // keeps its own captured copy.
        interstitialListener = null;
        if(verizonInterstitialAd != null) {
            verizonInterstitialAd.destroy();
            verizonInterstitialAd = null;
        }
    }

    private class VerizonInterstitialFactoryListener implements InterstitialAdFactory.InterstitialAdFactoryListener {

        /**
         * Copied at construction, so a later load that replaces the outer field does not change
         * which listener this load reports success to.
         */
        final WeakReference<FadsCustomEventInterstitialListener> listener = interstitialListener;

        @Override
        public void onLoaded(final InterstitialAdFactory interstitialAdFactory, final InterstitialAd interstitialAd) {

            verizonInterstitialAd = interstitialAd;

            if (listener != null && listener.get() != null) {
                listener.get().onInterstitialLoaded();
            } else {
                // Fires when no listener was captured or its target has been reclaimed; the loaded
                // ad is still stored above.
                AnalyticsSkippedCachedAdUseCase.INSTANCE.sendEvent("ad_interstitial_skip_cached",
                        "interstitial", AdsParamsExtractor.getLiidNetwork(localExtras), null);
            }
        }

        @Override
        public void onError(final InterstitialAdFactory interstitialAdFactory, final ErrorInfo errorInfo) {
            verizonInterstitialAd = null;
            // Reports through the outer field, not the captured copy, so it reaches whichever
            // listener is current.
            logAndNotifyInterstitialFailed(LogMessages.LOAD_FAILED);
        }
    }

    @Override
    public void onAdLeftApplication(@NonNull final InterstitialAd ad) {
        //Comes from the user tapping on the ad that sends them else where.
        LogManager.Companion.log(getAdNetworkId(), ADAPTER_NAME);
    }

    @Override
    public void onClicked(@NonNull final InterstitialAd interstitialAd) {
        if(interstitialListener!= null && interstitialListener.get() != null){
            interstitialListener.get().onInterstitialClicked();
        }
    }

    @Override
    public void onClosed(@NonNull final InterstitialAd interstitialAd) {
        //used to notify app that the ad has been totally dismissed (and the app is back in focus).
        verizonInterstitialAd = null;
        if(interstitialListener!= null && interstitialListener.get() != null){
            interstitialListener.get().onInterstitialDismissed();
        }
    }

    @Override
    public void onError(@NonNull final InterstitialAd interstitialAd,
                        @NonNull final ErrorInfo errorInfo) {
        verizonInterstitialAd = null;
        // A display error clears the ad, so isReady turns false, and is reported as SHOW_FAILED.
        logAndNotifyInterstitialFailed(LogMessages.SHOW_FAILED);
    }

    @Override
    public void onEvent(@NonNull final InterstitialAd interstitialAd,
                        @NonNull final String s,
                        @NonNull final String s1,
                        @Nullable final Map<String, Object> map) {
        // Only the event whose second string equals adImpression is relayed; every other event is
        // ignored.
        if (AD_IMPRESSION_EVENT_ID.equals(s1)) {

            if(interstitialListener!= null && interstitialListener.get() != null){
                interstitialListener.get().onInterstitialImpression();
            }
        }
    }

    @Override
    public void onShown(@NonNull final InterstitialAd interstitialAd) {
        if(interstitialListener != null && interstitialListener.get() != null){
            interstitialListener.get().onInterstitialShown();
        }
    }

    /**
     * Protected, so a subclass may override the keys used to read the configuration map.
     */
    protected String getSiteIdKey() {
        return SITE_ID_KEY;
    }

    protected String getPlacementIdKey() {
        return PLACEMENT_ID_KEY;
    }

    private static String getAdNetworkId() {
        return mPlacementId;
    }

    @Override
    protected String getCreativeId() {
        // No creative id or revenue is reported for this network.
        return null;
    }

    @Override
    protected String getRevenue() {
        return null;
    }

    /**
     * Notifies the listener only if it is still reachable but always logs, under the
     * INTERSTITIAL_LOAD_FAILED text with the given message attached, even for SHOW_FAILED.
     */
    private void logAndNotifyInterstitialFailed(LogMessages logMessage){
        if(interstitialListener != null && interstitialListener.get() != null){
            interstitialListener.get().onInterstitialFailed(logMessage);
        }
        LogManager.Companion.log(LogMessages.INTERSTITIAL_LOAD_FAILED.getText(), logMessage);

    }
}
