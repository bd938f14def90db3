/*
 * Kotlin no-argument function that creates an interstitial-format bidder from the request held by
 * a FacebookInterstitialSafeBidding, passing its listener, app id, placement id, test flag and the
 * network id taken from its local extras.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class FacebookInterstitialCreateBidder implements Function0<Object> {
    final FacebookInterstitialSafeBidding runner;

    FacebookInterstitialCreateBidder(FacebookInterstitialSafeBidding runner) {
        this.runner = runner;
    }

    @Override
    public Object invoke() {
        FacebookBidding.createFbBidderInter(
                runner.biddingRequest.val$fadsCustomEventInterstitialListener,
                FacebookAdBidFormat.INTERSTITIAL,
                runner.biddingRequest.val$appId,
                runner.biddingRequest.val$placementId,
                AdsParamsExtractor.getLiidNetwork(runner.biddingRequest.val$localExtras),
                runner.biddingRequest.val$finalIsTestMode
        );

        // Returns Unit.INSTANCE, as a Kotlin action would, even though the declared type is
        // Object.
        return Unit.INSTANCE;
    }
}
