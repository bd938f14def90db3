/*
 * Produces an AndroidGetAdRequestPolicy and hands it out as GetRequestPolicy, with the session
 * repository as its only input.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetRequestPolicyProvider(
    private val registry: ServicesRegistry
) : Lambda<GetRequestPolicy>(0), Function0<GetRequestPolicy> {
    override fun invoke(): GetRequestPolicy {
        // The implementation class name differs from the interface it is returned as. Its
        // constructor receives just the resolved SessionRepository.
        return AndroidGetAdRequestPolicy(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
