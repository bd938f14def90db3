/*
 * Wires up the bold SDK initializer: AndroidInitializeBoldSDK receives fifteen dependencies from
 * the registry and is returned as InitializeBoldSDK. Several inputs match types returned by other
 * factories in this package. These include the GetRequestPolicy requested under "init_req"
 * (ServiceProviderInitialize1_107 returns GetInitRequestPolicy as that interface),
 * HandleGatewayInitializationResponse (ServiceProviderInitialize1_112) and the
 * "default_dispatcher" k0_2 also requested by ServiceProviderInitialize1_106. Nothing is resolved
 * until invoke runs, and all fifteen lookups happen at that point.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidInitializeBoldSDK
import com.unity3d.ads.core.domain.ClearCache
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.InitializeBoldSDK
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializeListener
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import q8.k0_2

/**
 * Holds only the registry and fetches every dependency from it on each invoke. An instance of this
 * factory can therefore be constructed without resolving any of those services.
 */
internal class ServiceProviderInitialize1_114(
    private val `$registry`: ServicesRegistry
) : Lambda<InitializeBoldSDK>(0), Function0<InitializeBoldSDK> {
    /**
     * The fifteen arguments are positional and evaluated left to right, so their order must track
     * the AndroidInitializeBoldSDK constructor exactly. Two keys carry named qualifiers,
     * "default_dispatcher" first and "init_req" fourth, and changing either string changes which
     * key the registry is asked for. If any lookup throws, for example the twelfth for
     * DiagnosticEventRepository, the remaining three are never resolved and no
     * AndroidInitializeBoldSDK is created.
     */
    override fun invoke(): InitializeBoldSDK = AndroidInitializeBoldSDK(
        `$registry`.resolveService(
            ServiceKey(
                "default_dispatcher",
                Reflection.getOrCreateKotlinClass(k0_2::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(InitializeOMSDK::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GetInitializationRequest::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "init_req",
                Reflection.getOrCreateKotlinClass(GetRequestPolicy::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(ClearCache::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(HandleGatewayInitializationResponse::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(GatewayClient::class.java)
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
                Reflection.getOrCreateKotlinClass(EventObservers::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(TriggerInitializeListener::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SendDiagnosticEvent::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(DiagnosticEventRepository::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(StorageManager::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(ConfigurationReader::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(SDKPropertiesManager::class.java)
            )
        )
    )
}
