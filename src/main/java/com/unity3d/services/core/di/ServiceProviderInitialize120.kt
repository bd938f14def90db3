/*
 * Groups the operative, diagnostic and transaction event observers into one EventObservers value,
 * fetching each from the registry by its class.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.events.TransactionEventObserver

internal class ServiceProviderInitialize120(private val registry: ServicesRegistry) : Function0<EventObservers> {
    override fun invoke(): EventObservers {
        // These are the same observer types that ServiceProviderInitialize128, 119 and 129
        // construct. The three lookups run in the written order, operative first and transaction
        // last, and a registry result of the wrong type throws ClassCastException at its cast.
        return EventObservers(
            operativeEventObserver = registry.resolveService(
                ServiceKey(
                    "",
                    OperativeEventObserver::class
                )
            ) as OperativeEventObserver,
            diagnosticEventObserver = registry.resolveService(
                ServiceKey(
                    "",
                    DiagnosticEventObserver::class
                )
            ) as DiagnosticEventObserver,
            transactionEventObserver = registry.resolveService(
                ServiceKey(
                    "",
                    TransactionEventObserver::class
                )
            ) as TransactionEventObserver,
        )
    }
}
