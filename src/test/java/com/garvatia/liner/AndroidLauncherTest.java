/*
 * Launches AndroidLauncher by its MAIN/LAUNCHER intent in Robolectric before each test and checks
 * the jobs it starts: game window, billing and subscription checks, A/B config, analytics,
 * reminder alarm and notification, permission, privacy and browser intents, locale and the ANR
 * watchdog. The local GameServer records each request, and received() searches those by prefix.
 * The game runs on its own thread, so waitFor() polls a condition while draining the main looper.
 * Setup waits for the launcher's billing manager, and teardown waits for the game thread to end.
 */
package com.garvatia.liner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.badlogic.gdx.Gdx;
import com.garvatia.liner.push.MessageNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.billing.BillingManager;
import app.game2.LocaleCheck;
import app.game2.Prefs;
import app.game3.TextHolder;
import app.purchase.PurchaseTokenStore;
import app.subscription.SubscriptionApi;
import standin.GameServer;

/** The jobs that AndroidLauncher starts, each run from the launcher as the program joins it. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher launcher;

	/**
	 * Polls every 20 ms for at most 30 s, idling the main looper on each pass so posted work and
	 * callbacks run. The condition is evaluated once more at the end, so one met during the last
	 * sleep still counts.
	 */
	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/**
	 * True if any request GameServer recorded starts with the given text, so a trailing id or
	 * query on the recorded request does not matter.
	 */
	private static boolean received(String request) {
		for (String r : GameServer.requests) if (r.startsWith(request)) return true;
		return false;
	}

	/**
	 * Counts live threads whose names carry the watchdog prefix; threads left from earlier tests
	 * in the same JVM are included, hence the baseline kept in watchdogsBefore.
	 */
	private static int watchdogs() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Acme||ANR-WatchDog") && t.isAlive()) n++;
		return n;
	}

	private int watchdogsBefore;

	@Before
	public void launch() throws Exception {
		// Started before the launch so the requests the launcher makes at start are answered and
		// recorded.
		GameServer.start();
		// Each test is a fresh install: the game opens its preferences anew, in this test's app.
		Field prefsOpen = Prefs.class.getDeclaredField("initialized");
		prefsOpen.setAccessible(true);
		prefsOpen.set(null, false);
		// Taken before this launch, so only watchdogs added by this launch raise the count.
		watchdogsBefore = watchdogs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(AndroidLauncher.class.getName(), found.activityInfo.name);
		controller = Robolectric.buildActivity(AndroidLauncher.class, intent.setClassName(app, found.activityInfo.name));
		// Returns once resume() has run; the game starts on its own thread and may not be up yet,
		// which the wait below covers.
		launcher = controller.create().start().resume().get();
		// The game calls back the launcher's refresh() from its create(): the Android side is up then.
		assertTrue(waitFor(() -> {
			try {
				return billing() != null;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@After
	public void close() throws InterruptedException {
		controller.pause().stop().destroy();
		// The next test's window waits until this game has closed its own.
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("GLThread") && t.isAlive()) return false;
			return true;
		});
	}

	@Test
	public void launchOpensTheGameWindow() throws Exception {
		assertTrue(waitFor(() -> Gdx.graphics != null && Gdx.graphics.getFrameId() > 10));
		assertEquals(50, GameContext.deviceGuid.length());
	}

	/**
	 * Reads the launcher's private billingManager by reflection; setup polls this until it is
	 * non-null.
	 */
	private BillingManager billing() throws Exception {
		Field field = AndroidLauncher.class.getDeclaredField("billingManager");
		field.setAccessible(true);
		return (BillingManager) field.get(launcher);
	}

	@Test
	public void buyingIsUnpaidUntilAPurchaseArrivesThenAdsAreRemovedAndReported() throws Exception {
		assertTrue(waitFor(() -> {
			try {
				return billing().getBillingResponseCode() == BillingClient.BillingResponseCode.OK;
			} catch (Exception e) {
				return false;
			}
		}));
		// With no purchase from the store, the launcher shows the unknown-error toast and leaves
		// the "remove" flag off.
		launcher.buyMonthlySubscription(false);
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > 0));
		assertEquals(TextHolder.unknownError, ShadowToast.getTextOfLatestToast());
		assertFalse(Prefs.getBoolean("remove"));

		// Paid, by the test alone: the store reports a monthly subscription.
		Purchase purchase = new Purchase("{\"orderId\":\"GPA.3301\",\"productId\":\"monthly.subscription.2.99\","
				+ "\"purchaseToken\":\"token-3301\",\"purchaseTime\":1700000000000,\"purchaseState\":1}", "c2lnbmF0dXJl");
		billing().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(purchase));
		// Checked without waiting, so the flag must be written during onPurchasesUpdated itself;
		// only the report to the server is awaited.
		assertTrue(Prefs.getBoolean("remove"));
		assertTrue(waitFor(() -> received("PUT tracking.service.example/api/v2/payment-platforms/google-play/")));
	}

	@Test
	public void aKnownSubscriptionIsCheckedWithTheServerAndACanceledOneRemovesPremium() throws Exception {
		// Saves the purchase's token beforehand, so the purchase passed in below carries an
		// already stored token.
		PurchaseTokenStore.saveProcessedToken("token-3302", 1700000000000L, 0L, "test");
		// Sets the server's status for this order to canceled before the game asks for it; the 200
		// confirms the server accepted it.
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL("https://tracking.service.example/api/v2/payment-platforms/google-play/"
				+ SubscriptionApi.trackingData.id + "/subscriptions/GPA.3302").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write("{\"Status\":{\"Kind\":\"canceled\"}}".getBytes());
		assertEquals(200, put.getResponseCode());

		// "remove" as the game writes it: the purchase turns it on, the server's answer off again.
		List<Boolean> removeValues = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records each value written under "remove", in order, so both the purchase's write and
		// the server answer's write are seen.
		android.content.SharedPreferences.OnSharedPreferenceChangeListener watch = (prefs, key) -> {
			if ("remove".equals(key)) removeValues.add(prefs.getBoolean(key, false));
		};
		app.getSharedPreferences("liner_params", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(watch);
		Purchase purchase = new Purchase("{\"orderId\":\"GPA.3302\",\"productId\":\"weekly.subscription.1.99\","
				+ "\"purchaseToken\":\"token-3302\",\"purchaseTime\":1700000000000,\"purchaseState\":1,\"acknowledged\":true}", "c2lnbmF0dXJl");
		// The server's answer comes on the network thread; over loopback it could come before the
		// purchase pass ends, which a real network never does: it is held until then.
		java.util.concurrent.CountDownLatch passDone = new java.util.concurrent.CountDownLatch(1);
		com.badlogic.gdx.Net net = Gdx.net;
		// Proxies Gdx.net and forwards every call to the real object; for sendHttpRequest, the
		// response listener in argument 1 is first swapped for a wrapper.
		Gdx.net = (com.badlogic.gdx.Net) java.lang.reflect.Proxy.newProxyInstance(net.getClass().getClassLoader(), new Class<?>[] {com.badlogic.gdx.Net.class}, (p, m, a) -> {
			if (m.getName().equals("sendHttpRequest")) {
				com.badlogic.gdx.Net.HttpResponseListener listener = (com.badlogic.gdx.Net.HttpResponseListener) a[1];
				a[1] = java.lang.reflect.Proxy.newProxyInstance(net.getClass().getClassLoader(), new Class<?>[] {com.badlogic.gdx.Net.HttpResponseListener.class}, (p2, m2, a2) -> {
					// Each listener callback blocks on the network thread until the latch opens,
					// and is then passed on to the real listener.
					passDone.await();
					return m2.invoke(listener, a2);
				});
			}
			return m.invoke(net, a);
		});
		billing().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				Collections.singletonList(purchase));
		// Opened only after onPurchasesUpdated has returned, so the server's answer is handled
		// strictly after the purchase's write.
		passDone.countDown();
		// Restoring the real Net leaves requests already sent with their wrapped listeners, which
		// the open latch no longer holds.
		Gdx.net = net;
		assertTrue(waitFor(() -> removeValues.size() >= 2));
		// Exactly true then false: the purchase turned the flag on, and the server's canceled
		// status turned it off.
		assertEquals(java.util.Arrays.asList(true, false), removeValues);
		assertTrue(received("GET tracking.service.example/api/v2/payment-platforms/google-play/"));
	}

	@Test
	public void theAbConfigComesFromTheServerThroughTheBridgeAndAcceptingItAcknowledges() throws Exception {
		// Written from the bridge callback, which may run on another thread, hence the
		// copy-on-write list.
		List<String> configs = new java.util.concurrent.CopyOnWriteArrayList<>();
		launcher.initialize();
		launcher.requestConfig(new app.bridge.WebBridge.BridgeCallback() {
			@Override
			public void sendEvent(String event) {
			}

			@Override
			public void provideConfig(String config) {
				configs.add(config);
			}
		});
		assertTrue(waitFor(() -> !configs.isEmpty()));
		assertTrue(received("POST abtest.studio.example/v2/config-distribution/com.garvatia.liner"));
		assertEquals("{}", configs.get(0));
		// Accepting the config is what sends the acknowledgement, so that request is awaited only
		// after this call.
		launcher.setConfigAccepted(true);
		assertTrue(waitFor(() -> received("POST abtest.studio.example/v2/config-ack/com.garvatia.liner")));
	}

	@Test
	public void analyticsEventsReachAdjustOnceItHasAnAdid() throws Exception {
		java.util.HashMap<String, String> params = new java.util.HashMap<>();
		params.put("sku", "com.inapp.1");
		// Tracked before the analytics SDK is initialised on the next line; the wait passes only
		// when that SDK logs the event with its token and the sku parameter, so an event sent
		// early must still arrive.
		launcher.trackEvent("ad_removed", params);
		AnalyticsTracker.initAdjust(launcher, "liner-token", false);
		assertTrue(waitFor(() -> {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust"))
				if (item.msg.startsWith("trackEvent i5syl1") && item.msg.contains("sku=com.inapp.1")) return true;
			return false;
		}));
	}

	@Test
	public void theReminderIsScheduledOnStopAndCancelledOnStartAndShowsTheNotification() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Stopping the launcher schedules the reminder; the first scheduled alarm must fall at 19
		// o'clock in the default time zone.
		controller.pause().stop();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertFalse(scheduled.isEmpty());
		java.util.Calendar at = java.util.Calendar.getInstance();
		at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
		assertEquals(19, at.get(java.util.Calendar.HOUR_OF_DAY));

		// The pending intent's saved intent is taken now, since restarting the launcher below
		// cancels the alarm.
		Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
		controller.start().resume();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// Delivers the saved intent to the receiver by hand, as the alarm would when it fires.
		new MessageNotification().onReceive(app, fired);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(R.drawable.new_icon, shown.get(0).getSmallIcon().getResId());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(AndroidLauncher.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("bonus", false));
	}

	@Test
	public void theNotificationPermissionIsAskedOnce() {
		// Setup already launched the activity, so this reads the request made at start, together
		// with the flag that records the dialog was shown.
		ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
		assertNotNull(asked);
		assertEquals(1991, asked.requestCode);
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
		assertTrue(Prefs.getBoolean("liner_is_permission_dialog_showed"));
	}

	@Test
	public void privacySettingsOpenWithTheirUrlAndColour() {
		launcher.openPrivacySettings(GameContext.privacySettingsUrl);
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(12344, started.requestCode);
		assertEquals(PrivacySettingsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(GameContext.privacySettingsUrl, started.intent.getStringExtra("url"));
		assertTrue(started.intent.hasExtra("color"));
	}

	@Test
	public void linksOpenInTheBrowser() {
		launcher.openUri(GameContext.termsOfUseUrl);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(GameContext.termsOfUseUrl, started.getDataString());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void aJapaneseDevicesLocaleReachesTheGameAsCjk() throws Exception {
		try {
			assertTrue(waitFor(() -> Gdx.graphics != null && Gdx.graphics.getFrameId() > 10));
			assertTrue(LocaleCheck.isCjk());
			assertTrue(GameContext.useAtlasFonts);
		} finally {
			// Games that later tests build without the launcher start from the default locale.
			GameContext.currentLocale = "en-US";
		}
	}

	@Test
	public void theAnrWatchdogRuns() throws Exception {
		assertTrue(waitFor(() -> watchdogs() > watchdogsBefore));
	}
}
