/*
 * Callback contract a host implements to be told about A/B test state and feature engagement,
 * rewarded readiness, revenue and LTV updates, named events with parameters, reward grants,
 * initialization, banner placement, and the start and end of fullscreen display.
 */
package com.almedex.fadscontroler;

import android.view.View;

import java.util.HashMap;

public interface FadsProxyDelegate {
    void FAdsABTestStateChanged(String controlabcd, String state);
    void FAdsProxyABTestStateReceived(String controlabcd, String state);
    void FAdsProxyABTestFeatureEngaged(String controlabcd, String state, boolean engaged);
    void FAdsRewardedReady(boolean initialized);
    void FAdsInterstitialReportingOverThreshold();
    void FAdsOnUpdateLTVRevenue(double counter);
    void FAdsAdjustReporting(double adjustRevenue, String s, String correctEventID, final String mediationSource);
    void FAdsEvent(String eventName, HashMap<String, EventParam> eventParams, int callSequence);
    void FAdsShouldReward();
    void FAdsRevenueData(String data);
    void FAdsInitialized();
    void FAdsBannerPosition(View rel, int height, int i, boolean isLayoutSet);
    void FAdsStartedFullscreen();
    void FAdsEndedFullscreen();
}
