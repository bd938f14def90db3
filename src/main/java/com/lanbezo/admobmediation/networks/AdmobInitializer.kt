/*
 * Wraps the Google Mobile Ads SDK calls the mediation layer needs: start-up, the ad inspector,
 * privacy extras for ad requests and banner sizing. initialize may set a request configuration,
 * then starts the SDK. When the SDK reports back, logAdapterStatuses logs each adapter's status
 * and then passes the status to the caller's callback. The privacy helpers read FAdsParams and
 * FAdsConsentManager and write the "gad_rdp" flag through FAdsUtils. buildRdpBundle and
 * buildNpaBundle return null when no extra applies.
 */
package com.lanbezo.admobmediation.networks

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.lanbezo.admobmediation.FAdsPriority
import com.lanbezo.admobmediation.FAdsParams
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsBannerSize
import com.lanbezo.admobmediation.FAdsConsentManager
import com.lanbezo.admobmediation.FAdsStep
import com.lanbezo.admobmediation.FAdsStepTracker
import com.lanbezo.admobmediation.FAdsAdmobMediationListener
import com.lanbezo.admobmediation.trySafely
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import java.util.Locale

object AdmobInitializer {
    /**
     * onInitComplete is only invoked from the SDK's completion callback, never from the catch
     * block, so a failure caught here leaves it uncalled.
     */
    fun initialize(
        activity: Activity,
        listener: FAdsAdmobMediationListener?,
        fAdsParams: FAdsParams,
        onInitComplete: (InitializationStatus) -> Unit,
    ) {
        try {
            // A null or empty list skips this call and leaves any earlier request configuration as
            // it was. When the call is made, it runs before MobileAds.initialize so the
            // configuration is in place at start-up.
            if (!fAdsParams.excludedNetworks.isNullOrEmpty()) {
                val requestConfiguration = RequestConfiguration.Builder()
                    .setTestDeviceIds(fAdsParams.excludedNetworks)
                    .build()

                MobileAds.setRequestConfiguration(requestConfiguration)
            }

            MobileAds.initialize(activity) { initializationStatus ->
                logAdapterStatuses(onInitComplete, initializationStatus)
            }
        } catch (exception: Exception) {
            // A failure goes to the listener as an "ad_assert" event with device info when there
            // is one, and always to FAdsStepTracker. Nothing is rethrown.
            if (listener != null) {
                // Values are nullable because exception.message may be null. addDeviceInfo adds
                // its entries to this same map before it is sent.
                val data = HashMap<String, String?>()
                data["initialize_sdk_error"] = exception.message
                FAdsUtils.addDeviceInfo(data)
                listener.FAdsEvent("ad_assert", data, FAdsPriority.DEFAULT.priority)
            }

            // String concatenation turns a null message into the step text "am_er_null".
            FAdsStepTracker.track(FAdsStep.INITIALIZATION_ADMOB, "am_er_" + exception.message)
        }
    }

    fun openAdInspector(activity: Activity) {
        MobileAds.openAdInspector(activity) { inspectorError ->
            logInspectorError(inspectorError)
        }
    }

    /**
     * The error is null when the inspector opened without error, and then nothing is logged.
     */
    private fun logInspectorError(inspectorError: AdInspectorError?) {
        if (inspectorError != null) {
            FAdsUtils.log("openAdInspector error: ${inspectorError.message}")
        }
    }

    /**
     * Logs one line per adapter, then calls onInitComplete once, after the loop, with the same
     * status object. Entries whose status is null are skipped.
     */
    private fun logAdapterStatuses(onInitComplete: (InitializationStatus) -> Unit, initializationStatus: InitializationStatus) {
        val statusMap = initializationStatus.adapterStatusMap
        for (adapterClass in statusMap.keys) {
            val status = statusMap[adapterClass]
            if (status == null) {
                continue
            }
            // Each line reads like "onInitCompleteAdapter name: X, Description: Y, Latency: 12,
            // InitState: READY". The default locale affects how the latency number is formatted.
            val message = String.format(
                Locale.getDefault(),
                "Adapter name: %s, Description: %s, Latency: %d, InitState: %s",
                adapterClass, status.description, status.latency,
                status.initializationState.toString(),
            )
            FAdsUtils.log("onInitComplete$message")
        }

        onInitComplete(initializationStatus)
    }

    /**
     * Keeps the "gad_rdp" flag in step with the CCPA opt-out: it is set to 1 when opted out and
     * removed otherwise, so a later opt-in clears an earlier opt-out.
     */
    fun applyRestrictedDataProcessing(activity: Activity, fAdsParams: FAdsParams) {
        if (fAdsParams.isCcpaOptOut) {
            FAdsUtils.setIntFlag(activity, "gad_rdp", 1)
        } else {
            FAdsUtils.removeFlag(activity, "gad_rdp")
        }

        FAdsUtils.log("isOptOut: ${fAdsParams.isCcpaOptOut}")
    }

    /**
     * Returns a bundle with "rdp" set to 1 only for age-restricted users, and as a side effect
     * writes the "gad_rdp" flag. The activity may be null and is passed on as it is. Unlike
     * applyRestrictedDataProcessing, this method never removes the flag.
     */
    fun buildRdpBundle(activity: Activity?): Bundle? {
        if (FAdsConsentManager.getAgeRestricted()) {
            return Bundle().apply {
                putInt("rdp", 1)
                FAdsUtils.setIntFlag(activity, "gad_rdp", 1)
            }
        }

        return null
    }

    // Non-personalized ads when restricted or when consent was explicitly denied
    fun buildNpaBundle(): Bundle? {
        // Comparing with false means a null status adds nothing. For example, not restricted with
        // consent null returns null, while consent false returns the bundle.
        if (FAdsConsentManager.getAgeRestricted() || FAdsConsentManager.getConsentStatus() == false) {
            return Bundle().apply {
                putString("npa", "1")
            }
        }

        return null
    }

    fun isTablet(context: Context): Boolean {
        // A device counts as a tablet when its smallest screen width is at least 728 dp, whatever
        // the orientation.
        return context.resources.configuration.smallestScreenWidthDp >= 728
    }

    fun createBannerSize(
        activity: Activity,
        isTablet: Boolean,
        adaptiveBanner: Boolean,
    ): FAdsBannerSize {
        // x and y hold the size in dp. width and height get the pixel values from dpToPx at the
        // end. All four start at 0.
        val bannerSize = FAdsBannerSize(0, 0)
        trySafely {
            // The adaptive size is computed on every call, even when the tablet or phone branch is
            // then used.
            val adaptiveSize = AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, FAdsUtils.getScreenWidthDp(activity))
            // adaptiveBanner takes precedence over isTablet. isTablet true with adaptiveBanner
            // false gives the 728x90 dp leaderboard, and both false give the 320x50 dp banner.
            when {
                adaptiveBanner -> {
                    bannerSize.y = adaptiveSize.height
                    bannerSize.x = adaptiveSize.width
                }

                isTablet -> {
                    val adSize = AdSize.LEADERBOARD
                    bannerSize.y = adSize.height
                    bannerSize.x = adSize.width
                }

                else -> {
                    val adSize = AdSize.BANNER
                    bannerSize.y = adSize.height
                    bannerSize.x = adSize.width
                }
            }

            // The conversion runs after the branch so every case gets pixel sizes from the dp
            // values just chosen.
            bannerSize.height = FAdsUtils.dpToPx(activity, bannerSize.y)
            bannerSize.width = FAdsUtils.dpToPx(activity, bannerSize.x)
        }

        return bannerSize
    }
}
