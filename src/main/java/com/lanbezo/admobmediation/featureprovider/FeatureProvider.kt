/*
 * Resolves each FeatureFlag to a boolean derived from FAdsParams. Most flags copy one field, while
 * others combine nullable lists, numeric checks or the banner settings. Callers go through
 * isFeatureEnabled, which holds a lock on the provider and computes the answer fresh on each call,
 * while isFeatureForced reports false for every feature.
 */
package com.lanbezo.admobmediation.featureprovider

import android.annotation.SuppressLint

import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.isNonBlank
import com.lanbezo.admobmediation.isNonNegative
import com.lanbezo.admobmediation.isPositive

/**
 * Each call reads the current FAdsParams, so changes to those params, such as initSettings written
 * by AmazonAdapter, show up on the next check.
 */
internal class FeatureProvider(
    private val fAdsParams: FAdsParams,
) : FeatureGate {

    /**
     * Synchronized on this instance, so concurrent checks run one at a time; code that writes
     * FAdsParams does not take this lock.
     */
    @Synchronized
    @SuppressLint("VisibleForTests")
    override fun isFeatureEnabled(feature: Feature): Boolean {
        // Stays false for any Feature that is not a FeatureFlag, because the when below has no
        // else branch and matches nothing for such input.
        var isEnabled = false
        when (feature) {
            FeatureFlag.SHOULD_INVOKE_REWARD_FALLBACK -> {
                isEnabled = fAdsParams.isShouldRewardFallback
            }

            FeatureFlag.SHOULD_DISABLE_CONSENT_INIT_SDK -> {
                isEnabled = fAdsParams.isShouldDisableConsentInitSdk
            }

            FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_CONFIG -> {
                isEnabled = fAdsParams.isEnableAdaptiveBanner
            }

            FeatureFlag.MEDIATION_IS_ADAPTIVE_BANNER_FROM_USER -> {
                isEnabled = fAdsParams.isInterstitialPreload
            }

            FeatureFlag.MEDIATION_CUSTOM_AD_IMPRESSION -> {
                isEnabled = fAdsParams.isCustomAdImpressionEnabled
            }

            FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_PLAY -> {
                isEnabled = fAdsParams.isBannerAutoRefresh
            }

            FeatureFlag.INTERSTITIAL_TEST_OPTION_FAIL_TO_SHOW -> {
                isEnabled = fAdsParams.isRewardedAutoLoad
            }

            FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_PLAY -> {
                isEnabled = fAdsParams.isInterstitialAutoLoad
            }

            FeatureFlag.REWARDED_TEST_OPTION_FAIL_TO_SHOW -> {
                isEnabled = fAdsParams.isConsentGranted
            }

            FeatureFlag.IS_IMMEDIATELY_EVENTS -> {
                isEnabled = fAdsParams.isImmediatelyEvents
            }

            FeatureFlag.MAPPING_NETWORKS -> {
                isEnabled = fAdsParams.isMappingNetworkNames
            }

            FeatureFlag.BLOCK_BANNER_TOUCH_BY_ZONE -> {
                // A null adapters list and an empty one both give false, because the safe call
                // yields null and null == true is false.
                isEnabled = fAdsParams.adapters?.isNotEmpty() == true
            }

            FeatureFlag.IS_CLICK_RESUME_TIME_HANDLER -> {
                isEnabled = fAdsParams.isRewardedAdEnabled
            }

            FeatureFlag.IS_INTERSTITIAL_REPORTING_THRESHOLD -> {
                isEnabled = fAdsParams.waterfallRetryDelay.isNonNegative()
            }

            FeatureFlag.IS_CUSTOM_TIMEOUT_INIT -> {
                isEnabled = fAdsParams.loadTimeout.isPositive()
            }

            FeatureFlag.IS_EVENT_TIMEOUT_INIT -> {
                isEnabled = fAdsParams.isGdprApplies
            }

            FeatureFlag.IS_BID_MACHINE_ENABLE -> {
                // Needs at least one of the three per-format flags plus the requestId check. For
                // example, loaded=true with a requestId that fails isNonBlank gives false, and all
                // three flags false gives false whatever the requestId.
                isEnabled =
                    (fAdsParams.privacySettings.loaded || fAdsParams.privacySettings.shown || fAdsParams.privacySettings.rewardedEnabled) && fAdsParams.privacySettings.requestId.isNonBlank()
            }

            FeatureFlag.IS_BID_MACHINE_BANNER_ENABLE -> {
                isEnabled = fAdsParams.privacySettings.loaded
            }

            FeatureFlag.IS_BID_MACHINE_INTERSTITIAL_ENABLE -> {
                isEnabled = fAdsParams.privacySettings.shown
            }

            FeatureFlag.IS_BID_MACHINE_REWARDED_ENABLE -> {
                isEnabled = fAdsParams.privacySettings.rewardedEnabled
            }

            FeatureFlag.IS_IMMEDIATELY_ADJUST_EVENTS -> {
                isEnabled = fAdsParams.isBannerAutoLoad
            }

            FeatureFlag.IS_AD_INSPECTOR_ENABLED -> {
                // Same null-or-empty rule as adapters: only a non-empty excludedNetworks list
                // turns this on.
                isEnabled =
                    fAdsParams.excludedNetworks?.isNotEmpty() == true
            }

            // Single view, refreshed automatically (no timer)
            FeatureFlag.BANNER_SINGLE_VIEW_AUTO_REFRESH -> {
                // Read into a local once, so the null check and the later reads see the same
                // object and the compiler can smart-cast it to non-null.
                val bannerAd = fAdsParams.bannerAd
                // Here the off state wins regardless of isDoubleViews. For example, isOn=false
                // with isDoubleViews=true gives true here and false for both timer flags below.
                isEnabled = bannerAd != null && !bannerAd.isOn
            }

            // Single view, refreshed by timer
            FeatureFlag.BANNER_SINGLE_VIEW_TIMER_REFRESH -> {
                val bannerAd = fAdsParams.bannerAd
                // Together with the other two banner branches, this gives exactly one true flag
                // for a non-null bannerAd: isOn=true with isDoubleViews=false lands here. A null
                // bannerAd makes all three flags false.
                isEnabled = bannerAd != null && !bannerAd.isDoubleViews && bannerAd.isOn
            }

            // Two views, refreshed by timer
            FeatureFlag.BANNER_TWO_VIEWS_TIMER_REFRESH -> {
                val bannerAd = fAdsParams.bannerAd
                isEnabled = bannerAd != null && bannerAd.isDoubleViews && bannerAd.isOn
            }

        }


        return isEnabled
    }

    /**
     * Returns false for every feature, so no caller sees a feature as forced through this
     * provider.
     */
    override fun isFeatureForced(feature: Feature): Boolean {
        return false
    }
}
