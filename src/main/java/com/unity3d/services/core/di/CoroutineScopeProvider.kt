/*
 * Produces an o0_2 by handing three registry-resolved services to
 * UnityAdsModule.showCoroutineScope, so the module, not this class, decides how they are combined.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import q8.b2_2
import q8.l0_2
import q8.o0_2

internal class CoroutineScopeProvider(
    private val moduleInstance: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<o0_2>(0), Function0<o0_2> {
    override fun invoke(): o0_2 {
        // Two lookups use named qualifiers, "sdk" for the l0_2 and "public_job" for the b2_2.
        // These strings must match the qualifiers used at registration for each lookup to reach
        // the intended entry.
        return moduleInstance.showCoroutineScope(
            registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            registry.resolveService(ServiceKey("sdk", l0_2::class)) as l0_2,
            registry.resolveService(ServiceKey("public_job", b2_2::class)) as b2_2
        )
    }
}
