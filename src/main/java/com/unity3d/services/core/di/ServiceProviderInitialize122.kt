/*
 * Provides GetTransactionRequest as a CommonGetTransactionRequest built from the
 * DeviceInfoRepository held in the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.CommonGetTransactionRequest
import com.unity3d.ads.core.domain.events.GetTransactionRequest

internal class ServiceProviderInitialize122(private val registry: ServicesRegistry) : Function0<GetTransactionRequest> {
    override fun invoke(): GetTransactionRequest {
        // The repository is named by its full package path instead of an import. The resulting key
        // is the same DeviceInfoRepository key that GetOperativeEventRequest's provider uses.
        return CommonGetTransactionRequest(
            deviceInfoRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.DeviceInfoRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.DeviceInfoRepository,
        )
    }
}
