/*
 * Creates an AndroidGetAdPlayerConfigRequest, typed as GetAdPlayerConfigRequest, whose only input
 * is the registry's GetUniversalRequestForPayLoad.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetAdPlayerConfigRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetAdPlayerConfigRequestProvider(
    private val registry: ServicesRegistry
) : Lambda<GetAdPlayerConfigRequest>(0), Function0<GetAdPlayerConfigRequest> {
    override fun invoke(): GetAdPlayerConfigRequest {
        // Resolution happens at call time, so the payload builder must already be registered when
        // this factory first runs.
        return AndroidGetAdPlayerConfigRequest(
            registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        )
    }
}
