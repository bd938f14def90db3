/*
 * Watches the CONNECTIVITY_ACTION broadcast with a receiver and recomputes the state on each
 * broadcast. It reads the active network info first and falls back to the info carried in the
 * broadcast. The result goes through the base class's updateState, which drops repeats, so
 * listeners hear only real changes. Registration uses the context passed to startObserving and
 * stopObserving, while the receiver reads network info through the context given at construction.
 */
package app.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.lanbezo.applovinmax.FAdsfinal
import com.lanbezo.applovinmax.trySafely
import logging.AppLogger
import network.FailToShowUseCase.NetworkState

class ReceiverNetworkMonitor(private val context: Context) : ConnectivityMonitorBase() {
    private val receiver = ConnectivityReceiver()

    override fun startObserving(context: Context) {
        trySafely {
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // This uses the monitor's own context, not the one the broadcast delivers.
                val currentNetworkInfo = FAdsfinal.getConnectivityManager(this@ReceiverNetworkMonitor.context)?.activeNetworkInfo
                val newNetworkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)

                // Falls back to the broadcast's network info when the active one is missing
                val state = when {
                    // Taken together, these branches give Connected only when the active info,
                    // or the broadcast info when the active one is missing, is connected or
                    // connecting.
                    currentNetworkInfo?.isConnectedOrConnecting == true -> NetworkState.Connected
                    currentNetworkInfo == null && newNetworkInfo?.isConnectedOrConnecting == true -> NetworkState.Connected
                    // Every case not matched above, including both infos being null, ends as
                    // Disconnected.
                    currentNetworkInfo ?: newNetworkInfo != null -> NetworkState.Disconnected
                    else -> NetworkState.Disconnected
                }

                updateState(state)
            } catch (e: Exception) {
                AppLogger.error("ConnectivityReceiver error in onReceive: %s ", e.localizedMessage)
            }
        }
    }

    override fun stopObserving(context: Context) {
        // Unregistering only works for this same receiver instance, registered earlier by
        // startObserving.
        trySafely { context.unregisterReceiver(receiver) }
    }

    override fun currentState(context: Context): NetworkState {
        // Any non-null active network info counts as Connected here, without the
        // connected-or-connecting check that onReceive applies.
        return FAdsfinal.getConnectivityManager(context)?.activeNetworkInfo?.let {
            NetworkState.Connected
        } ?: NetworkState.Disconnected
    }
}
