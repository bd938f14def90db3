/*
 * Defines the contract for watching network connectivity: callers get an implementation from the
 * companion factory, register listeners that receive NetworkState values, and start or stop system
 * monitoring with subscribe and unsubscribe. The state has exactly two values, connected and not
 * connected.
 */
package com.almedex.applovinmax.system

import android.content.Context
import android.os.Build
import com.almedex.applovinmax.FadsTaskExecutor

interface ConnectivityProvider {

    companion object {
        fun createConnectionProvider(
            context: Context,
            taskExecutor: FadsTaskExecutor
        ): ConnectivityProvider {
            // API 24 and above get the network-callback implementation; older releases fall back
            // to the broadcast-receiver one.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ConnectivityProviderImpl(taskExecutor)
            } else {
                ConnectivityProviderLegacyImpl(context, taskExecutor)
            }
        }
    }

    sealed class NetworkState {
        object NotConnectedState : NetworkState()
        object ConnectedState : NetworkState()
    }

    interface ConnectivityStateListener {
        fun onStateChange(state: NetworkState)
    }

    fun addListener(context: Context, listener: ConnectivityStateListener?)

    fun removeListener(listener: ConnectivityStateListener?)

    fun getNetworkState(context: Context): NetworkState

    fun subscribeOnNetworkState(context: Context)

    fun unSubscribeNetworkState(context: Context)
}
