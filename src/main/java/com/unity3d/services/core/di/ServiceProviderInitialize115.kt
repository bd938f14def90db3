/*
 * Builds a LegacyShowUseCase by resolving each of its seven collaborators from the services
 * registry and passing them in as named constructor arguments.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyShowUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.Show
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import q8.k0_2

/**
 * Only the registry is stored here; no lookup happens until invoke runs, so every dependency is
 * resolved when the use case is built, not when the provider is created.
 */
internal class ServiceProviderInitialize115(private val registry: ServicesRegistry) : Function0<LegacyShowUseCase> {
    override fun invoke(): LegacyShowUseCase {
        // Named arguments are evaluated in the order they are written, so the k0_2 keyed
        // "main_dispatcher" is resolved first and SessionRepository last; each `as` cast throws
        // ClassCastException if the registry returns an object of another type.
        return LegacyShowUseCase(
            dispatchers = registry.resolveService(
                ServiceKey(
                    "main_dispatcher",
                    k0_2::class
                )
            ) as k0_2,
            show = registry.resolveService(ServiceKey("", Show::class)) as Show,
            adsRepository = registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository,
            sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            getOperativeEventApi = registry.resolveService(ServiceKey("", GetOperativeEventApi::class)) as GetOperativeEventApi,
            getInitializationState = registry.resolveService(ServiceKey("", GetInitializationState::class)) as GetInitializationState,
            sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        )
    }
}
