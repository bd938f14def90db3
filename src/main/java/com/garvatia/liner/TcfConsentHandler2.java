/*
 * Implements the TCF consent dialog wrapper on top of ConsentController, passing listener events
 * back into TcfConsentManager. requestConsent stores a resume callback, registers the listener and
 * starts async init. The listener then records status, stores consent info or runs the resume
 * callback. showConsentForm stores a closing callback and either loads the form or runs that
 * callback at once, depending on the stored consent status.
 */
package com.garvatia.liner;

import android.app.Activity;

import androidx.annotation.NonNull;

import ads.tcf.TcfConsentData;
import app.analytics.TypedValue;
import app.consent3.ConsentController;
import app.game2.GfxUtil;
import consent.ConsentListener;

import java.util.HashMap;

class TcfConsentHandler2 implements TcfConsentManager.ConsentDialogWrapper {
    @Override
    public void showConsentForm(Activity act, boolean force, Runnable c) {
        // Stored first so both the load path and the immediate paths below can run it through
        // TcfConsentManager.
        TcfConsentManager.setClosingCallback(c);

        HashMap<String, TypedValue> params = TcfConsentManager.buildConsentParams(act, TcfConsentManager.TcfStatus.TCF_XCMP.toString(), TcfConsentManager.getConsentInfo());

        if (TcfConsentManager.getConsentInfo() != null) {
            // Only status 2 tracks ad_tcf_show and loads the form. Any other status, or missing
            // info, closes at once.
            if (TcfConsentManager.getConsentInfo().getConsentStatus() == 2) {
                AnalyticsTracker.trackEvent("ad_tcf_show", params, AnalyticsTracker.TrackTarget.ALL);
                ConsentController.loadConsentInfo(act);
            } else { //run closing callback
                TcfConsentManager.runClosingCallback();
            }
        } else { //run closing callback
            TcfConsentManager.runClosingCallback();
        }
    }

    @Override
    public void requestConsent(Activity act, boolean force, Runnable c) {
        // The resume callback is held by TcfConsentManager. In this listener only onConsentError
        // runs it directly.
        TcfConsentManager.setResumeCallback(c);

        ConsentController.setCallbackOnMain(createTcfListener(act));
        // The three empty strings are passed as given, along with the force flag.
        ConsentController.initAsync(act, force, "", "", "");
    }

    @Override
    public void openPrivacyOptions(Activity act) {
        ConsentController.showPrivacyOptions(act);
    }

    private ConsentListener createTcfListener(final Activity act){
        return new ConsentListener() {
            @Override
            public void onConsentReset(@NonNull TcfConsentData consent) {
                // Reset, denied and granted all record the status with false. Only
                // onConsentDismissed passes true.
                TcfConsentManager.recordConsentStatus(act, consent, TcfConsentManager.TcfStatus.TCF_XCMP, false);
            }

            @Override
            public void onConsentDenied(@NonNull TcfConsentData consent) {
                TcfConsentManager.recordConsentStatus(act, consent, TcfConsentManager.TcfStatus.TCF_XCMP, false);
            }

            @Override
            public void onConsentShown(@NonNull TcfConsentData consent) {
                // Stores the info, tracks and loads, the same as showConsentForm does for status 2.
                TcfConsentManager.setConsentInfo(consent);
                AnalyticsTracker.trackEvent("ad_tcf_show",
                        TcfConsentManager.buildConsentParams(act,
                                TcfConsentManager.TcfStatus.TCF_XCMP.toString(),
                                consent),
                        AnalyticsTracker.TrackTarget.ALL);
                ConsentController.loadConsentInfo(act);
            }

            @Override
            public void onConsentDismissed(@NonNull TcfConsentData consent) {
                TcfConsentManager.recordConsentStatus(act, consent, TcfConsentManager.TcfStatus.TCF_XCMP, true);
            }

            @Override
            public void onConsentGranted(@NonNull TcfConsentData consent) {
                GfxUtil.logMessage("FAdsTCFConsentStatusOnFailure: " + consent);
                TcfConsentManager.recordConsentStatus(act, consent, TcfConsentManager.TcfStatus.TCF_XCMP, false);
            }

            @Override
            public void onConsentError(@NonNull TcfConsentData consent) {
                // Stores the data before resuming so the resumed flow sees the latest consent
                // info.
                TcfConsentManager.setConsentInfo(consent);
                TcfConsentManager.runResumeCallback();
            }

            @Override
            public void onConsentLoaded(@NonNull TcfConsentData consent) {
                // Only stores the data, with no tracking and no callback.
                TcfConsentManager.setConsentInfo(consent);
            }
        };
    }
}
