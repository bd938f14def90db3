/*
 * Wraps the AppLovin MAX SDK in static helpers for initialization with selected ad unit ids,
 * consent and do-not-sell flags, debuggers, audio, logging, extra parameters and banner sizes.
 * initialize stores the ad unit ids in companion state only while the initialized flag is false,
 * builds SDK settings through buildSettings and hands them to the wrapper. containsAdUnitId later
 * checks ad units against those stored ids. Most setters run inside trySafely, so an SDK exception
 * or a missing SDK class or method is logged, not thrown. Setters that take a nullable context or
 * activity skip the SDK call when it is null.
 */
package com.lanbezo.applovinmax

import android.app.Activity
import android.content.Context
import app.banner.SizeConfig
import com.applovin.communicator.AppLovinCommunicator
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.lanbezo.applovinmax.cmp.FAdsApplovinMaxSettings
import com.lanbezo.applovinmax.cmp.api.FadsApplovinMaxWrapper
import logging.AppLogger
import java.util.concurrent.atomic.AtomicBoolean

class FAdsApplovinMaxHelper {
    companion object {
        /**
         * Within this class the flag is only read, so once other code sets it, later initialize
         * calls stop replacing the stored ad unit ids.
         */
        val initialized = AtomicBoolean(false)
        /**
         * Null until the first initialize call, and containsAdUnitId treats null as accepting
         * every ad unit.
         */
        private var adUnitIds: List<String>? = null

        fun initialize(
            context: Context,
            listener: FAdsApplovinMaxListener?,
            onInitComplete: () -> Unit,
            sdkKey: String?,
            testDeviceId: String?,
            adUnitIds: List<String>?,
            verboseLogging: Boolean,
        ) {
            // The ids are replaced only while the flag is false, but the SDK init below runs on
            // every call with the ids passed in now.
            if (!initialized.get()) {
                FAdsApplovinMaxHelper.adUnitIds = adUnitIds
            }
            try {
                // An exception thrown here is caught, reported to the listener as an ad_assert
                // event and written to FAdsLogStore instead of leaving initialize.
                FadsApplovinMaxWrapper.FAdsInitializeApplovinMax(
                    context,
                    "max",
                    sdkKey,
                    buildSettings(context, adUnitIds, testDeviceId, verboseLogging),
                    onInitComplete
                )
            } catch (e: Exception) {
                listener?.let {
                    // The payload is the exception message under initialize_sdk_error plus the
                    // common mediation attribute.
                    val result = HashMap<String, String?>()
                    result.put("initialize_sdk_error", e.message)
                    result.addCommonAttributes()
                    it.FAdsEvent("ad_assert", result, FAdsEventLevel.DEFAULT.level)
                }
                // The entry is ap_er_ followed by the message, so an exception without a message
                // logs ap_er_null.
                FAdsLogStore.addLog(
                    FAdsStep.INITIALIZATION_APPLOVIN_MAX,
                    "ap_er_" + e.message
                )
            }
        }

        /**
         * Any exception while building the settings yields FAdsApplovinMaxSettings(null) instead
         * of failing initialize.
         */
        private fun buildSettings(
            context: Context?,
            adUnitIds: List<String>?,
            testDeviceId: String?,
            verboseLogging: Boolean
        ): FAdsApplovinMaxSettings {
            return try {
                val sdkSettings = AppLovinSdkSettings(context)
                sdkSettings.setVerboseLogging(verboseLogging)
                // Only a non-null, non-blank id is registered as a test advertising id.
                if (testDeviceId.isNotNullAndNotBlank()) {
                    sdkSettings.setTestDeviceAdvertisingIds(listOf(testDeviceId))
                    AppLogger.log(
                        "!!!_Attention for the developer_!!!, testDeviceAdvertisingIds: %s ",
                        testDeviceId
                    )
                }
                // Selective init is set only when a context and at least one id exist, and empty
                // ids are dropped, so ["a", "", "b"] registers ["a", "b"].
                if (context != null && adUnitIds != null && adUnitIds.isNotEmpty()) {
                    val initAdUnitIds = mutableListOf<String>()
                    adUnitIds.forEach { adUnitId ->
                        if (adUnitId.isNotNullAndNotEmpty()) {
                            initAdUnitIds.add(adUnitId)
                        }
                    }
                    sdkSettings.setInitializationAdUnitIds(initAdUnitIds)
                    FAdsApplovinMaxSettings(sdkSettings)
                } else {
                    FAdsApplovinMaxSettings(sdkSettings)
                }
            } catch (e: Exception) {
                AppLogger.log("setUpSelectiveInit error: %s ", e.localizedMessage)
                FAdsApplovinMaxSettings(null)
            }
        }


        fun removeConsent(context: Context?) {
            context?.let {
                AppLovinPrivacySettings.setHasUserConsent(false, it)
            } ?: run {
                AppLogger.log("removeConsent error: %s ", null)
            }
        }

        /**
         * Only isOptOut picks the do-not-sell flag: true sets it and false clears it, while
         * isCcpaApply goes only to the log.
         */
        fun setCcpaStatus(context: Context?, isCcpaApply: Boolean, isOptOut: Boolean) {
            context?.let {
                if (isOptOut) {
                    AppLovinPrivacySettings.setDoNotSell(true, it)
                } else {
                    AppLovinPrivacySettings.setDoNotSell(false, it)
                }
                AppLogger.log("isCCPApply: %s ", isCcpaApply)
                AppLogger.log("isOptOut: %s ", isOptOut)
            } ?: run {
                AppLogger.log("setCCPA error, context is null: %s ", null)
            }
        }

        fun isTablet(context: Context): Boolean {
            return AppLovinSdkUtils.isTablet(context)
        }

        fun grantConsent(context: Context?) {
            context?.let {
                AppLovinPrivacySettings.setHasUserConsent(true, it)
            } ?: run {
                AppLogger.log("grantConsent error: %s ", null)
            }
        }


        // With no stored ad unit ids, or an empty id, every ad unit is accepted.
        fun containsAdUnitId(adUnitId: String?): Boolean {
            // A null adUnitId does not count as empty here, so with stored ids ["a"] the id "b"
            // gives false, "" gives true and null gives false.
            if (isAdUnitListEmpty() || adUnitId?.isEmpty() == true) {
                return true
            }
            return adUnitIds?.find { it == adUnitId } != null
        }

        private fun isAdUnitListEmpty(): Boolean {
            // A null list counts as empty.
            return adUnitIds?.isEmpty() ?: true
        }

        fun enableDebugger(
            context: Context?,
            showCreativeDebugger: Boolean,
            showMediationDebugger: Boolean
        ) {
            // With a context, the creative debugger flag is set to the given value either way, and
            // the mediation debugger opens only when showMediationDebugger is true.
            context?.let {
                AppLovinSdk.getInstance(context).settings.setCreativeDebuggerEnabled(
                    showCreativeDebugger
                )
                if (showMediationDebugger) {
                    AppLovinSdk.getInstance(it).showMediationDebugger()
                }
            }
        }


        /**
         * Returns 0 when the SDK conversion throws, the same value a 0 dp input gives.
         */
        fun convertDpToPx(context: Context, dp: Int): Int {
            var dp1 = 0
            try {
                dp1 = AppLovinSdkUtils.dpToPx(context, dp)
            } catch (e: Exception) {
                AppLogger.log("convertDpToPx error: %s ", e.localizedMessage)
            }
            return dp1
        }

        /**
         * Chooses between the leader and banner formats, and between the size adapted to the
         * activity and the format's fixed size. If any step throws, the result keeps the values
         * given to SizeConfig(0, 0).
         */
        fun getBannerSize(
            activity: Activity,
            hasLeaderSize: Boolean,
            isAdaptive: Boolean
        ): SizeConfig {
            val result = SizeConfig(0, 0)
            trySafely {
                // Both adaptive sizes are computed up front, although only one of the four sizes
                // is used.
                val leaderAdaptiveSize = MaxAdFormat.LEADER.getAdaptiveSize(activity)
                val adaptiveSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)
                val maxAdFormatLeader = MaxAdFormat.LEADER.size
                val maxAdFormatBanner = MaxAdFormat.BANNER.size
                if (hasLeaderSize) {
                    if (isAdaptive) {
                        result.height = leaderAdaptiveSize.height
                        result.width = leaderAdaptiveSize.width
                    } else {
                        result.height = maxAdFormatLeader.height
                        result.width = maxAdFormatLeader.width
                    }
                } else {
                    if (isAdaptive) {
                        result.height = adaptiveSize.height
                        result.width = adaptiveSize.width
                    } else {
                        result.height = maxAdFormatBanner.height
                        result.width = maxAdFormatBanner.width
                    }
                }
                // top and left hold the chosen height and width in pixels, for example a 50 dp
                // height on a density 2.0 screen gives top 100.
                result.top = convertDpToPx(activity, result.height)
                result.left = convertDpToPx(activity, result.width)
            }
            return result
        }

