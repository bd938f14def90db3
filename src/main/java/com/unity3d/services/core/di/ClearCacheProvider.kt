/*
 * Factory for ClearCache that constructs CommonClearCache from CacheRepository and
 * SendDiagnosticEvent, the same two services the cache-file factory uses.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.ClearCache
import com.unity3d.ads.core.domain.CommonClearCache
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class ClearCacheProvider(
    private val registry: ServicesRegistry
) : Lambda<ClearCache>(0), Function0<ClearCache> {
    /**
     * Resolves both services on every invocation and returns a new CommonClearCache, and this
     * class keeps nothing between calls.
     */
    override fun invoke(): ClearCache {
        return CommonClearCache(
            registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        )
    }
}
