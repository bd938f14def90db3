/*
 * Builds a local CacheDataSource from the registry's CreateFile and GetFileExtensionFromUrl
 * services, creating a new instance each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLocalCacheDataSource
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl

internal class CacheDataSourceFactory(private val registry: ServicesRegistry) : () -> CacheDataSource {
    /**
     * Both lookups run at call time, so both services must already be registered when this runs.
     */
    override fun invoke() = AndroidLocalCacheDataSource(
        registry.resolveService(ServiceKey("", CreateFile::class)),
        registry.resolveService(ServiceKey("", GetFileExtensionFromUrl::class))
    )
}
