package app.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ads2.TypedParams;

import com.lanbezo.fadscontroler.FadsProxy;
import com.lanbezo.fadscontroler.FadsProxyAdmobTest;
import com.lanbezo.fadscontroler.FadsProxyDelegate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MAX module starts the ANR detector once the ad config is parsed: an ANR its watcher saved in
 * an earlier session reaches the game's delegate when the config's settings turn it on, and stays
 * unreported when they don't.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrDetectorTest {

    @Test
    public void anAnrTheWatcherSavedLastSessionReachesTheGameWhenTheConfigTurnsTheDetectorOn() throws Exception {
        List<HashMap<String, TypedParams>> reports = start(true);
        assertEquals(1, reports.size());
        assertEquals("1", reports.get(0).get("detect_old_api").getValue());
    }

    @Test
    public void theDetectorDoesNothingWhenTheConfigLeavesItOff() throws Exception {
        assertTrue(start(false).isEmpty());
    }

    /** Starts the ads from the bundled config, its settings carrying isAnrDetector on or off, with
     * an ANR saved by the watcher; answers the anr_detector reports the game's delegate heard. */
    private List<HashMap<String, TypedParams>> start(boolean detector) throws Exception {
        new FadsProxyAdmobTest().freshProcess();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File saved = new File(activity.getFilesDir(), "fads_anr.bin");
        Files.write(saved.toPath(), ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array());
        JSONObject config;
        try (InputStream in = activity.getAssets().open("config")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        config.getJSONObject("ads").getJSONObject("phone").put("settings", new JSONObject().put("isAnrDetector", detector ? 1 : 0));
        List<HashMap<String, TypedParams>> reports = new CopyOnWriteArrayList<>();
        List<String> calls = new CopyOnWriteArrayList<>();
        FadsProxy.FAdsProxyInitializeConfig(activity, config.toString(), "ads", "");
        // The tests' Unity player takes the delegate at the start; the game's own is set after it.
        shadowOf(Looper.getMainLooper()).idle();
        FadsProxy.FAdsProxySetDelegate((FadsProxyDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FadsProxyDelegate.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("FAdsEvent") && args[0].equals("ad_sdk_data")) {
                        HashMap<String, TypedParams> params = (HashMap<String, TypedParams>) args[1];
                        if (params.containsKey("event") && "anr_detector".equals(params.get("event").getValue())) reports.add(params);
                    }
                    return null;
                }));
        // The detector reads the saved ANR off the main thread: wait for the SDK and, when on, the report.
        for (int i = 0; i < 100 && (!calls.contains("FAdsInitialized") || (detector && saved.exists())); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A reported ANR is deleted, so it is reported once.
        assertEquals(!detector, saved.exists());
        new FadsProxyAdmobTest().freshProcess();
        return reports;
    }
}
