/*
 * Connects the second banner to DoubleBannerController in the same way as FirstBanner. resetState
 * hands this banner to scheduleDelayedLoad, and onLoaded clears refreshing before calling
 * onBannerLoaded. The controller tells the two banners apart only by reference.
 */
package com.lanbezo.admobmediation.banner

import android.app.Activity
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.featureprovider.FeatureGate
import com.lanbezo.admobmediation.reporting.FAdsReporting
import com.lanbezo.admobmediation.usecases.FAdsCustomImpressionTracker
import com.lanbezo.admobmediation.usecases.FAdsBackgroundTracker

internal class SecondBanner(
    activity: Activity,
    reporter: FAdsReporting?,
    impressionUseCase: FAdsCustomImpressionTracker,
    featureFlagProvider: FeatureGate,
    backgroundTracker: FAdsBackgroundTracker,
    private val controller: DoubleBannerController,
    params: FAdsParams
) : BannerAdController(activity, params, reporter, impressionUseCase, featureFlagProvider, backgroundTracker) {
    override fun resetState() {
        controller.scheduleDelayedLoad(this)
    }

    override fun onLoaded() {
        this.isRefreshing = false
        controller.onBannerLoaded(this)
    }
}
