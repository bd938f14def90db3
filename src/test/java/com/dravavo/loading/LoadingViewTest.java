/*
 * Shows a full-screen overlay with a message in a Robolectric activity. It checks that exactly one
 * window is added, that the window's first child is a LoadingView big enough for its text inside
 * its padding, and that dismiss() removes that window again.
 */
package com.dravavo.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import ad.core.FullScreenOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.view.WindowManager;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {
    @Test
    public void overlayShowsTheMessageInALoadingViewSizedToItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadows.shadowOf((WindowManager) activity.getSystemService("window"));
        // Counting from here lets the checks ignore windows the activity itself already added.
        int before = windows.getViews().size();
        FullScreenOverlay overlay = new FullScreenOverlay(activity);
        overlay.setMessage("Loading");
        overlay.show();

        assertEquals(before + 1, windows.getViews().size());
        ViewGroup root = (ViewGroup) windows.getViews().get(windows.getViews().size() - 1);
        LoadingView view = (LoadingView) root.getChildAt(0);
        // UNSPECIFIED specs let the view report the size it wants for its own content rather than
        // a parent's limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Two paddings of 10 dp: the width must exceed them, and the height must reach them plus
        // at least another 10 dp.
        int padding = 2 * LoadingView.dpToPx(activity, 10);
        assertTrue(view.getMeasuredWidth() > padding);
        assertTrue(view.getMeasuredHeight() >= padding + LoadingView.dpToPx(activity, 10));

        overlay.dismiss();
        assertEquals(before, windows.getViews().size());
    }
}
