/*
 * Produces a DataStore migration for the ByteStringStore proto by wrapping the registry's
 * GetOpenGLRendererInfo use case in a FetchGLInfoDataMigration.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataMigration
import com.unity3d.ads.core.data.datasource.FetchGLInfoDataMigration
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo
import com.unity3d.ads.datastore.ByteStringStoreOuterClass

internal class FetchGLInfoDataMigrationFactory(private val registry: ServicesRegistry) : () -> DataMigration<ByteStringStoreOuterClass.ByteStringStore> {
    /**
     * The use case is resolved on each call, not when the factory is constructed.
     */
    override fun invoke() = FetchGLInfoDataMigration(
        registry.resolveService(ServiceKey("", GetOpenGLRendererInfo::class))
    )
}
