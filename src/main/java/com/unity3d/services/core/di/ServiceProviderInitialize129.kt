/*
 * Builds a TransactionEventObserver from six registry lookups. Of the three event observers, it is
 * the only one that takes a GatewayClient, a request policy and a ByteStringDataSource, and it
 * takes no universal request data source.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.gatewayclient.GatewayClient
import q8.k0_2

internal class ServiceProviderInitialize129(private val registry: ServicesRegistry) : Function0<TransactionEventObserver> {
    override fun invoke(): TransactionEventObserver {
        // The policy uses the "other_req" qualifier, which SendPrivacyUpdateRequest also uses. The
        // ByteStringDataSource is keyed "iap_transaction.pb", so a ByteStringDataSource registered
        // under another name is not picked up here. Arguments resolve in the written order, from
        // the payload builder to the data source, and each `as` cast throws ClassCastException on
        // a wrongly typed result.
        return TransactionEventObserver(
            getUniversalRequestForPayLoad = registry.resolveService(
                ServiceKey(
                    "",
                    GetUniversalRequestForPayLoad::class
                )
            ) as GetUniversalRequestForPayLoad,
            dispatchers = registry.resolveService(
                ServiceKey(
                    "default_dispatcher",
                    k0_2::class
                )
            ) as k0_2,
            transactionEventRepository = registry.resolveService(
                ServiceKey(
                    "",
                    com.unity3d.ads.core.data.repository.TransactionEventRepository::class
                )
            ) as com.unity3d.ads.core.data.repository.TransactionEventRepository,
            gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
            getRequestPolicy = registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)) as GetRequestPolicy,
            androidByteStringDataSource = registry.resolveService(
                ServiceKey(
                    "iap_transaction.pb",
                    ByteStringDataSource::class
                )
            ) as ByteStringDataSource,
        )
    }
}
