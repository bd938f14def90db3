/*
 * Creates AndroidGetClientInfo from the session repository, the mediation repository and an
 * OmidManager, all fetched from the registry on each call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.OmidManager
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetClientInfo
import com.unity3d.ads.core.domain.GetClientInfo
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetClientInfoProvider(
    private val registry: ServicesRegistry
) : Lambda<GetClientInfo>(0), Function0<GetClientInfo> {
    override fun invoke(): GetClientInfo {
        // The header-bidding token factory and the initialization-payload factory both request
        // GetClientInfo. When the registry builds it through this factory, a failure in any of
        // these three lookups also stops those two from being built.
        return AndroidGetClientInfo(
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", MediationRepository::class)) as MediationRepository,
            registry.resolveService(ServiceKey("", OmidManager::class)) as OmidManager
        )
    }
}
