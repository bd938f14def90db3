/*
 * Registry factory for MediationRepository: on every invocation it fetches the MediationDataSource
 * and builds a new AndroidMediationRepository from it.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.ads.core.data.repository.AndroidMediationRepository
import com.unity3d.ads.core.data.repository.MediationRepository

internal class AndroidMediationRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> MediationRepository {
    override fun invoke(): MediationRepository {
        return AndroidMediationRepository(
            registry.resolveService(ServiceKey("", MediationDataSource::class))
        )
    }
}