        fun setVerboseLogging(activity: Activity?, enableLog: Boolean) {
            trySafely {
                activity?.let {
                    AppLovinSdk.getInstance(it).settings.setVerboseLogging(enableLog)
                }
            }
        }

        fun setExtraParameter(activity: Activity?, keyType: String, value: String?) {
            trySafely {
                activity?.let {
                    // Null or empty values are not passed to the SDK.
                    if (value != null && value.isNotNullAndNotEmpty()) {
                        AppLovinSdk.getInstance(it).settings.setExtraParameter(keyType, value)
                    }
                }
            }
        }

        fun setTestNetwork(activity: Activity?, networkName: String) {
            trySafely {
                activity?.let {
                    // An empty network name is ignored, and any other is sent as the
                    // test_mode_network extra parameter.
                    if (networkName.isNotEmpty()) {
                        AppLovinSdk.getInstance(it).settings.setExtraParameter(
                            "test_mode_network",
                            networkName
                        )
                    }
                }
            }
        }

        fun setUserIdentifier(context: Context?, userId: String?) {
            trySafely {
                context?.let {
                    userId?.let {
                        // The user identifier is set only when both context and userId are
                        // non-null.
                        AppLovinSdk.getInstance(context).userIdentifier = it
                    }
                }
            }
        }

        /**
         * Null counts as 0, so toMillis(null) is 0.0 and toMillis(1.5) is 1500.0.
         */
        fun toMillis(timeInSec: Double?): Double {
            return (timeInSec ?: 0.0) * 1000.0
        }

        fun subscribeCallbacks(context: Context?, listener: AppLovinCommunicatorSubscriber) {
            trySafely {
                context?.let {
                    // Subscribes the listener to the SDK communicator topic
                    // ad_callback_blocked_after_hidden.
                    AppLovinCommunicator.getInstance(it)
                        .subscribe(listener, "ad_callback_blocked_after_hidden")
                }

            }
        }

        fun setMuted(context: Context?, isAllAudioDisabled: Boolean) {
            trySafely {
                context?.let {
                    // isAllAudioDisabled maps straight onto the SDK muted setting.
                    AppLovinSdk.getInstance(it).settings.isMuted = isAllAudioDisabled
                }
            }
        }
    }
}
