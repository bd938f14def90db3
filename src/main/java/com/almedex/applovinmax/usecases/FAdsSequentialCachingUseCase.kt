/*
 * Turns on sequential caching for ad units according to feature flags, always passing the same key
 * to FadsApplovinNetwork.setUpSequentialCaching. Each enabled flag passes its own unit id, and
 * when both flags are on the two ids are also passed joined by a comma.
 */
package com.almedex.applovinmax.usecases

import android.app.Activity
import com.almedex.applovinmax.FAdsParams
import com.almedex.applovinmax.FadsApplovinNetwork
import com.almedex.applovinmax.featureprovider.FeatureFlagProvider
import com.almedex.applovinmax.featureprovider.FeatureFlags
import com.almedex.applovinmax.replaceLast

internal class FAdsSequentialCachingUseCase private constructor() {
    companion object {
        private const val KEY_DISABLE_B2B = "disable_b2b_ad_unit_ids"

        /**
         * Check status of featureFlag and depending on it enable sequence caching
         * @param fAdsParams keeps AdUnitIds and needs for retrieving info
         * @param featureFlagProvider keeps flags of SDK
         */
        fun checkIsSequentialCachingEnabled(
            activity: Activity?,
            fAdsParams: FAdsParams,
            featureFlagProvider: FeatureFlagProvider
        ) {
            if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_INTER)) {
                FadsApplovinNetwork.setUpSequentialCaching(
                    activity,
                    KEY_DISABLE_B2B,
                    fAdsParams.adUnitInterstitial
                )
            }
            if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_REWARD)) {
                FadsApplovinNetwork.setUpSequentialCaching(
                    activity,
                    KEY_DISABLE_B2B,
                    fAdsParams.adUnitRewarded
                )
            }
            // With both flags on, setUpSequentialCaching runs three times: once per unit and once
            // with the combined list.
            if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_INTER) &&
                featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_SEQUENTIAL_CACHING_REWARD)) {
                // Example: ids "a" and "b" give "a,b", while an empty rewarded id gives "a," and
                // the branch below trims that to "a".
                var unitsIdsUnion = "${fAdsParams.adUnitInterstitial},${fAdsParams.adUnitRewarded}"
                // Drop the separator when one of the ids is empty
                if (unitsIdsUnion.firstOrNull() == ',') {
                    // Only one comma is removed, so two empty ids give "," and then an empty
                    // string.
                    unitsIdsUnion = unitsIdsUnion.replaceFirst(",", "")
                } else if (unitsIdsUnion.lastOrNull() == ',') {
                    unitsIdsUnion = unitsIdsUnion.replaceLast(",", "")
                }
                FadsApplovinNetwork.setUpSequentialCaching(
                    activity,
                    KEY_DISABLE_B2B,
                    unitsIdsUnion
                )
            }
        }
    }
}
