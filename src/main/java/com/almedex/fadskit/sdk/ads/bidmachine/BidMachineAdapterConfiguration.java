/*
 * Starts the BidMachine SDK from a configuration map and reports the outcome to a
 * FadsOnNetworkInitializationFinishedListener. initializeNetwork needs a "sellerID" entry and a
 * service locator. It copies the kit's log flag and GDPR flags into BidMachine's global settings
 * before calling BidMachine.initialize, so those settings are in place before the SDK starts.
 * Every path ends in a listener call: error results right away, and success later from the SDK
 * callback.
 */
package com.almedex.fadskit.sdk.ads.bidmachine;

import android.content.Context;

import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration;
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogMessages;

import io.bidmachine.BidMachine;
import io.bidmachine.InitializationCallback;

import java.util.Map;

public class BidMachineAdapterConfiguration extends FadsBaseAdapterConfiguration {

    /**
     * BidMachine initialization method. Should be called before loading Ad.
     */
    @Override
    public void initializeNetwork(Context context,
                                  Map<String, String> configuration,
                                  FadsOnNetworkInitializationFinishedListener listenerFads) {
        // A null map or a missing "sellerID" key ends in the error result; the seller ID is passed
        // unchanged to BidMachine.initialize.
        if (configuration != null && configuration.containsKey("sellerID")) {
            FadsKitServiceLocator serviceLocator = FadsKitServiceLocator.Companion.getServiceLocator();
            if (serviceLocator != null) {
                // One log flag drives both SDK logging and test mode, so turning on kit logs also
                // puts BidMachine into test mode.
                if (serviceLocator.fadsKitRepository().isLogEnabled()) {
                    BidMachine.setLoggingEnabled(true);
                    BidMachine.setTestMode(true);
                } else {
                    BidMachine.setLoggingEnabled(false);
                    BidMachine.setTestMode(false);
                }
                // GDPR settings are applied only when both stored flags are true; if either is
                // false nothing is set here and BidMachine keeps its own values.
                if (serviceLocator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisApply") && serviceLocator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisConsented")) {
                    BidMachine.setSubjectToGDPR(Boolean.TRUE);
                    BidMachine.setConsentConfig(true, null);
                }

                // Success is reported only from onInitialized, after the SDK finishes, with the
                // ADAPTER_CONFIGURATION name as its message.
                BidMachine.initialize(context, configuration.get("sellerID"), new InitializationCallback() {
                    @Override
                    public void onInitialized() {
                        listenerFads.onNetworkInitializationFinished(BidMachineAdapterConfiguration.class,
                                LogMessages.ADAPTER_CONFIGURATION.name());
                    }

                });
            } else {
                listenerFads.onNetworkInitializationFinished(BidMachineAdapterConfiguration.class,
                        LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
            }
        } else {
            listenerFads.onNetworkInitializationFinished(BidMachineAdapterConfiguration.class,
                    LogMessages.ADAPTER_CONFIGURATION_ERROR.name());
        }

    }

    /**
     * Getter for BidMachine SDK version.
     */
    @Override
    public String getNetworkSdkVersion() {
        return "1.9.10";
    }

    /**
     * No bidding token is supplied for this network.
     */
    @Override
    public String getBidding(Context context) {
        return null;
    }

}
