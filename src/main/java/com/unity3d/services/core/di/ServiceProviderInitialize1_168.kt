/*
 * Produces AndroidHandleGatewayAdResponse as the HandleGatewayAdResponse service from eleven
 * registry lookups. These cover the ad and campaign repositories, the web view container and
 * bridge use cases, device info, diagnostics, operative events, web view configuration, the ad
 * player scope and GetAdPlayer. It sits above ServiceProviderInitialize1_167, whose product type
 * is GetAdPlayer. It also needs HandleInvocationsFromAdViewer, the type
 * ServiceProviderInitialize1_169 creates.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.AndroidGetWebViewContainerUseCase
import com.unity3d.ads.core.domain.AndroidHandleGatewayAdResponse
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.HandleGatewayAdResponse
import com.unity3d.ads.core.domain.HandleInvocationsFromAdViewer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_168(
    private val registry: ServicesRegistry
) : Lambda<HandleGatewayAdResponse>(0), () -> HandleGatewayAdResponse {

    /**
     * The arguments are positional, so their order must match AndroidHandleGatewayAdResponse's
     * parameter list. If any lookup throws, the exception leaves invoke before the constructor is
     * reached.
     */
    override fun invoke(): HandleGatewayAdResponse {
        return AndroidHandleGatewayAdResponse(
            registry.resolveService(ServiceKey(id = "", AdRepository::class)),
            registry.resolveService(ServiceKey(id = "", AndroidGetWebViewContainerUseCase::class)),
            registry.resolveService(ServiceKey(id = "", GetWebViewBridgeUseCase::class)),
            registry.resolveService(ServiceKey(id = "", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey(id = "", HandleInvocationsFromAdViewer::class)),
            registry.resolveService(ServiceKey(id = "", CampaignRepository::class)),
            registry.resolveService(ServiceKey(id = "", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey(id = "", GetOperativeEventApi::class)),
            registry.resolveService(ServiceKey(id = "", GetLatestWebViewConfiguration::class)),
            registry.resolveService(ServiceKey(id = "", AdPlayerScope::class)),
            registry.resolveService(ServiceKey(id = "", GetAdPlayer::class)),
        )
    }
}
