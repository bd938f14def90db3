/*
 * Enumerates the feature flags, each with a distinct numeric key from 1 to 10 and a default; five
 * default to true and five to false.
 */
package com.almedex.applovinmax.featureprovider

/**
 * defaultValue is true when omitted, though every entry here passes it explicitly.
 */
enum class FeatureFlags constructor(
    override val key: Int,
    override val defaultValue: Boolean = true
): Feature {
    SHOULD_INVOKE_REWARD_FALLBACK(1, true),
    MEDIATION_SEQUENTIAL_CACHING_BANNER(2, true),
    MEDIATION_SEQUENTIAL_CACHING_INTER(3, true),
    MEDIATION_SEQUENTIAL_CACHING_REWARD(4, true),
    MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER(5, false),
    MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG(6, false),
    MEDIATION_CUSTOM_AD_IMPRESSION(7, true),
    MEDIATION_POST_BID_BANNER(8, false),
    MEDIATION_POST_BID_INTERSTITIAL(9, false),
    MEDIATION_POST_BID_REWARDED(10, false);
}
