/*
 * Returns a new AndroidHandleGatewayEventResponse typed as HandleGatewayEventResponse. It needs
 * nothing from the registry, so the provider is a plain object.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.AndroidHandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse

internal object ServiceProviderInitialize127 : Function0<HandleGatewayEventResponse> {
    override fun invoke(): HandleGatewayEventResponse {
        return AndroidHandleGatewayEventResponse()
    }
}
