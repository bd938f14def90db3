package com.almedex.fadskit.sdk.baseadapters;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Told when each network finishes initializing and when the adapter configurations are created.
 */
public interface FadsAdapterConfInitializationListener extends FadsOnNetworkInitializationFinishedListener {

    void onAdapterConfigurationsInitialized(@NonNull Map<String, FadsAdapterConfiguration> adapterConfigurations);
}
