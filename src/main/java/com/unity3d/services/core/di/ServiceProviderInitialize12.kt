/*
 * Obtains the o0_2 from UnityAdsModule.omidCoroutineScope and feeds it the ISDKDispatchers, the
 * l0_2 keyed "sdk" and the b2_2 keyed "public_job".
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import q8.b2_2
import q8.l0_2
import q8.o0_2

internal class ServiceProviderInitialize12(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry,
) : Function0<o0_2> {
    override fun invoke(): o0_2 {
        // Most providers here call a constructor directly, but this one delegates to the module,
        // so the module decides how these three values are combined.
        return module.omidCoroutineScope(
            dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            config = registry.resolveService(ServiceKey("sdk", l0_2::class)) as l0_2,
            publicApiJob = registry.resolveService(ServiceKey("public_job", b2_2::class)) as b2_2,
        )
    }
}
