/*
 * Tracks connectivity on API 24 and above with a ConnectivityManager network callback.
 * subscribeOnNetworkState registers the callback from a background thread. The callback records
 * each matching network as it appears or disappears, dispatching ConnectedState on any arrival and
 * NotConnectedState only when the set empties. getNetworkState answers on demand by asking for the
 * capabilities of the active network. unSubscribeNetworkState unregisters the callback and forgets
 * the recorded networks, so a later subscribe starts empty.
 */
package com.almedex.applovinmax.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import java.util.concurrent.ConcurrentHashMap
import com.almedex.applovinmax.FAdsConnectivity
import com.almedex.applovinmax.FadsTaskExecutor
import com.almedex.applovinmax.trySafety

@RequiresApi(Build.VERSION_CODES.N)
class ConnectivityProviderImpl(
    private val taskExecutor: FadsTaskExecutor
) : ConnectivityProviderBaseImpl(taskExecutor) {

    private val networkCallback: ConnectivityCallback = ConnectivityCallback()
    /**
     * The request needs internet capability; the listed transport types are alternatives, so a
     * network on any one of them matches.
     */
    private val networkRequest: NetworkRequest = NetworkRequest.Builder().apply {
        addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        addTransportType(NetworkCapabilities.TRANSPORT_VPN)
    }.build()

    override fun getNetworkState(context: Context): ConnectivityProvider.NetworkState {
        return try {
            // Capabilities come back null when there is no active network, which maps to
            // NotConnectedState; any non-null result counts as connected.
            val network =
                FAdsConnectivity.getConnectivityManager(context)?.getNetworkCapabilities(
                    FAdsConnectivity.getConnectivityManager(context)?.activeNetwork
                )
            if (network != null) {
                ConnectivityProvider.NetworkState.ConnectedState
            } else {
                ConnectivityProvider.NetworkState.NotConnectedState
            }
        } catch (exception: Exception) {
            // Any failure while reading the manager is reported as not connected.
            ConnectivityProvider.NetworkState.NotConnectedState
        }
    }

    override fun subscribeOnNetworkState(context: Context) {
        taskExecutor.runOnBackgroundThread {
            trySafety {
                FAdsConnectivity.getConnectivityManager(context)?.registerNetworkCallback(
                    networkRequest,
                    networkCallback
                )
            }
        }
    }

    override fun unSubscribeNetworkState(context: Context) {
        taskExecutor.runOnBackgroundThread {
            trySafety {
                FAdsConnectivity.getConnectivityManager(context)
                    ?.unregisterNetworkCallback(networkCallback)
                networkCallback.availableNetworks.clear()
            }
        }
    }

    internal inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {

        /**
         * A concurrent set because the callbacks and the clear in unSubscribeNetworkState may run
         * on different threads. For example, with Wi-Fi and cellular both up, losing Wi-Fi leaves
         * one entry, so no NotConnectedState is sent.
         */
        val availableNetworks: MutableSet<Network> = ConcurrentHashMap.newKeySet()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetworks.add(network)
            dispatchChange(ConnectivityProvider.NetworkState.ConnectedState)
        }

        /**
         * NotConnectedState is reported only when no matching network is still up.
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            availableNetworks.remove(network)
            if (availableNetworks.isEmpty()) {
                dispatchChange(ConnectivityProvider.NetworkState.NotConnectedState)
            }
        }
    }
}
