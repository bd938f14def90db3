/*
 * Checks that MainThreadPoster.post queues its runnable rather than running it at once, and that
 * the runnable runs on the main looper once Robolectric's paused main looper is idled.
 */
package app.game3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MainThreadPosterTest {
    @Test
    public void postRunsLaterOnTheMainLooper() {
        AtomicBoolean ran = new AtomicBoolean();
        MainThreadPoster.getInstance(RuntimeEnvironment.getApplication())
                .post(() -> ran.set(Looper.myLooper() == Looper.getMainLooper()));
        // Still false here, because the runnable has only been queued so far.
        assertFalse(ran.get());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
