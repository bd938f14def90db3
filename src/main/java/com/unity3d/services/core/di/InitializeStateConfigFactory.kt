/*
 * Creates an InitializeStateConfig from the registry's ISDKDispatchers and
 * InitializeStateConfigWithLoader. The latter is a separate task type that this factory resolves
 * rather than builds, and a new config step is made on each invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateConfigWithLoader

internal class InitializeStateConfigFactory(private val registry: ServicesRegistry): () -> InitializeStateConfig {
    override fun invoke(): InitializeStateConfig = InitializeStateConfig(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("", InitializeStateConfigWithLoader::class)) as InitializeStateConfigWithLoader
    )
}
