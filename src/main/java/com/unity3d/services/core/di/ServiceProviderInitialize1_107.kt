/*
 * Supplies a GetInitRequestPolicy over the registry's SessionRepository but types it only as
 * GetRequestPolicy. ServiceProviderInitialize1_109 and ServiceProviderInitialize1_110 return the
 * same interface. ServiceProviderInitialize1_114 requests a GetRequestPolicy under the "init_req"
 * qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_107(
    private val `$registry`: ServicesRegistry
) : Lambda<GetRequestPolicy>(0), Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy = GetInitRequestPolicy(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SessionRepository::class.java)
            )
        )
    )
}
