/*
 * Starts DraraTixVideoPlayerActivity through Robolectric with a video URL extra. It checks that
 * the activity puts a VideoView into its parent layout, adds a VideoPlayerFragment, and reports
 * pause and resume to the progress tracker it finds through the static ControllerStore.registry.
 * Without the extra, the activity finishes at once and adds no fragment.
 */
package com.draratix.android.sdk.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.draratix.android.R;
import com.draratix.android.sdk.analytics.AdProgressState;

import internal.ads.sdk.core.controller.ControllerStore;
import internal.ads.sdk.core.controller.ViewControllerHolder;
import internal.ads.sdk.core.video.VideoPlayerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import shared.ads.sdk.core.progress.ProgressTracker;

@RunWith(RobolectricTestRunner.class)
public class DraraTixVideoPlayerActivityTest {
    @After
    public void clearRegistry() {
        // The registry is static, so a tracker set by one test would otherwise reach later tests.
        ControllerStore.registry = null;
    }

    @Test
    public void playsTheUrlAndReportsBackgroundAndForegroundToTheAdsTracker() {
        List<AdProgressState> states = new ArrayList<>();
        ProgressTracker tracker = states::add;
        // The nested lambdas resolve to tracker, so each state the activity reports is appended to
        // states.
        ControllerStore.registry = (ViewControllerHolder) () -> () -> tracker;
        // The URL travels in the intent extra under this key; closesWithoutAUrl shows that the
        // activity needs it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraTixVideoPlayerActivity.class)
                .putExtra("com.draratix.android.VIDEO_URL", "file:///video.mp4");
        ActivityController<DraraTixVideoPlayerActivity> controller =
                Robolectric.buildActivity(DraraTixVideoPlayerActivity.class, intent).setup();
        DraraTixVideoPlayerActivity activity = controller.get();

        ViewGroup parent = activity.findViewById(R.id.draratix_video_player_parent);
        assertTrue(parent.getChildAt(0) instanceof VideoView);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerFragment.class.getSimpleName()) instanceof VideoPlayerFragment);

        // Exactly two reports are expected: pause gives BACKGROUNDED and resume gives INPROGRESS.
        // setup's own create and resume add nothing, or the list would hold three entries.
        controller.pause();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AdProgressState.BACKGROUNDED, AdProgressState.INPROGRESS), states);
    }

    @Test
    public void closesWithoutAUrl() {
        // No extra is given, so setup leaves the activity finishing.
        DraraTixVideoPlayerActivity activity = Robolectric.buildActivity(DraraTixVideoPlayerActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSupportFragmentManager()
                .findFragmentByTag(VideoPlayerFragment.class.getSimpleName()) instanceof VideoPlayerFragment);
    }
}
