/*
 * Wraps the privacy FSM DataStore in a ByteStringDataSource using the one-argument
 * privacyFsmDataStore overload on UnityAdsModule.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_18(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<ByteStringDataSource>(0), () -> ByteStringDataSource {

    override fun invoke(): ByteStringDataSource {
        // The store is looked up by the qualifier "privacy_fsm.pb" together with the raw DataStore
        // class, so the key carries no type argument.
        return module.privacyFsmDataStore(
            registry.resolveService(
                ServiceKey(
                    "privacy_fsm.pb",
                    DataStore::class
                )
            ),
        )
    }
}
