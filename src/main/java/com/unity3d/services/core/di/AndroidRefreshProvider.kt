/*
 * Assembles the Refresh use case and returns a new AndroidRefresh per invocation. It resolves the
 * "default_dispatcher" k0_2, the ad data refresh request builder, a request policy and the gateway
 * client.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidRefresh
import com.unity3d.ads.core.domain.GetAdDataRefreshRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.Refresh
import com.unity3d.ads.gatewayclient.GatewayClient

import q8.k0_2

internal class AndroidRefreshProvider(
    private val registry: ServicesRegistry
) : () -> Refresh {
    override fun invoke(): Refresh {
        return AndroidRefresh(
            registry.resolveService(ServiceKey("default_dispatcher", k0_2::class)),
            registry.resolveService(ServiceKey("", GetAdDataRefreshRequest::class)),
            registry.resolveService(
                ServiceKey("ad_req", GetRequestPolicy::class)
            ),
            registry.resolveService(ServiceKey("", GatewayClient::class))
        )
    }
}
