/*
 * Wraps its BidderTokenCallback in a BidderRewardSafeTask and passes that to
 * CommonExtensionsKt.trySafety, so bidder creation runs through that helper.
 */
package com.almedex.fadskit.sdk.ads.facebook;

import com.almedex.fadskit.sdk.common.CommonExtensionsKt;

import kotlin.j0;
import kotlin.s0.c.a;

class BidderRewardTask implements a<j0> {
    final BidderTokenCallback owner;

    BidderRewardTask(BidderTokenCallback bidderTokenCallback) {
        this.owner = bidderTokenCallback;
    }

    @Override
    public j0 invoke() {
        CommonExtensionsKt.trySafety(new BidderRewardSafeTask(this));
        return j0.do__2;
    }
}
