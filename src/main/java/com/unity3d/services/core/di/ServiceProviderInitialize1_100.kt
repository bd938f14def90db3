/*
 * Builds an AndroidGetLimitedSessionToken from the device info, session and mediation repositories
 * held in the registry, and returns it typed only as GetLimitedSessionToken.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.MediationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetLimitedSessionToken
import com.unity3d.ads.core.domain.GetLimitedSessionToken

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_100(
    private val `$registry`: ServicesRegistry
) : Lambda<GetLimitedSessionToken>(0), Function0<GetLimitedSessionToken> {
    /**
     * The arguments are positional, so their order must match the AndroidGetLimitedSessionToken
     * constructor. They are resolved left to right, and a lookup that throws stops construction
     * and propagates out of invoke. ServiceProviderInitialize1_104 asks the registry for a
     * GetLimitedSessionToken, which is the type this factory returns.
     */
    override fun invoke(): GetLimitedSessionToken = AndroidGetLimitedSessionToken(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(DeviceInfoRepository::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SessionRepository::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(MediationRepository::class.java)
            )
        )
    )
}
