/*
 * Tracks connectivity on older Android versions by listening for the CONNECTIVITY_ACTION
 * broadcast. startMonitoring registers the inner receiver, and each broadcast turns the active and
 * intent network infos into a NetworkState passed to updateState. stopMonitoring unregisters the
 * receiver, and getNetworkState answers direct queries.
 */
package com.lanbezo.admobmediation.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.lanbezo.admobmediation.FAdsConnectivity
import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.trySafely
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkState

class BroadcastConnectivityProvider(
    private val context: Context,
    taskExecutor: FAdsThreadRunner
) : BaseConnectivityProvider(taskExecutor) {

    private val receiver = ConnectivityReceiver()

    /**
     * Registration uses the Context passed to this call, so stopMonitoring needs that same context
     * for unregisterReceiver to find the receiver.
     */
    override fun startMonitoring(context: Context) {
        trySafely {
            context.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    override fun stopMonitoring(context: Context) {
        trySafely {
            context.unregisterReceiver(receiver)
        }
    }

    override fun getNetworkState(context: Context): NetworkState {
        // Only an active network info that is connected counts as Connected.
        val info = FAdsConnectivity.getConnectivityManager(context)?.activeNetworkInfo
        return if (info?.isConnected == true) NetworkState.Connected else NetworkState.Disconnected
    }

    /**
     * Deprecation warnings are suppressed for the broadcast and NetworkInfo APIs used inside this
     * receiver.
     */
    @Suppress("DEPRECATION")
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            try {
                // The active network is read through the provider's constructor context, not the
                // receiver's c argument.
                val activeNetInfo = FAdsConnectivity.getConnectivityManager(context)?.activeNetworkInfo
                val newNetInfo =
                    intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
                // Branches are checked in order. A network info, whether active or from the intent
                // extra, gives Connected only when it is connected or connecting.
                val state = when {
                    activeNetInfo?.isConnectedOrConnecting == true -> NetworkState.Connected
                    // Example: if the active info is not connecting but the intent extra is, the
                    // two differ and this branch gives Connected. With no active info, the next
                    // branch judges the extra alone.
                    activeNetInfo != null && newNetInfo != null &&
                        activeNetInfo.isConnectedOrConnecting != newNetInfo.isConnectedOrConnecting ->
                        NetworkState.Connected
                    (activeNetInfo ?: newNetInfo)?.isConnectedOrConnecting == true -> NetworkState.Connected
                    else -> NetworkState.Disconnected
                }
                updateState(state)
            } catch (ex: Exception) {
                FAdsUtils.log("ConnectivityReceiver error in onReceive: ${ex.localizedMessage}")
            }
        }
    }
}
