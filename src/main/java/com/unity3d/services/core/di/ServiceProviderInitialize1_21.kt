/*
 * Creates the GL info DataStore of ByteStringStore through UnityAdsModule.glInfoDataStore. Unlike
 * the other store factories here, it also passes a DataMigration resolved under the qualifier
 * "glinfo".
 */
package com.unity3d.services.core.di

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import com.unity3d.ads.datastore.ByteStringStoreOuterClass.ByteStringStore
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineDispatcher

internal class ServiceProviderInitialize1_21(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<DataStore<ByteStringStore>>(0), () -> DataStore<ByteStringStore> {

    /**
     * Three lookups run in this order: the Context, the "io_dispatcher" dispatcher, then the
     * migration. The migration key uses the raw DataMigration class.
     */
    override fun invoke(): DataStore<ByteStringStore> {
        return module.glInfoDataStore(
            registry.resolveService(ServiceKey(id = "", Context::class)),
            registry.resolveService(ServiceKey("io_dispatcher", CoroutineDispatcher::class)),
            registry.resolveService(ServiceKey("glinfo", DataMigration::class)),
        )
    }
}
