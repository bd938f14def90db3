/*
 * Callback that receives a finished map of adapter configurations by name.
 */
package com.almedex.fadskit.sdk.baseadapters

interface FadsAdapterConfigSdkInitializationListener {
    fun onInitializationFinished(adapterConfigurations: Map<String, FadsAdapterConfiguration>)
}
