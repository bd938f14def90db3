/*
 * Assembles a GetOperativeEventRequest from four registry lookups: GetByteStringId and the device
 * info, session and campaign repositories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class ServiceProviderInitialize126(private val registry: ServicesRegistry) : Function0<GetOperativeEventRequest> {
    override fun invoke(): GetOperativeEventRequest {
        // Lookups run in argument order, with GetByteStringId first and CampaignRepository last.
        // Three repositories are written with full package names, but an import would give the
        // same class objects and therefore the same keys. SessionRepository here matches the key
        // that LegacyShowUseCase's provider uses.
        return GetOperativeEventRequest(
            getByteStringId = registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId,
            deviceInfoRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.DeviceInfoRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.DeviceInfoRepository,
            sessionRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.SessionRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.SessionRepository,
            campaignRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.CampaignRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.CampaignRepository,
        )
    }
}
