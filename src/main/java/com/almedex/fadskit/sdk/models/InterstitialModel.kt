/*
 * Holds interstitial request state: a placement, a waterfall id counter and a blocking deque of
 * line items for access across threads.
 */
package com.almedex.fadskit.sdk.models

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicLong

data class InterstitialModel(
    @Volatile
    var interPlacement: String? = null,

    val waterFallId: AtomicLong = AtomicLong(0L),

    val networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel>
    = LinkedBlockingDeque()
)
