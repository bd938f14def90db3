/*
 * Keeps one connection state, starting at Disconnected, and a thread-safe list of listeners.
 * Subclasses push new states through updateState, and the observable delegate tells every listener
 * only when the value actually changes. A new listener is told at once, using the subclass's
 * currentState rather than the stored state.
 */
package app.network

import android.content.Context
import com.lanbezo.applovinmax.trySafely
import logging.AppLogger
import network.FailToShowUseCase.NetworkState
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

abstract class ConnectivityMonitorBase : FailToShowUseCase {
    private val listeners = CopyOnWriteArrayList<FailToShowUseCase.StateListener?>()

    private var connectionState: NetworkState by Delegates.observable(NetworkState.Disconnected) { _, oldValue, newValue ->
        synchronized(listeners) {
            // Repeats are dropped, so two Connected updates in a row notify listeners once.
            if (oldValue != newValue) {
                listeners.forEach { it?.onStateChanged(newValue) }
            }
        }
    }

    @Synchronized
    override fun removeListener(listener: FailToShowUseCase.StateListener?) {
        trySafely { listeners.remove(listener) }
    }

    @Synchronized
    override fun addListener(context: Context, listener: FailToShowUseCase.StateListener?) {
        try {
            // Read before adding, so if it throws, the listener is not registered and the error is
            // only logged.
            val currentState = currentState(context)
            listeners.add(listener)
            listener?.onStateChanged(currentState)
        } catch (e: Exception) {
            AppLogger.error("addListener error: %s ", e.localizedMessage)
        }
    }

    protected fun updateState(networkState: NetworkState) {
        connectionState = networkState
    }
}
