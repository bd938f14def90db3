/*
 * Supplies a GetWebViewCacheAssetLoader through provideGetWebViewCacheAssetLoader, with the
 * registry's Android Context as its only input. It has the same shape as
 * ServiceProviderInitialize1_172 but targets the web view cache loader.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.adplayer.GetWebViewCacheAssetLoader
import com.unity3d.ads.adplayer.provideGetWebViewCacheAssetLoader
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_173(
    private val registry: ServicesRegistry
) : Lambda<GetWebViewCacheAssetLoader>(0), () -> GetWebViewCacheAssetLoader {

    override fun invoke(): GetWebViewCacheAssetLoader {
        return provideGetWebViewCacheAssetLoader(
            context =
                registry.resolveService(ServiceKey(id = "", Context::class)),
        )
    }
}
