/*
 * Defines the connectivity-monitoring contract, its two-value NetworkState and listener callback,
 * plus a factory that picks the implementation by platform version.
 */
package com.lanbezo.admobmediation.system

import android.content.Context
import android.os.Build

import com.lanbezo.admobmediation.FAdsThreadRunner

interface ConnectivityProvider {
    companion object ConnectivityProviderFactory {
        @Suppress("DEPRECATION")
        fun createProvider(context: Context, taskExecutor: FAdsThreadRunner): ConnectivityProvider {
            // Android N (API 24) and above use network callbacks; older versions use the broadcast
            // receiver, which is the only one that takes a context at construction.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NetworkCallbackProvider(taskExecutor)
            } else {
                BroadcastConnectivityProvider(context, taskExecutor)
            }
        }
    }

    fun startMonitoring(context: Context)

    fun addListener(context: Context, listener: NetworkStateListener?)

    fun removeListener(listener: NetworkStateListener?)

    fun stopMonitoring(context: Context)

    fun getNetworkState(context: Context): NetworkState

    sealed class NetworkState {
        object Connected : NetworkState()
        object Disconnected : NetworkState()
    }

    interface NetworkStateListener {
        fun onStateChanged(state: NetworkState)
    }
}
