/*
 * Builds an AndroidInitializeOMSDK, typed as InitializeOMSDK, from the Android Context,
 * SendDiagnosticEvent, SessionRepository and OpenMeasurementRepository found in the
 * ServicesRegistry.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidInitializeOMSDK
import com.unity3d.ads.core.domain.om.InitializeOMSDK

internal class InitializeOMSDKFactory(private val registry: ServicesRegistry): () -> InitializeOMSDK {
    /**
     * The OpenMeasurementRepository is resolved with the same key as in GetOmDataFactory,
     * IsOMActivatedFactory and the Om session factories, so all of them receive whatever the
     * registry returns for that key.
     */
    override fun invoke(): InitializeOMSDK = AndroidInitializeOMSDK(
        registry.resolveService(ServiceKey("", Context::class)) as Context,
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
        registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
        registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
    )
}
