package app.anr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.features.FeatureFlag;

import com.lanbezo.applovinmax.FAdsApplovinMaxListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnrDetectorTest {
    @Test
    public void anAnrOfThisProcessInTheLastSessionIsReportedAsAnAdSdkEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(Application.getProcessName()).setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(System.currentTimeMillis()).build());
        Map<String, Object> event = new HashMap<>();
        FAdsApplovinMaxListener listener = (FAdsApplovinMaxListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FAdsApplovinMaxListener.class}, (p, m, args) -> {
                    if (m.getName().equals("FAdsEvent")) {
                        event.put("name", args[0]);
                        event.putAll((Map<String, String>) args[1]);
                    }
                    return null;
                });
        // The detector is on; its watcher thread is off by config, so only the exit-reason API reports.
        AnrDetector detector = new AnrDetector(listener, feature ->
                feature == FeatureFlag.IS_ANR_DETECTOR || feature == FeatureFlag.IS_ANR_DETECTOR_WATCHER_DISABLE);

        detector.startMonitoring(context);
        for (int i = 0; i < 200 && event.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("ad_sdk_data", event.get("name"));
        assertEquals("anr_detector", event.get("event"));
        assertEquals("1", event.get("detect_new_api"));
        assertEquals("unsupported", event.get("detect_old_api"));
    }
}
