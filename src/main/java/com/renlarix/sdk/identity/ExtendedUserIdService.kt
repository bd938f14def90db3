/*
 * Keeps a single registry of user-ID providers and routes ID values, SDK state signals and app
 * lifecycle events to them. Initialization creates two providers, hands them any direct ID values
 * stored earlier, registers a lifecycle observer and runs an immediate SDK_INIT update. Later
 * state signals pile up in a shared set and are delivered in one batch after a 100 ms debounce on
 * the handler. Reset empties the providers and the stored values so initialization can run again.
 */
package com.renlarix.sdk.identity

import android.os.Handler
import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.service.RenlaRixService
import kotlin.reflect.KClass

object ExtendedUserIdService : RenlaRixService() {
    /** Defines whether ID Service was initialized */
    private var initialized = false

    /**
     * Debounced runs are posted to this handler, so batched provider updates run wherever its
     * looper runs.
     */
    val handler: Handler = Utils.getHandler()

    private val providers = mutableListOf<ExtendedUserIdProvider>()

    // Runs the pending state change on all providers; failures are logged and ignored.
    private val sdkStateChangedDebouceTask = Runnable {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        // If a provider throws, the providers after it are skipped and the clear() in
        // callSdkStateChangedOnProviders is not reached, so the signals carry over into the next
        // batch.
        try {
            callSdkStateChangedOnProviders()
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> {}
            }
        }
    }

    /**
     * Directly set user ID values received before the service was initialized, keyed by provider class.
     */
    private val awaitingDirectUserIdsMap: MutableMap<KClass<out ExtendedUserIdProvider>, String> =
        mutableMapOf()

    private val awaitingUpdateSignals: MutableSet<IdentifierUpdateSignal> = mutableSetOf()

    private fun applyAwaitingDirectUserIdValues() {
        providers.forEach { provider ->
            val providerKClass = provider::class
            // This is an exact-class lookup, unlike getProviderByClass, so a value stored under a
            // supertype does not match.
            val awaitingDirectUserIdValue = awaitingDirectUserIdsMap[providerKClass]
            if (awaitingDirectUserIdValue == null) {
                return@forEach
            }
            provider.setDirectUserIdValue(awaitingDirectUserIdValue)
        }
    }

    private fun callSdkStateChangedOnProviders() {
        providers.forEach { provider ->
            provider.handleSdkStateChanged(awaitingUpdateSignals)
        }
        // Clearing happens after the loop so that every provider receives the same full set of
        // signals.
        awaitingUpdateSignals.clear()
    }

    @JvmStatic
    fun getIdsAsHttpParams(): Map<String, String?> {
        // Only providers whose vendors are enabled add HTTP parameters.
        val enabledVendorProviders = filterWithEnabledVendors(providers)
        return enabledVendorProviders.toHttpParams()
    }

    private fun <T : ExtendedUserIdProvider> getProviderByClass(clazz: KClass<T>): ExtendedUserIdProvider? {
        return providers.firstOrNull { clazz.isInstance(it) }
    }

    /**
     * Returns null when no listener is set; the last argument is true only for providers in
     * MANAGED mode.
     */
    private fun onProviderIdentifierUpdated(provider: ExtendedUserIdProvider): Unit? =
        RenlaRixTargetingData.userIdListener?.onChanged(
            provider.getUserIdValueOrNull(),
            provider.getProviderType(),
            provider.mode == ExtendedUserIdProviderMode.MANAGED
        )

    @JvmStatic
    fun handleSdkStateChanged(signal: IdentifierUpdateSignal) {
        handleSdkStateChanged(setOf(signal))
    }

    @JvmStatic
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        handleSdkStateChanged(signals, true)
    }

    private fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>, debounce: Boolean = true) {
        // Removing the pending task restarts the window: signals at 0 ms and 50 ms merge and are
        // delivered once, at about 150 ms.
        handler.removeCallbacks(sdkStateChangedDebouceTask)
        awaitingUpdateSignals.addAll(signals)
        if (debounce) {
            handler.postDelayed(sdkStateChangedDebouceTask, 100)
        } else {
            // Runs synchronously on the caller's thread and also consumes any signals still
            // waiting for a cancelled debounce.
            sdkStateChangedDebouceTask.run()
        }
    }

    /**
     * Before initialization the trimmed value is stored by class and a later call for the same
     * class replaces it; afterwards the result is null when no provider matches.
     */
    fun <T : ExtendedUserIdProvider> setDirectUserIdValue(value: String, providerClass: KClass<T>): Unit? {
        return if (initialized) {
            getProviderByClass(providerClass)?.setDirectUserIdValue(value.trim())
        } else {
            awaitingDirectUserIdsMap[providerClass] = value.trim()
            Unit
        }
    }

    fun <T : ExtendedUserIdProvider> getUserIdValueOrNull(providerClass: KClass<T>): String? {
        return getProviderByClass(providerClass)?.getUserIdValueOrNull()
    }

    override fun initServiceImpl(completeAction: (service: RenlaRixService, success: Boolean) -> Unit) {
        // Repeated initialization reports success without adding a second set of providers.
        if (initialized) {
            completeAction.invoke(this, true)
            return
        }
        initialized = true

        val context = AppLifecycleHelper.getGlobalContext()
        providers += LiveRampIdProvider(context, ::onProviderIdentifierUpdated, "YOUR_LIVERAMP_APP_ID")
        providers += FabrickProvider(context, ::onProviderIdentifierUpdated, "YOUR_FABRICK_ACCOUNT_ID")
        // Stored values are applied before the SDK_INIT update, so providers see them in their
        // first state change.
        applyAwaitingDirectUserIdValues()
        AppLifecycleHelper.addActivityLifecycleObserver(activityLifecycleObserver)
        handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT), debounce = false)
        completeAction.invoke(this, true)
    }

    override fun resetImpl() {
        initialized = false
        providers.clear()
        awaitingDirectUserIdsMap.clear()
        awaitingUpdateSignals.clear()
    }

    private val activityLifecycleObserver = object : AppLifecycleHelper.ActivityLifecycleObserver() {
        override fun onApplicationInBackground() {
            // Only providers that implement ApplicationLifecycle receive background and foreground
            // callbacks.
            providers.forEach { provider ->
                if (provider is ApplicationLifecycle) {
                    provider.onApplicationInBackground()
                }
            }
        }

        override fun onApplicationInForeground() {
            providers.forEach { provider ->
                if (provider is ApplicationLifecycle) {
                    provider.onApplicationInForeground()
                }
            }
        }
    }
}
