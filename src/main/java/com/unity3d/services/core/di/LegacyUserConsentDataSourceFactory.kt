/*
 * Creates an AndroidLegacyUserConsentDataSource from two named registry entries: the
 * "legacy_privacy_rules" FlattenerRulesUseCase and the "PRIVATE" JsonStorage.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLegacyUserConsentDataSource
import com.unity3d.ads.core.data.datasource.LegacyUserConsentDataSource
import com.unity3d.ads.core.domain.privacy.FlattenerRulesUseCase
import com.unity3d.services.core.misc.JsonStorage

internal class LegacyUserConsentDataSourceFactory(private val registry: ServicesRegistry) : () -> LegacyUserConsentDataSource {
    /**
     * The name is part of the key, and MediationDataSourceFactory requests JsonStorage under
     * "PUBLIC" instead.
     */
    override fun invoke() = AndroidLegacyUserConsentDataSource(
        registry.resolveService(ServiceKey("legacy_privacy_rules", FlattenerRulesUseCase::class)),
        registry.resolveService(ServiceKey("PRIVATE", JsonStorage::class))
    )
}
