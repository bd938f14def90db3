/*
 * Configures AppLovin SDK instances with a mediation provider and optional user identifier, then
 * reports completion through postInit. SDK initialization starts only while the shared
 * FAdsSdkStart flag is false; if that flag is already set, or no context is available, completion
 * is reported immediately.
 */
package app.consent4

import android.util.Log
import com.applovin.sdk.AppLovinSdk
import com.lanbezo.applovinmax.FAdsSdkStart
import com.lanbezo.applovinmax.cmp.FAdsApplovinMaxSettings
import com.lanbezo.applovinmax.cmp.api.FadsApplovinMaxWrapper
import services.ServiceLocator

/**
 * [ConsentInitializer] that sets up the AppLovin SDK with the context from [ServiceLocator]
 * and reports completion to [FadsApplovinMaxWrapper]'s delegate.
 */
class AppLovinConsentInitializer(
    private val serviceLocator: ServiceLocator
) : ConsentInitializer {

    override fun initialize(
        provider: String,
        ssk: String?,
        settings: FAdsApplovinMaxSettings?,
        function: () -> Unit
    ) {
        try {
            val context = serviceLocator.platform?.applicationContext
            // Without a context no SDK instance is touched, yet the callback and delegate still
            // fire.
            if (context == null) {
                postInit(function)
                return
            }

            val sdkSettings = settings?.appLovinSdkSettings
            // The default instance is skipped only when the settings-based instance also got a user identifier
            val configuredWithSettings = sdkSettings != null && ssk != null
            if (sdkSettings != null) {
                AppLovinSdk.getInstance(sdkSettings, context).apply {
                    mediationProvider = provider
                    ssk?.let { userIdentifier = it }
                }
            }
            // Example: settings present but ssk null configures both the settings-based instance
            // and the default one.
            if (!configuredWithSettings) {
                AppLovinSdk.getInstance(context).apply {
                    mediationProvider = provider
                    ssk?.let { userIdentifier = it }
                }
            }

            if (!FAdsSdkStart.initializeRequested.get()) {
                FAdsSdkStart.initializeRequested.set(true)
                // Here completion waits for the SDK's own initialization callback.
                AppLovinSdk.initializeSdk(context) {
                    postInit(function)
                }
            } else {
                postInit(function)
            }
        } catch (e: Exception) {
            // Failures are only logged; postInit is not called from this path.
            Log.e("FadsApplovinCmpSDK: ", e.localizedMessage ?: "fAdsConsentInitialize error.")
        }
    }

    /**
     * Runs the caller's function before notifying the delegate, if one is set.
     */
    private fun postInit(function: () -> Unit) {
        function.invoke()
        FadsApplovinMaxWrapper.getFAdsApplovinMaxDelegate()?.FAdsApplovinMaxSdkInitialized()
    }
}
