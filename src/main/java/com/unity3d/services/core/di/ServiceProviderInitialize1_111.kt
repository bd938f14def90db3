/*
 * Builds GetPrivacyUpdateRequest, returned as its own concrete type, on top of the registry's
 * GetUniversalRequestForPayLoad, which is the type ServiceProviderInitialize1_103 returns. The
 * lookup happens on every invoke through the captured registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetPrivacyUpdateRequest
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_111(
    private val `$registry`: ServicesRegistry
) : Lambda<GetPrivacyUpdateRequest>(0), Function0<GetPrivacyUpdateRequest> {
    override fun invoke(): GetPrivacyUpdateRequest = GetPrivacyUpdateRequest(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GetUniversalRequestForPayLoad::class.java)
            )
        )
    )
}
