/*
 * Provides the CoroutineTimer service as a CommonCoroutineTimer bound to the dispatcher under
 * "default_dispatcher", the same qualifier the GetAdPlayer factory uses.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.utils.CommonCoroutineTimer
import com.unity3d.ads.core.utils.CoroutineTimer
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_174(
    private val registry: ServicesRegistry
) : Lambda<CoroutineTimer>(0), () -> CoroutineTimer {

    override fun invoke(): CoroutineTimer {
        return CommonCoroutineTimer(
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)),
        )
    }
}
