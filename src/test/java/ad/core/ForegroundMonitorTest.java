/*
 * Checks the ForegroundMonitor singleton after it is registered on the application and started.
 * When the app leaves and comes back, it must tell both its listener and an ad web view held by a
 * running AdSessionImpl. Stopping an activity while the shadow ActivityManager lists this
 * package's process with cached importance makes the app leave, and starting the activity again
 * brings it back. Each change reaches the web view as an omidBridge.setState script and the
 * listener as false, then true. tearDown finishes the session and stops the shared monitor after
 * each test.
 */
package ad.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Process;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {
    private final AdSessionImpl session = new AdSessionImpl();

    @After
    public void tearDown() {
        session.finish();
        ForegroundMonitor.getInstance().stop();
    }

    @Test
    public void tellsTheListenerAndTheAdsWebViewWhenTheAppLeavesAndComesBack() {
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        monitor.register(RuntimeEnvironment.getApplication());
        monitor.start();
        List<Boolean> changes = new ArrayList<>();
        monitor.setListener(changes::add);
        WebView adView = new WebView(RuntimeEnvironment.getApplication());
        session.registerAdView(adView);
        session.start();

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        // Cached importance makes this package's only listed process look as if it is not in the
        // foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService("activity"))
                .setProcesses(List.of(process));
        activity.pause().stop();
        assertEquals("omidBridge.setState('backgrounded')", Shadows.shadowOf(adView).getLastEvaluatedJavascript());
        activity.start();
        assertEquals("omidBridge.setState('foregrounded')", Shadows.shadowOf(adView).getLastEvaluatedJavascript());
        assertEquals(List.of(false, true), changes);
    }
}
