/*
 * Drives TcfConsentManager with each dialog that GameServer's CMP answer can select: an
 * alert-dialog form, the XCMP web form, and none. startWithDialog() starts the server, sets the
 * property naming the dialog and waits for the game's consent state to change. Each test then
 * requests consent, shows and answers the form, and checks the consent status and the IABTCF
 * values in default shared preferences.
 */
package com.garvatia.liner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.consent2.CmpManager;
import app.consent2.CmpManagerTest;
import app.consent2.CmpState;
import app.game2.Prefs;
import com.dalmelio.xcmp.XCmpSDKTest;
import unnamed.ConsentSdkHolder;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class TcfConsentManagerTest {
    /** The CMP server's answer selects the dialog, as on the launcher's first start. */
    static Activity startWithDialog(String dialog) throws Exception {
        GameServer.start();
        // The dialog name is passed through this system property, so it must be set before
        // initConsent runs.
        System.setProperty("liner.cmp.dialog", dialog);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CmpManagerTest.gdxOnAndroid(activity.getApplicationContext());
        new Prefs();
        AtomicReference<CmpState> answered = new AtomicReference<>();
        new GameContext(GameContext.Platform.ANDROID).initConsent(new CmpManager.CmpListener() {
            @Override
            public void onStateChanged(CmpState oldState, CmpState newState) {
                answered.set(newState);
            }

            @Override
            public void onError(String error) {
                // Any consent error fails the test at once.
                throw new AssertionError(error);
            }
        }, "user-2");
        // Blocks until the listener has seen a new state, so the server's answer has arrived
        // before consent is requested.
        CmpManagerTest.await(() -> answered.get() != null);
        return activity;
    }

    static AlertDialog shownDialog() {
        // Idling the main looper first lets any posted show() run, so the latest alert dialog is
        // the one just requested.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void umpDialogAnswersTheLauncherAndOpensAgainAsPrivacyOptions() throws Exception {
        Activity activity = startWithDialog("ump");
        GameContext.desktopMode = false;
        TcfConsentManager consent = new TcfConsentManager();

        // The launcher's post(): consent is required, so the game is resumed and the form waits.
        AtomicBoolean resumed = new AtomicBoolean();
        consent.requestConsent(activity, () -> resumed.set(true));
        CmpManagerTest.await(resumed::get);
        assertEquals(2, TcfConsentManager.getConsentInfo().getConsentStatus());
        // requestConsent alone shows nothing; the form appears only on the call below.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The launcher's reset(): the form shows; its answer closes the flow (the launcher then starts FAds).
        AtomicBoolean closed = new AtomicBoolean();
        consent.tryShowConsentDialog(activity, new GameContext(GameContext.Platform.ANDROID), () -> closed.set(true));
        AlertDialog form = shownDialog();
        // The positive button stores the purpose-consent string checked below and ends the flow.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CmpManagerTest.await(closed::get);
        assertEquals(6, TcfConsentManager.getConsentInfo().getConsentStatus());
        assertEquals("11111111111", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null));

        // The game's privacy button opens the options form again; a refusal is kept.
        consent.showConsentSettings(activity);
        AlertDialog options = shownDialog();
        // The privacy options open as a new dialog, not the earlier form shown again.
        assertFalse(options == form);
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idled so that work posted by the click runs before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00000000000", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", null));
    }

    /** What the XCMP form's "Accept all" button sends to its web view client. */
    static void acceptAll(WebView web) {
        // Reads the client the form installed, so the URLs reach the handler the page's button
        // would call.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Three URLs in order: write the TCF keys, write the consent type, then complete, after
        // which the form is closed.
        client.shouldOverrideUrlLoading(web, "consent://x?action=write&args=" + Uri.encode(
                "{\"IABTCF_TCString\":\"xcmp.11111111111\",\"IABTCF_ConsentId\":\"c2\",\"IABTCF_AddtlConsent\":\"1~\",\"IABTCF_PurposeConsents\":\"11111111111\"}"));
        client.shouldOverrideUrlLoading(web, "consent://x?action=internal-write&args=" + Uri.encode("{\"x_consent_type\":\"obtained-all\"}"));
        client.shouldOverrideUrlLoading(web, "consent://x?action=complete");
    }

    @Test
    @Config(shadows = XCmpSDKTest.TrackedWebView.class)
    public void xcmpWebFormAnswersTheLauncher() throws Exception {
        // Clearing the SDK's shared instance and the last tracked web view keeps a previous test's
        // session and form out of this one.
        ConsentSdkHolder.Companion.setSharedInstance(null);
        XCmpSDKTest.TrackedWebView.last = null;
        Activity activity = startWithDialog("xcmp");
        TcfConsentManager consent = new TcfConsentManager();

        // The request starts the in-house SDK: session with the consent service, form content
        // loaded into its web view; consent is required, so the game is resumed.
        AtomicBoolean resumed = new AtomicBoolean();
        consent.requestConsent(activity, () -> resumed.set(true));
        CmpManagerTest.await(resumed::get);
        // The web view the SDK loaded its form into during requestConsent.
        WebView web = XCmpSDKTest.TrackedWebView.last;
        assertEquals(2, TcfConsentManager.getConsentInfo().getConsentStatus());

        // On the launcher's reset the web form shows; accepting closes it and the flow.
        AtomicBoolean closed = new AtomicBoolean();
        consent.tryShowConsentDialog(activity, new GameContext(GameContext.Platform.ANDROID), () -> closed.set(true));
        // Lets the posted dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        acceptAll(web);
        CmpManagerTest.await(closed::get);
        assertFalse(form.isShowing());
        assertEquals(6, TcfConsentManager.getConsentInfo().getConsentStatus());
        // The consent info records the web form's type as TCF_xCMP.
        assertEquals("TCF_xCMP", TcfConsentManager.getConsentInfo().getTcfType());
    }

    @Test
    public void withNoDialogTheStoredConsentIsResetAndTheGameGoesOn() throws Exception {
        ConsentSdkHolder.Companion.setSharedInstance(null);
        Activity activity = startWithDialog("none");
        // Old consent values are stored first so their removal can be observed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_TCString", "old").putString("IABTCF_PurposeConsents", "11111111111").apply();

        AtomicBoolean resumed = new AtomicBoolean();
        new TcfConsentManager().requestConsent(activity, () -> resumed.set(true));
        // Checked without waiting: with no dialog, the game is resumed during the call itself.
        assertTrue(resumed.get());
        // Removal is awaited, as the preferences edit may land after the call returns.
        CmpManagerTest.await(() -> !PreferenceManager.getDefaultSharedPreferences(activity).contains("IABTCF_TCString"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("IABTCF_PurposeConsents"));
    }
}
