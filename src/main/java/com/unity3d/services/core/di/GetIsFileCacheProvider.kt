/*
 * Supplies CommonGetIsFileCache as GetIsFileCache, constructed from CacheRepository and
 * SendDiagnosticEvent pulled out of the registry on every invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CommonGetIsFileCache
import com.unity3d.ads.core.domain.GetIsFileCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetIsFileCacheProvider(
    private val registry: ServicesRegistry
) : Lambda<GetIsFileCache>(0), Function0<GetIsFileCache> {
    override fun invoke(): GetIsFileCache {
        // Takes the same two inputs, in the same order, as the cache-file and clear-cache
        // factories, and a new object is made per call.
        return CommonGetIsFileCache(
            registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        )
    }
}
