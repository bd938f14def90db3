/*
 * Supplies a DeveloperConsentRepository to the registry as a no-argument function. Every
 * invocation constructs a fresh Android implementation backed by the registry's
 * DeveloperConsentDataSource.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.DeveloperConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidDeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository

internal class AndroidDeveloperConsentRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> DeveloperConsentRepository {
    override fun invoke(): DeveloperConsentRepository {
        return AndroidDeveloperConsentRepository(
            registry.resolveService(ServiceKey("", DeveloperConsentDataSource::class))
        )
    }
}
