/*
 * Builds a GetOperativeEventApi from the operative event repository and the
 * GetOperativeEventRequest builder, both resolved from the registry by class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class ServiceProviderInitialize125(private val registry: ServicesRegistry) : Function0<GetOperativeEventApi> {
    override fun invoke(): GetOperativeEventApi {
        // GetOperativeEventRequest is the type that ServiceProviderInitialize126 assembles. The
        // OperativeEventRepository key matches the one OperativeEventObserver's provider requests,
        // so the API and the observer are wired to the same registration.
        return GetOperativeEventApi(
            operativeEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.OperativeEventRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.OperativeEventRepository,
            getOperativeEventRequest = registry.resolveService(
                ServiceKey(
                    "",
                    GetOperativeEventRequest::class
                )
            ) as GetOperativeEventRequest,
        )
    }
}
