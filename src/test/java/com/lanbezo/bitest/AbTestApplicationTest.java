/*
 * Checks that starting the test application is enough for the A/B test SDK to answer
 * AbTestManager.requestConfig. With GameServer running, a listener collects each config it is
 * given, and the first must be the empty JSON object.
 */
package com.lanbezo.bitest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.abtest.AbTestManager;
import app.abtest.ConfigListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbTestApplication.class)
public class AbTestApplicationTest {
    @Test
    public void theApplicationStartsTheAbTestSdkSoARequestIsAnswered() throws Exception {
        GameServer.start();
        List<String> configs = new CopyOnWriteArrayList<>();
        AbTestManager.requestConfig(new ConfigListener() {
            @Override
            public void provideConfig(String config) {
                configs.add(config);
            }

            @Override
            public void sendEvent(String event) {
            }
        });
        // Polls in 20 ms steps for up to 20 s of wall-clock time, idling the main looper each step
        // so answers posted there are delivered; if none arrives, configs.get(0) throws.
        long end = System.currentTimeMillis() + 20000;
        while (configs.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("{}", configs.get(0));
    }
}
