/*
 * Starts the local GameServer, sets a label and asks ABTestUnityProxy for its config. It then
 * waits up to 20 seconds for a message to reach UnityPlayer.messages. It checks the first
 * message's receiver, method and body, and that some request to the config-distribution path
 * carried the label.
 */
package com.almedex.bitest.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ABTestUnityProxyTest {
    @Test
    public void theConfigGoesToUnityAndTheLabelToTheServer() throws Exception {
        GameServer.start();
        // The message list is static, so it is cleared to make index 0 belong to this test.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ABTestUnityProxy.setLabel("casual");
        ABTestUnityProxy.initialize(activity);
        ABTestUnityProxy.requestConfig();
        long end = System.currentTimeMillis() + 20000;
        // Sleeps and idles the main looper each round, so callbacks posted there can deliver the
        // message.
        while (UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("FABTestReceiver ABTestShouldValidate {}", UnityPlayer.messages.get(0));
        boolean labelled = false;
        for (String request : GameServer.requests) {
            // Because of the |=, one matching request anywhere in the log is enough.
            labelled |= request.contains("/v2/config-distribution/") && request.contains("casual");
        }
        assertTrue(labelled);
    }
}
