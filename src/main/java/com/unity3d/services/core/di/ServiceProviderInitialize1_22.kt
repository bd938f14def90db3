/*
 * Wraps the DataStore registered under "glinfo.pb" in a ByteStringDataSource using the
 * single-argument glInfoDataStore overload.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import kotlin.jvm.internal.Lambda

internal class ServiceProviderInitialize1_22(
    private val module: UnityAdsModule,
    private val registry: ServicesRegistry
) : Lambda<ByteStringDataSource>(0), () -> ByteStringDataSource {

    override fun invoke(): ByteStringDataSource {
        // This qualifier differs from "glinfo", the one used for the migration in
        // ServiceProviderInitialize1_21, so the two keys stay distinct.
        return module.glInfoDataStore(
            registry.resolveService(
                ServiceKey(
                    "glinfo.pb",
                    DataStore::class
                )
            ),
        )
    }
}
