/*
 * Creates the native configuration DataStore of ByteStringStore through
 * UnityAdsModule.nativeConfigurationDataStore, using the Context and the "io_dispatcher"
 * dispatcher from the registry.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_19(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<DataStore<ByteStringStore>>(0), () -> DataStore<ByteStringStore> {

    /**
     * This has the same two-input shape as the privacy FSM store factory.
     * ServiceProviderInitialize1_20 separately builds a ByteStringDataSource from a DataStore
     * keyed "native_configuration.pb".
     */
    override fun invoke(): DataStore<ByteStringStore> {
        return module.nativeConfigurationDataStore(
            registry.resolveService(ServiceKey(id = "", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
        )
    }
}
