/*
 * Zero-argument factory that gets a coroutine scope from the module instance's
 * getTokenCoroutineScope. It feeds that call the same three registry lookups as
 * ServiceProviderInitialize1_10: ISDKDispatchers, the l0_2 under "sdk" and the b2_2 under
 * "public_job". They are resolved in that order, and the module produces the scope rather than
 * this class.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import q8.b2_2
import q8.l0_2
import q8.o0_2

internal class ServiceProviderInitialize1_11(
    private val `$moduleInstance`: UnityAdsModule,
    private val `$registry`: ServicesRegistry
) : Lambda<o0_2>(0), Function0<o0_2> {
    override fun invoke(): o0_2 = `$moduleInstance`.getTokenCoroutineScope(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(ISDKDispatchers::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "sdk",
                Reflection.getOrCreateKotlinClass(l0_2::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "public_job",
                Reflection.getOrCreateKotlinClass(b2_2::class.java)
            )
        )
    )
}
