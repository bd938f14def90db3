/*
 * Constructs GetLatestWebViewConfiguration from the registry's WebviewConfigurationDataSource and
 * returns the concrete class itself. The data source is looked up when invoke runs, so it must be
 * resolvable by then rather than when this factory object is created.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.domain.GetLatestWebViewConfiguration

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class ServiceProviderInitialize1_108(
    private val `$registry`: ServicesRegistry
) : Lambda<GetLatestWebViewConfiguration>(0), Function0<GetLatestWebViewConfiguration> {
    override fun invoke(): GetLatestWebViewConfiguration = GetLatestWebViewConfiguration(
        `$registry`.resolveService(
            ServiceKey(
                "",
                Reflection.getOrCreateKotlinClass(WebviewConfigurationDataSource::class.java)
            )
        )
    )
}
