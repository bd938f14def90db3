/*
 * Builds the open measurement repository from the OmidManager and the k0_2 registered under the
 * name "main_dispatcher". It therefore receives a different k0_2 entry than the "io_dispatcher"
 * lookups made by the execute-request and session providers.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OmidManager
import com.unity3d.ads.core.data.repository.AndroidOpenMeasurementRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository

import q8.k0_2

internal class AndroidOpenMeasurementRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> OpenMeasurementRepository {
    override fun invoke(): OpenMeasurementRepository {
        return AndroidOpenMeasurementRepository(
            registry.resolveService(ServiceKey("main_dispatcher", k0_2::class)),
            registry.resolveService(ServiceKey("", OmidManager::class))
        )
    }
}
