/*
 * Turns the DataStore registered under "native_configuration.pb" into a ByteStringDataSource
 * through the single-argument nativeConfigurationDataStore overload on UnityAdsModule.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_20(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<ByteStringDataSource>(0), () -> ByteStringDataSource {

    /**
     * The module is captured at construction, but the store is resolved only when invoke runs, so
     * the registry entry must exist by then.
     */
    override fun invoke(): ByteStringDataSource {
        return module.nativeConfigurationDataStore(
            registry.resolveService(
                ServiceKey(
                    "native_configuration.pb",
                    DataStore::class
                )
            ),
        )
    }
}
