/*
 * Wires AndroidExecuteAdViewerRequest into the registry, giving it the k0_2 registered under the
 * name "io_dispatcher" together with the HttpClient. Each invocation yields a new instance.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidExecuteAdViewerRequest
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.services.core.network.core.HttpClient

import q8.k0_2

internal class AndroidExecuteAdViewerRequestProvider(
    private val registry: ServicesRegistry
) : () -> ExecuteAdViewerRequest {
    override fun invoke(): ExecuteAdViewerRequest {
        return AndroidExecuteAdViewerRequest(
            registry.resolveService(ServiceKey("io_dispatcher", k0_2::class)),
            registry.resolveService(ServiceKey("", HttpClient::class))
        )
    }
}
