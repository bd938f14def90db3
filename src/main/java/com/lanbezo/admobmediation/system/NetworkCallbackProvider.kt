/*
 * Tracks connectivity on Android N and above through ConnectivityManager network callbacks.
 * startMonitoring and stopMonitoring register and unregister one StateNetworkCallback on a
 * background thread. The callback turns network arrivals and losses into updateState calls, which
 * BaseConnectivityProvider forwards to listeners.
 */
package com.lanbezo.admobmediation.system

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.RequiresApi

import com.lanbezo.admobmediation.FAdsConnectivity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkState

@RequiresApi(Build.VERSION_CODES.N)
class NetworkCallbackProvider(
    private val taskExecutor: FAdsThreadRunner
) : BaseConnectivityProvider(taskExecutor) {

    private val networkCallback = StateNetworkCallback()
    /**
     * A network matches when it has internet capability over any one of the listed transports; the
     * transports are alternatives, not all required together.
     */
    private val request: NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        .build()

    override fun startMonitoring(context: Context) {
        // The call returns before registration happens; registration runs later on the background
        // runner, and its exceptions are logged rather than thrown to the caller.
        taskExecutor.runOnBackgroundThread {
        try {
            FAdsConnectivity.getConnectivityManager(context)
                ?.registerNetworkCallback(request, networkCallback)
        } catch (ex: Exception) {
            FAdsUtils.log("subscribeOnNetworkState error: ${ex.localizedMessage}")
        }
        }
    }

    override fun stopMonitoring(context: Context) {
        taskExecutor.runOnBackgroundThread {
        try {
            FAdsConnectivity.getConnectivityManager(context)
                ?.unregisterNetworkCallback(networkCallback)
        } catch (ex: Exception) {
            FAdsUtils.log("unSubscribeNetworkState error: ${ex.localizedMessage}")
        }
        }
    }

    override fun getNetworkState(context: Context): NetworkState {
        return try {
            val activeNetwork =
                FAdsConnectivity.getConnectivityManager(context)?.let { cm ->
                    val active = FAdsConnectivity.getConnectivityManager(context)?.activeNetwork
                    cm.getNetworkCapabilities(active)
                }
            // Connected only means capabilities were returned for the active network; which
            // capabilities are present is not checked. A missing manager, a null result or an
            // exception gives Disconnected.
            if (activeNetwork != null) NetworkState.Connected else NetworkState.Disconnected
        } catch (e: Exception) {
            NetworkState.Disconnected
        }
    }

    private inner class StateNetworkCallback : ConnectivityManager.NetworkCallback() {
        // The matching networks now up; the device is disconnected only when the last one is lost.
        private val availableNetworks = HashSet<Network>()

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            availableNetworks.add(network)
            // Each arrival reports Connected; the state observer drops repeats, so listeners hear
            // only the first one.
            updateState(NetworkState.Connected)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            availableNetworks.remove(network)
            // Example: with Wi-Fi and cellular both up, losing Wi-Fi leaves one entry, so no
            // update is sent; losing cellular too empties the set and reports Disconnected.
            if (availableNetworks.isEmpty()) updateState(NetworkState.Disconnected)
        }
    }
}
