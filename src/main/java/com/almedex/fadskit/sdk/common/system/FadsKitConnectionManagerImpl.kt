/*
 * Maps the active network reported by ConnectivityManager to a short name: "disconnected", "wifi",
 * a mobile generation from "gprs" to "5g", or "unknown_net". Each result is written to cachedName
 * and returned from there.
 */
package com.almedex.fadskit.sdk.common.system

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * Возвращает поулчение информации о типе подключения.
 * Требует разрешения ACCESS_NETWORK_STATE в манифесте приложения.
 */
internal class FadsKitConnectionManagerImpl(private val connectivityManager: ConnectivityManager) : FadsKitConnectionManager {

    private fun getNetworkInfo(): NetworkInfo? {
        // Null when no network is active, which getConnectionName maps to "disconnected".
        return connectivityManager.activeNetworkInfo
    }

    /**
     * The name persists across calls. Connected types other than wifi and mobile are reported as
     * "unknown_net".
     */
    private var cachedName: String = "disconnected"

    override fun getConnectionName(): String {
        val networkInfo = getNetworkInfo()
        // -1 stands for no network info; while it stays -1, no branch of the when below matches.
        var networkType = -1
        var networkSubType = -1
        if (networkInfo == null) {
            networkType = -1
            cachedName = "disconnected"
        } else {
            networkType = networkInfo.type
            networkSubType = networkInfo.subtype
        }

        when {
            networkType == ConnectivityManager.TYPE_WIFI -> {
                cachedName = "wifi"
            }
            networkType == ConnectivityManager.TYPE_MOBILE -> {
                // Mobile subtypes are grouped by generation. For example, TYPE_MOBILE with
                // NETWORK_TYPE_LTE gives "4g", and an unlisted subtype gives "unknown_net".
                when (networkSubType) {
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_1xRTT -> {
                        cachedName = "gprs"
                    }
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSPAP -> {
                        cachedName = "3g"
                    }
                    TelephonyManager.NETWORK_TYPE_LTE -> {
                        cachedName = "4g"
                    }
                    TelephonyManager.NETWORK_TYPE_NR -> {
                        cachedName = "5g"
                    }
                    else -> {
                        cachedName = "unknown_net"
                    }
                }
            }
            // With no network, the when matches nothing here, and the "disconnected" set above is
            // returned.
            networkType != -1 -> {
                cachedName = "unknown_net"
            }
        }
        return cachedName
    }
}
