/*
 * Loads each named adapter configuration class by reflection and posts its network initialization
 * to the UI thread, passing a copy of that class's mediation settings. A class that fails to load
 * is logged and skipped, and so is any class reached after the context has been collected. Loaded
 * instances go into a synchronized map keyed by class name. Once the loop ends, that map and the
 * listener go to the ready callback, while posted initializations may still be pending.
 */
package com.almedex.fadskit.sdk.baseadapters

import android.content.Context
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.common.trySafety
import com.almedex.fadskit.sdk.factories.FadsKitReflection
import com.almedex.fadskit.sdk.logs.LogManager
import com.almedex.fadskit.sdk.logs.LogMessages
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.HashMap

class AdapterConfigInitializationManager(
    context: Context,
    private val taskExecutor: TaskExecutor,
    private val adapterConfigurationClasses: Set<String>,
    private val networkMediationConfigurations: Map<String, Map<String, String>>,
    private val adapterConfigurationsInitializationListener: FadsAdapterConfInitializationListener
) {

    /**
     * This is re-read for every class, so collection partway through the loop skips only the
     * remaining classes.
     */
    private val weakContext = WeakReference(context)

    fun doInBackground(ready: (
        FadsAdapterConfInitializationListener,
        Map<String, FadsAdapterConfiguration>
    ) -> Unit) {

        val adapters = Collections.synchronizedMap(HashMap<String, FadsAdapterConfiguration>())

        adapterConfigurationClasses.forEach { adapterConfigStr ->
            val fadsAdapterConfiguration: FadsAdapterConfiguration
            try {
                fadsAdapterConfiguration = (FadsKitReflection.instantiateClassWithEmptyConstructor(
                    adapterConfigStr,
                    FadsAdapterConfiguration::class.java
                )) as FadsAdapterConfiguration
            } catch (e: Exception) {
                LogManager.log("Unable to find class $adapterConfigStr %s ", e.localizedMessage)
                return@forEach
            } catch (err: NoClassDefFoundError) {
                LogManager.log("Unable to find class $adapterConfigStr %s ", err.localizedMessage)
                return@forEach
            }
            val ctx: Context = weakContext.get() ?: let {
                LogManager.log("Context null. Unable to initialize adapter configuration $adapterConfigStr %s ")
                return@forEach
            }
            val configurationForInitialization: Map<String, String>? =
                networkMediationConfigurations[adapterConfigStr]
            // A fresh map, left empty when no settings exist for this class name.
            val configuration: MutableMap<String, String> =
                Collections.synchronizedMap(HashMap<String, String>())
            configurationForInitialization?.let {
                configuration.putAll(
                    it
                )
            }
            taskExecutor.runOnUiThread {
                trySafety {
                    fadsAdapterConfiguration.initializeNetwork(
                        ctx,
                        configuration,
                        adapterConfigurationsInitializationListener
                    )
                }
            }

            // This logs at posting time, not when initialization finishes.
            LogManager.log(
                LogMessages.INITIALIZED_SDK_NETWORK_TYPE.text,
                fadsAdapterConfiguration,
                configuration.toString()
            )

            // The instance is recorded whether or not its posted initialization later succeeds.
            adapters[adapterConfigStr] = fadsAdapterConfiguration
        }

        // Runs on the calling thread right after the loop, without waiting for the UI-thread
        // tasks.
        ready(adapterConfigurationsInitializationListener, adapters)
    }
}
