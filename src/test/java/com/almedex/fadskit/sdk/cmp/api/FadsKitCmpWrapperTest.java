/*
 * Checks that FadsKitCmpWrapper defers its consent setup to the main looper. Nothing exists until
 * the looper runs; after that, the consent service locator holds the activity, and
 * FadsWrapperState holds the ad unit and the delegate. A second initialize keeps the same locator
 * but records the new ad unit.
 */
package com.almedex.fadskit.sdk.cmp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.almedex.fadskit.sdk.api.FAdsKitConsentDelegate;
import com.almedex.fadskit.sdk.cmp.injection.CmpServiceLocator;
import com.almedex.fadskit.sdk.initialization.FadsWrapperState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FadsKitCmpWrapperTest {
    @Test
    public void consentCallsRunOnTheMainThreadAndStartTheConsentSdkOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The delegate needs no overrides here; the test only checks that this exact instance is
        // stored.
        FAdsKitConsentDelegate delegate = new FAdsKitConsentDelegate() { };
        FadsKitCmpWrapper.FAdsKitConsentInitialize(activity, "consent_unit");
        FadsKitCmpWrapper.FAdsKitConsentSetDelegate(delegate);
        // Both calls above were only queued, so no locator exists yet.
        assertNull(CmpServiceLocator.Companion.getServiceLocator());

        shadowOf(Looper.getMainLooper()).idle();
        CmpServiceLocator locator = CmpServiceLocator.Companion.getServiceLocator();
        assertSame(activity, locator.getActivity());
        assertEquals("consent_unit", FadsWrapperState.readConsentAdUnit());
        assertSame(delegate, FadsWrapperState.readFAdsKitConsentDelegate());

        FadsKitCmpWrapper.FAdsKitConsentInitialize(activity, "second_unit");
        shadowOf(Looper.getMainLooper()).idle();
        // The same locator object shows that the consent SDK was not started a second time; only
        // the stored ad unit changes.
        assertSame(locator, CmpServiceLocator.Companion.getServiceLocator());
        assertEquals("second_unit", FadsWrapperState.readConsentAdUnit());
    }
}
