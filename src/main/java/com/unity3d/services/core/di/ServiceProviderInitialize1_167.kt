/*
 * Builds a CommonGetAdPlayer from seven dependencies looked up in the ServicesRegistry by key,
 * where each key pairs a qualifier with a class. The coroutine dispatcher is chosen by the
 * "default_dispatcher" qualifier. The class is a zero-argument function object, so it can be
 * stored as a factory and invoked whenever a GetAdPlayer is needed.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.adplayer.AdPlayerScope
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.CommonGetAdPlayer
import com.unity3d.ads.core.domain.ExecuteAdViewerRequest
import com.unity3d.ads.core.domain.GetAdPlayer
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_167(
    private val registry: ServicesRegistry
) : Lambda<GetAdPlayer>(0), () -> GetAdPlayer {

    /**
     * Kotlin evaluates arguments left to right, so the registry is queried in
     * constructor-parameter order. Nothing is cached here, and each call resolves and builds a new
     * CommonGetAdPlayer.
     */
    override fun invoke(): GetAdPlayer {
        return CommonGetAdPlayer(
            registry.resolveService(ServiceKey(id = "", DeviceInfoRepository::class)),
            registry.resolveService(ServiceKey(id = "", SessionRepository::class)),
            registry.resolveService(ServiceKey(id = "", ExecuteAdViewerRequest::class)),
            registry.resolveService(ServiceKey(id = "", SendDiagnosticEvent::class)),
            registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)),
            registry.resolveService(ServiceKey(id = "", AdPlayerScope::class)),
            registry.resolveService(ServiceKey(id = "", OpenMeasurementRepository::class)),
        )
    }
}
