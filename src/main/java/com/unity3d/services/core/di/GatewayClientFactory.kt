/*
 * Creates a CommonGatewayClient, exposed as GatewayClient, from the HttpClient,
 * HandleGatewayUniversalResponse, SendDiagnosticEvent and SessionRepository held by the
 * ServicesRegistry, building a new client on each invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.gatewayclient.CommonGatewayClient
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.network.core.HttpClient

internal class GatewayClientFactory(private val registry: ServicesRegistry): () -> GatewayClient {
    /**
     * The four lookups run in argument order on each call, and a type mismatch makes its cast
     * throw and aborts creation.
     */
    override fun invoke(): GatewayClient = CommonGatewayClient(
        registry.resolveService(ServiceKey("", HttpClient::class)) as HttpClient,
        registry.resolveService(ServiceKey("", HandleGatewayUniversalResponse::class)) as HandleGatewayUniversalResponse,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
    )
}
