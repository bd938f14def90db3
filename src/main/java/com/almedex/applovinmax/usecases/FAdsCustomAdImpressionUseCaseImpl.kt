package com.almedex.applovinmax.usecases

import android.annotation.SuppressLint
import com.almedex.applovinmax.EventLevel
import com.almedex.applovinmax.FAdsApplovinMaxListener
import com.almedex.applovinmax.FAdsImpressionManager
import com.almedex.applovinmax.FadsSystemStorage
import com.almedex.applovinmax.featureprovider.FeatureFlagProvider
import com.almedex.applovinmax.featureprovider.FeatureFlags
import com.almedex.applovinmax.trySafety
import java.util.concurrent.TimeUnit

private const val KEY_CUSTOM_AD_IMPRESSION = "custom_ad_impression"

/**
 * Sends the custom_ad_impression event through the listener
 * during the first days after the app install.
 */
internal class FAdsCustomAdImpressionUseCaseImpl(
    private val fadsSystemStorage: FadsSystemStorage
) : FAdsCustomAdImpressionUseCase {

    @SuppressLint("SystemCurrentTimeMillis")
    private fun checkNeedSendEvent(fadsSystemStorage: FadsSystemStorage) : Boolean {
        val installedAppTs = fadsSystemStorage.getLong(KEY_SAVE_INSTALLED_APP_TS)
        val currentTimeMillis = System.currentTimeMillis()
        // Sends only when 0 < elapsed ≤ 7 days. A stored timestamp below zero (unsaved, per
        // FAdsFirstLaunchUseCaseImpl) makes the gap exceed the window, and a clock set before
        // install fails the second check.
        return currentTimeMillis - installedAppTs <= getMaxTimeAllowed() && currentTimeMillis > installedAppTs
    }

    /**
     * If the app has been in use for 7 days or more where the user opens it, we stop sending.
     */
    private fun getMaxTimeAllowed(): Long {
        // 7 days = 604,800,000 ms.
        return TimeUnit.DAYS.toMillis(7)
    }

    /**
     * General method of class
     * Make verification on mediation_custom_ad_impression, and emmit event through listener
     */
    override operator fun invoke(
        networkName: String?,
        adUnitId: String?,
        displayName: String?,
        revenue: String?,
        revenuePrecision: String?,
        listener: FAdsApplovinMaxListener?,
        featureFlagProvider: FeatureFlagProvider
    ) {
        trySafety {
            if (featureFlagProvider.isFeatureEnabled(FeatureFlags.MEDIATION_CUSTOM_AD_IMPRESSION)) {
                // The flag is checked first, so storage is read only when the feature is on.
                if (checkNeedSendEvent(fadsSystemStorage)) {
                    // With a null listener the event is dropped silently.
                    listener?.FAdsEvent(
                        KEY_CUSTOM_AD_IMPRESSION, FAdsImpressionManager.fetchMapFromImpressionData(
                            networkName,
                            adUnitId,
                            displayName,
                            revenue,
                            revenuePrecision
                        ),
                        EventLevel.DEFAULT.level()
                    )
                }
            }
        }
    }

}
