/*
 * Serves a config through the local GameServer and points both FadsKitWrapper URLs at it. It
 * registers a listener that records fullscreen start, fullscreen end and reward into heard. It
 * then sets the GDPR flags, enables rewarded ads and initialises the kit, waits until the rewarded
 * ready state is 0, and shows a rewarded ad. The config has one rewarded network entry and zero
 * delays between ads. The test passes when heard is exactly "started fullscreen" followed by
 * "reward".
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.api.FAdsKitListener;
import com.almedex.fadskit.sdk.api.FadsKitWrapper;

import org.junit.After;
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
import java.util.function.BooleanSupplier;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BidMachineRewardedTest {
    /**
     * Written by the listener callbacks and read by idleUntil across rounds, so the list is
     * copy-on-write.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private ActivityController<Activity> activityController;

    @After
    public void end() {
        // Destroys the activity the test built.
        activityController.destroy();
    }

    /**
     * Sleeps 20 ms and idles the main looper each round until done holds or 20 seconds pass, then
     * asserts. A timeout therefore fails the test here.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aRewardedAdOfTheConfigLoadsShowsAndRewards() throws Exception {
        // (The stand-in shows no activity of its own, so the kit's end-of-fullscreen, which it
        // takes from the ad's activity stopping, is not asked for here.)
        String config = "{\"ads\":{\"settings\":{\"can_reuse\":1,\"delay_interstitial_interstitial\":0,\"delay_rewarded_interstitial\":0},"
                + "\"rewarded\":{\"networks\":[{\"network\":\"bidmachine\",\"liid\":21,\"revenue\":1.5,\"params\":{\"sellerID\":\"1\"}}]}}}";
        String configUrl = "http://" + GameServer.start() + "/fadskit.example/bidmachine-config";
        // The PUT gives GameServer the body to answer at this path, and the 200 confirms it was
        // stored.
        HttpURLConnection put = (HttpURLConnection) new URL(configUrl).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(config.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        activityController = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = activityController.get();

        // Both kit URLs point at the same served config.
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        // Only three callbacks record anything; the others are left empty.
        FadsKitWrapper.FAdsKitSetDelegate(new FAdsKitListener() {
            @Override public void FAdsKitStartedFullscreen() { heard.add("started fullscreen"); }
            @Override public void FAdsKitEndedFullscreen() { heard.add("ended fullscreen"); }
            @Override public void FAdsShouldReward() { heard.add("reward"); }
            @Override public void FAdsRewardedReady(boolean isReady) { }
            @Override public void FAdsEvent(@NonNull String eventName, @NonNull HashMap<String, String> params, int analyticsService) { }
            @Override public void FAdsBannerPosition(@NonNull View view, int widthInPixels, int heightInPixels) { }
        });
        // The GDPR flags and the rewarded switch are set before initialising, so the kit starts
        // with them.
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        FadsKitWrapper.FAdsKitRewardedEnable(true);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        // The test waits for ready state 0 before showing the ad.
        idleUntil(() -> FadsKitWrapper.FAdsKitRewardedReadyState() == 0);

        FadsKitWrapper.FAdsKitRewardedShow("hint", null);
        idleUntil(() -> heard.contains("reward"));
        // The string comparison is exact, so any extra event or a different order fails.
        assertEquals("[started fullscreen, reward]", heard.toString());
    }
}
