/*
 * Starts AppLovin MAX through the wrapper with the mediation provider "max", counting the
 * completion callback and the consent delegate's callback. After the main looper is idled, each
 * must have run once and the SDK must report the provider. A second start with the same arguments
 * must call the completion again.
 */
package app.consent4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.lanbezo.applovinmax.cmp.api.FadsApplovinMaxWrapper;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppLovinConsentInitializerTest {
    @Test
    public void appLovinIsInitialisedForTheMediationAndBothCallbacksRun() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger initialised = new AtomicInteger();
        AtomicInteger told = new AtomicInteger();
        // The consent delegate is set before initialisation so its callback can be counted.
        FadsApplovinMaxWrapper.FAdsConsentSetDelegate(told::incrementAndGet);
        // The completion is a Kotlin function called from Java, so it has to return Unit.INSTANCE;
        // both nulls are passed as given.
        FadsApplovinMaxWrapper.FAdsInitializeApplovinMax(context, "max", null, null, () -> {
            initialised.incrementAndGet();
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, initialised.get());
        assertEquals(1, told.get());
        assertEquals("max", AppLovinSdk.getInstance(context).getMediationProvider());

        // A second start reuses the initialised SDK and calls back at once.
        FadsApplovinMaxWrapper.FAdsInitializeApplovinMax(context, "max", null, null, () -> {
            initialised.incrementAndGet();
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Only the completion count is checked the second time; it rises to 2 after one more idle.
        assertEquals(2, initialised.get());
    }
}
