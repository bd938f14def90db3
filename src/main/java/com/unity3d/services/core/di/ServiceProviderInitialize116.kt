/*
 * Assembles a SendPrivacyUpdateRequest from three registry lookups: the privacy request builder, a
 * request policy and the gateway client.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendPrivacyUpdateRequest
import com.unity3d.ads.gatewayclient.GatewayClient

internal class ServiceProviderInitialize116(private val registry: ServicesRegistry) : Function0<SendPrivacyUpdateRequest> {
    override fun invoke(): SendPrivacyUpdateRequest {
        // GetRequestPolicy is looked up under "other_req", so this sender gets that policy
        // registration and not the "init_req" one that the initialization-completed request uses.
        return SendPrivacyUpdateRequest(
            getPrivacyUpdateRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetPrivacyUpdateRequest::class
                )
            ) as GetPrivacyUpdateRequest,
            getRequestPolicy = registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)) as GetRequestPolicy,
            gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
        )
    }
}
