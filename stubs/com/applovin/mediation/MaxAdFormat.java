// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER", 728, 90);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0, 0);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0, 0);
    private final String label;
    private final AppLovinSdkUtils.Size size;
    private MaxAdFormat(String label, int w, int h) { this.label = label; this.size = new AppLovinSdkUtils.Size(w, h); }
    public String getLabel() { return label; }
    public String getDisplayName() { return label; }
    public AppLovinSdkUtils.Size getSize() { return size; }
    public AppLovinSdkUtils.Size getAdaptiveSize(android.app.Activity activity) { return size; }
    public boolean isAdViewAd() { return size.getHeight() > 0; }
    @Override public String toString() { return label; }
}
