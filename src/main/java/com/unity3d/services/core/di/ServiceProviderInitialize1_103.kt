/*
 * Wraps the registry's GetUniversalRequestSharedData in an AndroidGetUniversalRequestForPayLoad
 * and returns it as GetUniversalRequestForPayLoad. Its dependency is the type that
 * ServiceProviderInitialize1_104 returns, and ServiceProviderInitialize1_111 requests the type
 * returned here. The lookup happens only when invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_103(
    private val `$registry`: ServicesRegistry
) : Lambda<GetUniversalRequestForPayLoad>(0), Function0<GetUniversalRequestForPayLoad> {
    override fun invoke(): GetUniversalRequestForPayLoad = AndroidGetUniversalRequestForPayLoad(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GetUniversalRequestSharedData::class.java)
            )
        )
    )
}
