package com.lanbezo.applovinmax;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import logging.AppLogger;

/**
 * Network state observer and monitor for the FAds SDK.
 * Detects active connection type (Wi-Fi, 5G, 4G, GPRS, etc.)
 */
public class FAdsConnection {

    /**
     * Cached reference to the system connectivity service.
     * Null by default until explicitly initialized.
     */
    @Nullable
    private static ConnectivityManager connectivityManager ;

    /**
     * String representation of the current network status.
     * Defaults to a generic unknown network string.
     */
    private static String connectionName  = "unknown_net";

    /** Clears the cached system service reference. */
    static void resetManager() {
        // After a reset, isConnected reports false until getConnectivityManager or
        // updateConnectionType fetches the service again.
        connectivityManager = null;
    }

    /**
     * Checks if the device is currently connected to an active network.
     * Safely handles cases where the system service is uninitialized.
     *
     * @return True if an active network connectivity link exists and is reachable.
     */
    public static boolean isConnected() {

        NetworkInfo currentNetworkInfo;

        // isConnected never fetches the service itself; it returns false until some earlier call
        // has cached a manager.
        if(connectivityManager != null) {
            currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }else{
            currentNetworkInfo = null;
        }

        return (currentNetworkInfo != null && currentNetworkInfo.isConnected());
    }

    /**
     * Retrieves or initializes the interface to query network states.
     *
     * @param context Context context application.
     * @return ConnectivityManager instance, or null if system service fails.
     */
    @Nullable
    public static ConnectivityManager getConnectivityManager(Context context) {

        // The manager is fetched once and cached for the process. A failure, including a null
        // context, is logged and leaves the field null, so the next call tries again.
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Throwable t) {
            AppLogger.log("getConnectivityManager error: %s ", t.getLocalizedMessage());
        }

        return connectivityManager;
    }

    /**
     * Updates the internal string flag mapping the current network connection technology.
     *
     * @param context application context.
     */
    static synchronized void updateConnectionType(Context context) {

        ConnectivityManager manager = getConnectivityManager(context);
        NetworkInfo connectionInfo;

        if(manager != null) {
            connectionInfo = manager.getActiveNetworkInfo();
        }else{
            connectionInfo = null;
        }


        // No active network, or one that is not available, is reported as "disconnected".
        if (connectionInfo == null || !connectionInfo.isAvailable()) {
            connectionName = "disconnected";
        } else {

            int netType = connectionInfo.getType();
            int netSubtype = connectionInfo.getSubtype();

            if (netType == ConnectivityManager.TYPE_WIFI) {
                connectionName = "wifi";
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                // Known mobile generations return without logging
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        connectionName = "gprs";
                        return;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        connectionName = "3g";
                        return;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    // IWLAN is grouped with LTE and reported as "4g".
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        connectionName = "4g";
                        return;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        connectionName = "5g";
                        return;
                    // Any mobile subtype not listed above, including newer constants, maps to
                    // "unknown_net".
                    default:
                        connectionName = "unknown_net";
                        break;
                }
            } else {
                connectionName = "unknown_net";
            }
        }

        // Reached only for disconnected, wifi and unknown results.
        AppLogger.log("updateTypeOfConnection : %s ", connectionName);
    }

    /**
     * Retrieves the current descriptive network string state.
     *
     * @param context Application context instance reference.
     * @param create Ignored; the cached value is always returned.
     * @return String mapping for current underlying transport stack profile.
     */
    public static synchronized String getConnectionType(Context context, boolean create) {
        // Neither context nor create is read. The value changes only in updateConnectionType, so
        // it stays "unknown_net" until that runs. Both methods lock the class, so a reader never
        // sees a write still in progress.
        return connectionName;
    }



}
