package com.garvatia.liner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.dalmelio.xcmp.XCmpSDKTest;

import standin.GameServer;

/**
 * The start: launches the app's launcher activity by its MAIN/LAUNCHER intent in Robolectric, keeps
 * the main looper running in step with real time while the game window is open (at most
 * -Dstart.seconds, default 300), and logs what the Android side shows and does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XCmpSDKTest.TrackedWebView.class)
public class Start {
	private final Set<Object> seen = new HashSet<>();
	private int toasts, alarms;

	private static void log(String text) {
		System.out.println("[start] " + text);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		log("game server on " + GameServer.start());
		// The ad config service answers with the config the game ships, as the live one would, or with -Dstart.adconfig's file.
		java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL("https://config.example/api/config").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("start.adconfig", "src/main/assets/config"))));
		log("ad config service: " + put.getResponseCode());
		// The tests' recording Unity player lies on this class path; on a device the game has none, so
		// FadsProxy keeps the game's delegate (with a Unity player it hands its callbacks to Unity).
		java.lang.reflect.Field unity = com.lanbezo.fadscontroler.FadsProxyUnityPlugin.class.getDeclaredField("isUnityPlayerClassExist");
		unity.setAccessible(true);
		((java.util.concurrent.atomic.AtomicBoolean) unity.get(null)).set(false);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		log("launching " + info.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch);
		controller.create().start().resume().visible();
		long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 300);
		boolean opened = false;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			report(app, controller.get());
			answerConsentForm();
			boolean open = gameThreadAlive();
			if (open && !opened) log("game window open");
			if (opened && !open) {
				log("game window closed");
				break;
			}
			opened |= open;
		}
		log("stopping the activity");
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		report(app, controller.get());
		controller.destroy();
	}

	/**
	 * Robolectric's web view shows no page, so the consent service's form (the TCF dialog after the
	 * game's own consent screen) is answered as its buttons would: -Dstart.consent=accept (Accept all)
	 * or reject (Reject all); left open without it.
	 */
	private void answerConsentForm() {
		String choice = System.getProperty("start.consent");
		android.webkit.WebView web = XCmpSDKTest.TrackedWebView.last;
		Dialog shown = ShadowDialog.getLatestDialog();
		if (choice == null || web == null || shown == null || !shown.isShowing() || !seen.add(web)) return;
		boolean accept = choice.equals("accept");
		XCmpSDKTest.choose(web, accept ? "11111111111" : "00000000000", java.util.UUID.randomUUID().toString(), accept ? "obtained-all" : "reject-all");
		log("consent form answered: " + (accept ? "Accept all" : "Reject all"));
	}

	private static boolean gameThreadAlive() {
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("GLThread") && t.isAlive()) return true;
		return false;
	}

	private void report(Application app, Activity activity) {
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) != null) log("started activity: " + started + " " + started.getExtras());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!seen.add(dialog)) continue;
			ShadowAlertDialog alert = dialog instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) dialog) : null;
			log("dialog shown: " + dialog.getClass().getName() + (alert != null ? " \"" + alert.getTitle() + "\" " + alert.getMessage() : ""));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			log("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getScheduledAlarms();
		if (scheduled.size() != alarms) {
			alarms = scheduled.size();
			for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled)
				log("alarm: type " + alarm.getType() + " at " + new java.util.Date(alarm.getTriggerAtMs()) + " every " + alarm.getIntervalMs() + " ms");
			if (scheduled.isEmpty()) log("no alarms scheduled");
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications())
			if (seen.add(n)) log("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		String permission = shadowOf(activity).getLastRequestedPermission() == null ? null
				: String.join(",", shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		if (permission != null && seen.add("permission " + permission)) log("permission requested: " + permission);
	}
}
