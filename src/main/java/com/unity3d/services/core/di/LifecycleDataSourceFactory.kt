/*
 * Supplies a new AndroidLifecycleDataSource on each call. DynamicDeviceInfoDataSourceFactory
 * resolves a LifecycleDataSource from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.AndroidLifecycleDataSource
import com.unity3d.ads.core.data.datasource.LifecycleDataSource

internal object LifecycleDataSourceFactory : () -> LifecycleDataSource {
    override fun invoke() = AndroidLifecycleDataSource()
}
