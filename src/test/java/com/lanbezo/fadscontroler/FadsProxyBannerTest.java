/*
 * Checks the MAX banner path through FadsProxy with the bundled config asset. After initialisation
 * a dynamic-proxy delegate keeps every FAdsBannerPosition argument array and every FAdsEvent name.
 * The test then enables the banner, asks for the top position, shows it and searches the
 * activity's view tree for the MaxAdView. It checks the unit id, the reported container, height
 * and top flag, an impression event, and that hiding leaves the view no longer shown.
 */
package com.lanbezo.fadscontroler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.ads2.CompositeAdBridge;
import com.applovin.mediation.ads.MaxAdView;
import com.lanbezo.applovinmax.FAdsApplovinMax;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The MAX banner as the launcher asks for it through FadsProxy: enabled, placed on top, shown,
 * then hidden, through the banner engine down to the AppLovin banner view.
 */
@RunWith(RobolectricTestRunner.class)
public class FadsProxyBannerTest {

    /** FadsProxy and the MAX module keep their state for the process: the test starts and leaves
     * them as a fresh process has them. */
    @Before
    @After
    public void freshProcess() throws Exception {
        ((AtomicInteger) field(FadsProxy.class, "fAdsVersionDefaultModule").get(null)).set(0);
        field(FadsProxy.class, "fAdsVersionModule").set(null, new CompositeAdBridge());
        field(FadsProxy.class, "activityWeak").set(null, null);
        // The MAX module's singleton is nulled too, and the recorded Unity messages cleared, so
        // nothing an earlier test set up is seen here.
        field(FAdsApplovinMax.class, "instance").set(null, null);
        UnityPlayer.messages.clear();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void showsTheConfiguredBannerWhereAskedAndHidesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String config;
        // Reads the whole config asset as UTF-8; try-with-resources closes the stream even if the
        // read throws.
        try (InputStream in = activity.getAssets().open("config")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        FadsProxy.FAdsProxyInitializeConfig(activity, config, "ads", "");
        // The start hands the delegate to the tests' Unity player; the game's own is set after it.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object[]> placed = new CopyOnWriteArrayList<>();
        List<Object> events = new CopyOnWriteArrayList<>();
        // Every method returns null, which fits void methods; a delegate method with a primitive
        // return type would throw NullPointerException when called through this proxy.
        FadsProxy.FAdsProxySetDelegate((FadsProxyDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FadsProxyDelegate.class}, (proxy, method, args) -> {
                    if (method.getName().equals("FAdsBannerPosition")) placed.add(args);
                    if (method.getName().equals("FAdsEvent")) events.add(args[0]);
                    return null;
                }));
        waitFor(FadsProxy::FAdsProxyIsInit);

        FadsProxy.FAdsProxyEnableBanner(activity, true);
        FadsProxy.FAdsProxySetBannerPosition(1, 0f);
        // Show is called with a null tag and placement; the impression event must still be
        // reported.
        FadsProxy.FAdsProxyBannerShow(activity, null, null);
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window, so this waits for the banner to be on screen, not merely created.
        waitFor(() -> findBanner(activity) != null && findBanner(activity).isShown());

        MaxAdView banner = findBanner(activity);
        assertEquals("liner_banner", banner.getAdUnitId());
        // The game hears the banner's container, its size and that it goes on top.
        Object[] place = placed.get(placed.size() - 1);
        // assertSame: the reported view must be the very container object the banner sits in.
        assertSame(banner.getParent(), place[0]);
        // place[2] is the height argument and must equal what FAdsApplyBannerHeight gives for this
        // activity.
        assertEquals(FadsProxy.FAdsApplyBannerHeight(activity), place[2]);
        assertEquals(true, place[3]);
        waitFor(() -> events.contains("ad_banner_impression"));

        FadsProxy.FAdsProxyBannerHide();
        waitFor(() -> !banner.isShown());
    }

    /**
     * Depth-first search from the decor view, returning the first MaxAdView met in child order, or
     * null while none is attached.
     */
    private static MaxAdView findBanner(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView());
    }

    private static MaxAdView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof MaxAdView) return (MaxAdView) child;
            if (child instanceof ViewGroup) {
                MaxAdView found = find((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Up to 300 rounds of running the main looper's due tasks and sleeping 10 ms, about 3 s of
     * real time; idle() does not move the clock, so posts delayed into the future do not run here.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
