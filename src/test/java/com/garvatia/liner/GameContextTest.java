/*
 * Runs GameContext in a Robolectric AndroidApplication, with one proxy answering its action, ad
 * and web bridges, and checks screen flow, pause and resume, and asset loading. The proxy records
 * each call by name and first argument and answers consent and config at once. waitFor() polls the
 * current screen, onGameThread() runs work on the game thread, and stop() ends the loop after each
 * test.
 */
package com.garvatia.liner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.bridge.ActionHandler;
import app.bridge.WebBridge;
import app.game2.Prefs;
import app.game2.SoundMaster;
import app.game3.TextHolder;
import app.screen.BaseScreen.ScreenType;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import ads.AdCallback;

/**
 * GameContext runs in a real window through the Android backend's stand-in, as AndroidLauncher
 * hands it over; the launcher's bridges are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class GameContextTest {
	/**
	 * Written from the game thread and read by the test thread, hence the copy-on-write list.
	 */
	private final List<String> calls = new CopyOnWriteArrayList<>();
	private ActivityController<AndroidApplication> activity;
	private GameContext game;

	private void start() throws Exception {
		Object bridges = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ActionHandler.class, AdCallback.class, WebBridge.class}, (proxy, method, args) -> {
					calls.add(method.getName() + (args != null && args.length > 0 ? " " + args[0] : ""));
					switch (method.getName()) {
						// Consent and config requests are answered synchronously, so the game
						// never waits on a real dialog or server.
						case "requestConsent": ((Runnable) args[0]).run(); return null;
						case "requestConfig": ((WebBridge.BridgeCallback) args[0]).provideConfig("{}"); return null;
						case "isConsentHandled": case "isInterstitialReady": return true;
					}
					Class<?> r = method.getReturnType();
					// Every other method gets the zero value of its return type, so the game sees
					// false, 0 or null.
					return r == boolean.class ? false : r == int.class ? 0 : null;
				});
		Field initialized = Prefs.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		// Clears Prefs' static flag so the preferences are opened again for this test's
		// application.
		initialized.set(null, false);
		game = new GameContext(GameContext.Platform.ANDROID);
		game.eventSender = (ActionHandler) bridges;
		game.adCallback = (AdCallback) bridges;
		game.webBridge = (WebBridge) bridges;
		activity = Robolectric.buildActivity(AndroidApplication.class).create().start().resume();
		// From here the game's lifecycle runs on the backend's GL thread, which stop() joins.
		activity.get().initialize(game, new AndroidApplicationConfiguration());
	}

	/**
	 * Polls every 100 ms for up to 60 s, then returns whatever screen is current, so a timeout
	 * shows up in the caller's assertEquals as the wrong type.
	 */
	private ScreenType waitFor(ScreenType type) throws InterruptedException {
		for (int i = 0; i < 600 && (game.getCurrentScreen() == null || game.getCurrentScreen().getScreenType() != type); i++)
			Thread.sleep(100);
		return game.getCurrentScreen().getScreenType();
	}

	/**
	 * The task is posted to the game thread, and get() blocks until it has run there, rethrowing
	 * any failure it raised.
	 */
	private <T> T onGameThread(java.util.concurrent.Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Gdx.app.postRunnable(future);
		return future.get();
	}

	/**
	 * Depth-first search for the first TextButton; a group that contains one is searched a second
	 * time to return it.
	 */
	private static TextButton findButton(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof TextButton) return (TextButton) actor;
			if (actor instanceof Group && findButton((Group) actor) != null) return findButton((Group) actor);
		}
		return null;
	}

	/** Ends the game loop, as the activity's end does, and waits for the game thread. */
	@After
	public void stop() throws Exception {
		// Gdx.app is null when start() never ran; joining each GLThread keeps one test's game from
		// running into the next.
		if (Gdx.app != null) Gdx.app.exit();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("GLThread")) thread.join(20000);
	}

	@Test
	public void gameLoopCreatesRendersPausesResumesAndDisposes() throws Exception {
		start();
		assertEquals(ScreenType.CONSENT_SCREEN, waitFor(ScreenType.CONSENT_SCREEN));
		// The first launch shows no resume ad; later launches do.
		assertFalse(Prefs.getBoolean("is_not_first"));
		onGameThread(() -> {
			Prefs.putBoolean("is_not_first", true);
			// A time of -1 lets the later check show that pausing wrote a fresh play time.
			Prefs.putLong("time_in_game", -1);
			game.adManager.setListener(game.adCallback);
			return null;
		});
		activity.pause();
		// Gives the game thread time to handle the pause before the preferences are read.
		Thread.sleep(500);
		assertTrue(Prefs.getLong("time_in_game") >= 0);
		activity.resume();
		// With an interstitial ready and the resume ad allowed, the loading screen shows, then the consent screen again.
		assertEquals(ScreenType.LOAD_SCREEN, waitFor(ScreenType.LOAD_SCREEN));
		assertEquals(ScreenType.CONSENT_SCREEN, waitFor(ScreenType.CONSENT_SCREEN));
		stop();
		// After stop() the game has disposed of its assets and dropped the asset manager.
		assertNull(game.assetManager);
	}

	@Test
	public void firstLaunchGoesFromSplashThroughConsentToTheFirstLevel() throws Exception {
		start();
		assertEquals(ScreenType.CONSENT_SCREEN, waitFor(ScreenType.CONSENT_SCREEN));
		onGameThread(() -> {
			Stage stage = game.getCurrentScreen().stage;
			TextButton accept = findButton(stage.getRoot());
			// The button's centre is converted from its local coordinates to stage and then to
			// screen coordinates, which touchDown and touchUp take.
			Vector2 at = stage.stageToScreenCoordinates(accept.localToStageCoordinates(new Vector2(accept.getWidth() / 2, accept.getHeight() / 2)));
			stage.touchDown((int) at.x, (int) at.y, 0, 0);
			stage.touchUp((int) at.x, (int) at.y, 0, 0);
			return null;
		});
		assertEquals(ScreenType.TUTORIAL_SCREEN, waitFor(ScreenType.TUTORIAL_SCREEN));
		assertTrue(calls.contains("grantConsent true"));
		assertTrue(calls.contains("onConsentUpdated"));
		assertTrue(Prefs.getBoolean("granted_consent"));
	}

	@Test
	public void assetsFontsSoundsTextsAndPrefsLoad() throws Exception {
		start();
		waitFor(ScreenType.CONSENT_SCREEN);
		// Every public TextureRegion field of the assets must be loaded, except the spare ones and
		// loadingAcceptButton.
		for (Field field : GameScreenAssets.class.getFields())
			if (field.getType() == TextureRegion.class && !field.getName().startsWith("spare") && !field.getName().equals("loadingAcceptButton"))
				assertNotNull(field.getName(), field.get(game.assets));
		assertEquals(3, game.assets.patternPlates.length);
		assertNotNull(game.assets.connectParticles.getEmitters().first().getSprites().first());
		assertNotNull(game.assets.fonts.semiBold54);
		assertNotNull(onGameThread(() -> game.getFont(app.fonts.FontWeight.BOLD).regular86));
		onGameThread(() -> { SoundMaster.playAt(game.eventSender, SoundMaster.WIN); return null; });
		assertFalse(calls.toString().contains("is null"));
		// The win popup's font holds every letter of each win word.
		for (String word : TextHolder.winWords)
			for (char letter : word.toCharArray()) assertNotNull(word, game.assets.fonts.semiBold54.getData().getGlyph(letter));
		// An unknown language code must fall back to the default texts.
		onGameThread(() -> { TextHolder.initLang("xx-YY"); return null; });
		assertTrue(TextHolder.isFallbackLang());
		Prefs.putString("user_name", "liner");
		// Prefs writes through to the Android preferences file liner_params, which
		// AndroidLauncherTest watches as well.
		assertEquals("liner", RuntimeEnvironment.getApplication().getSharedPreferences("liner_params", Context.MODE_PRIVATE).getString("user_name", ""));
	}
}
