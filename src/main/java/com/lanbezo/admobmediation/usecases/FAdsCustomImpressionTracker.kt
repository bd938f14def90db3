package com.lanbezo.admobmediation.usecases

import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.ImpressionData
import com.lanbezo.admobmediation.featureprovider.FeatureGate

/**
 * Functional interface for reporting one ad impression, so a lambda can implement it; the listener
 * and feature gate are passed with each call.
 */
fun interface FAdsCustomImpressionTracker {
    fun trackImpression(
        impressionData: ImpressionData,
        listener: FAdsAdmobMediationListener?,
        featureFlagProvider: FeatureGate
    )
}
