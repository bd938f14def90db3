/*
 * Runs a BannerAdLoader under Robolectric with a listener that records each callback. It checks
 * that one load for "slot-7" reports success exactly once and that the loader's ad data and
 * request both carry that slot id, then checks that reset drops both.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.dravavo.api.AlxBannerView;
import com.dravavo.api.AlxBannerViewAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdLoaderTest {
    @Test
    public void loadsTheBannerOfItsSlotAndForgetsItOnReset() {
        List<String> events = new ArrayList<>();
        BannerAdLoader loader = new BannerAdLoader(RuntimeEnvironment.getApplication(), "slot-7",
                new AlxBannerView.DravaVoParam(), new AlxBannerViewAdListener() {
                    @Override
                    public void onAdLoaded() {
                        events.add("loaded");
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMsg) {
                        events.add("error " + errorCode);
                    }
                });
        loader.startLoad();
        // Runs the tasks queued on the main looper so that a callback posted there has been
        // delivered before the events are checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // A single "loaded" entry also shows that no error callback, which would have added
        // "error" and its code, came alongside it.
        assertEquals(List.of("loaded"), events);
        assertEquals("slot-7", loader.getAdData().slotId);
        assertEquals("slot-7", loader.getRequest().getSlotId());
        loader.reset();
        assertNull(loader.getAdData());
        assertNull(loader.getRequest());
    }
}
