/*
 * Drives the FAdsAdmob facade end to end under Robolectric. Each test starts from a destroyed
 * module and sets a listener that records callback words and event names into calls. It then loads
 * a config with one ad unit per format and advances the main looper before asserting. Ad tests
 * enable a format, wait for IDLE as its ready status, show it, and look for the names it produced.
 * One test reads the consent and CCPA extras AdmobInitializer builds, and one drives a
 * ConnectivityProvider's registered network callback by hand.
 */
package com.lanbezo.admobmediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.lanbezo.admobmediation.networks.AdmobInitializer;
import com.lanbezo.admobmediation.system.ConnectivityProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The AdMob module (mediation 4) through its facade, over the Google Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FAdsAdmobTest {
    /**
     * A minimal config: an ads object whose phone block names a banner, an interstitial and a
     * rewarded unit, so each format a test enables has a unit to load.
     */
    static final String CONFIG = "{\"ads\":{\"phone\":{\"bannerAdUnit\":\"unit/banner\","
            + "\"interstitialAdUnit\":\"unit/inter\",\"rewardedAdUnit\":\"unit/rewarded\"}}}";

    /**
     * Ordered log of what the listener heard: fixed words for callbacks and the raw event name for
     * FAdsEvent, so assertions can look for names such as ad_banner_impression.
     */
    final List<String> calls = new ArrayList<>();
    Activity activity;

    /**
     * Records only the callbacks the tests assert on; revenue, threshold and immediate-event
     * callbacks do nothing, so an event sent through FAdsEventImmediately never reaches calls.
     */
    final FAdsAdmobMediationListener listener = new FAdsAdmobMediationListener() {
        public void FAdsAdMobInitialized() { calls.add("initialized"); }
        public void FAdsAdjustReporting(double revenue, String currency, String network, String adUnitId) { }
        public void FAdsBannerPosition(View bannerView, int position, int height) { calls.add("banner"); }
        public void FAdsEvent(String eventName, HashMap<String, String> params, int type) { calls.add(eventName); }
        public void FAdsEventImmediately(String eventName, HashMap<String, String> params, int type) { }
        public void FAdsEventImmediatelyAdjust(String eventName, HashMap<String, String> params, int type) { }
        public void FAdsInterstitialReportingOverThreshold() { }
        public void FAdsOnUpdateLTVRevenue(double ltvRevenue) { }
        public void FAdsShouldReward() { calls.add("reward"); }
        public void FAdsStartedFullscreen() { calls.add("started"); }
        public void FAdsEndedFullscreen() { calls.add("ended"); }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FAdsAdmob.getFAdsInstance().destroy(activity); // a fresh module, whatever ran before
        FAdsAdmob.setListener(listener);
        // idle() follows so that work posted to the main looper runs before any test asserts,
        // which initialisationTellsTheListener relies on to see initialized.
        FAdsAdmob.initializeConfig(activity, CONFIG, null, null);
        idle();
    }

    @After
    public void stop() {
        FAdsAdmob.getFAdsInstance().destroy(activity);
    }

    /**
     * Advances the paused main looper in 20 steps of one second, 20 s of simulated time in all,
     * running every delayed post due in that window; anything scheduled later stays queued.
     */
    void idle() {
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void initialisationTellsTheListener() {
        assertTrue(calls.toString(), calls.contains("initialized"));
        assertTrue(FAdsAdmob.isInit());
    }

    @Test
    public void rewardedAdRewards() {
        FAdsAdmob.fadsEnableRewarded(activity, true);
        idle();
        // Passing calls as the message shows which events were logged when loading did not reach
        // IDLE.
        assertEquals(calls.toString(), FAdsAdState.IDLE, FAdsAdmob.rewardedReadyStatus());
        FAdsAdmob.rewardedShow("placement", "tag");
        idle();
        assertTrue(calls.toString(), calls.contains("reward"));
        // The reward alone is not enough: no failure-to-show event may have been logged beside it.
        assertFalse(calls.toString(), calls.contains("ad_rewarded_failtoshow"));
    }

    @Test
    public void interstitialShows() {
        FAdsAdmob.fadsEnableInterstitial(activity, true);
        idle();
        assertEquals(calls.toString(), FAdsAdState.IDLE, FAdsAdmob.interstitialReadyStatus());
        FAdsAdmob.interstitialShow("placement", "tag");
        idle();
        assertTrue(calls.toString(), calls.contains("ad_interstitial_impression"));
    }

    @Test
    public void bannerShows() {
        FAdsAdmob.fadsEnableBanner(activity, true);
        // Show follows enable with no idle between, so the show request is made before any load
        // work posted to the looper has run.
        FAdsAdmob.bannerShow(activity, "tag", "placement");
        idle();
        assertTrue(calls.toString(), calls.contains("ad_banner_impression"));
    }

    @Test
    public void consentAndCcpaReachTheRequests() {
        // Consent refused and CCPA opt-out on: the request extras must carry npa "1" and rdp 1,
        // and rdp is also written to the default shared preferences under gad_rdp.
        FAdsAdmob.grantConsent(activity, false);
        FAdsAdmob.setCCPA(activity, true, true);
        idle();
        assertEquals("1", AdmobInitializer.INSTANCE.buildNpaBundle().getString("npa"));
        assertEquals(1, AdmobInitializer.INSTANCE.buildRdpBundle(activity).getInt("rdp"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("gad_rdp", 0));

        // Reversing both must make each builder return null rather than a bundle holding zero, and
        // must remove the gad_rdp key rather than set it to 0.
        FAdsAdmob.grantConsent(activity, true);
        FAdsAdmob.setCCPA(activity, false, false);
        idle();
        assertNull(AdmobInitializer.INSTANCE.buildNpaBundle());
        assertNull(AdmobInitializer.INSTANCE.buildRdpBundle(activity));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("gad_rdp"));
    }

    @Test
    public void losingOneOfTwoNetworksKeepsTheDeviceConnected() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callbacks already registered are snapshotted so the one the provider adds can be found
        // by set difference.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(manager).getNetworkCallbacks());
        List<ConnectivityProvider.NetworkState> states = new ArrayList<>();
        ConnectivityProvider provider = ConnectivityProvider.ConnectivityProviderFactory.createProvider(activity, new FAdsThreadRunnerImpl(new WeakReference<>(activity)));
        provider.startMonitoring(activity);
        provider.addListener(activity, states::add);
        // Polls for up to 20 s of wall-clock time until the callback count grows; if it never
        // does, callbacks is empty and iterator().next() throws NoSuchElementException.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(manager).getNetworkCallbacks().size() == before.size() && System.currentTimeMillis() < end) Thread.sleep(10);
        Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>(shadowOf(manager).getNetworkCallbacks());
        callbacks.removeAll(before);
        ConnectivityManager.NetworkCallback callback = callbacks.iterator().next();
        // Two distinct network ids, so the provider sees two separate networks rather than one
        // reported twice.
        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);

        // With wifi and mobile up and wifi then lost, one network remains and the last reported
        // state must still be Connected; losing mobile as well leaves none and must give
        // Disconnected.
        callback.onAvailable(wifi);
        callback.onAvailable(mobile);
        callback.onLost(wifi);
        idle();
        assertEquals(ConnectivityProvider.NetworkState.Connected.INSTANCE, states.get(states.size() - 1));
        callback.onLost(mobile);
        idle();
        assertEquals(ConnectivityProvider.NetworkState.Disconnected.INSTANCE, states.get(states.size() - 1));
    }
}
