package com.lanbezo.admobmediation;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Callbacks of the AdMob module to its host: FAdsApplovinMaxListener's ad callbacks, without the
 * A/B test and MAX ones, plus FAdsAdMobInitialized.
 */
public interface FAdsAdmobMediationListener {

    void FAdsAdMobInitialized();

    void FAdsAdjustReporting(double revenue, String currency, String network, String adUnitId);

    void FAdsBannerPosition(@NonNull final View bannerView, int position, int height);

    void FAdsEvent(String eventName, HashMap<String, String> params, int type);

    void FAdsEventImmediately(String eventName, HashMap<String, String> params, int type);

    void FAdsEventImmediatelyAdjust(String eventName, HashMap<String, String> params, int type);

    void FAdsInterstitialReportingOverThreshold();

    void FAdsOnUpdateLTVRevenue(double ltvRevenue);

    void FAdsShouldReward();

    void FAdsStartedFullscreen();

    void FAdsEndedFullscreen();
}
