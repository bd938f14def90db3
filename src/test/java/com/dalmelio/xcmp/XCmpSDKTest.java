package com.dalmelio.xcmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalmelio.xcmp.domain.ConsentInformation;
import com.dalmelio.xcmp.presentation.dialog.ConsentDialog;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import unnamed.ConsentSdkHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = XCmpSDKTest.TrackedWebView.class)
public class XCmpSDKTest {
    /**
     * Robolectric's web view loads no page: here content given as data finishes loading, as on a
     * device (the client hears onPageFinished), and the last web view given content is kept.
     */
    @Implements(WebView.class)
    public static class TrackedWebView extends ShadowWebView {
        /**
         * Static, so it holds whichever web view was given content last; the test reads it right
         * after the form loads.
         */
        public static WebView last;
        @RealObject
        WebView real;

        @Override
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Calling super keeps the shadow's record of the loaded data, which the test reads
            // back with getLastLoadDataWithBaseURL.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = real;
            // Posted rather than called directly, so onPageFinished runs on the next main-looper
            // idle, after the load call has returned.
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(real, baseUrl));
        }
    }

    /**
     * What a button of the stand-in server's consent form sends (its choose(p, t)): the TCF keys
     * with the given purposes and consent id, the consent type, then complete.
     */
    public static void choose(WebView web, String purposes, String consentId, String type) {
        // This is the client the SDK set on the form's web view, so its URL handling is what
        // parses these messages.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The args are URL-encoded JSON; with purposes "11111111111" the TC string written is
        // "xcmp.11111111111".
        client.shouldOverrideUrlLoading(web, "consent://x?action=write&args=" + Uri.encode("{\"IABTCF_TCString\":\"xcmp." + purposes
                + "\",\"IABTCF_ConsentId\":\"" + consentId + "\",\"IABTCF_AddtlConsent\":\"1~\",\"IABTCF_PurposeConsents\":\"" + purposes
                + "\",\"IABTCF_gdprApplies\":1}"));
        // internal-write stores the consent type apart from the TCF keys, in the xCMP_internal
        // preferences that the test reads later.
        client.shouldOverrideUrlLoading(web, "consent://x?action=internal-write&args=" + Uri.encode("{\"x_consent_type\":\"" + type + "\"}"));
        // complete is sent last, after both writes.
        client.shouldOverrideUrlLoading(web, "consent://x?action=complete");
    }

    /**
     * Unlike idleUntil in the wrapper tests, this polls for at most 10 seconds, idles before each
     * sleep, and fails the test on timeout.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void consentFormFromTheServiceIsShownAndItsChoiceIsStoredAndRegistered() throws Exception {
        // Clears the shared consent SDK instance so that none left by an earlier test is reused.
        ConsentSdkHolder.Companion.setSharedInstance(null);
        // The consent service calls below go to GameServer.
        GameServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AtomicReference<Object> update = new AtomicReference<>();
        // The Kotlin callbacks must return Unit. Success stores "ok" and failure stores the error,
        // so a failed assertion prints the error.
        XCmpSDK.INSTANCE.requestConsentInfo(activity, null, () -> { update.set("ok"); return Unit.INSTANCE; },
                error -> { update.set(error); return Unit.INSTANCE; });
        await(() -> update.get() != null);
        assertEquals("ok", update.get());
        ConsentInformation info = XCmpSDK.INSTANCE.consentInfo(activity);
        // Before any choice is made, consent is required and a form can be loaded.
        assertEquals(ConsentInformation.ConsentStatus.REQUIRED, info.consentStatus());
        assertTrue(info.isConsentFormAvailable());

        AtomicReference<ConsentDialog> form = new AtomicReference<>();
        // A load error fails the test at once, from inside the callback.
        XCmpSDK.INSTANCE.loadConsentForm(activity, dialog -> { form.set(dialog); return Unit.INSTANCE; },
                error -> { throw new AssertionError(error.toString()); });
        // Runs the onPageFinished that TrackedWebView posted for the form's page.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = TrackedWebView.last;
        assertTrue(((ShadowWebView) Shadow.extract(web)).getLastLoadDataWithBaseURL().data.contains("Accept all"));
        assertNotNull(form.get());

        AtomicReference<Object> closed = new AtomicReference<>();
        // A null error means the form closed normally, which is recorded as "done".
        form.get().show(activity, error -> { closed.set(error == null ? "done" : error); return Unit.INSTANCE; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // What the form's "Accept all" button sends.
        choose(web, "11111111111", "c1", "obtained-all");
        // Waits for the show callback to fire once complete has been sent.
        await(() -> closed.get() != null);

        assertEquals("done", closed.get());
        assertFalse(dialog.isShowing());
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, info.consentStatus());
        assertEquals("xcmp.11111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", null));
        assertEquals("obtained-all", activity.getSharedPreferences("xCMP_internal", 0).getString("x_consent_type", null));
        // The registration path carries the user's cmp id, the app package and the consent id c1
        // given in the choice above.
        await(() -> GameServer.requests.stream().anyMatch(r -> r.startsWith("POST consent-service.example/api/v1/users/"
                + info.cmpUserId() + "/platforms/android/stores/google-play/bundles/" + activity.getPackageName() + "/consent/c1")));

        // A reset forgets the choice and the keys the form wrote.
        info.reset();
        assertEquals(ConsentInformation.ConsentStatus.UNKNOWN, info.consentStatus());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_TCString", null));
    }
}
