/*
 * Supplies the TriggerInitializationCompletedRequest binding by building
 * AndroidTriggerInitializationCompletedRequest from four registry lookups, so callers get it only
 * through the declared type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidTriggerInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import com.unity3d.ads.gatewayclient.GatewayClient

internal class ServiceProviderInitialize117(private val registry: ServicesRegistry) : Function0<TriggerInitializationCompletedRequest> {
    override fun invoke(): TriggerInitializationCompletedRequest {
        // The policy comes from the "init_req" key, which keeps it apart from the "other_req"
        // GetRequestPolicy that the privacy-update and transaction providers use. GatewayClient is
        // requested with the same key as in those providers. A wrongly typed registry result fails
        // at its `as` cast with ClassCastException.
        return AndroidTriggerInitializationCompletedRequest(
            getInitializationCompletedRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetInitializationCompletedRequest::class
                )
            ) as GetInitializationCompletedRequest,
            getRequestPolicy = registry.resolveService(ServiceKey("init_req", GetRequestPolicy::class)) as GetRequestPolicy,
            gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
            sendDiagnosticEvent = registry.resolveService(
                ServiceKey(
                    "",
                    SendDiagnosticEvent::class
                )
            ) as SendDiagnosticEvent,
        )
    }
}
