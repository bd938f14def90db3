/*
 * Configures and starts the DraraTix SDK from the server config and the kit repository. The method
 * sets debug logging, picks a user id, derives GDPR consent and reads the distributor and
 * placement names, then initializes the singleton unless it is already initializing or
 * initialized. Every path notifies the listener with the success text, including an empty config,
 * a failed initialization and a caught exception, so the kit always sees the network as finished.
 * Bidding tokens and the SDK version are not provided.
 */
package com.almedex.fadskit.sdk.ads.hypermx;

import android.content.Context;

import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration;
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.core.DraraTixState;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.util.Map;

class DraraTixAdapterConfiguration extends FadsBaseAdapterConfiguration {
    @Override
    public void initializeNetwork(Context context, Map<String, String> config, FadsOnNetworkInitializationFinishedListener listener) {
        try {
            // A null or empty config notifies the listener and returns, so completion is still
            // reported.
            if ((config == null) || config.isEmpty()) {
                listener.onNetworkInitializationFinished(DraraTixAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
                return;
            }
            // Consent stays UNKNOWN unless a locator exists and the GDPR flag
            // "fAdsKitSetGDPRisApply" is set. In that case "fAdsKitSetGDPRisConsented" chooses
            // between given and declined.
            ConsentStatus consent = ConsentStatus.CONSENT_STATUS_UNKNOWN;
            FadsKitServiceLocator locator = FadsKitServiceLocator.Companion.getServiceLocator();
            // Without a locator, the user id stays empty and debug logging is left unchanged.
            String userId = "";
            if (locator != null) {
                if (locator.fadsKitRepository().isLogEnabled()) {
                    DraraTixLog.enableDebugLogs(true);
                } else {
                    DraraTixLog.enableDebugLogs(false);
                }

                if (config.containsKey("userId")) {
                    // A userId in the config takes precedence over the repository's unique id,
                    // even when the config maps that key to null.
                    userId = config.get("userId");
                } else {
                    userId = locator.fadsKitRepository().getUniqueID();
                }

                if (locator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisApply")) {
                    consent = locator.fadsKitRepository().getBoolean("fAdsKitSetGDPRisConsented") ? ConsentStatus.CONSENT_GIVEN : ConsentStatus.CONSENT_DECLINED;
                }
            }

            // A missing distributorId or placementName leaves the empty default, which is passed
            // on as it is.
            String distributorId = "";
            String placementName = "";
            if(config.containsKey("distributorId")) {
                distributorId = config.get("distributorId");
            }
            if(config.containsKey("placementName")) {
                placementName = config.get("placementName");
            }

            // These effectively final copies exist so that the anonymous listener below can
            // capture them for its failure log.
            final String finalPlacementName = placementName;
            DraraTix draraTix = DraraTix.INSTANCE;
            // Initialization is skipped while DraraTix is already initializing or complete. In that
            // case the listener is notified directly from this method.
            if ((draraTix.getInitializationState() != DraraTixState.INITIALIZATION_COMPLETE) && (draraTix.getInitializationState() != DraraTixState.INITIALIZING)) {
                String finalUserId = userId;
                String finalDistributorId = distributorId;
                draraTix.initialize(context, distributorId, userId, consent, new DraraTixIf.DraraTixInitializationListener() {
                    @Override
                    public void initializationComplete() {
                        listener.onNetworkInitializationFinished(DraraTixAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());

                    }

                    @Override
                    public void initializationFailed() {
                        // The failure is logged with the ids that were used, but the listener
                        // still receives the success text, so the kit proceeds as if the network
                        // were ready.
                        LogManager.Companion.log(LogMessages.ADAPTER_CONFIGURATION_ERROR.getText(), this.getClass(), finalDistributorId, finalUserId, finalPlacementName);
                        listener.onNetworkInitializationFinished(DraraTixAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
                    }
                });
            } else {
                listener.onNetworkInitializationFinished(DraraTixAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
            }
        } catch (Exception e) {
            // Any exception during setup is also reported as a finished initialization with the
            // success text.
            listener.onNetworkInitializationFinished(DraraTixAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
        }
    }

    @Override
    public String getBidding(Context context) {
        // No bidding token is offered for this network.
        return null;
    }

    @Override
    public String getNetworkSdkVersion() {
        return null;
    }
}
