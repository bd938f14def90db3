/*
 * Sends a "custom_ad_impression" event built from the impression data plus common params. It sends
 * only while the MEDIATION_CUSTOM_AD_IMPRESSION flag is on and the install-day count is at most
 * maxInstallDays. The whole body runs inside trySafely, and with a null listener nothing is sent.
 */
package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.FAdsImpressionMapper
import com.lanbezo.admobmediation.trySafely
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.ImpressionData
import com.lanbezo.admobmediation.featureprovider.FeatureFlag
import com.lanbezo.admobmediation.featureprovider.FeatureGate

internal class FAdsCustomImpressionUseCase(private val installDaysProvider: FAdsInstallDaysProvider) : FAdsCustomImpressionTracker {
    override fun trackImpression(
        impressionData: ImpressionData,
        listener: FAdsAdmobMediationListener?,
        featureFlagProvider: FeatureGate
    ) = trySafely {
        if (!featureFlagProvider.isFeatureEnabled(FeatureFlag.MEDIATION_CUSTOM_AD_IMPRESSION)) return@trySafely
        if (!installDaysProvider.isInstallDayAllowed()) return@trySafely
        val params = FAdsImpressionMapper.toMap(impressionData).apply {
            FAdsUtils.addCommonParams(this)
        }
        listener?.FAdsEvent("custom_ad_impression", params, FAdsPriority.DEFAULT.priority)
    }

    /**
     * The bound is inclusive: day 7 passes and day 8 does not; the initial -1 held by
     * FAdsCountDaysFromInstallUseCase also passes.
     */
    private fun FAdsInstallDaysProvider.isInstallDayAllowed(): Boolean = installDays <= FAdsCustomImpressionConstants.maxInstallDays
}
