/*
 * Drives the TCF consent flow through TcfManager and reports its outcomes to TcfConsentManager and
 * analytics. requestConsent installs a listener before initializing TcfManager, and that
 * listener's callbacks store consent data, record statuses or resume the caller. showConsentForm
 * depends on consent data stored by those callbacks and either reopens the form or runs the
 * closing callback at once.
 */
package com.garvatia.liner;

import android.app.Activity;

import androidx.annotation.NonNull;

import consent.ConsentListener;
import consent.TcfManager;
import app.game2.GfxUtil;
import ads.tcf.TcfConsentData;

/**
 * This implements the consent dialog using TcfManager. State and callbacks are kept in
 * TcfConsentManager, which lets the runnables be triggered later.
 */
class TcfConsentHandler implements TcfConsentManager.ConsentDialogWrapper {
    @Override
    public void showConsentForm(Activity activity, boolean takePrioritySpeed, Runnable closingRun) {
        // The callback is stored before any branch, so each path below can run it through
        // TcfConsentManager.
        TcfConsentManager.setClosingCallback(closingRun);
        if (TcfConsentManager.getConsentInfo() != null) {
            // Only status 2 tracks ad_tcf_show and requests a consent update; with any other
            // status, or no consent data yet, the closing callback runs immediately.
            if (TcfConsentManager.getConsentInfo().getConsentStatus() == 2) {
                AnalyticsTracker.trackEvent("ad_tcf_show",
                        TcfConsentManager.buildConsentParams(activity, TcfConsentManager.TcfStatus.TCF_GOOGLE.toString(), TcfConsentManager.getConsentInfo()),
                        AnalyticsTracker.TrackTarget.ALL);
                TcfManager.requestConsentUpdate(activity);
            } else {
                TcfConsentManager.runClosingCallback();
            }
        } else {
            TcfConsentManager.runClosingCallback();
        }
    }

    @Override
    public void requestConsent(Activity activity, boolean takePrioritySpeed, Runnable resumeRun) {
        TcfConsentManager.setResumeCallback(resumeRun);
        // The delegate is set before initialize so no callback from initialization is missed.
        TcfManager.setDelegateOnMain(createConsentCallback(activity));
        TcfManager.initialize(activity, takePrioritySpeed);
    }

    private ConsentListener createConsentCallback(Activity activity) {
        return new ConsentListener() {
            @Override
            public void onConsentShown(@NonNull TcfConsentData consentInformation) {
                TcfConsentManager.setConsentInfo(consentInformation);
                AnalyticsTracker.trackEvent("ad_tcf_show",
                        TcfConsentManager.buildConsentParams(activity, TcfConsentManager.TcfStatus.TCF_GOOGLE.toString(), consentInformation),
                        AnalyticsTracker.TrackTarget.ALL);
                TcfManager.requestConsentUpdate(activity);
            }

            @Override
            public void onConsentDismissed(@NonNull TcfConsentData consentInformation) {
                // Dismissal is the only outcome recorded with true; reset, denied and granted
                // record false.
                TcfConsentManager.recordConsentStatus(activity, consentInformation, TcfConsentManager.TcfStatus.TCF_GOOGLE, true);
            }

            @Override
            public void onConsentLoaded(@NonNull TcfConsentData consentInformation) {
                // Loading only stores the data that showConsentForm later checks.
                TcfConsentManager.setConsentInfo(consentInformation);
            }

            @Override
            public void onConsentReset(@NonNull TcfConsentData consentInformation) {
                TcfConsentManager.recordConsentStatus(activity, consentInformation, TcfConsentManager.TcfStatus.TCF_GOOGLE, false);
            }

            @Override
            public void onConsentError(@NonNull TcfConsentData consentInformation) {
                TcfConsentManager.setConsentInfo(consentInformation);
                // On error the caller is resumed directly after the data is stored, without
                // recording a status.
                TcfConsentManager.runResumeCallback();
            }

            @Override
            public void onConsentDenied(@NonNull TcfConsentData consentInformation) {
                GfxUtil.logMessage("FAdsTCFConsentNotApplied: " + consentInformation);
                TcfConsentManager.recordConsentStatus(activity, consentInformation, TcfConsentManager.TcfStatus.TCF_GOOGLE, false);
            }

            @Override
            public void onConsentGranted(@NonNull TcfConsentData consentInformation) {
                GfxUtil.logMessage("FAdsTCFConsentStatusOnFailure: " + consentInformation);
                TcfConsentManager.recordConsentStatus(activity, consentInformation, TcfConsentManager.TcfStatus.TCF_GOOGLE, false);
            }
        };
    }

    @Override
    public void openPrivacyOptions(Activity activity) {
        // Delegates entirely to TcfManager.
        TcfManager.showPrivacyOptionsForm(activity);
    }
}
