/*
 * Builds an AndroidOmFinishSession, exposed as OmFinishSession, from the OpenMeasurementRepository
 * and SendDiagnosticEvent in the ServicesRegistry, with a new instance on each call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmFinishSession
import com.unity3d.ads.core.domain.om.OmFinishSession

internal class OmFinishSessionFactory(private val registry: ServicesRegistry): () -> OmFinishSession {
    /**
     * This dependency pair, in this order, is the same one used by OmImpressionOccurredFactory and
     * OmInteractionFactory.
     */
    override fun invoke(): OmFinishSession = AndroidOmFinishSession(
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
