/*
 * Returns a CommonGetWebViewBridgeUseCase as GetWebViewBridgeUseCase, constructed with the k0_2
 * that the registry is asked for under the "default_dispatcher" qualifier.
 * ServiceProviderInitialize1_114 requests that same qualified k0_2 key.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import q8.k0_2

internal class ServiceProviderInitialize1_106(
    private val `$registry`: ServicesRegistry
) : Lambda<GetWebViewBridgeUseCase>(0), Function0<GetWebViewBridgeUseCase> {
    override fun invoke(): GetWebViewBridgeUseCase = CommonGetWebViewBridgeUseCase(
        `$registry`.resolveService(
            ServiceKey(
                "default_dispatcher",
                Reflection.getOrCreateKotlinClass(k0_2::class.java)
            )
        )
    )
}
