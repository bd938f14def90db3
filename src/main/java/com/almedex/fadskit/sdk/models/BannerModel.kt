/*
 * Per-banner state shared across threads: volatile size and placement, an atomic waterfall id, and
 * a thread-safe blocking deque of network line items.
 */
package com.almedex.fadskit.sdk.models

import com.almedex.fadskit.sdk.banner.FadsBannerSize
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicLong

data class BannerModel(
    @Volatile var fadsBannerSize: FadsBannerSize = FadsBannerSize(),
    @Volatile var bannerPlacement: String? = null,
    val waterFallId: AtomicLong = AtomicLong(0),
    val networkModelLineItems: LinkedBlockingDeque<LineItemNetworksModel> = LinkedBlockingDeque()
)
