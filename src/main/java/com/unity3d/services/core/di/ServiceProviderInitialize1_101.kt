/*
 * Creates an AndroidGetOpenGLRendererInfo backed by the registry's SessionRepository and returns
 * it as GetOpenGLRendererInfo. The repository is looked up each time invoke runs, not captured
 * when this factory is constructed.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetOpenGLRendererInfo
import com.unity3d.ads.core.domain.GetOpenGLRendererInfo

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_101(
    private val `$registry`: ServicesRegistry
) : Lambda<GetOpenGLRendererInfo>(0), Function0<GetOpenGLRendererInfo> {
    override fun invoke(): GetOpenGLRendererInfo = AndroidGetOpenGLRendererInfo(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SessionRepository::class.java)
            )
        )
    )
}
