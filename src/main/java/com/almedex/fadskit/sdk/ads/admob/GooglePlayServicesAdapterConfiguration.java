/*
 * Bridges the mediation layer to the Google Mobile Ads SDK. initializeNetwork starts the SDK,
 * reports to the listener when it finishes or throws, and saves an optional "rdp" value from the
 * init data in static state. The banner and interstitial adapters pass every request builder
 * through forwardNpaIfSet. That method reads consent flags from the service locator's repository
 * and attaches them, with the saved rdp value, as AdMob network extras.
 */
package com.almedex.fadskit.sdk.ads.admob;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration;
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class GooglePlayServicesAdapterConfiguration extends FadsBaseAdapterConfiguration {

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return "21.0.0";
    }

    /**
     * Static, so every request built after initializeNetwork stored it picks it up; within this
     * class it is only reassigned, never cleared.
     */
    @Nullable
    private static Bundle rdpBundle = null;

    /**
     * Adds "npa" = "1" as AdMob network extras when the user opted out under CCPA, or when GDPR
     * applies without consent, and the "rdp" value given at initialization. Without either the
     * builder is left unchanged. The same builder is returned, so callers may ignore the result.
     */
    public static AdRequest.Builder forwardNpaIfSet(final AdRequest.Builder requestBuilder) {
        // Example: CCPA opt-out plus a stored rdp of "1" gives one bundle holding npa=1 and rdp=1.
        Bundle npaBundle = new Bundle();

        FadsKitServiceLocator fadsKitServiceLocator = FadsKitServiceLocator.Companion.getServiceLocator();
        // Without a service locator the consent flags are skipped, but rdp is still forwarded.
        if (fadsKitServiceLocator != null) {
            boolean isCcpaOptOut = fadsKitServiceLocator.fadsKitRepository().getBoolean("isCCPAisOptOut");
            boolean isGdprApply = fadsKitServiceLocator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisApply");
            boolean isGdprConsented = fadsKitServiceLocator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisConsented");
            if (isCcpaOptOut || (isGdprApply && !isGdprConsented)) {
                npaBundle.putString("npa", "1");
                LogManager.Companion.log(LogMessages.CONSENT_NETWORK.getText(), GooglePlayServicesAdapterConfiguration.class.getName(), "npa 1");
            }
        }

        if (rdpBundle != null) {
            npaBundle.putAll(rdpBundle);
        }

        if (!npaBundle.isEmpty()) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
        }

        return requestBuilder;
    }

    private static void setRdpBundle(final String rdpValue) {
        rdpBundle = new Bundle();
        rdpBundle.putString("rdp", rdpValue);
    }

    @Override
    public void initializeNetwork(@NonNull final Context context, @Nullable final Map<String, String> data, @NonNull final FadsOnNetworkInitializationFinishedListener listener) {
        // Locking the class serializes concurrent initializations, which share the static
        // rdpBundle.
        synchronized (GooglePlayServicesAdapterConfiguration.class) {
            try {
                MobileAds.disableMediationAdapterInitialization(context);
                // The callback fires asynchronously with the success name; the reported status is
                // not inspected.
                MobileAds.initialize(context.getApplicationContext(), initializationStatus ->
                        listener.onNetworkInitializationFinished(GooglePlayServicesAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION.name()));

                if (data != null
                        && !data.isEmpty()
                        && data.containsKey("rdp")) {
                    // Runs after initialize, so an exception there skips it and the error name is
                    // reported instead.
                    setRdpBundle(data.get("rdp"));
                }
            } catch (Exception e) {
                listener.onNetworkInitializationFinished(GooglePlayServicesAdapterConfiguration.class,
                        LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
            }
        }
    }

    @Nullable
    @Override
    public String getBidding(@Nullable Context context) {
        return null;
    }
}
