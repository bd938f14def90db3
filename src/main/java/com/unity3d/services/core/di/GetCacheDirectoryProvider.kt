/*
 * Stateless factory object that returns a fresh CommonGetCacheDirectory whenever the registry asks
 * for GetCacheDirectory.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.CommonGetCacheDirectory
import com.unity3d.ads.core.domain.GetCacheDirectory

internal object GetCacheDirectoryProvider : () -> GetCacheDirectory {
    override fun invoke(): GetCacheDirectory {
        return CommonGetCacheDirectory()
    }
}
