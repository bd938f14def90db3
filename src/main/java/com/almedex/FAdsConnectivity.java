package com.almedex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Name of the device's connection for the ad events ("wifi", "mobile", "disconnected",
 * "unknown_net"). It is read anew when asked to (FAdsNetworkManager does so on each connectivity
 * change); otherwise the last name read is returned.
 */
public final class FAdsConnectivity {

    private static String connectionName = "unknown_net";

    private FAdsConnectivity() {
    }

    public static synchronized String getConnectionName(Context context, boolean update) {
        if (update) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                connectionName = "disconnected";
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionName = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionName = "mobile";
            } else {
                connectionName = "unknown_net";
            }
        }
        return connectionName;
    }
}
