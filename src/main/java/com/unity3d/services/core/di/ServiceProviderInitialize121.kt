/*
 * Binds GetTransactionData to AndroidGetTransactionData, whose sole dependency is the
 * GetByteStringId taken from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.AndroidGetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionData

internal class ServiceProviderInitialize121(private val registry: ServicesRegistry) : Function0<GetTransactionData> {
    override fun invoke(): GetTransactionData {
        // The declared return type is GetTransactionData, so callers receive the Android class
        // only through that type.
        return AndroidGetTransactionData(
            getByteStringId = registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId,
        )
    }
}
