// Stand-in for the BidMachine SDK (io.bidmachine), which is not served here: plain. An ad loads
// through its listener, on the main looper, with a won auction for its format; a shown fullscreen ad
// reports its impression, then its close (a rewarded ad rewards first).
package io.bidmachine;

import io.bidmachine.utils.BMError;

public interface AdListener<A extends IAd> {
    void onAdLoaded(A ad);
    void onAdLoadFailed(A ad, BMError error);
    void onAdImpression(A ad);
    void onAdClicked(A ad);
    void onAdExpired(A ad);
}
