/*
 * Assembles a TransactionEventManager from seven registry services: the coroutine scope named
 * "transaction_scope", the StoreMonitor, GetTransactionData, GetTransactionRequest, the
 * TransactionEventRepository, the "iap_transaction.pb" ByteStringDataSource and the
 * SendDiagnosticEvent use case.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.events.GetTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionRequest
import com.unity3d.services.store.StoreMonitor
import kotlinx.coroutines.CoroutineScope

internal class TransactionEventManagerFactory(private val registry: ServicesRegistry) : () -> TransactionEventManager {
    /**
     * All seven lookups run inside invoke, so each key must be registered beforehand. The two
     * named keys, "transaction_scope" and "iap_transaction.pb", must match their registration
     * names exactly.
     */
    override fun invoke() = TransactionEventManager(
        registry.resolveService(ServiceKey("transaction_scope", CoroutineScope::class)),
        registry.resolveService(ServiceKey("", StoreMonitor::class)),
        registry.resolveService(ServiceKey("", GetTransactionData::class)),
        registry.resolveService(ServiceKey("", GetTransactionRequest::class)),
        registry.resolveService(ServiceKey("", TransactionEventRepository::class)),
        registry.resolveService(ServiceKey("iap_transaction.pb", ByteStringDataSource::class)),
        registry.resolveService(ServiceKey("", SendDiagnosticEvent::class))
    )
}
