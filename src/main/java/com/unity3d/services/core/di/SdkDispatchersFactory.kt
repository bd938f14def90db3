/*
 * Delegates to UnityAdsModule.sdkDispatchers() on each call instead of reading the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers

internal class SdkDispatchersFactory(private val module: UnityAdsModule) : () -> ISDKDispatchers {
    override fun invoke() = module.sdkDispatchers()
}
