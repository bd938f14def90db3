/*
 * Builds the Android campaign repository for the services registry, resolving the shared-data
 * timestamp dependency from the registry each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AndroidCampaignRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.domain.GetSharedDataTimestamps

internal class AndroidCampaignRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> CampaignRepository {
    override fun invoke(): CampaignRepository {
        return AndroidCampaignRepository(
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class))
        )
    }
}
