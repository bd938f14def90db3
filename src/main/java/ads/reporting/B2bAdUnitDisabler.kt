/*
 * Gathers the ad unit ids switched on by feature flags and joins them into one string. It stores
 * that string in preferences under "disable_b2b_ad_unit_ids". collectAdUnitIds fills a list
 * supplied by the caller in a fixed order, and disableB2bAdUnits turns the list into text and
 * writes it. Nothing is returned, so callers see the result only through the stored preference.
 */
package ads.reporting

import android.app.Activity
import app.features.FeatureChecker
import app.features.FeatureFlag
import com.lanbezo.applovinmax.FAdsParams
import com.lanbezo.applovinmax.FAdsPreferences
import com.lanbezo.applovinmax.FAdsTextUtils

internal class B2bAdUnitDisabler {

    companion object {

        /**
         * Appends in a fixed order: interstitial, interstitial extra, interstitial fast, rewarded,
         * rewarded extra, then the primary, secondary and tertiary placements. An id is added only
         * when its flag is on and the id has text. Duplicates are kept.
         */
        private fun collectAdUnitIds(
            featureFlagProvider: FeatureChecker,
            fAdsParams: FAdsParams,
            adUnits: ArrayList<String>
        ) {

            val isInterstitialCaching = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL)
            // With the flag off the branch yields null, and the elvis turns it into "", so hasText
            // skips it. The four blocks below follow the same pattern.
            val adUnitInterstitial = when (isInterstitialCaching) {
                true -> {
                    fAdsParams.getAdUnitInterstitial()
                }
                else -> null
            } ?: ""
            if (FAdsTextUtils.hasText(adUnitInterstitial)) {
                adUnits.add(adUnitInterstitial)
            }

            val isInterstitialExtraCaching = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_EXTRA)
            val adUnitInterstitialExtra = when (isInterstitialExtraCaching) {
                true -> {
                    fAdsParams.getAdUnitInterstitialExtra()
                }
                else -> null
            } ?: ""
            if (FAdsTextUtils.hasText(adUnitInterstitialExtra)) {
                adUnits.add(adUnitInterstitialExtra)
            }

            val isInterstitialFastCaching = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_INTERSTITIAL_FAST)
            val adUnitInterstitialFast = when (isInterstitialFastCaching) {
                true -> {
                    fAdsParams.getAdUnitInterstitialFast()
                }
                else -> null
            } ?: ""
            if (FAdsTextUtils.hasText(adUnitInterstitialFast)) {
                adUnits.add(adUnitInterstitialFast)
            }

            val isRewardedCaching = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_REWARDED)
            val adUnitRewarded = when (isRewardedCaching) {
                true -> {
                    fAdsParams.getAdUnitRewarded()
                }
                else -> null
            } ?: ""
            if (FAdsTextUtils.hasText(adUnitRewarded)) {
                adUnits.add(adUnitRewarded)
            }

            val isRewardedExtra = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_SEQUENTIAL_CACHING_REWARDED_EXTRA)
            val adUnitRewardedExtra = when (isRewardedExtra) {
                true -> {
                    fAdsParams.getAdUnitRewardedExtra()
                }
                else -> null
            } ?: ""
            if (FAdsTextUtils.hasText(adUnitRewardedExtra)) {
                adUnits.add(adUnitRewardedExtra)
            }

            // The three placement ids are not tied to the caching flags. They are added only under
            // floor optimization, each one again filtered by hasText.
            val isInterstitialFloorOptimization = featureFlagProvider.isFeatureEnabled(FeatureFlag.IS_INTERSTITIAL_FLOOR_OPTIMIZATION)
            if (isInterstitialFloorOptimization) {
                val primary = fAdsParams.getAdPlacement().primary()
                val secondary = fAdsParams.getAdPlacement().secondary()
                val tertiary = fAdsParams.getAdPlacement().tertiary()

                if (FAdsTextUtils.hasText(primary)) {
                    adUnits.add(primary)
                }

                if (FAdsTextUtils.hasText(secondary)) {
                    adUnits.add(secondary)
                }

                if (FAdsTextUtils.hasText(tertiary)) {
                    adUnits.add(tertiary)
                }
            }
        }

        fun disableB2bAdUnits(
            activity: Activity?,
            fAdsParams: FAdsParams,
            featureFlagProvider: FeatureChecker,
        ) {
            // A fresh list on each call, so ids from earlier calls never carry over.
            val adUnits = ArrayList<String>()
            this.collectAdUnitIds(featureFlagProvider, fAdsParams, adUnits)

            // Null only when no id was collected. In that case the loop adds nothing, and the
            // stored value is the empty string.
            val firstAdUnit = adUnits.firstOrNull()

            var result = ""

            for (adUnit in adUnits) {
                if (FAdsTextUtils.hasText(adUnit)) {
                    // The match ignores case. The first id always matches itself, so it is
                    // appended with no ", " after it, as is any later id that begins with it.
                    // Every other id is followed by ", ".
                    if (adUnit.startsWith(firstAdUnit ?: "", true)) {
                        result += adUnit
                    } else {
                        result += "$adUnit, "
                    }
                }
            }

            // The activity is passed to FAdsPreferences as given, even when null.
            FAdsPreferences.storeString(activity, "disable_b2b_ad_unit_ids", result)
        }
    }
}
