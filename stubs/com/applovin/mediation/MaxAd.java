// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    /** Where the stand-in delivers its callbacks. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    private String placement;

    public MaxAd(String adUnitId, MaxAdFormat format) { this.adUnitId = adUnitId; this.format = format; }
    public String getAdUnitId() { return adUnitId; }
    public MaxAdFormat getFormat() { return format; }
    public AppLovinSdkUtils.Size getSize() { return format.getSize(); }
    public String getNetworkName() { return "AppLovin"; }
    public String getNetworkPlacement() { return adUnitId; }
    public String getPlacement() { return placement; }
    public void setPlacement(String placement) { this.placement = placement; }
    public double getRevenue() { return 0; }
    public String getRevenuePrecision() { return "exact"; }
    public String getCreativeId() { return adUnitId; }
    public String getAdReviewCreativeId() { return null; }
    public String getDspName() { return null; }
    public String getDspId() { return null; }
    public long getRequestLatencyMillis() { return 0; }
    public MaxAdWaterfallInfo getWaterfall() { return new MaxAdWaterfallInfo(this, null); }
}
