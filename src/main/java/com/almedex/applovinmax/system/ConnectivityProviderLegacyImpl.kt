/*
 * Tracks connectivity below API 24 through the deprecated CONNECTIVITY_ACTION broadcast. On each
 * broadcast, a registered receiver reads the active network and the broadcast's networkInfo extra,
 * reduces them to a NetworkState and hands it to dispatchChange. getNetworkState instead checks
 * only whether an active network exists.
 */
package com.almedex.applovinmax.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.almedex.applovinmax.FAdsConnectivity
import com.almedex.applovinmax.FadsTaskExecutor
import com.almedex.applovinmax.trySafety

@Suppress("DEPRECATION")
class ConnectivityProviderLegacyImpl(
    private val context: Context,
    taskExecutor: FadsTaskExecutor
) : ConnectivityProviderBaseImpl(taskExecutor) {

    private val receiver: ConnectivityReceiver = ConnectivityReceiver()

    override fun getNetworkState(context: Context): ConnectivityProvider.NetworkState {
        // Any non-null activeNetworkInfo counts as connected, even one that is neither connected
        // nor connecting.
        return FAdsConnectivity.getConnectivityManager(context)?.activeNetworkInfo?.let {
            ConnectivityProvider.NetworkState.ConnectedState
        } ?: ConnectivityProvider.NetworkState.NotConnectedState
    }

    override fun subscribeOnNetworkState(context: Context) {
        trySafety {
            context.registerReceiver(
                receiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }

    override fun unSubscribeNetworkState(context: Context) {
        trySafety {
            context.unregisterReceiver(receiver)
        }
    }

    internal inner class ConnectivityReceiver : BroadcastReceiver() {

        override fun onReceive(c: Context, intent: Intent) {
            trySafety {
                // Reads from the context given to the constructor, not from the receiver's c
                // argument.
                val activeInfo =
                    FAdsConnectivity.getConnectivityManager(context)?.activeNetworkInfo
                val networkInfo = intent.getParcelableExtra<NetworkInfo?>("networkInfo")

                // A present activeInfo decides unless the extra disagrees with it; without one, the
                // extra must be connected or connecting for ConnectedState.
                var networkState = when {
                    activeInfo?.isConnectedOrConnecting == true -> ConnectivityProvider.NetworkState.ConnectedState
                    // Example: an active network that is disconnected, while the extra reports
                    // connecting, gives ConnectedState; if both are disconnected the when falls
                    // through to else.
                    activeInfo != null && networkInfo != null && activeInfo.isConnectedOrConnecting != networkInfo.isConnectedOrConnecting -> ConnectivityProvider.NetworkState.ConnectedState
                    activeInfo == null && networkInfo?.isConnectedOrConnecting == true -> ConnectivityProvider.NetworkState.ConnectedState
                    else -> ConnectivityProvider.NetworkState.NotConnectedState
                }
                // Sent even when the state is unchanged; the base class notifies listeners only
                // when the value differs.
                dispatchChange(networkState)
            }
        }
    }
}
