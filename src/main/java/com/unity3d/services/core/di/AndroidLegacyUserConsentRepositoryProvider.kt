/*
 * Supplies the legacy user consent repository to the registry. Each invocation resolves the
 * LegacyUserConsentDataSource and wraps it in a new AndroidLegacyUserConsentRepository.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.data.repository.AndroidLegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository

internal class AndroidLegacyUserConsentRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> LegacyUserConsentRepository {
    override fun invoke(): LegacyUserConsentRepository {
        return AndroidLegacyUserConsentRepository(
            registry.resolveService(ServiceKey("", LegacyUserConsentDataSource::class))
        )
    }
}
