package com.lanbezo.applovinmax;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Formal contract defining how the core SDK communicates and delegates advertising events.
 */
public interface FAdsApplovinMaxListener extends FAdsABTestListener{

    /**
     * Every callback here is abstract, so implementations must provide all of them, plus those
     * inherited from FAdsABTestListener.
     */
    void FAdsAdjustReporting(double revenue, String currency, String network, String adUnitId);

    void FAdsBannerPosition(@NonNull final View bannerView, int position, int height);

    /**
     * Native SDK event triggered by a specific action or status change.
     */
    void FAdsEvent(String eventName, HashMap<String, String> params, int type);

    /**
     * Native SDK event triggered by a specific action or status change.
     */
    void FAdsEventImmediately(String eventName, HashMap<String, String> params, int type);

    /**
     * Takes the same parameters as FAdsEventImmediately but is a separate callback, so an
     * implementation can handle these events apart from the others.
     */
    void FAdsEventImmediatelyAdjust(String eventName, HashMap<String, String> params, int type);

    /**
     * Called when interstitial reporting goes over its threshold.
     */
    void FAdsInterstitialReportingOverThreshold();

    /**
     * Native SDK event triggered when the MAX SDK has been initialized.
     */
    void FAdsMaxInitialized();

    void FAdsOnImpressionRevenue(int adsFormat, String placement);

    void FAdsOnUpdateLTVRevenue(double ltvRevenue);

    /**
     * Called when the user should be rewarded.
     */
    void FAdsShouldReward();

    /**
     * Native SDK event triggered when starting an ad experience.
     */
    void FAdsStartedFullscreen();

    /**
     * Native SDK event triggered when ending an ad experience.
     */
    void FAdsEndedFullscreen();
}
