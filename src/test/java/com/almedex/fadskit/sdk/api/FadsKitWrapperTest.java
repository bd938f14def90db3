/*
 * Exercises FadsKitWrapper's static entry points on a Robolectric activity. Each test stores a
 * mediation config on GameServer, points the kit at it, registers the one shared listener, and
 * idles the main looper until the expected callback line appears in events. The cases are
 * initialization gated on consent, an interstitial and a rewarded video that load and show, and a
 * banner that appears. The listener and both lists are static and outlive each test; events is
 * cleared by each test, while creativeIds keeps collecting across tests.
 */
package com.almedex.fadskit.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.almedex.fadskit.sdk.ads.admob.GooglePlayServicesAdapterConfiguration;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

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

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class FadsKitWrapperTest {
    /** Each FAdsEvent the listener hears: "event state ab_group_name". */
    static final List<String> events = new CopyOnWriteArrayList<>();
    /** The creative ids that the events carry. */
    static final List<String> creativeIds = new CopyOnWriteArrayList<>();

    /**
     * Each test registers this listener through FAdsKitSetDelegate. Every callback appends one
     * line to events, so a test can check both which callbacks came and their order.
     * CopyOnWriteArrayList lets the polling loops iterate these lists while callbacks add to them
     * without a ConcurrentModificationException.
     */
    static final FAdsKitListener listener = new FAdsKitListener() {
        @Override public void FAdsKitStartedFullscreen() { events.add("started fullscreen"); }
        @Override public void FAdsKitEndedFullscreen() { events.add("ended fullscreen"); }
        @Override public void FAdsShouldReward() { events.add("reward"); }
        // Readiness is polled through the ready-state getters instead, so this callback records
        // nothing.
        @Override public void FAdsRewardedReady(boolean isReady) { }
        @Override public void FAdsEvent(@NonNull String eventName, @NonNull HashMap<String, String> params, int analyticsService) {
            // For example, an ad_initialized event with state ok_downloaded in group A gives
            // "ad_initialized ok_downloaded A"; a missing key prints as "null".
            events.add(eventName + " " + params.get("state") + " " + params.get("ab_group_name"));
            if (params.get("creative_id") != null) creativeIds.add(params.get("creative_id"));
        }
        @Override public void FAdsBannerPosition(@NonNull View view, int widthInPixels, int heightInPixels) {
            // isShown is true only when the view and every ancestor are visible and the view is
            // attached to a window, so "banner true" means the banner is really on screen.
            events.add("banner " + view.isShown());
        }
    };

    /** The mediation config the stand-in server answers at the config URL; returns that URL. */
    static String serveConfig(String config) throws Exception {
        // GameServer.start() supplies the host part of the URL; the path is where the kit's config
        // requests land.
        String url = "http://" + GameServer.start() + "/fadskit.example/config";
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        // A PUT with the config as its body stores the config on the server; the 200 check makes
        // sure it is stored before the kit asks for it.
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(config.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());
        return url;
    }

    /**
     * Each round sleeps 20 ms and runs the due main-looper tasks, until expected is in heard or 20
     * seconds pass, which is about 1000 rounds. On timeout it returns quietly, so callers assert
     * afterwards and pass the list as the failure message.
     */
    static void idleUntil(List<String> heard, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!heard.contains(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Kept so that end() can destroy the activity the test started.
     */
    ActivityController<Activity> activityController;

    Activity start() {
        activityController = Robolectric.buildActivity(Activity.class).setup();
        return activityController.get();
    }

    /** The activity's end clears the kit, so the next test's FAdsKitInitialize builds it anew. */
    @After
    public void end() {
        activityController.destroy();
    }

    @Test
    public void initializeAfterConsentLoadsTheConfigAndTellsTheListener() throws Exception {
        String configUrl = serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1},\"interstitial\":{\"networks\":[]}}}");
        Activity activity = start();
        // events is static, so lines left by earlier tests are dropped first.
        events.clear();
        // Counting the earlier requests lets the check below look only at requests sent during
        // this test.
        int asked = GameServer.requests.size();
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetDelegate(listener);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        // The first idle runs the work that initialize queued; the 500 ms pause gives background
        // work time to send a request before the second idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Without a consent state the kit waits and asks for nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // No config POST may appear among this test's requests while the consent state is unknown.
        assertFalse(GameServer.requests.subList(asked, GameServer.requests.size()).toString().contains("POST fadskit.example/config"));

        // Granting consent is what lets the config load and the ad_initialized event for group A
        // reach the listener.
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        idleUntil(events, "ad_initialized ok_downloaded A");
        assertTrue(events.toString(), events.contains("ad_initialized ok_downloaded A"));
    }

    @Test
    public void anInterstitialOfTheConfigLoadsAndShows() throws Exception {
        // The single network entry carries an AdMob ad unit and rdp "1"; both delay settings are
        // 0.
        String configUrl = serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1,\"delay_interstitial_interstitial\":0,\"delay_rewarded_interstitial\":0},\"interstitial\":{\"networks\":["
                + "{\"network\":\"admob\",\"liid\":11,\"revenue\":2.5,\"params\":{\"adUnitID\":\"ca-app-pub-1/2\",\"rdp\":\"1\"}}]}}}");
        Activity activity = start();
        events.clear();
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetDelegate(listener);
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        FadsKitWrapper.FAdsKitInterstitialEnable(true);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        long end = System.currentTimeMillis() + 20000;
        // The test treats ready state 0 as loaded and polls the getter, like idleUntil does, until
        // it returns 0.
        while (FadsKitWrapper.FAdsKitInterstitialReadyState() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, FadsKitWrapper.FAdsKitInterstitialReadyState());
        // The network's restricted data processing flag reaches AdMob's requests.
        assertEquals("1", GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(new AdRequest.Builder()).build()
                .getNetworkExtras().get(AdMobAdapter.class).getString("rdp"));

        // Shows the ad under the placement name "level_end"; the fullscreen callbacks then land in
        // events.
        FadsKitWrapper.FAdsKitInterstitialShow("level_end", null);
        idleUntil(events, "ended fullscreen");
        // indexOf gives -1 for an absent line, so a missing "ended fullscreen" also fails the
        // check: 3 < -1 is false.
        assertTrue(events.toString(), events.indexOf("started fullscreen") >= 0
                && events.indexOf("started fullscreen") < events.indexOf("ended fullscreen"));
        // The creative id is AdMob's response id.
        assertTrue(creativeIds.toString(), creativeIds.stream().anyMatch(id -> id.startsWith("stand-in-")));

        // A disabled interstitial reads 2, before any other ready state is looked at.
        FadsKitWrapper.FAdsKitInterstitialEnable(false);
        // Idling lets any queued main-thread work finish before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, FadsKitWrapper.FAdsKitInterstitialReadyState());
    }

    @Test
    public void aBannerOfTheConfigShowsOnTheActivity() throws Exception {
        // Only a banner section is configured here.
        String configUrl = serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1},\"banner\":{\"networks\":["
                + "{\"network\":\"admob\",\"liid\":21,\"revenue\":0.5,\"params\":{\"adUnitID\":\"ca-app-pub-1/3\"}}]}}}");
        Activity activity = start();
        events.clear();
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetDelegate(listener);
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        // Unlike the other tests, this one enables the banner and makes it visible, under
        // placement "menu", after FAdsKitInitialize.
        FadsKitWrapper.FAdsKitBannerEnable(activity, true);
        FadsKitWrapper.FAdsKitBannerSetVisible(activity, true, "menu", null);
        // Waits for a banner position callback whose view is shown.
        idleUntil(events, "banner true");
        assertTrue(events.toString(), events.contains("banner true"));
    }

    @Test
    public void aRewardedVideoOfTheConfigLoadsShowsAndRewards() throws Exception {
        // Only a rewarded section is configured, with one network and its distributorId and
        // placementName params.
        String configUrl = serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1},\"rewarded\":{\"networks\":["
                + "{\"network\":\"hypermx\",\"liid\":31,\"revenue\":4,\"params\":{\"distributorId\":\"d1\",\"placementName\":\"rewarded\"}}]}}}");
        Activity activity = start();
        events.clear();
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetDelegate(listener);
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        FadsKitWrapper.FAdsKitRewardedEnable(true);
        FadsKitWrapper.FAdsKitInitialize(activity, "A");
        long end = System.currentTimeMillis() + 20000;
        // Polled the same way as the interstitial: 0 counts as ready.
        while (FadsKitWrapper.FAdsKitRewardedReadyState() != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, FadsKitWrapper.FAdsKitRewardedReadyState());

        // Showing under placement "hint" must produce "started fullscreen" before "reward".
        FadsKitWrapper.FAdsKitRewardedShow("hint", null);
        idleUntil(events, "reward");
        assertTrue(events.toString(), events.indexOf("started fullscreen") >= 0
                && events.indexOf("started fullscreen") < events.indexOf("reward"));
    }
}
