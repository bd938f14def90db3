/*
 * Runs the real game in an LWJGL3 window on a daemon thread while the test thread polls the
 * current screen and sends touch and key input through onGame. onGame runs each job on the game
 * thread and waits for its result. Every bridge the game calls is a dynamic proxy that logs the
 * call into the shared bridge list, so the event, vibration and purchase checks read that list.
 * Helpers walk the scene2d actor tree to find actors by class, by button text or by label prefix.
 * The single test must keep its steps in order, because each step waits for the screen the
 * previous one led to; at the end it exits the app and resets preferences and static state for
 * later tests.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.board.AdCounterButton;
import app.board.PathView;
import app.board.PieceEditor;
import app.bridge.ActionHandler;
import app.bridge.PurchaseControl;
import app.bridge.VibrationController;
import app.bridge.WebBridge;
import app.debug.DebugScreen;
import app.game.BoardFixture;
import app.game.BranchTree;
import app.game.LinerLevelActor;
import app.game2.Prefs;
import app.game2.SupplyManager;
import app.ui.scene.StoreScreen;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.garvatia.liner.GameContext;
import game.GameScreen;
import screens.DebugTriggerScreen;
import screens.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The game in a real window, played through its input as a player would: the tutorial level is
 * solved by dragging, the win screen leads to the next level, a hint is used, a level is skipped
 * (the next one opens with its tutorial), the store hands a buy to the billing bridge, the back key opens the menu, and the menu's
 * hidden rhythm opens the debug screen, which switches its flag, offers no premium switch and goes back. The launcher's bridges are
 * recorders here.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * Copy-on-write because the proxies append from the game thread while the test thread streams
     * over the list.
     */
    private final List<String> bridge = new CopyOnWriteArrayList<>();
    private GameContext game;

    /**
     * Each call is logged as the method name plus Arrays.toString of its arguments, for example
     * "buyMonthlySubscription[true]". A few calls are answered so that startup goes on: consent
     * counts as handled, a consent request runs its callback at once, a config request gets "{}",
     * and the vibration controller is itself a recorder. Any other call returns false for a
     * boolean return type and null otherwise.
     */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            bridge.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
            switch (m.getName()) {
                case "isConsentHandled": return true;
                case "getVibrationController": return recorder(VibrationController.class);
                case "requestConsent": ((Runnable) a[0]).run(); return null;
                case "requestConfig": ((WebBridge.BridgeCallback) a[0]).provideConfig("{}"); return null;
                default: return m.getReturnType() == boolean.class ? false : null;
            }
        }));
    }

    private <T> T onGame(Supplier<T> job) throws Exception {
        // The FutureTask carries the supplier's result, or its exception, from the game thread
        // back to the caller's get.
        FutureTask<T> task = new FutureTask<>(job::get);
        Gdx.app.postRunnable(task);
        // If the game thread does not run the job within ten seconds, get throws a
        // TimeoutException and the test fails.
        return task.get(10, TimeUnit.SECONDS);
    }

    private BaseScreen waitFor(Class<?> type) throws Exception {
        // Screens change on the game thread, so this polls every 50 ms for up to 300 rounds, about
        // 15 seconds in all.
        for (int i = 0; i < 300; i++) {
            BaseScreen screen = game.getCurrentScreen();
            if (type.isInstance(screen)) return screen;
            Thread.sleep(50);
        }
        // The failure message names the screen that was current instead.
        throw new AssertionError("no " + type.getSimpleName() + " but " + game.getCurrentScreen());
    }

    private static <T extends Actor> T find(Group group, Class<T> type) {
        for (Actor child : group.getChildren()) {
            // The search is depth-first and takes the first match in child order, where an exact
            // class or a subclass both count. When PieceEditor is asked for, only an actor of
            // exactly that class is returned.
            if (type == child.getClass() || type.isInstance(child) && type != PieceEditor.class) return type.cast(child);
            if (child instanceof Group) {
                T found = find((Group) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextButton button(Group group, String text) {
        for (Actor child : group.getChildren()) {
            // The button's whole text must equal the given text exactly.
            if (child instanceof TextButton && ((TextButton) child).getText().toString().equals(text)) return (TextButton) child;
            if (child instanceof Group) {
                TextButton found = button((Group) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<Label> labels(Group group, List<Label> shown) {
        for (Actor child : group.getChildren()) {
            // Collects every Label in depth-first order, including labels nested inside groups
            // such as buttons.
            if (child instanceof Label) shown.add((Label) child);
            if (child instanceof Group) labels((Group) child, shown);
        }
        return shown;
    }

    private static Label label(List<Label> shown, String start) {
        // get throws when no label starts with the prefix, which fails the test.
        return shown.stream().filter(l -> l.getText().toString().startsWith(start)).findFirst().get();
    }

    private static AdCounterButton skipButton(BaseScreen screen) {
        // The first AdCounterButton found is taken as the hint button, and the skip button is any
        // other AdCounterButton under the same parent.
        AdCounterButton hint = find(screen.stage.getRoot(), AdCounterButton.class);
        for (Actor sibling : hint.getParent().getChildren()) {
            if (sibling != hint && sibling instanceof AdCounterButton) return (AdCounterButton) sibling;
        }
        throw new AssertionError("no skip button");
    }

    private static Vector2 onScreen(BaseScreen screen, Actor actor) {
        // Maps the actor's centre from local to stage to screen coordinates, which is the space
        // the InputProcessor touch calls take.
        return screen.stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
    }

    /** A press, moves through each actor's centre and a release, on the game's thread. */
    private void drag(BaseScreen screen, Actor... path) throws Exception {
        // The whole gesture runs as one game-thread job, so no frame is rendered between the
        // press, the moves and the release.
        onGame(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            Vector2 at = onScreen(screen, path[0]);
            input.touchDown((int) at.x, (int) at.y, 0, 0);
            for (Actor actor : path) {
                at = onScreen(screen, actor);
                input.touchDragged((int) at.x, (int) at.y, 0);
            }
            // The release comes at the last actor's centre; callers ignore the boolean it returns.
            return input.touchUp((int) at.x, (int) at.y, 0, 0);
        });
    }

    private void solve(BaseScreen screen) throws Exception {
        // Drags through all tiles in the order getAllTiles returns them; the test relies on that
        // order being a path the board accepts.
        BranchTree board = find(screen.stage.getRoot(), BranchTree.class);
        Array<LinerLevelActor> path = board.getAllTiles();
        drag(screen, path.toArray(LinerLevelActor.class));
    }

    private void tap(BaseScreen screen, Actor actor) throws Exception {
        // Before tapping, waits up to 60 rounds of 50 ms, about 3 seconds, until the actor has no
        // running actions, reading the count on the game thread. A tap is a drag over that one
        // actor.
        for (int i = 0; i < 60 && onGame(() -> actor.getActions().size) > 0; i++) Thread.sleep(50);
        drag(screen, actor);
    }

    private void back() throws Exception {
        // The bitwise | evaluates both calls, so keyUp is still sent when keyDown reports the key
        // as handled; || would skip it.
        onGame(() -> Gdx.input.getInputProcessor().keyDown(111) | Gdx.input.getInputProcessor().keyUp(111));
    }

    @Test
    public void aLevelIsSolvedByDraggingThenWinHintSkipTutorialStoreMenuAndDebugScreen() throws Exception {
        BoardFixture.forgetPrefs();
        // This fresh temporary folder holds both the preferences and the local files, so the run
        // starts with empty saved state.
        File home = java.nio.file.Files.createTempDirectory("liner").toFile();
        // The bridges are set before the window thread starts, so the game's calls at startup
        // already reach the recorders.
        game = new GameContext(GameContext.Platform.ANDROID);
        game.eventSender = recorder(ActionHandler.class);
        game.purchaseControl = recorder(PurchaseControl.class);
        game.webBridge = recorder(WebBridge.class);
        game.adCallback = recorder(ads.AdCallback.class);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(450, 800);
        config.setPreferencesConfig(home.getPath(), Files.FileType.Absolute);
        // The Lwjgl3Application constructor runs the game loop and returns only when the app
        // exits, so it needs its own thread.
        Thread window = new Thread(() -> new Lwjgl3Application(game, config) {
            @Override
            public ApplicationType getType() {
                // The app reports itself as Android, so the game takes the code paths it uses on
                // that type.
                return ApplicationType.Android;
            }

            @Override
            protected Files createFiles() {
                // As on Android: internal files are the app's assets, local ones its own folder.
                Files files = new Lwjgl3Files();
                // Internal paths resolve under src/main/assets relative to the working folder, and
                // local paths resolve under the temporary folder. Every other Files method is
                // passed through to the LWJGL3 files.
                return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (p, m, a) ->
                        m.getName().equals("internal") ? files.internal("src/main/assets/" + a[0])
                                : m.getName().equals("local") ? files.absolute(home.getPath() + "/" + a[0])
                                : m.invoke(files, a));
            }
        });
        // A daemon thread does not keep the JVM alive if the window never closes.
        window.setDaemon(true);
        window.start();

        // The first start asks for consent; it is given as a player gives it.
        BaseScreen consent = waitFor(ConsentScreen.class);
        // Taps the first TextButton found on the consent screen.
        tap(consent, find(consent.stage.getRoot(), TextButton.class));
        BaseScreen tutorial = waitFor(TutorialScreen2.class);
        solve(tutorial);
        BaseScreen win = waitFor(WinScreen.class);
        // Solving the tutorial level stores level 0 as solved.
        assertTrue(Prefs.getBoolean("level_solved__0"));
        tap(win, find(win.stage.getRoot(), TextButton.class));

        GameScreen level = (GameScreen) waitFor(GameScreen.class);
        // getLevelCount goes up by one with each level opened here: 1 after the tutorial, 2 after
        // this win, and 3 after the skip.
        assertEquals(1, level.getLevel().getLevelCount());
        int hints = SupplyManager.getHintCount();
        // The first AdCounterButton is the hint button; tapping it must spend exactly one hint and
        // put a PathView on the stage.
        tap(level, find(level.stage.getRoot(), AdCounterButton.class));
        assertEquals(hints - 1, SupplyManager.getHintCount());
        // The lookup runs on the game thread, where the actor tree is changed.
        assertTrue(onGame(() -> find(level.stage.getRoot(), PathView.class) != null));
        solve(level);
        win = waitFor(WinScreen.class);
        tap(win, find(win.stage.getRoot(), TextButton.class));

        // The level's finish goes out as a game event like its start and hint.
        assertTrue(bridge.toString(), bridge.stream().anyMatch(c -> c.startsWith("trackEvent[game, {")
                && c.contains("sub_action=finish") && c.matches(".*[{ ]action=game[,}].*")));

        GameScreen next = (GameScreen) waitFor(GameScreen.class);
        assertEquals(2, next.getLevel().getLevelCount());
        // A line let go before it is whole starts the shown level again (one vibration); the
        // levels left behind no longer answer.
        long vibrations = bridge.stream().filter(c -> c.startsWith("vibratePattern")).count();
        // Dragging over only the first tile releases a line that is not whole.
        drag(next, find(next.stage.getRoot(), BranchTree.class).getAllTiles().first());
        // That release must add exactly one vibratePattern call to the log.
        assertEquals(vibrations + 1, bridge.stream().filter(c -> c.startsWith("vibratePattern")).count());
        int skips = SupplyManager.getSkipCount();
        tap(next, skipButton(next));
        // Level 3 draws one line twice, which its tutorial explains first.
        BaseScreen lesson = waitFor(TutorialScreen.class);
        // Skipping the level must cost exactly one skip.
        assertEquals(skips - 1, SupplyManager.getSkipCount());
        // The OK button is found by its text, TextHolder.okButton.
        tap(lesson, button(lesson.stage.getRoot(), app.game3.TextHolder.okButton));
        next = (GameScreen) waitFor(GameScreen.class);
        assertEquals(3, next.getLevel().getLevelCount());
        // find returns only an actor of exactly the PieceEditor class; tapping it opens the store.
        tap(next, find(next.stage.getRoot(), PieceEditor.class));
        BaseScreen store = waitFor(StoreScreen.class);
        TextButton buy = button(store.stage.getRoot(), app.game3.TextHolder.activate);
        tap(store, buy);
        // contains compares whole log entries, so the argument must be exactly [true].
        assertTrue(bridge.toString(), bridge.contains("buyMonthlySubscription[true]"));

        // The first back returns from the store to the level, and the second opens the menu.
        back();
        waitFor(GameScreen.class);
        back();
        BaseScreen menu = waitFor(MenuScreen.class);
        // The hidden rhythm on the menu's top panel: five quick taps, a pause, two, a pause, two.
        Actor rhythm = find(menu.stage.getRoot(), DebugTriggerScreen.class).getChildren().peek();
        for (int i = 0; i < 9; i++) {
            // Sleeps before each of the nine taps: 100 ms, except 1000 ms before the sixth and
            // eighth, which gives groups of 5, 2 and 2.
            Thread.sleep(i == 5 || i == 7 ? 1000 : 100);
            drag(menu, rhythm);
        }
        BaseScreen debug = waitFor(DebugScreen.class);
        List<Label> shown = labels(debug.stage.getRoot(), new java.util.ArrayList<>());
        // Checks the lower-cased text of all the labels at once.
        assertFalse(shown.toString(), shown.toString().toLowerCase().contains("premium"));
        // Reads the flag before the toggle, so the check holds whichever value it started with.
        boolean wins = Prefs.getBoolean("debug");
        tap(debug, label(shown, "Tap on the board wins"));
        assertEquals(!wins, Prefs.getBoolean("debug"));
        tap(debug, label(shown, "Back"));
        waitFor(MenuScreen.class);
        // Nothing the debug screen does buys premium: the game still answers unpaid.
        assertFalse(game.isPremium());
        // Resets the static flag so later tests in the same JVM do not see it.
        GameContext.debugEnabled = false;
        onGame(() -> {
            Gdx.app.exit();
            return null;
        });
        // Waits up to five seconds for the window thread to end after exit.
        window.join(5000);
        // Clears the preferences again after the app has stopped writing them.
        BoardFixture.forgetPrefs();
        // The consent given here is confirmed once per process; later tests confirm their own.
        for (String name : new String[]{"requestInFlight", "confirmed"}) {
            java.lang.reflect.Field field = com.garvatia.liner.ConsentHttpClient.class.getDeclaredField(name);
            field.setAccessible(true);
            // Both static fields are set to false through reflection, since they are private.
            field.set(null, false);
        }
    }
}
