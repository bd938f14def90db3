/*
 * Builds an AndroidStaticDeviceInfoDataSource from four registry services: the Android Context,
 * the ByteStringDataSource named "glinfo.pb", an AnalyticsDataSource and a StoreDataSource.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AnalyticsDataSource
import com.unity3d.ads.core.data.datasource.AndroidStaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StoreDataSource

internal class StaticDeviceInfoDataSourceFactory(private val registry: ServicesRegistry) : () -> StaticDeviceInfoDataSource {
    /**
     * The arguments are positional, so their order must follow the constructor. The "glinfo.pb"
     * name selects a ByteStringDataSource, while TransactionEventManagerFactory asks for one under
     * "iap_transaction.pb".
     */
    override fun invoke() = AndroidStaticDeviceInfoDataSource(
        registry.resolveService(ServiceKey("", Context::class)),
        registry.resolveService(ServiceKey("glinfo.pb", ByteStringDataSource::class)),
        registry.resolveService(ServiceKey("", AnalyticsDataSource::class)),
        registry.resolveService(ServiceKey("", StoreDataSource::class))
    )
}
