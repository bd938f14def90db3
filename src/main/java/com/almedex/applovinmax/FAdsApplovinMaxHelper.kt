/*
 * Gathers stateless static wrappers around the AppLovin SDK for startup, privacy consent,
 * debugging, banner sizing and SDK-wide settings. initialize builds startup settings through
 * buildSettings and hands them, with the app key, to FadsApplovinMaxWrapper; a failure there is
 * reported as an ad_assert event to the listener and to FAdsLogCollector. Most other methods take
 * a nullable Context or Activity and fetch AppLovinSdk.getInstance for it on each call. When that
 * context is null they do nothing beyond at most a log line. Getter-style methods start from a
 * default (0, a zero banner size or null) that is returned if their block never assigns a value.
 */
package com.almedex.applovinmax

import android.app.Activity
import android.content.Context
import banner.BannerSize
import com.applovin.communicator.AppLovinCommunicator
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinSdkUtils
import com.almedex.applovinmax.cmp.FAdsApplovinMaxSettings
import com.almedex.applovinmax.cmp.api.FadsApplovinMaxWrapper
import logging.AppLogger

internal class FAdsApplovinMaxHelper {
    companion object {
        /**
         * Delegates to the wrapper with the literal "max" and passes onInitComplete through
         * untouched; the catch path here does not invoke onInitComplete itself.
         */
        fun initialize(
            context: Context,
            listener: FAdsApplovinMaxListener?,
            onInitComplete: () -> Unit,
            sdkAppKey: String?,
            testDeviceId: String?,
            adUnitIds: List<String>?,
            verboseLogging: Boolean
        ) {
            try {
                // buildSettings catches its own errors, so a settings failure does not reach the
                // catch below; it yields settings wrapping null instead.
                FadsApplovinMaxWrapper.FAdsInitializeApplovinMax(
                    context,
                    "max",
                    sdkAppKey,
                    buildSettings(context, adUnitIds, testDeviceId, verboseLogging),
                    onInitComplete
                )
            } catch (e: Exception) {
                // The ad_assert event is sent only if a listener was passed, carrying the
                // exception message plus common params at default priority, whereas the log entry
                // below is written in every failure case.
                listener?.run {
                    val params = hashMapOf<String, String?>(
                        "initialize_sdk_error" to e.message
                    )
                    FAdsEventUtils.addCommonParams(params)
                    FAdsEvent(
                        "ad_assert",
                        params,
                        FAdsEventPriority.DEFAULT.priority
                    )
                }
                FAdsLogCollector
                    .addLog(
                        FAdsLogKey.INITIALIZATION_APPLOVIN_MAX,
                        "ap_er_" + e.message
                    )
            }
        }

        /**
         * Only isOptOut reaches the SDK, as the do-not-sell flag; with a null context nothing is
         * changed and only a log line is written.
         */
        fun setCcpa(context: Context?, isCcpaApply: Boolean, isOptOut: Boolean) {
            context?.let {
                AppLovinPrivacySettings.setDoNotSell(isOptOut, context)
                AppLogger.log("isCCPApply: %s ", isCcpaApply)
                AppLogger.log("isOptOut: %s ", isOptOut)
            } ?: kotlin.run {
                AppLogger.log("setCCPA error, context is null: %s ", null)
            }
        }

        fun isTablet(context: Context): Boolean {
            return AppLovinSdkUtils.isTablet(context)
        }

        /**
         * Clears user consent in the AppLovin privacy settings; a null context changes nothing and
         * only logs.
         */
        fun removeConsent(context: Context?) {
            context?.let {
                AppLovinPrivacySettings.setHasUserConsent(false, context)
            } ?: kotlin.run {
                AppLogger.log("removeConsent error: %s ", null)
            }
        }

        /**
         * Mirrors removeConsent but sets consent to true, with the same null-context handling.
         */
        fun grantConsent(context: Context?) {
            context?.let {
                AppLovinPrivacySettings.setHasUserConsent(true, context)
            } ?: kotlin.run {
                AppLogger.log("grantConsent error: %s ", null)
            }
        }

        /**
         * The creative debugger flag is written whenever a context exists, for both true and
         * false, while the mediation debugger opens only when showMediationDebugger is true; a
         * null context makes the whole call a silent no-op.
         */
        fun setDebugger(
            context: Context?,
            creativeDebuggerEnabled: Boolean,
            showMediationDebugger: Boolean
        ) {
            context?.let {
                AppLovinSdk.getInstance(context).settings
                    .isCreativeDebuggerEnabled = creativeDebuggerEnabled
                if (showMediationDebugger)
                    AppLovinSdk.getInstance(context).showMediationDebugger()
            }
        }

        /**
         * Converts dp to pixels through AppLovinSdkUtils, e.g. 50 dp on a density-2.0 screen gives
         * about 100 px; if the conversion throws, the error is logged and 0 is returned.
         */
        fun convertDpToPx(context: Context, sizeDp: Int): Int {
            var sizePx = 0
            try {
                sizePx = AppLovinSdkUtils.dpToPx(context, sizeDp)
            } catch (e: Exception) {
                AppLogger.log("convertDpToPx error: %s ", e.localizedMessage)
            }
            return sizePx
        }

        /**
         * Picks one of four sizes: useLeader chooses the LEADER format over BANNER, and
         * useAdaptive chooses the activity-dependent adaptive size over the fixed format size.
         * Both adaptive sizes are computed up front even when the fixed size is used.
         */
        fun getBannerSize(activity: Activity, useLeader: Boolean, useAdaptive: Boolean): BannerSize {
            // Starts at 0 by 0, so the caller gets a zero size when the block below does not fill
            // it in.
            val size = BannerSize(0, 0)
            trySafely {
                val adaptiveLeaderBannerAdSize = MaxAdFormat.LEADER.getAdaptiveSize(activity)
                val adaptiveBannerAdSize = MaxAdFormat.BANNER.getAdaptiveSize(activity)

                val staticLeaderBannerAdSize = MaxAdFormat.LEADER.size
                val staticBannerAdSize = MaxAdFormat.BANNER.size

                if (useLeader) {
                    if (useAdaptive) {
                        with(size) {
                            setHeightDp(adaptiveLeaderBannerAdSize.height)
                            setWidthDp(adaptiveLeaderBannerAdSize.width)
                        }
                    } else {
                        with(size) {
                            setHeightDp(staticLeaderBannerAdSize.height)
                            setWidthDp(staticLeaderBannerAdSize.width)
                        }
                    }
                } else {
                    if (useAdaptive) {
                        with(size) {
                            setHeightDp(adaptiveBannerAdSize.height)
                            setWidthDp(adaptiveBannerAdSize.width)
                        }
                    } else {
                        with(size) {
                            setHeightDp(staticBannerAdSize.height)
                            setWidthDp(staticBannerAdSize.width)
                        }
                    }
                }
                // Pixel sizes are derived from the dp values just stored, so the dp setters must
                // run first; e.g. with useLeader=false and useAdaptive=false, the fixed BANNER dp
                // size is stored and each side is then converted with convertDpToPx.
                with(size) {
                    setHeightPx(
                        convertDpToPx(
                            activity,
                            getHeightDp()
                        )
                    )
                    setWidthPx(convertDpToPx(activity, getWidthDp()))
                }
            }
            return size
        }

        /**
         * Changes verbose logging on the running SDK instance, unlike buildSettings, which sets it
         * only on the startup settings; a null activity does nothing.
         */
        fun setVerboseLogging(activity: Activity?, verbose: Boolean) {
            trySafely {
                activity?.let {
                    AppLovinSdk.getInstance(activity).settings.setVerboseLogging(verbose)
                }
            }
        }

        fun setExtraParameter(act: Activity?, keyType: String, value: String?) {
            trySafely {
                act?.let {
                    // Only a non-null value that passes isValidString is written, so a null or
                    // rejected value writes nothing for keyType rather than clearing it.
                    if (value != null && value.isValidString()) {
                        AppLovinSdk.getInstance(act).settings.setExtraParameter(keyType, value)
                    }
                }
            }
        }

        /**
         * Stores the network under the test_mode_network extra parameter; an empty name writes
         * nothing.
         */
        fun setTestNetwork(act: Activity?, network: String) {
            trySafely {
                act?.let {
                    if (network.isNotEmpty()) {
                        AppLovinSdk.getInstance(act).settings.setExtraParameter(
                            "test_mode_network",
                            network
                        )
                    }
                }
            }
        }

        /**
         * Both context and identifier must be non-null; a null identifier writes nothing.
         */
        fun setUserIdentifier(context: Context?, userIdentifier: String?) {
            trySafely {
                context?.let {
                    userIdentifier?.let {
                        AppLovinSdk.getInstance(context).userIdentifier = userIdentifier
                    }
                }
            }
        }

        /**
         * Unlike setUserIdentifier, a null keyword list is passed through to the targeting data
         * rather than skipped.
         */
        fun setKeywords(context: Context?, keywords: List<String>?) {
            trySafely {
                context?.let {
                    AppLovinSdk.getInstance(context).targetingData.keywords = keywords
                }
            }
        }

        /**
         * Returns null when the context is null or when the block does not reach the assignment;
         * otherwise it returns the SDK's current keyword list.
         */
        fun getKeywords(context: Context?): List<String>? {
            var keywords: List<String>? = null
            trySafely {
                context?.let {
                    keywords = AppLovinSdk.getInstance(context).targetingData.keywords
                }
            }
            return keywords
        }

        /**
         * Multiplies the value by 1000, treating null as 0.0
         * */
        fun Double?.toMillis(): Double {
            // e.g. 0.0025 becomes 2.5.
            return (this ?: 0.0) * 1000
        }

        /**
         * Registers the listener for the single topic ad_callback_blocked_after_hidden; a null
         * context subscribes nothing.
         */
        fun subscribeCommunicator(context: Context?, listener: AppLovinCommunicatorSubscriber) {
            trySafely {
                context?.let {
                    val communicator = AppLovinCommunicator.getInstance(context)
                    communicator.subscribe(
                        listener,
                        "ad_callback_blocked_after_hidden"
                    )
                }
            }
        }

        /**
         * Sets mute on the SDK-level settings object rather than on one ad; a null context does
         * nothing.
         */
        fun setMuted(context: Context?, muted: Boolean) {
            trySafely {
                context?.let {
                    AppLovinSdk.getInstance(context).settings.setMuted(muted)
                }
            }
        }

        /**
         * Builds startup settings from the verbose flag, an optional test device id and the ad
         * unit ids to initialize with; any exception is logged and settings wrapping null are
         * returned instead of propagating.
         */
        private fun buildSettings(
            context: Context?,
            adUnitIds: List<String>?,
            testDeviceId: String?,
            verboseLogging: Boolean
        ): FAdsApplovinMaxSettings {
            return try {
                val mAdStartupOptions = AppLovinSdkSettings(context).apply {
                    setVerboseLogging(verboseLogging)
                    // The test device id is set as the only test device advertising id, and only
                    // when it passes isValidNullableString; a log line marks that it was applied.
                    if (testDeviceId.isValidNullableString()) {
                        testDeviceAdvertisingIds = listOf(testDeviceId)
                        AppLogger.log(
                            "!!!_Attention for the developer_!!!, testDeviceAdvertisingIds: %s ",
                            testDeviceId
                        )
                    }
                }
                // With no context, or with null or empty ad unit ids, no initialization ad unit
                // ids are set on the settings.
                if (context == null || adUnitIds.isNullOrEmpty()) {
                    FAdsApplovinMaxSettings(mAdStartupOptions)
                } else {
                    val adUnitsSdk = mutableListOf<String>()
                    // Entries that fail isValidString are dropped and order is kept; if every
                    // entry is dropped, an empty list is still assigned.
                    adUnitIds.forEach { item ->
                        if (item.isValidString()) {
                            adUnitsSdk.add(item)
                        }
                    }

                    mAdStartupOptions.initializationAdUnitIds = adUnitsSdk
                    FAdsApplovinMaxSettings(mAdStartupOptions)
                }
            } catch (e: Exception) {
                AppLogger.log("setUpSelectiveInit error: %s ", e.localizedMessage)
                FAdsApplovinMaxSettings(null)
            }
        }
    }
}
