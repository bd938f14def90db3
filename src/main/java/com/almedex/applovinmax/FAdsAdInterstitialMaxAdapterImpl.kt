/*
 * Adapts one MAX interstitial to the FAdsAdInterstitialAdapter contract. All calls except the two
 * fail-to-show timer methods go straight to an Interstitial built from the constructor arguments.
 * The timer methods go to FadsFailToShowUseCase instead, which keeps fail-to-show timing apart
 * from the ad object. The wrapper keeps no ad state of its own: activity, params, listener, tag
 * and placement live in the Interstitial, and the setters pass new values to it.
 */
package com.almedex.applovinmax

import android.app.Activity

import com.almedex.applovinmax.featureprovider.FeatureFlagProvider
import com.almedex.applovinmax.usecases.FAdsCustomAdImpressionUseCase

class FAdsAdInterstitialMaxAdapterImpl(activity: Activity,
                                       fAdsParams: FAdsParams,
                                       listener: FAdsApplovinMaxListener?,
                                       fadsUserReportingCommon: FadsUserReportingCommonAPI,
                                       fAdsRevenuePaidEventUseCase: FAdsRevenuePaidEventUseCase,
                                       fAdsCustomAdImpressionUseCase: FAdsCustomAdImpressionUseCase,
                                       private val fadsFailToShowUseCase: FadsFailToShowUseCase,
                                       featureFlagProvider: FeatureFlagProvider) : FAdsAdInterstitialAdapter {

    /**
     * Built once, when the adapter is constructed. The activity, params and listener given here
     * are its starting values, and the setters below pass in replacements.
     */
    private val interstitial = Interstitial(
            activity,
            fAdsParams,
            listener,
            fadsUserReportingCommon,
            fAdsRevenuePaidEventUseCase,
            fAdsCustomAdImpressionUseCase,
            featureFlagProvider
    )

    override fun startTimerFailToShow(type: String, functionCallback: FunctionCallback) {
        fadsFailToShowUseCase.startTimerFailToShow(type, functionCallback)
    }

    /**
     * Always cancels under the fixed type "interstitial", whatever type string was passed to
     * startTimerFailToShow.
     */
    override fun cancelTimerFailToShow() {
        fadsFailToShowUseCase.cancelTimer("interstitial")
    }

    /**
     * Turns a null ad unit from the Interstitial into an empty string, so callers always get a
     * non-null value.
     */
    override fun getAdUnit(): String {
        return interstitial.getAdUnit() ?: ""
    }

    override fun getCurrentActivity(): Activity {
        return interstitial.getCurrentActivity()
    }

    override fun getTimeStampInterstitial(): Long {
        return interstitial.getTimeStampInterstitial()
    }

    override fun isShowCalled(): Boolean {
        return interstitial.isShowCalled()
    }

    /**
     * This setter overload shares its name with the getter above and returns Unit, passing the
     * flag on to the Interstitial.
     */
    override fun isShowCalled(isShowCalled: Boolean) {
        return interstitial.isShowCalled(isShowCalled)
    }

    override fun onFailToShowInvoked() {
        interstitial.onFailToShowInvoked()
    }

    override fun setActive(state: Boolean) {
        interstitial.setActive(state)
    }

    override fun setAnalyticsTag(tag: String?) {
        interstitial.setAnalyticsTag(tag)
    }

    override fun setFadsParamsUpdated(fAdsParams: FAdsParams) {
        interstitial.setFadsParamsUpdated(fAdsParams)
    }

    override fun setListener(listener: FAdsApplovinMaxListener?) {
        interstitial.setListener(listener)
    }

    override fun setPlacement(placement: String?) {
        interstitial.setPlacement(placement)
    }

    override fun isLoaded(): Boolean {
        return interstitial.isLoaded()
    }

    override fun showAd() {
        interstitial.showAd()
    }

    override fun destroy() {
        interstitial.destroy()
    }
}
