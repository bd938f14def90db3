/*
 * Wraps the registry's OpenMeasurementRepository in a CommonGetOmData, returned as the GetOmData
 * interface, and creates a new wrapper on each invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.om.CommonGetOmData
import com.unity3d.ads.core.domain.om.GetOmData

internal class GetOmDataFactory(private val registry: ServicesRegistry): () -> GetOmData {
    override fun invoke(): GetOmData = CommonGetOmData(
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
    )
}
