/*
 * Builds a WebviewConfigurationDataSource over the DataStore keyed "webview_config.pb", resolved
 * at each invocation. Its raw DataStore class matches UniversalRequestDataSourceFactory's, and
 * only the name differs.
 */
package com.unity3d.services.core.di

import androidx.datastore.core.DataStore
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource

internal class WebviewConfigurationDataSourceFactory(private val registry: ServicesRegistry) : () -> WebviewConfigurationDataSource {
    override fun invoke() = WebviewConfigurationDataSource(
        registry.resolveService(ServiceKey("webview_config.pb", DataStore::class))
    )
}
