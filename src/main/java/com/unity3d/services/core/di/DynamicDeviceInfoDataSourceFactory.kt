/*
 * Builds an AndroidDynamicDeviceInfoDataSource from the Android Context and the
 * LifecycleDataSource held in the ServicesRegistry, creating a new instance on every invocation.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidDynamicDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.LifecycleDataSource

internal class DynamicDeviceInfoDataSourceFactory(private val registry: ServicesRegistry) : () -> DynamicDeviceInfoDataSource {
    /**
     * Both keys must resolve at the moment this runs.
     */
    override fun invoke() = AndroidDynamicDeviceInfoDataSource(
        registry.resolveService(ServiceKey("", Context::class)),
        registry.resolveService(ServiceKey("", LifecycleDataSource::class))
    )
}
