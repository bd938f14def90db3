/*
 * Tests AdManager's placement rules when the only config it can read is the one bundled in the
 * assets. Before each test the libGDX globals are swapped for proxies: internal files resolve
 * under src/main/assets, local files under target/no-cache, and every HTTP request is cancelled at
 * once. A recording listener turns each interstitial, banner and config callback into a string in
 * calls. The test then checks which interstitials and banners the manager allows per screen, and
 * that disabling ads hides the banner and blocks interstitials.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The game-side gate: its rules come from the bundled "config" asset while the server is out of reach.
 */
public class AdManagerTest {

    /**
     * One string per listener callback, in call order; assertions check either membership or the
     * last entry, so the order of calls in the test matters.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Runs before each test and overwrites the static Gdx.files and Gdx.net, which stay set for
     * any later test in the same JVM.
     */
    @Before
    public void gdx() {
        // As on Android, internal files are the app's assets; the config server does not answer.
        Files files = new Lwjgl3Files();
        // Only internal and local are rerouted; every other Files method is invoked on the real
        // Lwjgl3Files with the same arguments.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (p, m, a) ->
                m.getName().equals("internal") ? files.internal("src/main/assets/" + a[0])
                        : m.getName().equals("local") ? files.local("target/no-cache/" + a[0]) : m.invoke(files, a));
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (p, m, a) -> {
            // The listener is the second argument of sendHttpRequest and is told cancelled()
            // synchronously, inside the call, so no response ever arrives; every other Net method
            // returns null.
            if (m.getName().equals("sendHttpRequest")) ((Net.HttpResponseListener) a[1]).cancelled();
            return null;
        });
    }

    @Test
    public void placementsFollowTheBundledConfig() {
        AdManager ads = new AdManager();
        ads.setListener(new Listener());
        // The listener is set only after construction, yet it still hears a config change with
        // fromNetwork false.
        assertTrue(calls.contains("config false"));

        // The second argument is the screen: game_complete is allowed on WIN_SCREEN, while
        // game_start there and game_complete on TUTORIAL_SCREEN are refused.
        assertTrue(ads.showInterstitial("game_complete", "WIN_SCREEN"));
        assertTrue(calls.contains("interstitial game_complete"));
        assertFalse(ads.showInterstitial("game_start", "WIN_SCREEN"));
        assertFalse(ads.showInterstitial("game_complete", "TUTORIAL_SCREEN"));

        // Allowed on GAME_SCREEN with an empty second argument, the banner is placed at position
        // 2.
        assertTrue(ads.showBanner("GAME_SCREEN", ""));
        assertEquals("banner GAME_SCREEN PLACE 2", calls.get(calls.size() - 1));
        // With TUTORIAL_SCREEN as the second argument the same placement is refused; asking again
        // with "" afterwards places it as before.
        assertFalse(ads.showBanner("GAME_SCREEN", "TUTORIAL_SCREEN"));
        ads.showBanner("GAME_SCREEN", "");
        assertEquals("banner GAME_SCREEN PLACE 2", calls.get(calls.size() - 1));
        ads.showBanner("MENU_SCREEN", "");
        // On MENU_SCREEN the manager sends HIDE, keeping position 2.
        assertEquals("banner MENU_SCREEN HIDE 2", calls.get(calls.size() - 1));

        ads.setEnabled(false);
        // Disabling reports a HIDE under the placement "any" straight away and blocks
        // interstitials that were allowed before.
        assertEquals("banner any HIDE 2", calls.get(calls.size() - 1));
        assertFalse(ads.showInterstitial("game_complete", "WIN_SCREEN"));
    }

    /**
     * Only displayInterstitial, setBannerState and onConfigChanged are recorded; readiness checks
     * answer false and the remaining callbacks do nothing.
     */
    private class Listener implements AdCallback {
        @Override public void displayInterstitial(String placementId) { calls.add("interstitial " + placementId); }
        @Override public void setBannerState(String placementId, AdConfigLoader.BannerState bannerState, int position) {
            calls.add("banner " + placementId + " " + bannerState + " " + position);
        }
        @Override public boolean isRewardedReady(String placementId) { return false; }
        @Override public boolean isInterstitialReady() { return false; }
        @Override public void trackEvent(String key, HashMap<String, String> properties) { }
        @Override public void showAd(String placementId, String canvasId) { }
        @Override public void onConfigChanged(boolean fromNetwork) { calls.add("config " + fromNetwork); }
        @Override public void enableRewarded() { }
    }
}
