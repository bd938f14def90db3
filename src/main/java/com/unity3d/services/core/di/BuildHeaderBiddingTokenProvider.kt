/*
 * Builds an AndroidBuildHeaderBiddingToken on demand by pulling its nine collaborators out of a
 * ServicesRegistry, so the registry can treat this object as a zero-argument factory. Each
 * dependency is looked up by a ServiceKey made of a qualifier and a class every time invoke runs.
 * Each result is then cast to the type the constructor expects.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.data.repository.TcfRepository
import com.unity3d.ads.core.domain.AndroidBuildHeaderBiddingToken
import com.unity3d.ads.core.domain.BuildHeaderBiddingToken
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetInitializationData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so it can be stored and called wherever a
 * () -> BuildHeaderBiddingToken is expected.
 */
internal class BuildHeaderBiddingTokenProvider(
    private val registry: ServicesRegistry
) : Lambda<BuildHeaderBiddingToken>(0), Function0<BuildHeaderBiddingToken> {
    /**
     * Each call returns a new instance, and whether the nine services are shared across calls
     * depends on what the registry hands back. A registered object of the wrong type fails here as
     * a ClassCastException from the cast.
     */
    override fun invoke(): BuildHeaderBiddingToken {
        // Arguments are evaluated left to right, so services are requested in the order listed,
        // and if one lookup or cast throws, the services after it are never requested.
        return AndroidBuildHeaderBiddingToken(
            registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId,
            registry.resolveService(ServiceKey("", GetClientInfo::class)) as GetClientInfo,
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)) as GetSharedDataTimestamps,
            registry.resolveService(ServiceKey("", GetLimitedSessionToken::class)) as GetLimitedSessionToken,
            registry.resolveService(ServiceKey("", GetInitializationData::class)) as GetInitializationData,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository,
            registry.resolveService(ServiceKey("", TcfRepository::class)) as TcfRepository
        )
    }
}
