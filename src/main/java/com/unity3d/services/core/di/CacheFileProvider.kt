/*
 * Supplies a CommonCacheFile as a CacheFile, wiring it to the registry's CacheRepository and
 * SendDiagnosticEvent each time it is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.CacheFile
import com.unity3d.ads.core.domain.CommonCacheFile
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CacheFileProvider(
    private val registry: ServicesRegistry
) : Lambda<CacheFile>(0), Function0<CacheFile> {
    /**
     * Builds a fresh object per call, and a failed cast reaches whoever invokes the factory as a
     * ClassCastException.
     */
    override fun invoke(): CacheFile {
        return CommonCacheFile(
            registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
            registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        )
    }
}
