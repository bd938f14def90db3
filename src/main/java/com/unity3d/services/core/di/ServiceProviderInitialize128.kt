/*
 * Wires an OperativeEventObserver from five registry lookups: GetUniversalRequestForPayLoad, the
 * k0_2 keyed "default_dispatcher", the operative event repository, the universal request data
 * source and the background worker.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker
import q8.k0_2

internal class ServiceProviderInitialize128(private val registry: ServicesRegistry) : Function0<OperativeEventObserver> {
    override fun invoke(): OperativeEventObserver {
        // Apart from the repository, every key here is also requested by the diagnostic observer
        // provider, so both observers receive the same "default_dispatcher" and BackgroundWorker
        // registrations. Unlike the transaction observer, this one is passed no GatewayClient or
        // request policy. A wrongly typed lookup throws ClassCastException at its cast.
        return OperativeEventObserver(
            getUniversalRequestForPayLoad = registry.resolveService(
                ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad,
            dispatchers = registry.resolveService(
                ServiceKey(
                    "default_dispatcher",
                    k0_2::class
                )
            ) as k0_2,
            operativeEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.OperativeEventRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.OperativeEventRepository,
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
