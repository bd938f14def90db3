/*
 * Wires a DiagnosticEventObserver from six registry lookups: GetUniversalRequestForPayLoad,
 * GetDiagnosticEventBatchRequest, a k0_2 keyed "default_dispatcher", the diagnostic event
 * repository, the universal request data source and the background worker. Four of these keys are
 * also requested by the operative observer provider and two by the transaction observer provider,
 * so changing one of those registrations affects more than one observer.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.work.BackgroundWorker
import q8.k0_2

internal class ServiceProviderInitialize119(private val registry: ServicesRegistry) : Function0<DiagnosticEventObserver> {
    override fun invoke(): DiagnosticEventObserver {
        // Lookups run in argument order, from the payload request builder through to
        // BackgroundWorker. GetDiagnosticEventBatchRequest is the same type that
        // ServiceProviderInitialize123 creates with no dependencies. Any mismatched registry
        // result throws ClassCastException at its cast.
        return DiagnosticEventObserver(
            getUniversalRequestForPayLoad = registry.resolveService(
                ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad,
            getDiagnosticEventBatchRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetDiagnosticEventBatchRequest::class
                )
            ) as GetDiagnosticEventBatchRequest,
            dispatchers = registry.resolveService(
                ServiceKey(
                    "default_dispatcher",
                    k0_2::class
                )
            ) as k0_2,
            diagnosticEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    DiagnosticEventRepository::class
                )
            ) as DiagnosticEventRepository,
            universalRequestDataSource = registry.resolveService(
                ServiceKey(
                    "",
                    UniversalRequestDataSource::class
                )
            ) as UniversalRequestDataSource,
            backgroundWorker = registry.resolveService(ServiceKey("", BackgroundWorker::class)) as BackgroundWorker,
        )
    }
}
