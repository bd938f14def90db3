/*
 * Creates an AndroidHandleGatewayInitializationResponse and returns it as
 * HandleGatewayInitializationResponse. It combines the transaction event manager, the
 * initialization-completed trigger, the session repository and an o0_2 resolved under the
 * "init_scope" qualifier.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import q8.o0_2

internal class ServiceProviderInitialize1_112(
    private val `$registry`: ServicesRegistry
) : Lambda<HandleGatewayInitializationResponse>(0), Function0<HandleGatewayInitializationResponse> {
    /**
     * The positional arguments are resolved left to right. Only the last key carries a named
     * qualifier, so changing that string asks the registry for a different key. The
     * HandleGatewayInitializationResponse type returned here is one of the inputs
     * ServiceProviderInitialize1_114 resolves. A lookup that throws propagates out of this invoke.
     */
    override fun invoke(): HandleGatewayInitializationResponse = AndroidHandleGatewayInitializationResponse(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(TransactionEventManager::class.java)
            )
        ),
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(TriggerInitializationCompletedRequest::class.java)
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
                "init_scope",
                Reflection.getOrCreateKotlinClass(o0_2::class.java)
            )
        )
    )
}
