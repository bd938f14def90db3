/*
 * Builds interstitial ad objects: a custom event interstitial instantiated by reflection through
 * its empty constructor, or an adapter that holds a class name, both extras maps and a task
 * executor.
 */
package com.almedex.fadskit.sdk.factories

import androidx.annotation.MainThread
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitial
import com.almedex.fadskit.sdk.interstitial.FadsCustomEventInterstitialAdapter

/**
 * Used for creating interstitial ads adapters.
 */
class FadsCustomEventInterstitialAdapterFactory {

    companion object {
        /**
         * Loads the named interstitial class by reflection through its empty constructor.
         */
        @MainThread
        fun create(customEventClassName: String): FadsCustomEventInterstitial =
            FadsKitReflection.instantiateClassWithEmptyConstructor(customEventClassName, FadsCustomEventInterstitial::class.java)

        /**
         * Takes serverExtras before localExtras, the reverse of the banner and rewarded factories,
         * and passes them to the adapter constructor in local-then-server order.
         */
        @MainThread
        fun create(
            className: String,
            serverExtras: Map<String, String>,
            localExtras: Map<String, Any>,
            taskExecutor: TaskExecutor
        ): FadsCustomEventInterstitialAdapter {
            return FadsCustomEventInterstitialAdapter(className, localExtras, serverExtras, taskExecutor)
        }
    }
}
