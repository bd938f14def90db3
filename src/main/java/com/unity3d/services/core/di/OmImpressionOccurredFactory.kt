/*
 * Provides an AndroidOmImpressionOccurred through the OmImpressionOccurred interface, resolving
 * OpenMeasurementRepository and then SendDiagnosticEvent from the ServicesRegistry on every
 * invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmImpressionOccurred
import com.unity3d.ads.core.domain.om.OmImpressionOccurred

internal class OmImpressionOccurredFactory(private val registry: ServicesRegistry): () -> OmImpressionOccurred {
    /**
     * A cast failure on either lookup throws out of invoke, so no partly built instance is ever
     * returned.
     */
    override fun invoke(): OmImpressionOccurred = AndroidOmImpressionOccurred(
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
    )
}
