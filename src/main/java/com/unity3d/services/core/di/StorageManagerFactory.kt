package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.AndroidStorageManager
import com.unity3d.ads.core.data.manager.StorageManager

/**
 * Dependency-free; each invoke returns a new AndroidStorageManager.
 */
internal object StorageManagerFactory : () -> StorageManager {
    override fun invoke() = AndroidStorageManager()
}
