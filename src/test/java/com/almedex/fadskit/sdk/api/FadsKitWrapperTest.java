package com.almedex.fadskit.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FadsKitWrapperTest {
    /** Each FAdsEvent the listener hears: "event state ab_group_name". */
    static final List<String> events = new CopyOnWriteArrayList<>();

    static final FAdsKitListener listener = new FAdsKitListener() {
        @Override public void FAdsKitStartedFullscreen() { }
        @Override public void FAdsKitEndedFullscreen() { }
        @Override public void FAdsShouldReward() { }
        @Override public void FAdsRewardedReady(boolean isReady) { }
        @Override public void FAdsEvent(@NonNull String eventName, @NonNull HashMap<String, String> params, int analyticsService) {
            events.add(eventName + " " + params.get("state") + " " + params.get("ab_group_name"));
        }
        @Override public void FAdsBannerPosition(@NonNull View view, int widthInPixels, int heightInPixels) { }
    };

    /** The mediation config the stand-in server answers at the config URL; returns that URL. */
    static String serveConfig(String config) throws Exception {
        String url = "http://" + GameServer.start() + "/fadskit.example/config";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(config.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        return url;
    }

    static void idleUntil(List<String> heard, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!heard.contains(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initializeAfterConsentLoadsTheConfigAndTellsTheListener() throws Exception {
        String configUrl = serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1},\"interstitial\":{\"networks\":[]}}}");
        ActivityController<Activity> activityController = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = activityController.get();
        events.clear();
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetDelegate(listener);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        shadowOf(Looper.getMainLooper()).idle();
        // Without a consent state the kit waits and asks for nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GameServer.requests.toString().contains("POST fadskit.example/config"));

        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        idleUntil(events, "ad_initialized ok_downloaded A");
        assertTrue(events.toString(), events.contains("ad_initialized ok_downloaded A"));
        // The activity's end clears the kit, so the next FAdsKitInitialize builds it anew.
        activityController.destroy();
    }
}
