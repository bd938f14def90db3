/*
 * Creates a TriggerInitializeListener whose only dependency is the k0_2 registered under
 * "main_dispatcher", the same key that LegacyShowUseCase's provider requests.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.TriggerInitializeListener
import q8.k0_2

internal class ServiceProviderInitialize118(private val registry: ServicesRegistry) : Function0<TriggerInitializeListener> {
    override fun invoke(): TriggerInitializeListener {
        return TriggerInitializeListener(
            dispatchers = registry.resolveService(
                ServiceKey(
                    "main_dispatcher",
                    k0_2::class
                )
            ) as k0_2,
        )
    }
}
