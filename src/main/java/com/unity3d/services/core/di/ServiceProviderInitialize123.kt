/*
 * Creates a GetDiagnosticEventBatchRequest with no dependencies, so this provider is a stateless
 * object and holds no registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest

internal object ServiceProviderInitialize123 : Function0<GetDiagnosticEventBatchRequest> {
    override fun invoke(): GetDiagnosticEventBatchRequest {
        return GetDiagnosticEventBatchRequest()
    }
}
