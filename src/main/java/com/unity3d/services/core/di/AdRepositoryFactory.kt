/*
 * Supplies an AdRepository by constructing a fresh AndroidAdRepository on each call, with no
 * registry lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.AndroidAdRepository

internal object AdRepositoryFactory : () -> AdRepository {
    override fun invoke() = AndroidAdRepository()
}
