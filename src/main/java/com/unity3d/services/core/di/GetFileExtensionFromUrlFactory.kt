/*
 * Builds a CommonGetFileExtensionFromUrl around the registry's RemoveUrlQuery, which
 * RemoveUrlQueryFactory also supplies. CacheDataSourceFactory in turn resolves the type produced
 * here.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetFileExtensionFromUrl
import com.unity3d.ads.core.domain.GetFileExtensionFromUrl
import com.unity3d.ads.core.domain.RemoveUrlQuery

internal class GetFileExtensionFromUrlFactory(private val registry: ServicesRegistry) : () -> GetFileExtensionFromUrl {
    override fun invoke() = CommonGetFileExtensionFromUrl(
        registry.resolveService(ServiceKey("", RemoveUrlQuery::class))
    )
}
