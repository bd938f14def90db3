/*
 * Holds the listener list and last known state shared by both platform implementations. Subclasses
 * push detected states through dispatchChange, which assigns the state on the UI thread; the
 * observable delegate then notifies the registered listeners if the value differs from the
 * previous one. The state starts as NotConnectedState, so the first ConnectedState dispatch
 * notifies listeners.
 */
package com.almedex.applovinmax.system

import android.content.Context
import com.almedex.applovinmax.FadsTaskExecutor
import com.almedex.applovinmax.trySafety
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

abstract class ConnectivityProviderBaseImpl(
    private val taskExecutor: FadsTaskExecutor
) : ConnectivityProvider {

    internal val listeners = CopyOnWriteArrayList<ConnectivityProvider.ConnectivityStateListener?>()

    // Listeners are notified only when the state actually changes.
    private var connectionState: ConnectivityProvider.NetworkState by Delegates.observable(
        ConnectivityProvider.NetworkState.NotConnectedState
    ) { _, old, new ->
        synchronized(listeners) {
            if (old != new) {
                listeners.forEach { it?.onStateChange(new) }
            }
        }
    }

    @Synchronized
    override fun addListener(
        context: Context,
        listener: ConnectivityProvider.ConnectivityStateListener?
    ) {
        trySafety {
            listeners.add(listener)
            // A new listener is told the state at once, read fresh from getNetworkState rather
            // than from the cached connectionState, so the two can differ.
            listener?.onStateChange(getNetworkState(context))
        }
    }

    @Synchronized
    override fun removeListener(listener: ConnectivityProvider.ConnectivityStateListener?) {
        trySafety {
            listeners.remove(listener)
        }
    }

    protected fun dispatchChange(state: ConnectivityProvider.NetworkState) {
        taskExecutor.runOnUiThread {
            connectionState = state
        }
    }
}
