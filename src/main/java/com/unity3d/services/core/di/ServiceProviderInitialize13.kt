/*
 * Obtains the b2_2 from UnityAdsModule.publicApiJob, passing it the DiagnosticEventRepository
 * resolved from the registry.
 */
package com.unity3d.services.core.di

import q8.b2_2

internal class ServiceProviderInitialize13(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry,
) : Function0<b2_2> {
    override fun invoke(): b2_2 {
        // The repository is named by its full package path. Building the b2_2 itself is left
        // entirely to the module.
        return module.publicApiJob(
            diagnosticEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.DiagnosticEventRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.DiagnosticEventRepository,
        )
    }
}
