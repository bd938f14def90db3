/*
 * Supplies the init o0_2 by delegating to UnityAdsModule.initCoroutineScope with the SDK
 * dispatchers, the l0_2 named "sdk" and the b2_2 named "public_job". The module decides how these
 * are combined.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import q8.b2_2
import q8.l0_2
import q8.o0_2

internal class InitCoroutineScopeProvider(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> o0_2 {
    override fun invoke(): o0_2 {
        return module.initCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("sdk", l0_2::class)),
            registry.resolveService(ServiceKey("public_job", b2_2::class))
        )
    }
}
