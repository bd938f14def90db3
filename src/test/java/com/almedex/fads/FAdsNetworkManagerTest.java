/*
 * Registers FAdsNetworkManager, then sets the shadow ConnectivityManager's active network and
 * sends the connectivity broadcast. Idling the main looper lets the receiver run.
 * getConnectionName must then report "wifi", and after the network is cleared it must report
 * "disconnected".
 */
package com.almedex.fads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.almedex.FAdsConnectivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FAdsNetworkManagerTest {
    @Test
    public void eachConnectivityChangeRereadsTheConnectionName() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        FAdsNetworkManager.registerNetworkManager(context);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // The broadcast reaches the registered receiver only when the paused main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wifi", FAdsConnectivity.getConnectionName(context, false));

        // A null active network stands for no connection at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected", FAdsConnectivity.getConnectionName(context, false));

        // Unregisters so the receiver does not stay registered past this test.
        FAdsNetworkManager.unregisterNetworkManager(context);
    }
}
