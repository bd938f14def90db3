/*
 * Reports the device's current transport as a short name and caches both the system
 * ConnectivityManager and the last name in static fields. getConnectionName reuses the cached name
 * until updateConnectionType is called again or an update is requested.
 */
package com.lanbezo.admobmediation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.Nullable;

/**
 * The connection type named for events ("wifi", "cellular", "none"), cached until the next update.
 */
public final class FAdsConnectivity {
    @Nullable
    private static ConnectivityManager connectivityManager;
    @Nullable
    private static String connectionName;

    private FAdsConnectivity() {
    }

    /**
     * Fetched once and reused. After clearConnectivityManager, the next call fetches it again.
     * Going through the application context means the cache keeps no activity alive.
     */
    @Nullable
    public static synchronized ConnectivityManager getConnectivityManager(Context context) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }

    public static synchronized void clearConnectivityManager() {
        connectivityManager = null;
    }

    /**
     * The cached name unless update is asked for or nothing is cached yet.
     */
    public static String getConnectionName(Context context, boolean update) {
        // On the first call nothing is cached yet, so a lookup runs even when update is false.
        if (update || connectionName == null) {
            updateConnectionType(context);
        }
        return connectionName;
    }

    public static void updateConnectionType(Context context) {
        // This stays "none" when no manager is available or the active network has no
        // capabilities, for example when there is no active network.
        String name = "none";
        try {
            ConnectivityManager manager = getConnectivityManager(context);
            NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
            if (capabilities != null) {
                // Wi-Fi is checked first, so a network that has both transports is reported as
                // "wifi".
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    name = "wifi";
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    name = "cellular";
                } else {
                    name = "other";
                }
            }
        } catch (Exception e) {
            // Any exception from the lookup is reported as "unknown" rather than passed to the
            // caller.
            name = "unknown";
        }
        connectionName = name;
    }
}
