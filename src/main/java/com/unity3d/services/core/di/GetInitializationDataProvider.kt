/*
 * Combines GetInitializationRequestPayload and GetUniversalRequestSharedData, both resolved from
 * the registry, into an AndroidGetInitializationData exposed as GetInitializationData.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.AndroidGetInitializationData
import com.unity3d.ads.core.domain.GetInitializationData
import com.unity3d.ads.core.domain.GetInitializationRequestPayload
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class GetInitializationDataProvider(
    private val registry: ServicesRegistry
) : Lambda<GetInitializationData>(0), Function0<GetInitializationData> {
    override fun invoke(): GetInitializationData {
        // The payload builder is resolved first. When its own factory supplies it, that step also
        // pulls GetClientInfo and three repositories, so a gap in any of those registrations
        // surfaces as a failure of this call.
        return AndroidGetInitializationData(
            registry.resolveService(ServiceKey("", GetInitializationRequestPayload::class)) as GetInitializationRequestPayload,
            registry.resolveService(ServiceKey("", GetUniversalRequestSharedData::class)) as GetUniversalRequestSharedData
        )
    }
}
