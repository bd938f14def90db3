/*
 * Keeps one connection state shared by the concrete providers and notifies registered listeners
 * when it changes. Subclasses call updateState, which assigns connectionState through
 * runOnUiThread, and the StateObserver delegate then calls each non-null listener.
 */
package com.lanbezo.admobmediation.system

import android.content.Context

import com.lanbezo.admobmediation.FAdsUtils
import com.lanbezo.admobmediation.trySafely
import com.lanbezo.admobmediation.FAdsThreadRunner
import com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkState
import com.lanbezo.admobmediation.system.ConnectivityProvider.NetworkStateListener

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

abstract class BaseConnectivityProvider(
    private val taskExecutor: FAdsThreadRunner
) : ConnectivityProvider {

    private val listeners = CopyOnWriteArrayList<NetworkStateListener?>()
    private class StateObserver(
        initialValue: NetworkState,
        private val owner: BaseConnectivityProvider
    ) : ObservableProperty<NetworkState>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: NetworkState,
            newValue: NetworkState
        ) {
            synchronized(owner.listeners) {
                // Only real transitions notify listeners: two Connected updates in a row notify
                // once, and because the start value is Disconnected, a first Disconnected update
                // notifies nobody.
                if (oldValue != newValue) {
                    owner.listeners.forEach { it?.onStateChanged(newValue) }
                }
            }
        }
    }

    private var connectionState: NetworkState by StateObserver(
        initialValue = NetworkState.Disconnected,
        owner = this
    )

    @Synchronized
    override fun addListener(context: Context, listener: NetworkStateListener?) {
        try {
            listeners.add(listener)
            // The new listener gets the current state from getNetworkState at once; it is added
            // first, so it stays registered even if that call throws.
            listener?.onStateChanged(getNetworkState(context))
        } catch (ex: Exception) {
            FAdsUtils.log("addListener error: ${ex.localizedMessage}")
        }
    }

    @Synchronized
    override fun removeListener(listener: NetworkStateListener?) {
        trySafely { listeners.remove(listener) }
    }

    protected fun updateState(state: NetworkState) {
        taskExecutor.runOnUiThread {
            connectionState = state
        }
    }
}
