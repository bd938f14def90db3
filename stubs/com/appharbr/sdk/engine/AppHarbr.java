// Stand-in for the AppHarbr ad-quality SDK (com.appharbr.sdk), which is not served here: plain.
// Initialisation completes; the ads and banners handed to it are watched by nothing: their own
// listeners are handed back, and no ad is ever blocked.
package com.appharbr.sdk.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.listeners.AHAnalyze;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;

public final class AppHarbr {
    private AppHarbr() { }

    public static void initialize(Context context, AHSdkConfiguration configuration,
                                  OnAppHarbrInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onSuccess);
    }

    public static Object addInterstitial(AdSdk sdk, Object ad, Object listener, Lifecycle lifecycle, AHAnalyze analyze) {
        return listener;
    }

    public static Object addRewardedAd(AdSdk sdk, Object ad, Object listener, Lifecycle lifecycle, AHAnalyze analyze) {
        return listener;
    }

    public static void addBannerView(AdSdk sdk, Object view, Lifecycle lifecycle, Object listener, AHAnalyze analyze) { }

    public static AdResult getInterstitialResult(Object ad) { return new AdResult(AdStateResult.VERIFIED); }

    public static AdResult getRewardedAdResult(Object ad) { return new AdResult(AdStateResult.VERIFIED); }

    public static void removeInterstitial(Object ad) { }

    public static void removeRewardedAd(Object ad) { }

    public static void removeBannerView(Object view) { }
}
