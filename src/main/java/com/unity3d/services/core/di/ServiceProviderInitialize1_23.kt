/*
 * Creates the DataStore of UniversalRequestStore through UnityAdsModule.universalRequestDataStore.
 * It is the one store factory here typed on UniversalRequestStore rather than ByteStringStore.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.UniversalRequestStoreOuterClass.UniversalRequestStore
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_23(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<DataStore<UniversalRequestStore>>(0), () -> DataStore<UniversalRequestStore> {

    /**
     * On each invoke it resolves the Context and then the "io_dispatcher" dispatcher, and hands
     * both to the module.
     */
    override fun invoke(): DataStore<UniversalRequestStore> {
        return module.universalRequestDataStore(
            registry.resolveService(ServiceKey(id = "", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
        )
    }
}
