/*
 * Builds an AndroidMediationDataSource over the JsonStorage keyed by the "PUBLIC" name, looking it
 * up each time the factory is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidMediationDataSource
import com.unity3d.ads.core.data.datasource.MediationDataSource
import com.unity3d.services.core.misc.JsonStorage

internal class MediationDataSourceFactory(private val registry: ServicesRegistry) : () -> MediationDataSource {
    override fun invoke() = AndroidMediationDataSource(
        registry.resolveService(ServiceKey("PUBLIC", JsonStorage::class))
    )
}
