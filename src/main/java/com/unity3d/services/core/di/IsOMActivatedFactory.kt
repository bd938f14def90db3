/*
 * Returns a CommonIsOMActivated, typed as IsOMActivated, that is given the
 * OpenMeasurementRepository resolved from the ServicesRegistry, with a new instance built on each
 * invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonIsOMActivated
import com.unity3d.ads.core.domain.om.IsOMActivated

internal class IsOMActivatedFactory(private val registry: ServicesRegistry): () -> IsOMActivated {
    override fun invoke(): IsOMActivated = CommonIsOMActivated(
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
    )
}
