// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdExpirationListener;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;

/** The shared part of the stand-in's interstitial and rewarded ads. */
abstract class FullscreenAdBase {
    private final String adUnitId;
    private final MaxAdFormat format;
    protected MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    private final Activity activity;

    FullscreenAdBase(String adUnitId, MaxAdFormat format, Object context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public Activity getActivity() { return activity; }

    public String getAdUnitId() { return adUnitId; }
    public void setListener(MaxAdListener listener) { this.listener = listener; }
    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }
    public void setAdReviewListener(MaxAdReviewListener listener) { }
    public void setRequestListener(MaxAdRequestListener listener) { }
    public void setExpirationListener(MaxAdExpirationListener listener) { }
    public void setExtraParameter(String key, String value) { }
    public void setLocalExtraParameter(String key, Object value) { }
    public boolean isReady() { return loaded != null; }
    public void destroy() { loaded = null; listener = null; }

    public void loadAd() {
        MaxAd.MAIN.post(() -> {
            loaded = new MaxAd(adUnitId, format);
            if (listener != null) listener.onAdLoaded(loaded);
        });
    }

    public void showAd() { showAd(null, null); }
    public void showAd(String placement) { showAd(placement, null); }

    public void showAd(String placement, String customData) {
        final MaxAd ad = loaded;
        if (ad == null) return;
        loaded = null;
        ad.setPlacement(placement);
        MaxAd.MAIN.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    void onShown(MaxAd ad) { }
}
