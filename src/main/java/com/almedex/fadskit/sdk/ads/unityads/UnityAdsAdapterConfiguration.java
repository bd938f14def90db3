/*
 * Starts the Unity Ads SDK for the ad framework and exposes its bidding token and SDK version.
 * initializeNetwork runs under a lock on the class object. It first reports success if Unity Ads
 * is already initialized. Otherwise it requires a configuration map with a non-empty gameId and
 * hands the map to UnityRouter.initUnityAds. Each path reports success, a configuration error or
 * the exception text to the supplied listener. Debug mode is switched on afterwards if the service
 * locator reports logging enabled.
 */
package com.almedex.fadskit.sdk.ads.unityads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.baseadapters.FadsBaseAdapterConfiguration;
import com.almedex.fadskit.sdk.baseadapters.FadsOnNetworkInitializationFinishedListener;
import com.almedex.fadskit.sdk.injection.FadsKitServiceLocator;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.Map;

public class UnityAdsAdapterConfiguration extends FadsBaseAdapterConfiguration {
    private final static String ADAPTER_NAME = UnityAdsAdapterConfiguration.class.getSimpleName();

    @Nullable
    @Override
    public String getBidding(Context context) {
        // Returned as-is from Unity Ads, so callers must handle a null token.
        return UnityAds.getToken();
    }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public void initializeNetwork(Context context, @Nullable Map<String, String> configuration, FadsOnNetworkInitializationFinishedListener listenerFads) {
        // Locking on the class object makes calls from any instance run one at a time, so one
        // caller's checks and init call finish before another's begin.
        synchronized (UnityAdsAdapterConfiguration.class) {
            try {
                if (UnityAds.isInitialized()) {
                    LogManager.Companion.log(ADAPTER_NAME + " Unity Ads already initialized. Not attempting to reinitialize.");
                    // An already initialized SDK counts as success, so repeat calls still complete
                    // the listener.
                    listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
                    return;
                }
                if (configuration == null) {
                    LogManager.Companion.log(ADAPTER_NAME + " Unity Ads initialization failed. Configuration is null." +
                            "Note that initialization on the first app launch is a no-op. It will attempt again on first ad request.");
                    listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
                    return;
                }

                // Only gameId is validated here, but the whole map is passed on to UnityRouter.
                String gameId = configuration.get("gameId");

                if (gameId == null || gameId.isEmpty()) {
                    LogManager.Companion.log(ADAPTER_NAME + "Unity Ads initialization failed. Parameter gameId is missing or entered incorrectly " +
                            "in the Unity Ads network configuration.");
                    listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
                    return;
                }

        // The framework listener is completed from these Unity callbacks, not when this call
        // returns.
        UnityRouter.initUnityAds(configuration, context, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText());
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                if(s!=null){
                    LogManager.Companion.log(ADAPTER_NAME +  "Unity Ads initialization failed with error: " + s);
                }
                listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, LogMessages.ADAPTER_CONFIGURATION_ERROR.getText());
            }
        });
            } catch (Exception e) {
                // Any exception from the checks or the router is reported with its own text
                // instead of a LogMessages value, and execution falls through to the debug-mode
                // step.
                listenerFads.onNetworkInitializationFinished(UnityAdsAdapterConfiguration.class, e.toString());
            }

            // Reached only after an init attempt or an exception, because each early return inside
            // the try leaves the method before this point.
            FadsKitServiceLocator serviceLOcator = FadsKitServiceLocator.Companion.getServiceLocator();
            if (serviceLOcator!=null && serviceLOcator.fadsKitRepository().isLogEnabled()) {
                UnityAds.setDebugMode(true);
            }
        }
    }
}
