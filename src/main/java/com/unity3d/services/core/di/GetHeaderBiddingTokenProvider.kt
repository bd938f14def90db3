/*
 * Provides CommonGetHeaderBiddingToken as GetHeaderBiddingToken, with a single
 * BuildHeaderBiddingToken from the registry as its only input.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.BuildHeaderBiddingToken
import com.unity3d.ads.core.domain.CommonGetHeaderBiddingToken
import com.unity3d.ads.core.domain.GetHeaderBiddingToken
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetHeaderBiddingTokenProvider(
    private val registry: ServicesRegistry
) : Lambda<GetHeaderBiddingToken>(0), Function0<GetHeaderBiddingToken> {
    override fun invoke(): GetHeaderBiddingToken {
        // If the registry builds that dependency with BuildHeaderBiddingTokenProvider, resolving
        // it triggers nine further lookups before this constructor runs.
        return CommonGetHeaderBiddingToken(
            registry.resolveService(ServiceKey("", BuildHeaderBiddingToken::class)) as BuildHeaderBiddingToken
        )
    }
}
