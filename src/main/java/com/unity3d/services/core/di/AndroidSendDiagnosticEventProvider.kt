/*
 * Creates the SendDiagnosticEvent use case by pairing the DiagnosticEventRepository with the
 * diagnostic event request builder. AndroidDiagnosticEventRepositoryProvider looks that builder up
 * under the same key, so both receive whatever the registry holds for it.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.AndroidSendDiagnosticEvent
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

internal class AndroidSendDiagnosticEventProvider(
    private val registry: ServicesRegistry
) : () -> SendDiagnosticEvent {
    override fun invoke(): SendDiagnosticEvent {
        return AndroidSendDiagnosticEvent(
            registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)),
            registry.resolveService(ServiceKey("", GetDiagnosticEventRequest::class))
        )
    }
}
