/*
 * Builds AndroidGetAdPlayerContext from the device-info and session repositories held in the
 * registry, creating a new one on every call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidGetAdPlayerContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * The type parameter is the concrete AndroidGetAdPlayerContext rather than an interface, so invoke
 * exposes the implementation type directly to its caller.
 */
internal class GetAdPlayerContextProvider(
    private val registry: ServicesRegistry
) : Lambda<AndroidGetAdPlayerContext>(0), Function0<AndroidGetAdPlayerContext> {
    override fun invoke(): AndroidGetAdPlayerContext {
        return AndroidGetAdPlayerContext(
            registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
