/*
 * Wires AndroidGetAdRequest, returned as GetAdRequest, from six registry services: the
 * universal-request payload builder, the webview configuration data source, and the session,
 * device-info, campaign and TCF repositories. Everything is resolved when invoke runs, never in
 * the constructor, so this provider can be created before those services are registered.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.domain.AndroidGetAdRequest
import com.unity3d.ads.core.domain.GetAdRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetAdRequestProvider(
    private val registry: ServicesRegistry
) : Lambda<GetAdRequest>(0), Function0<GetAdRequest> {
    override fun invoke(): GetAdRequest {
        // Lookups happen left to right in the order shown, each followed by a runtime cast. If one
        // lookup or cast throws, the later lookups are not attempted and no GetAdRequest is
        // produced.
        return AndroidGetAdRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository,
            registry.resolveService(ServiceKey("", WebviewConfigurationDataSource::class)) as WebviewConfigurationDataSource,
            registry.resolveService(ServiceKey("", TcfRepository::class)) as TcfRepository
        )
    }
}
