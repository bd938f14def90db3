/*
 * Drives the Unity bridge end to end. It initializes FAdsKitProxyUnityPlugin on an activity,
 * starts the kit through FadsKitWrapper with a banner-only config served by GameServer, and reads
 * what reaches Unity from UnityPlayer.messages. The checks cover the ad_initialized event's text
 * format, a banner offset set from Unity that moves the kit's banner to the top of the content
 * view, and the SdkInitialized message.
 */
package com.almedex.fadskit.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FAdsKitProxyUnityPluginTest {
    @Test
    public void theKitsEventsAndReadyStateGoToUnity() throws Exception {
        String configUrl = FadsKitWrapperTest.serveConfig("{\"ads\":{\"settings\":{\"can_reuse\":1},\"banner\":{\"networks\":["
                + "{\"network\":\"admob\",\"liid\":21,\"revenue\":0.5,\"params\":{\"adUnitID\":\"ca-app-pub-1/3\"}}]}}}");
        activityController = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = activityController.get();
        // UnityPlayer.messages is static and shared by tests, so messages from earlier tests are
        // dropped before anything is matched.
        UnityPlayer.messages.clear();
        FAdsKitProxyUnityPlugin.FAdsKitUnityInitialize(activity);
        assertTrue(FAdsKitProxyUnityPlugin.isUnityReady());
        FadsKitWrapper.FAdsKitSetURLs(configUrl, configUrl);
        FadsKitWrapper.FAdsKitSetGDPR(activity, true, true);
        FadsKitWrapper.FAdsKitInitialize(activity, "B");

        String message = null;
        long end = System.currentTimeMillis() + 20000;
        // Each round sleeps 20 ms and then runs the due main-looper tasks, for at most 20 seconds.
        // Every message is scanned each round, so a later ad_initialized message replaces an
        // earlier one.
        while (message == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (String sent : UnityPlayer.messages) if (sent.contains("ad_initialized")) message = sent;
        }
        assertTrue(message, message.startsWith("FAdsManager AdsEvent {"));
        // The message is the text "FAdsManager AdsEvent " followed by a JSON object, so cutting
        // off that prefix leaves JSON that can be parsed.
        JSONObject event = new JSONObject(message.substring("FAdsManager AdsEvent ".length()));
        assertEquals("ad_initialized", event.getString("eventName"));
        // Service 2 is firebase on the Unity side.
        assertEquals("firebase", event.getString("service"));
        // eventKeys and eventVals are parallel arrays: if "state" sits at index 2 of eventKeys,
        // its value is eventVals[2]. If no key is "state", getString throws JSONException once the
        // index runs past the end.
        int state = 0;
        while (!event.getJSONArray("eventKeys").getString(state).equals("state")) state++;
        assertEquals("ok_downloaded", event.getJSONArray("eventVals").getString(state));

        // Unity asks for the banner on top: the bridge moves the kit's banner there when the kit tells its position.
        FAdsKitProxyUnityPlugin.FAdsKitSetBannerOffset(1, 0.5f);
        FadsKitWrapper.FAdsKitBannerEnable(activity, true);
        FadsKitWrapper.FAdsKitBannerSetVisible(activity, true, "menu", null);
        // The banner is expected as the first child of the activity's content frame, whose layout
        // params carry its gravity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        end = System.currentTimeMillis() + 20000;
        int gravity = 0;
        // Polls like the loop above until the banner's gravity is exactly CENTER_HORIZONTAL | TOP;
        // gravity stays 0 while no child is attached.
        while (gravity != (Gravity.CENTER_HORIZONTAL | Gravity.TOP) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (content.getChildCount() > 0) gravity = ((FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams()).gravity;
        }
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravity);

        // The expected text shows org.json escaping each / as \/ and the null vendor list URL
        // arriving as an empty string.
        FAdsKitProxyUnityPlugin.FAdsKitReady("https://privacy.example/", null);
        assertEquals("FAdsManager SdkInitialized {\"privacyPolicyUrl\":\"https:\\/\\/privacy.example\\/\",\"vendorListUrl\":\"\"}",
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    /**
     * Set by the test and destroyed in end().
     */
    ActivityController<Activity> activityController;

    /** Leaves no kit and no Unity messages to the other tests that share the Unity player. */
    @After
    public void end() {
        activityController.destroy();
        UnityPlayer.messages.clear();
    }
}
