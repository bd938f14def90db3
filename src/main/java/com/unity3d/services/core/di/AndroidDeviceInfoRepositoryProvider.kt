/*
 * Acts as the registry factory for DeviceInfoRepository, combining three device-info data sources
 * with the session repository into one Android implementation. Each invocation resolves all four
 * dependencies and builds a new instance.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.DynamicDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.PrivacyDeviceInfoDataSource
import com.unity3d.ads.core.data.datasource.StaticDeviceInfoDataSource
import com.unity3d.ads.core.data.repository.AndroidDeviceInfoRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository

internal class AndroidDeviceInfoRepositoryProvider(
    private val registry: ServicesRegistry
) : () -> DeviceInfoRepository {
    override fun invoke(): DeviceInfoRepository {
        // Arguments are positional, so their order must match the AndroidDeviceInfoRepository
        // constructor: static, dynamic, privacy, then session.
        return AndroidDeviceInfoRepository(
            registry.resolveService(ServiceKey("", StaticDeviceInfoDataSource::class)),
            registry.resolveService(ServiceKey("", DynamicDeviceInfoDataSource::class)),
            registry.resolveService(ServiceKey("", PrivacyDeviceInfoDataSource::class)),
            registry.resolveService(ServiceKey("", SessionRepository::class))
        )
    }
}
