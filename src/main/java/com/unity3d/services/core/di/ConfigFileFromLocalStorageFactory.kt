/*
 * Creates a ConfigFileFromLocalStorage task each time it is invoked, handing it the
 * ISDKDispatchers resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.ConfigFileFromLocalStorage

internal class ConfigFileFromLocalStorageFactory(private val registry: ServicesRegistry): () -> ConfigFileFromLocalStorage {
    override fun invoke(): ConfigFileFromLocalStorage = ConfigFileFromLocalStorage(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
    )
}
