/*
 * Assembles an AndroidCacheRepository from five registry services: an IO dispatcher, the cache
 * directory and file-creation helpers, a remote cache source and the Android Context.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.ads.core.data.repository.AndroidCacheRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CreateFile
import com.unity3d.ads.core.domain.GetCacheDirectory
import kotlinx.coroutines.CoroutineDispatcher

internal class CacheRepositoryFactory(private val registry: ServicesRegistry) : () -> CacheRepository {
    /**
     * The arguments are positional, so their order must follow the constructor. The
     * CacheDataSource is requested under the "remote" name, and it is the same type that both
     * cache data source factories here return.
     */
    override fun invoke() = AndroidCacheRepository(
        registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
        registry.resolveService(ServiceKey("", GetCacheDirectory::class)),
        registry.resolveService(ServiceKey("", CreateFile::class)),
        registry.resolveService(ServiceKey("remote", CacheDataSource::class)),
        registry.resolveService(ServiceKey("", Context::class))
    )
}
