/*
 * Arms one delayed UI-thread callback whose delay comes from the expiration entry that matches the
 * current or next network. startTimer finds the entry and cancels anything pending. It then wraps
 * the caller's function in a task that logs, runs it and cancels again, and posts that task
 * through UiThreadExecutor. Starts and stops share this executor, so at most one expiry task is
 * pending at a time.
 */
package app.expiration

import android.app.Activity

import com.lanbezo.applovinmax.AdType

import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import logging.AppLogger

/**
 * Manages manually configured expiration times of loaded ads per network: a timer is started for the
 * matching network and calls back once that time has passed.
 */
internal class ManualExpirationController(
    networksExpired: CopyOnWriteArrayList<NetworkExpired>?,
    activity: Activity?,
    private val adFormat: AdType,
) : ExpirationController {
    private var networks: CopyOnWriteArrayList<NetworkExpired>? = networksExpired
    private val executor: TaskExecutor = UiThreadExecutor(activityContextReference = WeakReference(activity))
    private var expiryTask: Function0<Unit>? = null

    init {
        AppLogger.log("[ManualExpiration] $adFormat: init feature, with params: $networks")
    }

    override fun startTimer(currentNetworkName: String?, nextNetworkName: String?, function: Function0<Unit>) {
        // The first entry in list order wins: with [A:30000, B:60000], current B and next A give A
        // and a 30000ms delay. With no match the method returns and leaves any pending timer
        // running.
        val expiredElement = networks?.find { it.network == currentNetworkName || it.network == nextNetworkName } ?: return
        val network = expiredElement.network
        val expiredInMs = expiredElement.expiredInMs
        AppLogger.log("[ManualExpiration] $adFormat: the expired ad timer has started for $network, ${expiredInMs}ms")

        // Cancelling removes every callback on the handler, so an earlier expiry task never fires
        // after a restart.
        clearTimer()

        expiryTask = {
            AppLogger.log("[ManualExpiration] $adFormat: the expired ad timer has finished for $network, ${expiredInMs}ms")
            function.invoke()
            clearTimer()
        }

        expiredElement.expiredInMs.let {
            executor.postDelayed(expiryTask as Function0<Unit>, it)
        }
    }

    override fun stopTimer(reason: String) {
        if (expiryTask != null) {
            AppLogger.log("[ManualExpiration] $adFormat: the expired ad timer has stopped, reason: $reason")
        }
        clearTimer()
    }

    private fun clearTimer() {
        executor.cancel()
    }

    override fun setNetworksExpired(networksExpired: CopyOnWriteArrayList<NetworkExpired>?) {
        AppLogger.log("[ManualExpiration] $adFormat: setNetworksExpired networks: $networks, networksExpired: $networksExpired")
        networks?.clear()
        networksExpired?.let {
            networks?.addAll(networksExpired)
        }
    }
}
