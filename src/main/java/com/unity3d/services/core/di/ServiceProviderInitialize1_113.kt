/*
 * Returns an AndroidHandleGatewayUniversalResponse as HandleGatewayUniversalResponse, built from
 * the SessionRepository and DeviceInfoRepository that the registry resolves by class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.AndroidHandleGatewayUniversalResponse
import com.unity3d.ads.core.domain.HandleGatewayUniversalResponse

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_113(
    private val `$registry`: ServicesRegistry
) : Lambda<HandleGatewayUniversalResponse>(0), Function0<HandleGatewayUniversalResponse> {
    /**
     * The session repository is resolved before the device info repository, matching the
     * constructor's positional order. Both are fetched inside invoke, so this factory holds only
     * the registry and no repository reference between calls.
     */
    override fun invoke(): HandleGatewayUniversalResponse = AndroidHandleGatewayUniversalResponse(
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
        )
    )
}
