package com.lanbezo.fadscontroler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.ads2.TypedParams;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's way into the ads: FadsProxy with the bundled config, as AndroidLauncher calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class FadsProxyTest {

    @Test
    public void initialisesMaxFromTheConfigAssetAndPassesTheUserSettingsOn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The wait below is for this start's SdkInitialized, not one an earlier test left behind.
        UnityPlayer.messages.clear();
        FadsProxy.FAdsProxySetUserId("user-7");
        FadsProxy.FAdsProxyInitializeConfig(activity, config(activity), "ads", "");

        // The tests hold a Unity player, so FadsProxy hands its callbacks to the Unity bridge's delegate.
        waitFor(() -> FadsProxy.FAdsProxyIsInit() && UnityPlayer.messages.stream().anyMatch(m -> m.contains("SdkInitialized")));
        assertEquals("v3", FadsProxy.FAdsVersion());
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("\"ad_initialized\"")));
        assertEquals("user-7", AppLovinSdk.getInstance(activity).getUserIdentifier());

        FadsProxy.FAdsProxyGrantConsent(activity, true);
        FadsProxy.FAdsProxySetCCPA(activity, true, true);
        waitFor(() -> AppLovinPrivacySettings.hasUserConsent(activity) && AppLovinPrivacySettings.isDoNotSell(activity));
        FadsProxy.FAdsProxySetCCPA(activity, true, false);
        waitFor(() -> !AppLovinPrivacySettings.isDoNotSell(activity));
        assertFalse(FadsProxy.getFadsProxyCcpaOptOut());

        assertEquals(50, FadsProxy.FAdsApplyBannerHeight(activity));
        FadsProxy.FAdsProxySetIsTablet(true);
        waitFor(() -> FadsProxy.FAdsProxyIsTablet(activity));
        assertEquals(90, FadsProxy.FAdsApplyBannerHeight(activity));
        FadsProxy.FAdsProxySetIsTablet(false);
        waitFor(() -> !FadsProxy.FAdsProxyIsTablet(activity));
        assertFalse(FadsProxy.FAdsProxyIsTablet(activity));
    }

    @Test
    public void aRewardedAdFromTheHintButtonRewardsThePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String config;
        try (InputStream in = activity.getAssets().open("config")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        FadsProxy.FAdsProxyEnableRewarded(activity, false);
        FadsProxy.FAdsProxyInitializeConfig(activity, config, "ads", "");
        // The start hands the delegate to the tests' Unity player; the game's own is set after it.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new CopyOnWriteArrayList<>();
        FadsProxy.FAdsProxySetDelegate((FadsProxyDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FadsProxyDelegate.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        waitFor(FadsProxy::FAdsProxyIsInit);

        // The game's ad reset turns the rewarded ads on for a player who has not paid, then the hint
        // button with no hints left asks the launcher for the ad (showAd("hint_btn", "game")).
        FadsProxy.FAdsProxyEnableRewarded(activity, true);
        waitFor(() -> FadsProxy.FAdsProxyRewardedReadyState() == 0);
        FadsProxy.FAdsProxyRewardedShow("hint_btn", "game");
        waitFor(() -> calls.contains("FAdsShouldReward"));
        assertEquals(1, calls.stream().filter("FAdsShouldReward"::equals).count());
        assertTrue(calls.contains("FAdsStartedFullscreen"));

        // The ad closed, the next one loads; once ads are bought off the button offers none (3).
        waitFor(() -> FadsProxy.FAdsProxyRewardedReadyState() == 0);
        FadsProxy.FAdsProxyEnableRewarded(activity, false);
        waitFor(() -> FadsProxy.FAdsProxyRewardedReadyState() == 3);
    }

    /**
     * An interstitial at a level end, as AndroidLauncher.displayInterstitial asks for it: the ready
     * state for the placement, then the show; it runs through the module's InterstitialAdController
     * and the AppLovin stand-in, and the game's delegate hears the show with its placement.
     */
    @Test
    public void showsAnInterstitialAtALevelEndThroughTheController() throws Exception {
        // FadsProxy picks its mediation once per process: this test starts and ends from a fresh one.
        new FadsProxyAdmobTest().freshProcess();
        List<String> heard = new CopyOnWriteArrayList<>();
        FadsProxyDelegate game = (FadsProxyDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FadsProxyDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("FAdsEvent")) {
                        TypedParams placement = ((HashMap<String, TypedParams>) args[1]).get("placement");
                        heard.add(args[0] + (placement == null ? "" : ":" + placement.getValue()));
                    } else {
                        heard.add(method.getName());
                    }
                    return null;
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadsProxy.FAdsProxyInitializeConfig(activity, config(activity), "ads", "");
        shadowOf(Looper.getMainLooper()).idle();
        FadsProxy.FAdsProxySetDelegate(game);
        FadsProxy.FAdsProxyEnableInterstitial(activity, true);
        waitFor(() -> FadsProxy.FAdsProxyInterstitialReadyState("level_end") == 0);

        FadsProxy.FAdsProxyInterstitialShow("level_end", null);
        waitFor(() -> heard.contains("ad_interstitial_close"));
        assertTrue(heard.toString(), heard.contains("ad_interstitial_show:level_end"));
        assertTrue(heard.toString(), heard.contains("FAdsStartedFullscreen") && heard.contains("ad_interstitial_impression:level_end"));
        // Within the config's delay between interstitials (1 s) the next one is skipped; the
        // controller loads it once this one is closed.
        assertEquals(4, FadsProxy.FAdsProxyInterstitialReadyState("level_end"));
        waitFor(() -> FadsProxy.FAdsProxyInterstitialReadyState("level_end") == 0);
        new FadsProxyAdmobTest().freshProcess();
    }

    private static String config(Activity activity) throws Exception {
        try (InputStream in = activity.getAssets().open("config")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
