/*
 * Checks UiThreadExecutor, built on a WeakReference to a created activity, against Robolectric's
 * main looper clock. A task posted with a 1000 ms delay must not run at 999 ms and must run once
 * at 1000 ms. A task cancelled before its 500 ms delay is up must not run even a full second
 * later.
 */
package app.expiration;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiThreadExecutorTest {
    @Test
    public void runsATaskOnTheActivitysLooperAfterItsDelayAndCancelDropsPendingOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The executor holds the activity only weakly; the test keeps a strong local reference, so
        // the activity stays alive.
        UiThreadExecutor executor = new UiThreadExecutor(new WeakReference<>(activity));
        AtomicInteger runs = new AtomicInteger();

        // The task is a Kotlin function, so it returns Unit.INSTANCE.
        executor.postDelayed(() -> { runs.incrementAndGet(); return kotlin.Unit.INSTANCE; }, 1000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs.get());
        // One more millisecond brings the looper clock to exactly the 1000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());

        executor.postDelayed(() -> { runs.incrementAndGet(); return kotlin.Unit.INSTANCE; }, 500L);
        // cancel drops the still pending task, so the run count stays at 1.
        executor.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, runs.get());
    }
}
