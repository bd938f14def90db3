/*
 * Supplies a new InitializeStateComplete on each call, constructed with the ISDKDispatchers
 * resolved from the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import com.unity3d.services.core.domain.task.InitializeStateComplete

internal class InitializeStateCompleteFactory(private val registry: ServicesRegistry): () -> InitializeStateComplete {
    override fun invoke(): InitializeStateComplete = InitializeStateComplete(
        registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
    )
}
