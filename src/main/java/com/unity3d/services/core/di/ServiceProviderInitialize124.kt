/*
 * Constructs a GetDiagnosticEventRequest around the GetSharedDataTimestamps resolved from the
 * registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

internal class ServiceProviderInitialize124(private val registry: ServicesRegistry) : Function0<GetDiagnosticEventRequest> {
    override fun invoke(): GetDiagnosticEventRequest {
        // Each invoke calls the constructor, so repeated calls give distinct
        // GetDiagnosticEventRequest instances even when the registry returns the same timestamps
        // object.
        return GetDiagnosticEventRequest(
            getSharedDataTimestamps = registry.resolveService(
                ServiceKey(
                    "",
                    GetSharedDataTimestamps::class
                )
            ) as GetSharedDataTimestamps,
        )
    }
}
