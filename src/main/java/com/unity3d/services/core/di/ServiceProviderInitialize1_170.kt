/*
 * Builds LegacyLoadUseCase from seven registry lookups: the "main_dispatcher" coroutine
 * dispatcher, the Load use case, diagnostics, initialization state and awaiting, and the session
 * and ad repositories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AwaitInitialization
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyLoadUseCase
import com.unity3d.ads.core.domain.Load
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Only the registry is kept, and dependencies are resolved at invoke time rather than at
 * construction. The registry can therefore be filled after this factory is created, as long as
 * that happens before it is called.
 */
internal class ServiceProviderInitialize1_170(
    private val registry: ServicesRegistry
) : Lambda<LegacyLoadUseCase>(0), () -> LegacyLoadUseCase {

    /**
     * Unlike the GetAdPlayer factory, this one takes the dispatcher qualified "main_dispatcher",
     * and it comes first in the argument list.
     */
    override fun invoke(): LegacyLoadUseCase {
        return LegacyLoadUseCase(
            registry.resolveService(ServiceKey("main_dispatcher", CoroutineDispatcher::class)),
            registry.resolveService(ServiceKey(id = "", Load::class)),
            registry.resolveService(ServiceKey(id = "", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey(id = "", GetInitializationState::class)),
            registry.resolveService(ServiceKey(id = "", AwaitInitialization::class)),
            registry.resolveService(ServiceKey(id = "", SessionRepository::class)),
            registry.resolveService(ServiceKey(id = "", AdRepository::class)),
        )
    }
}
