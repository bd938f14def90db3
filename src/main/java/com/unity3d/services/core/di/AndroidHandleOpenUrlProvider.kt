/*
 * Provides HandleOpenUrl by constructing AndroidHandleOpenUrl around the Android Context resolved
 * from the registry, creating a new handler on each invocation.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.domain.AndroidHandleOpenUrl
import com.unity3d.ads.core.domain.HandleOpenUrl

internal class AndroidHandleOpenUrlProvider(
    private val registry: ServicesRegistry
) : () -> HandleOpenUrl {
    override fun invoke(): HandleOpenUrl {
        return AndroidHandleOpenUrl(
            registry.resolveService(ServiceKey("", Context::class))
        )
    }
}
