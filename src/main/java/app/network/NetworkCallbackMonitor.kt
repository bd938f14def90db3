/*
 * Registers a ConnectivityManager network callback for internet-capable networks and turns
 * availability events into Connected or Disconnected through the base class's updateState. A set
 * of currently available networks lets losing one network mark the state Disconnected only when no
 * other is left. Registering and unregistering run on the scheduler's background thread, and the
 * same callback object is used for both. currentState, by contrast, queries the active network
 * synchronously on the caller's thread.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import com.lanbezo.applovinmax.FAdsfinal
import com.lanbezo.applovinmax.TaskScheduler
import logging.AppLogger
import network.FailToShowUseCase.NetworkState

@RequiresApi(Build.VERSION_CODES.N)
class NetworkCallbackMonitor(private val taskExecutor: TaskScheduler) : ConnectivityMonitorBase() {

    private val networkCallback = NetworkCallbackHandler()

    /**
     * Networks matching the request that are currently available, so that losing one of them only
     * counts as Disconnected once none is left.
     */
    private val availableNetworks = mutableSetOf<Network>()

    /**
     * Because several transport types are listed, a network with any one of them matches the
     * request.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        .build()

    inner class NetworkCallbackHandler : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // The network is recorded before the state update, so a later onLost for another
            // network still sees this one.
            synchronized(availableNetworks) { availableNetworks.add(network) }
            updateState(NetworkState.Connected)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Removal and the emptiness check share one lock. For example, with Wi-Fi and cellular
            // both available, losing Wi-Fi leaves cellular in the set, so no Disconnected is sent.
            val noneLeft = synchronized(availableNetworks) {
                availableNetworks.remove(network)
                availableNetworks.isEmpty()
            }
            if (noneLeft) updateState(NetworkState.Disconnected)
        }
    }

    override fun startObserving(context: Context) {
        taskExecutor.runOnBackgroundThread {
            try {
                // Clearing first stops networks left over from an earlier registration from
                // keeping the state Connected. After registration, the system reports each
                // matching network through onAvailable again.
                synchronized(availableNetworks) { availableNetworks.clear() }
                FAdsfinal.getConnectivityManager(context)?.registerNetworkCallback(networkRequest, networkCallback)
            } catch (e: Exception) {
                AppLogger.error("subscribeOnNetworkState error: %s ", e.localizedMessage)
            }
        }
    }

    override fun stopObserving(context: Context) {
        taskExecutor.runOnBackgroundThread {
            try {
                FAdsfinal.getConnectivityManager(context)?.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
                AppLogger.error("unSubscribeNetworkState error: %s ", e.localizedMessage)
            }
        }
    }

    override fun currentState(context: Context): NetworkState {
        return try {
            val networkCapabilities = FAdsfinal.getConnectivityManager(context)?.let { connectivityManager ->
                connectivityManager.getNetworkCapabilities(FAdsfinal.getConnectivityManager(context)?.activeNetwork)
            }
            // Any capabilities object counts as Connected, without checking for the internet
            // capability. There are no capabilities when there is no active network.
            val isConnected = networkCapabilities != null
            return if (isConnected) NetworkState.Connected else NetworkState.Disconnected
        } catch (e: Exception) {
            // Any failure while querying is reported as Disconnected.
            NetworkState.Disconnected
        }
    }
}
