/*
 * Mirrors InitCoroutineScopeProvider but calls UnityAdsModule.loadCoroutineScope. Load and init
 * therefore use the same three dependency keys and differ only in which module method builds the
 * result.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

import q8.b2_2
import q8.l0_2
import q8.o0_2

internal class LoadCoroutineScopeProvider(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : () -> o0_2 {
    override fun invoke(): o0_2 {
        return module.loadCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)),
            registry.resolveService(ServiceKey("sdk", l0_2::class)),
            registry.resolveService(ServiceKey("public_job", b2_2::class))
        )
    }
}
