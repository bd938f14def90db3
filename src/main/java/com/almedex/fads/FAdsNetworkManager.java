/*
 * Receives connectivity-change broadcasts and refreshes the connection name on each one by calling
 * FAdsConnectivity.getConnectionName with true. registerNetworkManager creates a receiver and
 * keeps it in a static field. unregisterNetworkManager removes that stored receiver.
 */
package com.almedex.fads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.almedex.FAdsConnectivity;

public class FAdsNetworkManager extends BroadcastReceiver {

    private static FAdsNetworkManager manager = null;

    public static void registerNetworkManager(Context context){
        manager = new FAdsNetworkManager();
        context.registerReceiver(manager, manager.getIntentFilter());
    }

    public static void unregisterNetworkManager(Context context){
        // Does nothing if register was never called. Each register call replaces the stored
        // receiver, so only the latest one can be unregistered here.
        if (manager != null)
            context.unregisterReceiver(manager);
    }

    public IntentFilter getIntentFilter() {
        return new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FAdsConnectivity.getConnectionName(context, true);
    }
}
