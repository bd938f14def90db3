/*
 * Single-method contract for reporting one ad impression from ad descriptors, an optional listener
 * and flag checks.
 */
package ads.reporting

import com.lanbezo.applovinmax.FAdsApplovinMaxListener
import app.features.FeatureChecker

fun interface ImpressionReporter {

    fun reportImpression(
        adType: String?,
        adFormat: String?,
        b: String?,
        c: String?,
        d: String?,
        listener: FAdsApplovinMaxListener?,
        featureFlagProvider: FeatureChecker,
    )
}
