package com.lanbezo.fadscontroler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
        String config;
        try (InputStream in = activity.getAssets().open("config")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        FadsProxy.FAdsProxySetUserId("user-7");
        FadsProxy.FAdsProxyInitializeConfig(activity, config, "ads", "");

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
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
