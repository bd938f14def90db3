/*
 * Builds AndroidGetInitializationRequestPayload from GetClientInfo plus the session, device-info
 * and legacy user-consent repositories, all taken from the registry. It is returned as
 * GetInitializationRequestPayload.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.LegacyUserConsentRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetClientInfo
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Keeps only the registry reference, so it has no state of its own and can be invoked repeatedly,
 * each time yielding a separate payload builder.
 */
internal class GetInitializationRequestPayloadProvider(
    private val registry: ServicesRegistry
) : Lambda<GetInitializationRequestPayload>(0), Function0<GetInitializationRequestPayload> {
    override fun invoke(): GetInitializationRequestPayload {
        // Resolution order follows the argument list, with client info requested first and the
        // consent repository last.
        return AndroidGetInitializationRequestPayload(
            registry.resolveService(ServiceKey("", GetClientInfo::class)) as GetClientInfo,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", LegacyUserConsentRepository::class)) as LegacyUserConsentRepository
        )
    }
}
