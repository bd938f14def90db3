/*
 * Supplies a GetAdAssetLoader by passing the registry's Android Context to
 * provideGetAdCacheAssetLoader as a named argument; the Context is the only dependency.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.adplayer.GetAdAssetLoader
import com.unity3d.ads.adplayer.provideGetAdCacheAssetLoader
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_172(
    private val registry: ServicesRegistry
) : Lambda<GetAdAssetLoader>(0), () -> GetAdAssetLoader {

    override fun invoke(): GetAdAssetLoader {
        return provideGetAdCacheAssetLoader(
            context =
                registry.resolveService(ServiceKey(id = "", Context::class)),
        )
    }
}
