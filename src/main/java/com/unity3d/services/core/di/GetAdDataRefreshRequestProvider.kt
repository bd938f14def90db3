/*
 * Assembles AndroidGetAdDataRefreshRequest, exposed as GetAdDataRefreshRequest, from the
 * registry's universal-request payload builder plus its session, device-info and campaign
 * repositories.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Holds only the registry, and all dependencies are fetched when invoke runs. Creating this
 * provider before those services are registered therefore works, as long as they exist by the
 * first call.
 */
internal class GetAdDataRefreshRequestProvider(
    private val registry: ServicesRegistry
) : Lambda<GetAdDataRefreshRequest>(0), Function0<GetAdDataRefreshRequest> {
    override fun invoke(): GetAdDataRefreshRequest {
        // The four lookups run in argument order, each followed by a runtime cast, and a new
        // request builder is returned per call.
        return AndroidGetAdDataRefreshRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository
        )
    }
}
