/*
 * Answers feature-flag queries by mapping each FeatureFlags value to a getter on the FAdsParams it
 * was built with, reading the params on every call rather than caching them. Any Feature not
 * matched returns false, and hasFeature always returns false.
 */
package com.almedex.applovinmax.featureprovider

import com.almedex.applovinmax.FAdsParams

class FeatureFlagProviderImpl(private val fAdsParams: FAdsParams) : FeatureFlagProvider {

    /**
     * Locking on this instance serializes concurrent calls. The defaultValue declared in
     * FeatureFlags is not consulted; every answer comes from fAdsParams.
     */
    override fun isFeatureEnabled(feature: Feature): Boolean = synchronized(this) {
        when (feature) {
            FeatureFlags.SHOULD_INVOKE_REWARD_FALLBACK ->
                fAdsParams.isShouldRewardFallback()
            FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_BANNER ->
                fAdsParams.getIsSequentialLoadingBanner()
            FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_INTER ->
                fAdsParams.getIsSequentialLoadingInter()
            FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_REWARD ->
                fAdsParams.getIsSequentialLoadingReward()
            FeatureFlags.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER ->
                fAdsParams.getIsFAdsEnableAdaptiveBannerByClient()
            FeatureFlags.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG ->
                fAdsParams.isFAdsEnableAdaptiveBanner()
            FeatureFlags.MEDIATION_CUSTOM_AD_IMPRESSION ->
                fAdsParams.getIsCustomAdImpressionEnabled()
            // postBidConfig may be null. The safe call then yields null and "== true" turns that
            // into false, so a missing config disables all three post-bid flags.
            FeatureFlags.MEDIATION_POST_BID_BANNER ->
                fAdsParams.postBidConfig?.isPostBidBidderBannerEnabled() == true
            FeatureFlags.MEDIATION_POST_BID_INTERSTITIAL ->
                fAdsParams.postBidConfig?.isPostBidBidderInterstitialEnabled() == true
            FeatureFlags.MEDIATION_POST_BID_REWARDED ->
                fAdsParams.postBidConfig?.isPostBidBidderRewardedEnabled() == true
            else -> false
        }
    }

    override fun hasFeature(feature: Feature): Boolean = false
}
