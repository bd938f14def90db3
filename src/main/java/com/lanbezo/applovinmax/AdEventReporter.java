package com.lanbezo.applovinmax;

import java.util.HashMap;

/**
 * Hears an interstitial controller's events, each with the event's parameter map (AdEventSink
 * gives them non-null maps).
 */
public interface AdEventReporter {
    void onAdDisplayed(HashMap<String, String> eventParams);
    void onAdLoaded(HashMap<String, String> eventParams);
    void onAdLoadFailed(HashMap<String, String> eventParams);
    void onAdClicked(HashMap<String, String> eventParams);
    void onAdRevenuePaid(HashMap<String, String> eventParams);
    void onAdShowFailed(HashMap<String, String> eventParams);
    void onShow(HashMap<String, String> eventParams);
    void onFailToPlay(HashMap<String, String> eventParams);
    void onRequest(HashMap<String, String> eventParams);
    void onHidden(HashMap<String, String> eventParams);
    void onAdUnitChanged(HashMap<String, String> eventParams);
}
