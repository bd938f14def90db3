/*
 * Provides a CacheDataSource backed by the registry's HttpClient. It is the counterpart to
 * CacheDataSourceFactory's AndroidLocalCacheDataSource, and both return CacheDataSource.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidRemoteCacheDataSource
import com.unity3d.ads.core.data.datasource.CacheDataSource
import com.unity3d.services.core.network.core.HttpClient

internal class RemoteCacheDataSourceFactory(private val registry: ServicesRegistry) : () -> CacheDataSource {
    override fun invoke() = AndroidRemoteCacheDataSource(
        registry.resolveService(ServiceKey("", HttpClient::class))
    )
}
