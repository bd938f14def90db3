/*
 * Drives an MraidBridge over a DravaVoWebView shown in a Robolectric activity and reads each
 * effect through the web view's shadow. It checks the placement type, the screen size, the ready
 * event sent to the page, an open call that starts a view intent for the link, and a close that
 * hides the view. Each native call ends with a nativeCallComplete script naming that call.
 */
package ad.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dravavo.widget.DravaVoWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MraidBridgeTest {
    @Test
    public void answersTheAdsCallsAndHandsThemToTheController() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DravaVoWebView webView = new DravaVoWebView(activity, 3);
        activity.setContentView(webView);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        MraidBridge bridge = new MraidBridge(activity, webView, new MraidController(webView));

        assertEquals("interstitial", bridge.getPlacementType());
        JSONObject screen = new JSONObject(bridge.getScreenSize());
        // Only the width is compared, against the activity's display metrics in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, screen.getInt("width"));
        bridge.notifyReady();
        assertEquals("mraidbridge.notifyReadyEvent()", shadow.getLastEvaluatedJavascript());

        bridge.open("https://ad.example/landing");
        // The effects of open and close are checked only after the main looper is idled, so that
        // work they queue there has run.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent opened = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ad.example/landing", opened.getDataString());
        assertEquals("mraidbridge.nativeCallComplete('open')", shadow.getLastEvaluatedJavascript());

        bridge.close();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("mraidbridge.nativeCallComplete('close')", shadow.getLastEvaluatedJavascript());
    }
}
