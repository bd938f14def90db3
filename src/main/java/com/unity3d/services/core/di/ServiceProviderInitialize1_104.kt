/*
 * Assembles AndroidGetUniversalRequestSharedData from five registry dependencies: shared-data
 * timestamps, the session and device info repositories, the limited session token and the
 * developer consent repository. It returns the result as GetUniversalRequestSharedData, the type
 * that ServiceProviderInitialize1_103 requests.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_104(
    private val `$registry`: ServicesRegistry
) : Lambda<GetUniversalRequestSharedData>(0), Function0<GetUniversalRequestSharedData> {
    /**
     * Each argument is looked up left to right at invoke time through the captured registry. This
     * factory therefore needs a GetLimitedSessionToken to be resolvable, and
     * ServiceProviderInitialize1_100 returns that type. The positional order must match the
     * constructor, and a lookup that throws aborts construction before the later dependencies are
     * resolved.
     */
    override fun invoke(): GetUniversalRequestSharedData = AndroidGetUniversalRequestSharedData(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GetSharedDataTimestamps::class.java)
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
                Reflection.getOrCreateKotlinClass(DeviceInfoRepository::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GetLimitedSessionToken::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(DeveloperConsentRepository::class.java)
            )
        )
    )
}
