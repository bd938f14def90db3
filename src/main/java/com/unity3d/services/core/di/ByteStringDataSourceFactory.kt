/*
 * Supplies a ByteStringDataSource by wrapping the registry's StorageManager in an
 * AndroidLegacyConfigStoreDataSource, built anew on each call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLegacyConfigStoreDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.manager.StorageManager

internal class ByteStringDataSourceFactory(private val registry: ServicesRegistry): () -> ByteStringDataSource {
    /**
     * The cast throws if the registry returns something other than a StorageManager.
     */
    override fun invoke(): ByteStringDataSource = AndroidLegacyConfigStoreDataSource(
        registry.resolveService(ServiceKey("", StorageManager::class)) as StorageManager
    )
}
