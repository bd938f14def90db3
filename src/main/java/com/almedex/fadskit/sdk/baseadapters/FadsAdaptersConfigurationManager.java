/*
 * Tracks which adapter configuration classes are loadable, caches initialized adapter
 * configurations by network name, and serves bidding tokens from that cache. initialize stores two
 * listeners, logs the input and schedules an AdapterConfigInitializationManager on the executor's
 * background thread, passing this object as the manager's listener. The manager reports back
 * through onAdapterConfigurationsInitialized, which merges results into the cache and notifies the
 * SDK listener before clearing it. Per-network completion arrives through
 * onNetworkInitializationFinished, which records the class name and forwards the event.
 * isAdapterCalledForInit and refreshToken read the shared synchronized collections, so initialize
 * must run first for them to find anything.
 */
package com.almedex.fadskit.sdk.baseadapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almedex.fadskit.sdk.ads.CheckThatClassExists;
import com.almedex.fadskit.sdk.common.TaskExecutor;
import com.almedex.fadskit.sdk.logs.LogManager;
import com.almedex.fadskit.sdk.logs.LogMessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

public class FadsAdaptersConfigurationManager implements FadsAdapterConfInitializationListener {
    /**
     * Holds names of adapter classes confirmed loadable; only addClassIfExists writes to it, and
     * duplicate names collapse into one entry.
     */
    private final Set<String> adaptersConfigurationNameSDK = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keyed by network name and written from the initialization callback while public methods read
     * it, hence the synchronized wrapper.
     */
    private final Map<String, FadsAdapterConfiguration> adaptersConfigurationSDK =
            Collections.synchronizedMap(new HashMap<>());
    @Nullable
    private FadsAdapterConfigSdkInitializationListener sdkInitializationListener;
    @Nullable
    private FadsOnNetworkInitializationFinishedListener finishedListener;

    /**
     * A name is added only when CheckThatClassExists reports it loadable; otherwise it is logged
     * and dropped.
     */
    private void addClassIfExists(@NonNull String adapterName) {
        boolean classExists = CheckThatClassExists.checkThatClassExists(adapterName);
        if (classExists) {
            adaptersConfigurationNameSDK.add(adapterName);
        } else {
            LogManager.Companion.log(LogMessages.SDK_INITIALIZATION_NO_CLASS_FOUND_ERROR.getText(), adapterName);
        }
    }

    /**
     * manager.doInBackground runs later on the executor's thread, so this try only catches
     * failures raised while scheduling, not inside the task. A null executor logs the manager
     * instead of running it.
     */
    private void runTaskInNewThreadAndReturnInMain(TaskExecutor executor, AdapterConfigInitializationManager manager) {
        try {
            if (executor != null) {
                executor.runOnBackgroundThread(() -> {
                    manager.doInBackground((listener, configurations) -> {
                        // Forwards the finished batch to the listener the manager supplies, which
                        // is this object when called from initialize.
                        listener.onAdapterConfigurationsInitialized((Map<String, FadsAdapterConfiguration>) configurations);
                        return Unit.INSTANCE;
                    });
                    return Unit.INSTANCE;
                });
            } else {
                LogManager.Companion.log(LogMessages.ADAPTER_INITIALIZATION_ERROR.getText(), manager.toString());
            }
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.ADAPTER_INITIALIZATION_ERROR.getText(),
                    e.getLocalizedMessage());
        }
    }

    /**
     * Each name goes through the class check; an empty set changes nothing.
     */
    public void adaptersConfigurationNameSDK(Set<String> adaptersConfigurationNameSDK) {
        for (String item : adaptersConfigurationNameSDK) {
            addClassIfExists(item);
        }
    }

    public void initialize(
            @NonNull Context context,
            @NonNull TaskExecutor taskExecutor,
            @NonNull Set<String> adaptersConfig,
            @NonNull Map<String, Map<String, String>> customParams,
            @NonNull FadsAdapterConfigSdkInitializationListener listenerSdk,
            @NonNull FadsOnNetworkInitializationFinishedListener listener
    ) {
        // Both listeners are stored before scheduling because the background callbacks read these
        // fields.
        this.sdkInitializationListener = listenerSdk;
        this.finishedListener = listener;
        LogManager.Companion.log(LogMessages.GLOBAL_ADAPTER_CONFIGURATION.getText(), adaptersConfig, customParams);
        runTaskInNewThreadAndReturnInMain(
                taskExecutor,
                new AdapterConfigInitializationManager(
                        context, taskExecutor, adaptersConfig, customParams, this
                )
        );
    }

    /**
     * True only for names accepted earlier by addClassIfExists.
     */
    public synchronized boolean isAdapterCalledForInit(String nameClass) {
        LogManager.Companion.log(LogMessages.ADAPTER_INITIALIZED_ALREADY.getText(),
                nameClass, adaptersConfigurationNameSDK.contains(nameClass));
        return adaptersConfigurationNameSDK.contains(nameClass);
    }

    @Override
    public void onAdapterConfigurationsInitialized(
            @NonNull Map<String, FadsAdapterConfiguration> adapterConfigurations) {
        try {
            // A local copy keeps the null check and the call on the same reference even if the
            // field is cleared meanwhile.
            FadsAdapterConfigSdkInitializationListener listener = sdkInitializationListener;
            if (adapterConfigurations != null) {
                for (String name : adapterConfigurations.keySet()) {
                    // The first configuration cached for a name wins; a later batch carrying the
                    // same name does not replace it.
                    if (!adaptersConfigurationSDK.containsKey(name)) {
                        adaptersConfigurationSDK.put(name, adapterConfigurations.get(name));
                    }
                }
            }
            if (listener != null) {
                listener.onInitializationFinished(adapterConfigurations);
                // Clearing makes the listener fire for the first batch only; later batches log the
                // listener error instead.
                sdkInitializationListener = null;
            } else {
                LogManager.Companion.log(LogMessages.SDK_INITIALIZATION_LISTENER_ERROR.getText());
            }
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.SDK_INITIALIZATION_LISTENER_ERROR.getText(), e.getLocalizedMessage());
        }

    }

    @Override
    public void onNetworkInitializationFinished(@NonNull Class<? extends FadsAdapterConfiguration> adapterConfigClass, @NonNull String networkName) {
        // Without a finished listener, the class name is not recorded and only the success message
        // is logged.
        if (finishedListener != null) {
            String canonicalName = adapterConfigClass.getCanonicalName();
            // getCanonicalName is null for anonymous and local classes, so those are logged rather
            // than checked.
            if (canonicalName != null) {
                addClassIfExists(canonicalName);
            } else {
                LogManager.Companion.log(LogMessages.SDK_INITIALIZATION_NO_CLASS_FOUND_ERROR.getText(), canonicalName);
            }
            finishedListener.onNetworkInitializationFinished(adapterConfigClass, networkName);
        }
        LogManager.Companion.log(LogMessages.ADAPTER_INITIALIZATION_SUCCESS.getText(),
                adapterConfigClass, networkName);
    }

    @Nullable
    public synchronized String refreshToken(@Nullable Context context, String netWorkName) {
        try {
            FadsAdapterConfiguration config;
            // Returns null when context is null, the network has no cached configuration, or
            // getBidding throws.
            if (context != null && adaptersConfigurationSDK.containsKey(netWorkName)) {
                config = adaptersConfigurationSDK.get(netWorkName);
                return config.getBidding(context);
            }
        } catch (Exception e) {
            LogManager.Companion.log(LogMessages.REFRESH_TOKEN_ERROR_MAIN_ADAPTER.getText(), e.getLocalizedMessage());
        }
        return null;
    }

}
