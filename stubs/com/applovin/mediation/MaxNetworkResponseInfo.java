// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here: plain.
// Initialisation completes; a load reports loaded through the listener with an ad carrying the
// unit id and format asked for; a show reports displayed, then hidden (rewarded also rewards);
// revenue 0. Callbacks come on the main looper, as the SDK gives them.
package com.applovin.mediation;

public interface MaxNetworkResponseInfo {
    enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }
    AdLoadState getAdLoadState();
    MaxMediatedNetworkInfo getMediatedNetwork();
    boolean isBidding();
    long getLatencyMillis();
    MaxError getError();
    android.os.Bundle getCredentials();
}
