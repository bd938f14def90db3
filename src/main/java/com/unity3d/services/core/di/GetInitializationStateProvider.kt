/*
 * Returns CommonGetInitializationState as GetInitializationState, backed by the registry's
 * SessionRepository, and builds a new one per call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetInitializationState
import com.unity3d.ads.core.domain.GetInitializationState
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetInitializationStateProvider(
    private val registry: ServicesRegistry
) : Lambda<GetInitializationState>(0), Function0<GetInitializationState> {
    override fun invoke(): GetInitializationState {
        // The SetInitializationState and request-policy factories use this same single dependency.
        // If the registry returns one shared SessionRepository instance, reads and writes of
        // initialization state go through the same repository.
        return CommonGetInitializationState(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
