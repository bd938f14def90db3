/*
 * Builds banner ad objects: either a custom event banner instantiated by reflection from a class
 * name, or an adapter that wraps a class name, both extras maps and a task executor.
 */
package com.almedex.fadskit.sdk.factories

import androidx.annotation.MainThread
import com.almedex.fadskit.sdk.banner.FadsCustomEventBanner
import com.almedex.fadskit.sdk.banner.FadsCustomEventBannerAdapter
import com.almedex.fadskit.sdk.common.TaskExecutor

/**
 * Used for creating banner ads adapters.
 */
class FadsCustomEventBannerAdapterFactory {

    companion object {
        /**
         * Loads the named banner class by reflection through its empty constructor.
         */
        @MainThread
        fun create(customEventClassName: String): FadsCustomEventBanner =
            FadsKitReflection.instantiateClassWithEmptyConstructor(customEventClassName, FadsCustomEventBanner::class.java)

        /**
         * Wraps the class name, local and server extras and executor in a new adapter on every
         * call; the named class is not loaded here.
         */
        @MainThread
        fun create(
            className: String,
            localExtras: Map<String, Any>,
            serverExtras: Map<String, String>,
            taskExecutor: TaskExecutor
        ): FadsCustomEventBannerAdapter? {
            return FadsCustomEventBannerAdapter(
                className,
                localExtras,
                serverExtras,
                taskExecutor
            )
        }
    }
}
