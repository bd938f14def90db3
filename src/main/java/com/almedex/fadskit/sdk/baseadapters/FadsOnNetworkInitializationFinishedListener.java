package com.almedex.fadskit.sdk.baseadapters;

import androidx.annotation.NonNull;

/**
 * FadsAdaptersConfigurationManager passes the network name as the second argument.
 */
public interface FadsOnNetworkInitializationFinishedListener {

    /**
     * Event that is triggered when one of the networks has finished initialization.
     *
     * @param adapterConfigurationClass - adapter configuration class of the network
     */
    void onNetworkInitializationFinished(@NonNull Class<? extends FadsAdapterConfiguration> adapterConfigurationClass,
                                         String version);

}
