/*
 * Builds CommonSetInitializationState, exposed as SetInitializationState, around the registry's
 * SessionRepository each time the factory is called.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonSetInitializationState
import com.unity3d.ads.core.domain.SetInitializationState
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class SetInitializationStateProvider(
    private val registry: ServicesRegistry
) : Lambda<SetInitializationState>(0), Function0<SetInitializationState> {
    override fun invoke(): SetInitializationState {
        // A failed lookup or a wrong registered type throws here, so no partly built object is
        // ever returned.
        return CommonSetInitializationState(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
