/*
 * Wraps the DataStore keyed "universal_request.pb" in a new UniversalRequestDataSource.
 * DataStore::class carries no type argument, so the name is what picks the store.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource

internal class UniversalRequestDataSourceFactory(private val registry: ServicesRegistry) : () -> UniversalRequestDataSource {
    override fun invoke() = UniversalRequestDataSource(
        registry.resolveService(ServiceKey("universal_request.pb", DataStore::class))
    )
}
