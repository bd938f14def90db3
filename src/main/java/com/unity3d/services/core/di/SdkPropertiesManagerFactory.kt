/*
 * Supplies SDKPropertiesManager by building a new AndroidSDKPropertiesManager on every invocation,
 * with no dependencies to resolve.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidSDKPropertiesManager
import com.unity3d.ads.core.data.manager.SDKPropertiesManager

internal object SdkPropertiesManagerFactory : () -> SDKPropertiesManager {
    override fun invoke() = AndroidSDKPropertiesManager()
}
