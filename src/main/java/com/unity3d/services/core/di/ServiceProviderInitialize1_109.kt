/*
 * Produces a GetOperativeEventRequestPolicy over the registry's SessionRepository and returns it
 * as GetRequestPolicy. ServiceProviderInitialize1_107 and ServiceProviderInitialize1_110 share
 * that return type, so this result differs from theirs only in how the registry keys it, not in
 * its static type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOperativeEventRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_109(
    private val `$registry`: ServicesRegistry
) : Lambda<GetRequestPolicy>(0), Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy = GetOperativeEventRequestPolicy(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SessionRepository::class.java)
            )
        )
    )
}
