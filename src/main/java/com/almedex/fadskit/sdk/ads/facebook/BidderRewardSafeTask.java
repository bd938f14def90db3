/*
 * Creates a rewarded-video Facebook bidder from the values held by a BidderTokenCallback, reached
 * through the owner field of its BidderRewardTask. The app id, placement id, test flag and
 * listener come from that callback, and the network id comes from its local extras.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import com.almedex.fadskit.sdk.common.AdsParamsExtractor;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

import kotlin.j0;
import kotlin.s0.c.a;

class BidderRewardSafeTask implements a<Object> {
    final BidderRewardTask task;

    BidderRewardSafeTask(BidderRewardTask task) {
        this.task = task;
    }

    @Override
    public Object invoke() {
        BidderTokenCallback callback = task.owner;
        FacebookBidding.createFbBidderReward(callback.listener, FacebookAdBidFormat.REWARDED_VIDEO, callback.appId, callback.placementId,
                AdsParamsExtractor.getLiidNetwork(callback.localExtras), callback.isTestMode);
        return j0.do__2;
    }
}
