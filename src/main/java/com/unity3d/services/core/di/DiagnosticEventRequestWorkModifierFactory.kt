/*
 * Assembles a DiagnosticEventRequestWorkModifier from the SessionRepository and
 * LifecycleDataSource resolved out of the ServicesRegistry, one new instance per invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.LifecycleDataSource
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.work.DiagnosticEventRequestWorkModifier

internal class DiagnosticEventRequestWorkModifierFactory(private val registry: ServicesRegistry): () -> DiagnosticEventRequestWorkModifier {
    /**
     * Arguments are resolved left to right, so if the SessionRepository lookup or cast fails,
     * LifecycleDataSource is never requested.
     */
    override fun invoke(): DiagnosticEventRequestWorkModifier = DiagnosticEventRequestWorkModifier(
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", LifecycleDataSource::class)) as LifecycleDataSource
    )
}
