/*
 * Runs bidder creation for a bidding request through CommonExtensionsKt.trySafety.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import com.almedex.fadskit.sdk.common.CommonExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Creates the interstitial bidder, swallowing any failure.
class FacebookInterstitialSafeBidding implements Function0<Unit> {
    final FacebookInterstitial$1 biddingRequest;

    FacebookInterstitialSafeBidding(FacebookInterstitial$1 biddingRequest) {
        this.biddingRequest = biddingRequest;
    }

    @Override
    public Unit invoke() {
        // Passes itself in, so the bidder reads the request through biddingRequest.
        CommonExtensionsKt.trySafety(new FacebookInterstitialCreateBidder(this));
        return Unit.INSTANCE;
    }
}
