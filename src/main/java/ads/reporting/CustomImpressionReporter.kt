/*
 * Sends a "custom_ad_impression" event built from the ad descriptors, with mediation info added.
 * It does this only while MEDIATION_CUSTOM_AD_IMPRESSION is enabled and the injected day count is
 * at most 7. All of the work runs inside trySafely, and each return@trySafely leaves only that
 * block, so reportImpression returns normally whatever happens inside.
 */
package ads.reporting

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import com.lanbezo.applovinmax.FAdsEventLevel
import com.lanbezo.applovinmax.FAdsImpressionData
import com.lanbezo.applovinmax.FAdsConfigUtils
import com.lanbezo.applovinmax.trySafely
import app.features.FeatureChecker
import app.features.FeatureFlag

class CustomImpressionReporter(
    private val fAdsCountDaysFromInstallUseCase: DayCounter
) : ImpressionReporter {

    override fun reportImpression(
        adType: String?,
        adFormat: String?,
        b: String?,
        c: String?,
        d: String?,
        listener: FAdsApplovinMaxListener?,
        featureFlagProvider: FeatureChecker
    ) {
        trySafely {
            val flagEnabled = featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_CUSTOM_AD_IMPRESSION)

            if (!flagEnabled) return@trySafely

            val days = fAdsCountDaysFromInstallUseCase.getDayCount()

            // An unset count of -1, which InMemoryDayCounter starts with, also passes this check.
            if (!isWithinInstallWindow(days)) return@trySafely

            val params: HashMap<String, String> = FAdsImpressionData
                .buildImpressionParams(adType, adFormat, b, c, d)

            FAdsConfigUtils.putMediation(params)

            listener?.FAdsEvent(
                "custom_ad_impression",
                params,
                FAdsEventLevel.DEFAULT.level
            )
        }
    }

    /**
     * The Int is compared with the Long limit. Day 7 is reported, and day 8 is not.
     */
    private fun isWithinInstallWindow(days: Int): Boolean =
        days <= getMaxDays()

    private fun getMaxDays(): Long {
        return 7L
    }
}
