/*
 * Shows the OneTrust TCF banner fragment in a Robolectric activity and clicks its buttons. A
 * Recorder registered as the consent delegate keeps every callback name and the last
 * TcfConsentData. The SDK is initialised with a native-banner TcfDataModel before the fragment is
 * shown, and the main looper is idled so the fragment transaction runs and the dialog appears. The
 * test then checks that the settings button opens a preference-centre dialog, that accept saves
 * the consent and reports it, and that a further click reports nothing.
 */
package app.consent5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lanbezo.fadscontroler.R;
import com.lanbezo.fadscontroler.tcfconsentonetrust.presentation.FAdsTCFOneTrustBannerDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ads.tcf.TcfConsentData;
import ads.tcf.TcfDataModel;
import ads.tcf.TcfDataModelFormStrategy;
import app.consent6.AdsConsentManager;
import consent.ConsentListener;

@RunWith(RobolectricTestRunner.class)
public class OneTrustBannerTest {
    /**
     * Each callback appends its name and overwrites last, so last always belongs to the most
     * recent event.
     */
    static class Recorder implements ConsentListener {
        final List<String> events = new ArrayList<>();
        TcfConsentData last;

        void record(String event, TcfConsentData data) {
            events.add(event);
            last = data;
        }

        public void onConsentReset(@NonNull TcfConsentData d) { record("reset", d); }
        public void onConsentDenied(@NonNull TcfConsentData d) { record("denied", d); }
        public void onConsentShown(@NonNull TcfConsentData d) { record("shown", d); }
        public void onConsentDismissed(@NonNull TcfConsentData d) { record("dismissed", d); }
        public void onConsentGranted(@NonNull TcfConsentData d) { record("granted", d); }
        public void onConsentError(@NonNull TcfConsentData d) { record("error", d); }
        public void onConsentLoaded(@NonNull TcfConsentData d) { record("loaded", d); }
    }

    @Test
    public void bannerButtonsReachTheOneTrustCmp() {
        // The banner sizes itself on the activity's display, which Robolectric gives activity
        // contexts only on request.
        System.setProperty("robolectric.createActivityContexts", "true");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The property is cleared at once so activities built later in the same JVM are
        // unaffected.
        System.clearProperty("robolectric.createActivityContexts");
        Recorder delegate = new Recorder();
        // The delegate is set statically on AdsConsentManager, before initialisation, so every
        // event from the SDK reaches the recorder.
        AdsConsentManager.setConsentDelegate(delegate);
        AdsConsentManager.tcfSdk.initialize(new TcfDataModel(activity, false, "cdn.onetrust.example", "domain-id",
                "", "", "", "", TcfDataModelFormStrategy.FAdsTCFDataModelNativeBannerForm, false, null, null, null));

        FAdsTCFOneTrustBannerDialogFragment.Companion.newInstance()
                .show(activity.getSupportFragmentManager(), "fads_one_trust_banner_fragment");
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, which here is the banner.
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fads_one_trust_banner_fragment"));

        // The settings button opens OneTrust's preference center.
        banner.findViewById(R.id.fads_tcf_onetrust_cookies_setting_button).performClick();
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(center instanceof AlertDialog && center.isShowing());
        // The preference centre is closed again so that only the banner's buttons are used from
        // here on.
        center.dismiss();

        // Accept saves the consent with OneTrust and reports it as the dismissal, state 6.
        banner.findViewById(R.id.fads_tcf_onetrust_image_accept_cookies).performClick();
        assertEquals("dismissed", delegate.events.get(delegate.events.size() - 1));
        // The consent type is TCF_ONETRUST, and IABTCF_PurposeConsents holds one "1" per purpose,
        // eleven purposes granted, stored in the default SharedPreferences.
        assertEquals(6, delegate.last.getConsentStatus());
        assertEquals("TCF_ONETRUST", delegate.last.getTcfType());
        assertEquals("11111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null));

        // Once the choice is made, a further click reaches no SDK.
        int events = delegate.events.size();
        banner.findViewById(R.id.fads_tcf_onetrust_image_accept_cookies).performClick();
        assertEquals(events, delegate.events.size());
    }
}
