/*
 * Exposes UnityAdsModule.mainDispatcher as a zero-argument factory; it needs only the module, not
 * the registry.
 */
package com.unity3d.services.core.di

import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_2(
    private val module: UnityAdsModule,
) : Lambda<CoroutineDispatcher>(0), () -> CoroutineDispatcher {

    override fun invoke(): CoroutineDispatcher {
        return module.mainDispatcher()
    }
}
