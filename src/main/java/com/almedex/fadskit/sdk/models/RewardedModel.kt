/*
 * Groups rewarded ad state in types built for access from several threads.
 */
package com.almedex.fadskit.sdk.models

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicLong

/**
 * Defaults give a null placement, waterfall id zero and an empty line-item deque.
 */
data class RewardedModel(
    @Volatile var rewardPlacement: String? = null,
    val waterFallId: AtomicLong = AtomicLong(0),
    val networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel> = LinkedBlockingDeque()
)
