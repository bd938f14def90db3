/*
 * Wraps the registry's AdRepository in a CommonGetAdObject and returns it as GetAdObject whenever
 * the factory is called.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.domain.CommonGetAdObject
import com.unity3d.ads.core.domain.GetAdObject
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetAdObjectProvider(
    private val registry: ServicesRegistry
) : Lambda<GetAdObject>(0), Function0<GetAdObject> {
    override fun invoke(): GetAdObject {
        // Has a single dependency, and a new CommonGetAdObject is built on each invocation.
        return CommonGetAdObject(
            registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository
        )
    }
}
