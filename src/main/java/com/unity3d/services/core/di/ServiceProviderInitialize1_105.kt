/*
 * Builds a GetCachedAsset directly as its concrete class, with no interface in between, and gives
 * it the registry's CacheRepository and an Android Context.
 */
package com.unity3d.services.core.di

import android.content.Context

import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.GetCachedAsset

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_105(
    private val `$registry`: ServicesRegistry
) : Lambda<GetCachedAsset>(0), Function0<GetCachedAsset> {
    /**
     * The Context is resolved by its class, the same type ServiceProviderInitialize1_1 returns
     * from ClientProperties.getApplicationContext(). Arguments are evaluated in order, so the
     * cache repository is fetched first.
     */
    override fun invoke(): GetCachedAsset = GetCachedAsset(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(CacheRepository::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(Context::class.java)
            )
        )
    )
}
