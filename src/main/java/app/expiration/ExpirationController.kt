/*
 * Contract for arming a per-network expiry callback, stopping it with a reason, and replacing the
 * network list.
 */
package app.expiration

import java.util.concurrent.CopyOnWriteArrayList

interface ExpirationController {
    fun startTimer(currentNetworkName: String?, nextNetworkName: String?, function: Function0<Unit>)

    fun stopTimer(reason: String)

    fun setNetworksExpired(networksExpired: CopyOnWriteArrayList<NetworkExpired>?)
}
