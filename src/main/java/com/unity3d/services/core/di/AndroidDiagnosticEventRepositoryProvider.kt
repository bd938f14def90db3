/*
 * Creates the Android diagnostic event repository on demand, handing it a CoroutineTimer and the
 * diagnostic event request builder, both pulled from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AndroidDiagnosticEventRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest
import com.unity3d.ads.core.utils.CoroutineTimer

internal class AndroidDiagnosticEventRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> DiagnosticEventRepository {
    override fun invoke(): DiagnosticEventRepository {
        // Each call builds a new repository object.
        return AndroidDiagnosticEventRepository(
            registry.resolveService(ServiceKey("", CoroutineTimer::class)),
            registry.resolveService(ServiceKey("", GetDiagnosticEventRequest::class))
        )
    }
}
