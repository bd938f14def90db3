/*
 * Runs the consent flow under Robolectric with libGDX wired as on Android, against the local
 * GameServer, which records each request as a string. The first test lets the server's answer
 * reach a CmpListener, checks the state and where it was stored, then commits it and waits for the
 * confirm request. The second checks that a game event is sent only once and only after a confirm.
 * Both rely on await, which pumps the main looper, because libGDX runnables and the consent
 * callbacks are posted to it.
 */
package app.consent2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.garvatia.liner.ConsentHttpClient;
import com.garvatia.liner.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.game2.Prefs;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class CmpManagerTest {
    /**
     * Polls for up to 10 s, idling the main looper between 20 ms sleeps so that posted work runs;
     * if the condition never holds, the final assertion fails.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** libGDX as the game runs it on Android: preferences over SharedPreferences, runnables on the main thread, real HTTP. */
    public static void gdxOnAndroid(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        // getPreferences wraps the SharedPreferences of the same name, opened in mode 0 (private),
        // and postRunnable only posts to the main handler, so the runnable waits for a looper
        // idle. Other methods answer false, 0, 0L or null by return type.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class}, (p, m, a) -> {
            if (m.getName().equals("getPreferences")) return new AndroidPreferences(context.getSharedPreferences((String) a[0], 0));
            if (m.getName().equals("postRunnable")) main.post((Runnable) a[0]);
            if (m.getReturnType() == boolean.class) return false;
            if (m.getReturnType() == int.class) return 0;
            return m.getReturnType() == long.class ? (Object) 0L : null;
        });
        // A real Lwjgl3Net, so requests travel over HTTP to the server started in each test.
        Gdx.net = new Lwjgl3Net(new Lwjgl3ApplicationConfiguration());
        Prefs.setSharedPrefs(new AndroidPreferences(PreferenceManager.getDefaultSharedPreferences(context)));
    }

    @Test
    public void serverAnswerSelectsTheDialogKeepsTheStateAndIsConfirmed() throws Exception {
        GameServer.start();
        // The dialog property is set before the context is built; the test then expects the FAds
        // TCF dialog rather than the Xcmp one.
        System.setProperty("liner.cmp.dialog", "ump");
        Context context = RuntimeEnvironment.getApplication();
        gdxOnAndroid(context);
        new Prefs();
        // The stored guid is the same user id passed to initConsent and later expected in the
        // confirm request.
        Prefs.putString("guid", "user-1");

        AtomicReference<CmpState> answered = new AtomicReference<>();
        // Only the first state change matters; any error reported by the manager fails the test at
        // once.
        new GameContext(GameContext.Platform.ANDROID).initConsent(new CmpManager.CmpListener() {
            @Override
            public void onStateChanged(CmpState oldState, CmpState newState) {
                answered.set(newState);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        }, "user-1");
        await(() -> answered.get() != null);

        assertTrue(CmpManager.isServerResponded());
        assertTrue(CmpManager.isFAdsTcfDialogEnabled());
        assertFalse(CmpManager.isXcmpTcfDialogEnabled());
        // The answer says GDPR applies, with source 0. It is kept in the liner_cmp preferences and
        // as the IAB SubjectToGDPR flag "1" in the default SharedPreferences.
        assertTrue(answered.get().isGdprApply());
        assertEquals(0, answered.get().getSource());
        assertTrue(CmpManager.getCurrentState().isNeedShowDialog());
        assertTrue(Gdx.app.getPreferences("liner_cmp").getBoolean("isGDPRApply", false));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("IABConsent_SubjectToGDPR", null));

        // Committing makes the answer current, clears the dialog flag and confirms it with the server.
        CmpManager.commitState();
        assertFalse(CmpManager.getCurrentState().isNeedShowDialog());
        assertEquals(0, CmpManager.getCurrentState().getSource());
        // The confirm is sent asynchronously, so the test polls the recorded requests for a POST
        // to the confirm path carrying user_id=user-1.
        await(() -> GameServer.requests.stream().anyMatch(r -> r.startsWith("POST ln-metrics.studio.example/confirm") && r.contains("user_id=user-1")));
    }

    @Test
    public void aGameEventReachesTheServerOnceAndOnlyAfterTheConsentIsConfirmed() throws Exception {
        GameServer.start();
        gdxOnAndroid(RuntimeEnvironment.getApplication());
        new Prefs();
        // No confirm of an earlier test is still in flight.
        for (String name : new String[]{"requestInFlight", "confirmed"}) {
            // Both fields are static, so set(null, …) clears them for the whole class.
            java.lang.reflect.Field field = ConsentHttpClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Only requests recorded after this point belong to this test.
        int before = GameServer.requests.size();
        ConsentHttpClient.sendGameEvent(null, new HashMap<>());
        await(() -> GameServer.requests.stream().skip(before).anyMatch(r -> r.contains("/game")));
        // After the first game event the test waits another 500 ms and pumps the looper, so a
        // duplicate send would be recorded before the count.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = GameServer.requests.subList(before, GameServer.requests.size());
        assertEquals(1, sent.stream().filter(r -> r.contains("/game")).count());
        // The first request of this test must be the confirm, which puts it ahead of the game
        // event.
        assertTrue(sent.get(0).contains("/confirm"));
    }
}
