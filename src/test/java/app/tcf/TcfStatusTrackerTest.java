/*
 * Checks that TcfStatusTracker copies the TCF string from the default shared preferences into the
 * ConfigStore key only when the JSON config sets isEventTcfStringEnabled to 1. With 0, the key
 * stays empty. The tracker works asynchronously, so the test idles the main looper between its
 * steps.
 */
package app.tcf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import storage.ConfigStore;
import storage.ConfigStoreImpl;

@RunWith(RobolectricTestRunner.class)
public class TcfStatusTrackerTest {
    /**
     * Idles the main looper and sleeps 20 ms per round until done holds or 5 seconds pass. It
     * makes no assertion itself, so the caller checks afterwards.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aChangedTcfStringIsTakenOnlyWhenTheConfigEnablesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigStore store = new ConfigStoreImpl(activity.getSharedPreferences("fads_test", 0));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CP-1").apply();

        TcfStatusTracker.Companion.onTcfConsentCollected(activity, store, "{\"ads\":{\"settings\":{\"isEventTcfStringEnabled\":0}}}", null);
        // With the flag off there is no value to wait for, so the test gives a fixed 15 rounds,
        // about 300 ms, for any copy to happen before it checks.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The key must still read as empty, since this config left copying off.
        assertEquals("", store.getString("fads_duplicate_iabtcf_string"));

        TcfStatusTracker.Companion.onTcfConsentCollected(activity, store, "{\"ads\":{\"settings\":{\"isEventTcfStringEnabled\":1}}}", null);
        // Turning the flag on makes the same stored string, "CP-1", arrive in the store.
        await(() -> "CP-1".equals(store.getString("fads_duplicate_iabtcf_string")));
        assertEquals("CP-1", store.getString("fads_duplicate_iabtcf_string"));
    }
}
