/*
 * Shows a ConfirmDialog in a Robolectric activity and checks three things: its content and title
 * views show the given texts, each button closes it, and the callback gets true for OK and false
 * for cancel, in click order.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.dravavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    @Test
    public void showsTheTextsAndReportsEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> choices = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog(activity, 0, "Leave the ad?",
                (d, isConfirm) -> choices.add(isConfirm)).setTitle("Confirm");
        dialog.show();
        assertEquals("Leave the ad?", ((TextView) dialog.findViewById(R.id.alx_content)).getText().toString());
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.alx_title)).getText().toString());

        dialog.findViewById(R.id.alx_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is shown again so that cancel is clicked on an open dialog; both clicks go to
        // the same callback.
        dialog.show();
        dialog.findViewById(R.id.alx_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Two entries, one per click, show that neither button called back more than once.
        assertEquals(2, choices.size());
        assertTrue(choices.get(0));
        assertFalse(choices.get(1));
    }
}
