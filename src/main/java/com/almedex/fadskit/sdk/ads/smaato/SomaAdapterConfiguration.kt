/*
 * Starts the Smaato SDK for the mediation layer and reports back to the caller. initializeNetwork
 * passes the context and server configuration to the companion initialization, then notifies the
 * listener with this class and the ADAPTER_CONFIGURATION name. initialization does nothing without
 * a "publisherId" entry. Otherwise it builds a Smaato Config whose logging follows the
 * repository's log flag and calls SmaatoSdk.init, all inside trySafety.
 */
package com.almedex.fadskit.sdk.ads.smaato

import android.app.Application
import android.content.Context
import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator
import com.almedex.fadskit.sdk.logs.LogMessages
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel

const val KEY_IABUSPrivacy_String = "IABUSPrivacy_String"


class SomaAdapterConfiguration : FadsBaseAdapterConfiguration() {
    override fun initializeNetwork(
        context: Context,
        configuration: Map<String, String>?,
        listenerFads: FadsOnNetworkInitializationFinishedListener
    ) {
        // The listener is called once initialization returns, whether or not SmaatoSdk.init was
        // reached, so a missing publisherId still looks finished to the caller.
        initialization(context, configuration)
        listenerFads.onNetworkInitializationFinished(
            SomaAdapterConfiguration::class.java,
            LogMessages.ADAPTER_CONFIGURATION.name
        )
    }

    /**
     * The network SDK version is reported as an empty string.
     */
    override val networkSdkVersion: String
        get() = ""

    companion object {
        fun initialization(
            context: Context,
            configuration: Map<String, String>?
        ) {
            trySafety {
                if (configuration != null) {
                    // A null map, or one without "publisherId", skips setup entirely; the labeled
                    // return leaves only the trySafety block.
                    if (!configuration.containsKey("publisherId")) {
                        return@trySafety
                    }
                    val repository = FadsKitServiceLocator.serviceLocator?.fadsKitRepository()
                    // With no service locator or no repository, logging stays off.
                    val isLogEnabled = repository?.isLogEnabled() ?: false
                    val config: Config
                    config = Config.builder()
                        .enableLogging(isLogEnabled)
                        .setLogLevel(
                            if (isLogEnabled) {
                                // DEBUG is chosen only when logging is on; otherwise null is
                                // passed as the log level.
                                LogLevel.DEBUG
                            } else null
                        )
                        .build()
                    val pubId = configuration["publisherId"]
                    if (pubId != null) {
                        // The application context is cast to Application because SmaatoSdk.init
                        // takes an Application here.
                        SmaatoSdk.init(
                            context.applicationContext as Application,
                            config,
                            pubId
                        )
                    }
                }
            }
        }
    }

    /**
     * No bidding token is produced for this network, so the result is always null.
     */
    override fun getBidding(context: Context): String? {
        return null
    }
}
