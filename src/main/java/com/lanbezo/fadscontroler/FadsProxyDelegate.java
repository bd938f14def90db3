package com.lanbezo.fadscontroler;

import android.view.View;

import app.ads2.TypedParams;

import java.util.HashMap;

/**
 * Interface for Ads delegate methods
 */
public interface FadsProxyDelegate {

    /**
     * Sets what should be done after the user watched an ad. Make sure
     * the user is rewarded correctly.
     */
    void FAdsShouldReward();

    /**
     * Set if the rewarded is ready to be presented.
     *
     * @param isReady Is ready callback.
     */
    void FAdsRewardedReady(boolean isReady);

    /**
     * Called when the ads SDK finished initialization.
     */
    void FAdsInitialized();

    /**
     * Reporting any recorded revenue.
     */
    void FAdsOnImpressionRevenue(int adUnit, String extraData);

    /**
     * Reports an updated LTV revenue.
    * */
    void FAdsOnUpdateLTVRevenue(double extraData);

    /**
     * Sets the banner position.
     *
     * @param view View object of the banner.
     * @param width Desired width.
     * @param height Desired Height.
     * @param shouldPresentTop Should present the banner from the top of the screen;
     */
    void FAdsBannerPosition(View view, int width, int height, boolean shouldPresentTop);

    /**
     * Generic reporting function for the adjust SDK.
     */
    void FAdsAdjustReporting(double revenue, String countryCode, String adUnitId, String mediator);

    /**
     * Called when showing the fullscreen ads
    * */
    void FAdsStartedFullscreen();

    /**
     * Called when closing the fullscreen ads
     * */
    void FAdsEndedFullscreen();

    /**
     * @param eventName name of event.
     * @param params    Informational parameters for tracking. May be nil.
     * @param value     Value for the event
     */
    void FAdsEvent(String eventName, HashMap<String, TypedParams> params, int value);

    /**
     * Additional data in json format
     * */
    void FAdsRevenueData(String extraData);

    /**
     * Called when interstitial reporting goes over its threshold.
     * */
    void FAdsInterstitialReportingOverThreshold();

    /**
     * Called when an A/B test state changed.
     */
    void FAdsABTestStateChanged(String group, String experiment);

    /**
     * Called when an A/B test state was received.
     */
    void FAdsProxyABTestStateReceived(String group, String experiment);

    /**
     * Called when an A/B test feature was engaged.
    * */
    void FAdsProxyABTestFeatureEngaged(String group, String experiment, boolean isReal);
}
