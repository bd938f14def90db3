/*
 * Builds the privacy FSM DataStore of ByteStringStore through UnityAdsModule.privacyFsmDataStore.
 * It passes the Android Context and the dispatcher qualified "io_dispatcher", both taken from the
 * registry.
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_17(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<DataStore<ByteStringStore>>(0), () -> DataStore<ByteStringStore> {

    /**
     * The module does the construction; this factory only resolves the two inputs, Context first,
     * then the dispatcher.
     */
    override fun invoke(): DataStore<ByteStringStore> {
        return module.privacyFsmDataStore(
            registry.resolveService(ServiceKey(id = "", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
        )
    }
}
