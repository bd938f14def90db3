/*
 * Builds FAdsTCFActivity and checks four things: it asks for portrait orientation, it ignores back
 * while the form is open, it shows an AlertDialog, and a press on that dialog's positive button
 * finishes the activity and writes IABTCF_PurposeConsents to the default shared preferences.
 */
package com.almedex.fadscontroler.tcfconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FAdsTCFActivityTest {
    @Test
    public void showsTheConsentFormAndClosesOnlyOnceTheUserChose() {
        ActivityController<FAdsTCFActivity> controller = Robolectric.buildActivity(FAdsTCFActivity.class).setup();
        FAdsTCFActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Idling lets the form that was posted to the main looper appear.
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        // A back press made before any choice must not finish the activity.
        assertFalse(activity.isFinishing());

        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(form.isShowing());
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the click's result finish the activity and store the consent.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The stored value must match this exact string.
        assertEquals("11111111111", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("IABTCF_PurposeConsents", null));
        // Destroys the activity so it does not leak into later tests.
        controller.destroy();
    }
}
