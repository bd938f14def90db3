/*
 * Builds an AlxNativeAdLoader for placement "native-1" and checks three things: loadAd reports
 * loading at once, the ads arrive only when the main looper runs, and the one ad delivered carries
 * that placement id.
 */
package com.dravavo.api.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dravavo.api.DravaVoParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlxNativeAdLoaderTest {
    @Test
    public void loadsNativeAdsForItsPlacement() {
        AlxNativeAdLoader loader = new AlxNativeAdLoader.Builder(RuntimeEnvironment.getApplication(), "native-1").build();
        List<AlxNativeAd> loaded = new ArrayList<>();
        loader.loadAd(new DravaVoParam(), new AlxNativeAdLoadedListener() {
            @Override
            public void onAdLoaded(List<AlxNativeAd> ads) {
                loaded.addAll(ads);
            }

            // A failure records nothing, so it shows up as an empty list at the size check.
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
            }
        });
        // The result comes back through the main looper, so the loader is still loading right
        // after loadAd.
        assertTrue(loader.isLoading());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // After the idle the callback has run and loading has ended.
        assertFalse(loader.isLoading());
        assertEquals(1, loaded.size());
        assertEquals("native-1", loaded.get(0).getPlacementId());
    }
}
