// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation;

import java.util.Collections;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final MaxAd loadedAd;
    private final List<MaxNetworkResponseInfo> responses;
    public MaxAdWaterfallInfo(MaxAd loadedAd, List<MaxNetworkResponseInfo> responses) {
        this.loadedAd = loadedAd;
        this.responses = responses != null ? responses : Collections.emptyList();
    }
    public MaxAd getLoadedAd() { return loadedAd; }
    public String getName() { return "default"; }
    public String getTestName() { return "control"; }
    public List<MaxNetworkResponseInfo> getNetworkResponses() { return responses; }
    public long getLatencyMillis() { return 0; }
}
