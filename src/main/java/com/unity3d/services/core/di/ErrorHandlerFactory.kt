/*
 * Returns an l0_2 by constructing an SDKErrorHandler from four services resolved through the
 * ServicesRegistry, one new handler per invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.configuration.AlternativeFlowReader
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.SDKErrorHandler
import com.unity3d.services.core.request.metrics.SDKMetricsSender
import q8.k0_2
import q8.l0_2

internal class ErrorHandlerFactory(private val registry: ServicesRegistry): () -> l0_2 {
    /**
     * Only the k0_2 is fetched under the name "io_dispatcher"; the other three lookups use the
     * same name as every other lookup in these factories.
     */
    override fun invoke(): l0_2 = SDKErrorHandler(
        registry.resolveService(ServiceKey("io_dispatcher", k0_2::class)) as k0_2,
        registry.resolveService(ServiceKey("", AlternativeFlowReader::class)) as AlternativeFlowReader,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        registry.resolveService(ServiceKey("", SDKMetricsSender::class)) as SDKMetricsSender
    )
}
