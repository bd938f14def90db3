/*
 * Creates InitializeStateNetworkError with the ISDKDispatchers service taken from the registry;
 * resolution happens on each invoke, not when the factory is built.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateNetworkError
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_171(
    private val registry: ServicesRegistry
) : Lambda<InitializeStateNetworkError>(0), () -> InitializeStateNetworkError {

    override fun invoke(): InitializeStateNetworkError {
        return InitializeStateNetworkError(
            registry.resolveService(ServiceKey(id = "", ISDKDispatchers::class)),
        )
    }
}
