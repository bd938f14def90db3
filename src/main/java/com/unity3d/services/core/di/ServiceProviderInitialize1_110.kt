/*
 * Wraps the registry's SessionRepository in a GetOtherRequestPolicy returned as GetRequestPolicy.
 * ServiceProviderInitialize1_107 and ServiceProviderInitialize1_109 return the same interface, and
 * only the concrete class differs among the three.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOtherRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_110(
    private val `$registry`: ServicesRegistry
) : Lambda<GetRequestPolicy>(0), Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy = GetOtherRequestPolicy(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SessionRepository::class.java)
            )
        )
    )
}
