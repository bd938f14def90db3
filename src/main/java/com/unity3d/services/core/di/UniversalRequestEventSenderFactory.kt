/*
 * Creates a UniversalRequestEventSender from the GatewayClient and HandleGatewayEventResponse
 * resolved through the ServicesRegistry, one new sender per invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.gatewayclient.GatewayClient

internal class UniversalRequestEventSenderFactory(private val registry: ServicesRegistry): () -> UniversalRequestEventSender {
    /**
     * The GatewayClient is requested from the registry rather than built here, so it is whatever
     * the registry resolves for that key.
     */
    override fun invoke(): UniversalRequestEventSender = UniversalRequestEventSender(
        registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
        registry.resolveService(ServiceKey("", HandleGatewayEventResponse::class)) as HandleGatewayEventResponse
    )
}
