package com.almedex.applovinmax

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.almedex.applovinmax.cmp.FAdsApplovinMaxConsentData
import com.almedex.applovinmax.cmp.FAdsApplovinMaxSettings
import com.almedex.applovinmax.cmp.api.FadsApplovinMaxCmpWrapper

/**
 * All members live in the companion object, and the private constructor keeps the class itself
 * from being created.
 */
class FadsApplovinNetwork private constructor() {
    companion object {
        /**
         * Key for setUpSequentialCaching, which stores an ad unit id under it as an AppLovin extra
         * parameter.
         */
        const val MEDIATION_SEQUENTIAL_CACHING = "disable_b2b_ad_unit_ids"
        /**
         * Banner counterpart of MEDIATION_SEQUENTIAL_CACHING, used the same way.
         */
        const val MEDIATION_SEQUENTIAL_CACHING_BANNER = "disable_precache"

        /**
         * Passes user id information.
         * params: userID is empty (null - is unchanged)
         *
         * @param activity for getting AppLovin instance and settings
         * @param userId for set user id
         *
         */
        fun setUpUserId(activity: Context?, userId: String?) {
            // trySafety logs SDK exceptions and missing method or field errors instead of throwing
            // them. A null userId leaves the current identifier unchanged.
            trySafety {
                if (activity != null && userId != null) {
                    AppLovinSdk.getInstance(activity).userIdentifier = userId
                }
            }
        }

        /**
         * Passes test network information.
         * Nothing is set if networkName is empty.
         *
         * @param activity for getting AppLovin instance and settings
         * @param networkName name of the network to test
         *
         */
        fun setUpTestNetworkOption(activity: Activity?, networkName: String) {
            trySafety {
                // Only an empty name is skipped. A name made of spaces is still passed to the SDK.
                if (activity != null && networkName.isNotEmpty()) {
                    AppLovinSdk.getInstance(activity)
                        .settings
                        .setExtraParameter("test_mode_network", networkName)
                }
            }
        }

        /**
         * Sets the extra parameter [keyType] (e.g. [MEDIATION_SEQUENTIAL_CACHING] or
         * [MEDIATION_SEQUENTIAL_CACHING_BANNER]) to [adUnit].
         * Nothing is set if adUnit is null or blank.
         *
         * @param activity for getting AppLovin instance and settings
         * @param keyType extra parameter key
         * @param adUnit extra parameter value
         */
        fun setUpSequentialCaching(
            activity: Activity?,
            keyType: String,
            adUnit: String?
        ) {
            trySafety {
                // Unlike setUpTestNetworkOption, this also rejects blank values.
                if (activity != null && adUnit != null && adUnit.isNotBlankOrNotEmpty()) {
                    AppLovinSdk.getInstance(activity)
                        .settings
                        .setExtraParameter(keyType, adUnit)
                }
            }
        }

        /**
         *
         * Enable test mode and shows Mediation Debugger
         *
         * @param activityContext for getting AppLovin instance and settings
         * @param creativeDebuggerEnabled does creative debugger enabled
         * @param isShowMediationDebugger does Mediation Debugger should be shown
         */
        fun enableTestMode(
            activityContext: Context?,
            creativeDebuggerEnabled: Boolean,
            isShowMediationDebugger: Boolean
        ) {
            // This has no trySafety wrapper, so SDK exceptions reach the caller.
            if (activityContext != null) {
                AppLovinSdk.getInstance(activityContext).settings.isCreativeDebuggerEnabled =
                    creativeDebuggerEnabled
                if (isShowMediationDebugger) {
                    AppLovinSdk.getInstance(activityContext).showMediationDebugger()
                }
            }
        }

        /**
         *
         * Set CCPA for Applovin network.
         * You should pass your self isCCPApply and isOptOut
         * isCCPApply means whether this user is subject to CCPA; it is only logged.
         * isOptOut means whether this user is opting-out of data sale under CCPA.
         *
         * Passing true to isOptOut means that you're asking AppLovin to not sell data about the user.
         *
         * @param context to method setDoNotSell from AppLovinPrivacySettings
         * @param isCCPApply - whether this user is subject to CCPA
         * @param isOptOut - whether this user is opting-out of data sale
         */
        fun setCCPA(context: Context?, isCCPApply: Boolean, isOptOut: Boolean) {
            if (context == null) {
                FAdsUtils.writeLogs("setCCPA error, context is null: $context")
                return
            }
            // Only opting out is forwarded. Passing false never calls setDoNotSell, so an earlier
            // true is not reset here.
            if (isOptOut) AppLovinPrivacySettings.setDoNotSell(true, context)
            FAdsUtils.writeLogs("isCCPApply: $isCCPApply")
        }

        /**
         * A null context is only logged, and consent is left as it was.
         */
        fun grantConsent(context: Context?) {
            context ?: run {
                FAdsUtils.writeLogs("grantConsent error: $context")
                return
            }
            AppLovinPrivacySettings.setHasUserConsent(true, context)
        }

        /**
         * A null context is only logged, and consent is left as it was.
         */
        fun removeConsent(context: Context?) {
            context ?: run {
                FAdsUtils.writeLogs("removeConsent error: $context")
                return
            }
            AppLovinPrivacySettings.setHasUserConsent(false, context)
        }

        /**
         * @isTablet Determine whether AppLovin considers the given Context to be a tablet.
         *
         */
        fun isTablet(context: Context) = AppLovinSdkUtils.isTablet(context)

        /**
         * Initializes AppLovinSdk
         *
         * @param context for initializing the consent wrapper and the SDK
         * @param sdkKey Applovin SDK id
         */
        fun initialize(
            context: Context,
            listener: FAdsApplovinMaxListener?,
            onInitComplete: (FAdsApplovinMaxConsentData) -> Unit,
            sdkKey: String?,
            adUnitIds: List<String>?,
            isVerboseLogsEnabled: Boolean
        ) {
            // The settings are built before the consent wrapper starts. If an exception is caught
            // here, onInitComplete is not called by this method.
            try {
                FadsApplovinMaxCmpWrapper.FAdsConsentInitialize(
                    context,
                    "max",
                    sdkKey,
                    setUpSelectiveInit(context, adUnitIds, isVerboseLogsEnabled),
                    onInitComplete
                )
            } catch (e: Exception) {
                // With a null listener, the stored log is the only record of the failure.
                listener?.FAdsEvent(
                    "ad_assert",
                    hashMapOf(
                        "initialize_sdk_error" to e.message
                    ),
                    EventLevel.DEFAULT.level()
                )
                FAdsLogger.storeLog(
                    FAdsState.INITIALIZATION_APPLOVIN_MAX,
                    "ap_er_${e.message}"
                )
            }
        }

        /**
         * Builds SDK settings with selective init for adUnitIds
         */
        private fun setUpSelectiveInit(
            context: Context?,
            adUnitIds: List<String>?,
            isVerboseLogsEnabled: Boolean
        ): FAdsApplovinMaxSettings {
            return try {
                // Selective init needs a context and at least one ad unit id. Otherwise null
                // settings are passed and the verbose flag is not applied here.
                if (context != null && adUnitIds?.isNotEmpty() == true) {
                    val app = AppLovinSdkSettings(context).apply {
                        setVerboseLogging(isVerboseLogsEnabled)
                        // map creates a new list, so later changes to the caller's list are not
                        // seen.
                        initializationAdUnitIds =
                            adUnitIds.map { it }
                    }
                    FAdsApplovinMaxSettings(app)
                } else FAdsApplovinMaxSettings(null)
            } catch (e: Exception) {
                // Any failure falls back to null settings, so initialize still goes on.
                FAdsUtils.writeLogs("setUpSelectiveInit error: ${e.localizedMessage}")
                FAdsApplovinMaxSettings(null)
            }
        }

        /**
         * Passes verbose logs information.
         *
         * @param activity for getting AppLovin instance and settings
         * @param isEnabled does user enable verbose mode
         */
        fun enableVerboseLogs(activity: Activity?, isEnabled: Boolean) {
            trySafety {
                if (activity != null) {
                    AppLovinSdk.getInstance(activity).settings.setVerboseLogging(isEnabled)
                }
            }
        }

        /**
         * Converts revenue to CPM
         */
        fun MaxAd?.convertToCPM(): Double {
            // A null ad or null revenue gives 0.0. Revenue is per impression, so 0.0025 becomes a
            // CPM of 2.5.
            val revenue = this?.revenue ?: 0.0
            return revenue * 1000
        }

        /**
         * Converts revenue to CPM
         */
        fun Double?.convertToCPM(): Double = (this ?: 0.0) * 1000

        /**
         * Converts Dp to Px
         *
         * @param context
         * @param dp to calculate px
         *
         * @returns index in px
         */
        fun convertDpToPx(context: Context, dp: Int) =
            try {
                // Returns 0 px if the conversion throws.
                AppLovinSdkUtils.dpToPx(context, dp)
            } catch (e: Exception) {
                FAdsUtils.writeLogs("convertDpToPx error: ${e.localizedMessage}")
                0
            }

        /**
         * Determines banner size
         */
        fun calculateBannerSize(
            activity: Activity,
            isTablet: Boolean,
            isAdaptive: Boolean
        ): FAdsBannerSize {
            // Starts at 0 x 0. If any step below throws, trySafety returns whatever fields were
            // set before the failure.
            val result = FAdsBannerSize(0, 0)
            trySafety {
                // Both adaptive sizes are computed whichever branch is used, so a failure in
                // either stops the whole calculation.
                val leaderAdaptiveSize = MaxAdFormat.LEADER.getAdaptiveSize(activity)
                val bannerAdaptiveSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
                val leaderSize = MaxAdFormat.LEADER.size
                val bannerSize = MaxAdFormat.BANNER.size
                if (isTablet) {
                    if (isAdaptive) {
                        result.bannerHeightDp = leaderAdaptiveSize.height
                        result.bannerWidthDp = leaderAdaptiveSize.width
                    } else {
                        result.bannerHeightDp = leaderSize.height
                        result.bannerWidthDp = leaderSize.width
                    }
                } else {
                    if (isAdaptive) {
                        result.bannerHeightDp = bannerAdaptiveSize.height
                        result.bannerWidthDp = bannerAdaptiveSize.width
                    } else {
                        result.bannerHeightDp = bannerSize.height
                        result.bannerWidthDp = bannerSize.width
                    }
                }
                // Px follows from the chosen dp, for example 50 dp at density 2.0 gives 100 px.
                result.bannerHeightPx = convertDpToPx(activity, result.bannerHeightDp)
                result.bannerWidthPx = convertDpToPx(activity, result.bannerWidthDp)
            }
            return result
        }
    }
}
