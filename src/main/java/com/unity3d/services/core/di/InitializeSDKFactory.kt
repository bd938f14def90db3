/*
 * Wires the InitializeSDK task from nine services drawn from the ServicesRegistry: the
 * ISDKDispatchers, the ConfigFileFromLocalStorage task, and the seven InitializeState steps for
 * reset, error, config, create, load cache, load web and complete. ConfigFileFromLocalStorage,
 * InitializeStateConfig and InitializeStateComplete also have factories here, and each of those
 * resolves ISDKDispatchers from the same registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage
import com.unity3d.services.core.domain.task.InitializeSDK
import com.unity3d.services.core.domain.task.InitializeStateComplete
import com.unity3d.services.core.domain.task.InitializeStateConfig
import com.unity3d.services.core.domain.task.InitializeStateCreate
import com.unity3d.services.core.domain.task.InitializeStateError
import com.unity3d.services.core.domain.task.InitializeStateLoadCache
import com.unity3d.services.core.domain.task.InitializeStateLoadWeb
import com.unity3d.services.core.domain.task.InitializeStateReset

internal class InitializeSDKFactory(private val registry: ServicesRegistry): () -> InitializeSDK {
    /**
     * The constructor is called positionally, so each cast must line up with the parameter of that
     * type at the same position. Lookups run top to bottom, and the first failing resolution or
     * cast stops the rest.
     */
    override fun invoke(): InitializeSDK = InitializeSDK(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
        registry.resolveService(ServiceKey("", ConfigFileFromLocalStorage::class)) as ConfigFileFromLocalStorage,
        registry.resolveService(ServiceKey("", InitializeStateReset::class)) as InitializeStateReset,
        registry.resolveService(ServiceKey("", InitializeStateError::class)) as InitializeStateError,
        registry.resolveService(ServiceKey("", InitializeStateConfig::class)) as InitializeStateConfig,
        registry.resolveService(ServiceKey("", InitializeStateCreate::class)) as InitializeStateCreate,
        registry.resolveService(ServiceKey("", InitializeStateLoadCache::class)) as InitializeStateLoadCache,
        registry.resolveService(ServiceKey("", InitializeStateLoadWeb::class)) as InitializeStateLoadWeb,
        registry.resolveService(ServiceKey("", InitializeStateComplete::class)) as InitializeStateComplete
    )
}
