/*
 * Builds an off-screen GameContext for board tests and resets the static Prefs between tests.
 * context() clears Prefs first, loads the libGDX natives, installs proxy GL, Graphics, Files and
 * Application globals, and gives Prefs a fresh in-memory store. It then fills GameScreenAssets
 * with a single blank texture and default fonts and particle effects. quiet() produces
 * default-answer interface proxies, reused by BoardRulesTest for its Batch. memoryPreferences()
 * backs both the Application's preferences and Prefs' shared store with separate maps.
 */
package app.game;

import app.bridge.ActionHandler;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.garvatia.liner.GameContext;
import com.garvatia.liner.GameScreenAssets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: the game's context with its board art, off screen. libGDX's own files, an
 * in-memory preference store and a GL that draws nothing stand in for the window.
 */
public final class BoardFixture {
    /**
     * Only static helpers, so there are no instances.
     */
    private BoardFixture() {
    }

    /** A do-nothing implementation of an interface: defaults for values, do-nothing for interfaces. */
    @SuppressWarnings("unchecked")
    public static <T> T quiet(Class<T> type) {
        // equals and hashCode use identity, so proxies behave in hash-based collections. boolean,
        // int, long and float return zero values, interface return types get another quiet proxy
        // so chained calls don't hit null, and everything else returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("equals")) return p == a[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(p);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r.isInterface()) return quiet(r);
            return null;
        });
    }

    private static Preferences memoryPreferences() {
        // Each call of memoryPreferences gets its own map, so two stores never share values.
        Map<String, Object> values = new HashMap<>();
        return (Preferences) Proxy.newProxyInstance(Preferences.class.getClassLoader(), new Class<?>[]{Preferences.class}, (p, m, a) -> {
            String name = m.getName();
            if (name.startsWith("put")) {
                // Any put method stores its second argument under its key and returns the proxy,
                // so calls can be chained.
                values.put((String) a[0], a[1]);
                return p;
            }
            // Any get method returns the stored value, or its second argument as the default, e.g.
            // getInteger("k", 3) answers 3 until k is put.
            if (name.startsWith("get")) return values.containsKey(a[0]) ? values.get(a[0]) : a[1];
            if (name.equals("contains")) return values.containsKey(a[0]);
            if (name.equals("remove")) values.remove(a[0]);
            if (name.equals("clear")) values.clear();
            return null;
        });
    }

    /**
     * Forgets the preference store Prefs opened, so the next test opens its own (Prefs keeps it in
     * static fields, which outlive a test).
     */
    public static void forgetPrefs() {
        // Reflection errors become an AssertionError, so a renamed field fails the test instead of
        // leaving old state behind.
        try {
            for (String name : new String[]{"prefs", "sharedPrefs"}) {
                java.lang.reflect.Field field = app.game2.Prefs.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // initialized is reset too, so the next new Prefs() initialises again rather than
            // keeping the old state.
            java.lang.reflect.Field initialized = app.game2.Prefs.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static GameContext context() {
        // Clearing first makes the Prefs setup below apply to this context rather than to a store
        // kept from an earlier test.
        forgetPrefs();
        // The natives must be loaded before the Pixmap and Texture below are created.
        GdxNativesLoader.load();
        // GL20 answers with zeros and nulls, so uploading the texture draws nothing.
        Gdx.gl = Gdx.gl20 = quiet(GL20.class);
        Gdx.graphics = quiet(Graphics.class);
        // As on Android, internal files are the app's assets.
        Files files = new Lwjgl3Files();
        // Only internal is rerouted, to src/main/assets; local and the other Files methods go to
        // the real Lwjgl3Files.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (p, m, a) ->
                m.getName().equals("internal") ? files.internal("src/main/assets/" + a[0]) : m.invoke(files, a));
        Preferences preferences = memoryPreferences();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getPreferences": return preferences;
                case "getType": return Application.ApplicationType.Desktop;
                // postRunnable runs the task at once on the calling thread, so posted work has
                // finished before the call returns.
                case "postRunnable": ((Runnable) a[0]).run(); return null;
                case "equals": return p == a[0];
                case "hashCode": return System.identityHashCode(p);
                // Other int-returning methods answer 0 and everything else null.
                default: return m.getReturnType() == int.class ? 0 : null;
            }
        });
        // Prefs gets its own store, separate from the Application's preferences, and must receive
        // it before new Prefs() runs.
        app.game2.Prefs.setSharedPrefs(memoryPreferences());
        new app.game2.Prefs();
        GameContext context = new GameContext(GameContext.Platform.DESKTOP);
        // Game actions go to a quiet ActionHandler, so sending them has no effect.
        context.eventSender = quiet(ActionHandler.class);
        GameScreenAssets art = new GameScreenAssets(context);
        Texture texture = new Texture(new Pixmap(100, 100, Pixmap.Format.RGBA8888));
        // All five art regions share one 100×100 RGBA texture.
        art.dotImage = art.counterBg = art.gameArrow = art.handImage = art.popupGeneric = new TextureRegion(texture);
        art.connectParticles = new ParticleEffect();
        art.finishParticles = new ParticleEffect();
        art.fonts.regular34 = new BitmapFont();
        context.assets = art;
        return context;
    }
}
