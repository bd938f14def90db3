/*
 * Builds an AndroidPrivacyDeviceInfoDataSource from the Android Context in the ServicesRegistry.
 * The Context is resolved at invocation, so it must be registered before then.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.datasource.AndroidPrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource

internal class PrivacyDeviceInfoDataSourceFactory(private val registry: ServicesRegistry) : () -> PrivacyDeviceInfoDataSource {
    override fun invoke() = AndroidPrivacyDeviceInfoDataSource(
        registry.resolveService(ServiceKey("", Context::class))
    )
}
