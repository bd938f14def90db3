/*
 * Builds AndroidOmInteraction instances from the OpenMeasurementRepository and SendDiagnosticEvent
 * resolved through the ServicesRegistry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmInteraction

/**
 * Produces an AndroidOmInteraction; each call creates a new one.
 */
internal class OmInteractionFactory(private val registry: ServicesRegistry): () -> AndroidOmInteraction {
    /**
     * Unlike the other Om factories, this one returns the concrete AndroidOmInteraction rather
     * than an interface, so callers get the concrete type.
     */
    override fun invoke(): AndroidOmInteraction = AndroidOmInteraction(
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
