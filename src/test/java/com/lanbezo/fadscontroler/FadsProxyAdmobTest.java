/*
 * Runs a mediation-4 config through FadsProxy's static API and checks that it reports v4 and
 * carries banner, interstitial and rewarded ads through to their callbacks. FadsProxy keeps its
 * chosen module, the default-module counter and the activity reference in static fields, so
 * freshProcess resets them by reflection before and after each test. The game's delegate is
 * installed only after the first idle following initialisation. It records names in a thread-safe
 * list, and await polls the looper until each expected name appears.
 */
package com.lanbezo.fadscontroler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.ads2.CompositeAdBridge;
import app.ads2.TypedParams;

/** A mediation-4 configuration runs the game's ads through AdmobProxy and the AdMob module. */
@RunWith(RobolectricTestRunner.class)
public class FadsProxyAdmobTest {
    /**
     * The adsab block with version 4 is what sets this config apart from a plain one; the test
     * expects FadsProxy to report v4 from it.
     */
    static final String CONFIG = "{\"ads\":{\"adsab\":{\"version\":4,\"abGroupName\":\"admob\"},"
            + "\"phone\":{\"bannerAdUnit\":\"unit/banner\",\"interstitialAdUnit\":\"unit/inter\","
            + "\"rewardedAdUnit\":\"unit/rewarded\"}}}";

    /**
     * A CopyOnWriteArrayList, so await's conditions can read it while delegate callbacks append to
     * it.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();

    final FadsProxyDelegate delegate = new FadsProxyDelegate() {
        public void FAdsShouldReward() { calls.add("reward"); }
        public void FAdsRewardedReady(boolean isReady) { }
        public void FAdsInitialized() { calls.add("initialized"); }
        public void FAdsOnImpressionRevenue(int adUnit, String extraData) { }
        public void FAdsOnUpdateLTVRevenue(double extraData) { }
        public void FAdsBannerPosition(View view, int width, int height, boolean shouldPresentTop) { calls.add("banner"); }
        public void FAdsAdjustReporting(double revenue, String countryCode, String adUnitId, String mediator) { }
        public void FAdsStartedFullscreen() { calls.add("started"); }
        public void FAdsEndedFullscreen() { }
        public void FAdsEvent(String eventName, HashMap<String, TypedParams> params, int value) { calls.add(eventName); }
        public void FAdsRevenueData(String extraData) { }
        public void FAdsInterstitialReportingOverThreshold() { }
        public void FAdsABTestStateChanged(String group, String experiment) { }
        public void FAdsProxyABTestStateReceived(String group, String experiment) { }
        public void FAdsProxyABTestFeatureEngaged(String group, String experiment, boolean isReal) { }
    };

    /** FadsProxy picks its mediation once per process: each test starts from a fresh process's state. */
    @Before
    @After
    public void freshProcess() throws Exception {
        ((AtomicInteger) field("fAdsVersionDefaultModule").get(null)).set(0);
        // A new, empty CompositeAdBridge replaces whatever module an earlier test installed;
        // together with the counter at 0 and a null activity reference this matches a process that
        // has not initialised yet.
        field("fAdsVersionModule").set(null, new CompositeAdBridge());
        field("activityWeak").set(null, null);
    }

    /**
     * Looks up a private static field of FadsProxy by name and opens it for reflective access; a
     * misspelt name throws NoSuchFieldException.
     */
    static Field field(String name) throws NoSuchFieldException {
        Field field = FadsProxy.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * At most 200 rounds, each advancing the main looper by 200 ms of simulated time and sleeping
     * 10 ms of real time, so up to 40 s simulated and about 2 s real; the final assert prints
     * calls on failure.
     */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertTrue(calls.toString(), done.getAsBoolean());
    }

    @Test
    public void mediationFourRunsTheAdsThroughAdmob() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadsProxy.FAdsProxyInitializeConfig(activity, CONFIG, "ads", "");
        // The test class path holds a UnityPlayer double, which makes the start hand the delegate
        // to the Unity plugin; the game's own delegate is set once that step has run.
        shadowOf(Looper.getMainLooper()).idle();
        FadsProxy.FAdsProxySetDelegate(delegate);
        await(() -> calls.contains("initialized") && FadsProxy.FAdsProxyIsInit());
        assertEquals("v4", FadsProxy.FAdsVersion());

        FadsProxy.FAdsProxyEnableBanner(activity, true);
        FadsProxy.FAdsProxyBannerShow(activity, "placement", "tag");
        await(() -> calls.contains("banner") && calls.contains("ad_banner_impression"));

        FadsProxy.FAdsProxyEnableInterstitial(activity, true);
        // A ready state of 0 is what the test treats as loaded and showable before it asks for the
        // show; the rewarded step below waits on the same value.
        await(() -> FadsProxy.FAdsProxyInterstitialReadyState("placement") == 0);
        FadsProxy.FAdsProxyInterstitialShow("tag", "placement");
        await(() -> calls.contains("ad_interstitial_impression"));

        FadsProxy.FAdsProxyEnableRewarded(activity, true);
        await(() -> FadsProxy.FAdsProxyRewardedReadyState() == 0);
        FadsProxy.FAdsProxyRewardedShow("tag", "placement");
        await(() -> calls.contains("reward"));
    }
}
