package com.lanbezo.applovinmax

/**
 * The MAX module's ad formats. The segmentation use case, the revenue resolver, the manual
 * expiration timers and the waterfall timings take it; the extra and fast constants name the
 * second interstitial and rewarded units.
 */
enum class AdType {
    BANNER,
    INTERSTITIAL,
    INTERSTITIAL_EXTRA,
    INTERSTITIAL_FAST,
    REWARDED_VIDEO,
    REWARDED_VIDEO_EXTRA
}
