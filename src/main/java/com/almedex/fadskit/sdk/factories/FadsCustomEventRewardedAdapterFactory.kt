/*
 * Builds rewarded ad objects: a custom event rewarded ad created by reflection through its empty
 * constructor, or an adapter that holds a class name, both extras maps and a task executor.
 */
package com.almedex.fadskit.sdk.factories

import androidx.annotation.MainThread
import com.almedex.fadskit.sdk.common.TaskExecutor
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAd
import com.almedex.fadskit.sdk.rewardedvideo.FadsCustomEventRewardedAdapter
import java.lang.reflect.InvocationTargetException

class FadsCustomEventRewardedAdapterFactory {

    companion object {
        @MainThread
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun create(customEventClassName: String): FadsCustomEventRewardedAd {
            return FadsKitReflection.instantiateClassWithEmptyConstructor(
                customEventClassName,
                FadsCustomEventRewardedAd::class.java
            )
        }

        @MainThread
        fun create(
            className: String,
            localExtras: Map<String, Any>,
            serverExtras: Map<String, String>,
            taskExecutor: TaskExecutor
        ): FadsCustomEventRewardedAdapter {
            // Returns a new adapter on each call; the named class is not loaded here.
            return FadsCustomEventRewardedAdapter(className, localExtras, serverExtras, taskExecutor)
        }
    }
}
