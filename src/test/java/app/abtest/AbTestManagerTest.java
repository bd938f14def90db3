package app.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** The A/B config job as the launcher drives it: init, request, accept. */
@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest {
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean received(String path) {
		for (String request : GameServer.requests) if (request.contains(path)) return true;
		return false;
	}

	@Test
	public void configFromTheServerReachesTheClientAndAcceptingItAcknowledges() throws Exception {
		GameServer.start();
		List<String> configs = new ArrayList<>();
		AbTestManager.setLogEnabled(true);
		AbTestManager.init(RuntimeEnvironment.getApplication());
		AbTestManager.requestConfig(new ConfigListener() {
			@Override
			public void provideConfig(String config) {
				configs.add(config);
			}

			@Override
			public void sendEvent(String event) {
			}
		});
		waitFor(() -> !configs.isEmpty());
		assertTrue(received("abtest.studio.example/v2/config-distribution/com.garvatia.liner"));
		assertEquals("{}", configs.get(0));

		AbTestManager.setConfigAccepted(true);
		waitFor(() -> received("/v2/config-ack/com.garvatia.liner"));
		assertTrue(received("abtest.studio.example/v2/config-ack/com.garvatia.liner"));
	}
}
