/*
 * Suspending store that loads, saves and removes an SdkError per CacheKey; create backs it with
 * shared preferences.
 */
package com.moloco.sdk.internal.services.init

import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import com.moloco.sdk.SdkError
import com.moloco.sdk.acm.AcmConfig
import com.moloco.sdk.internal.scheduling.Dispatchers

internal interface InitCacheStore {
    suspend fun load(key: CacheKey): SdkError?
    suspend fun save(key: CacheKey, exception: SdkError)
    suspend fun remove(key: CacheKey)

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    suspend fun clear()

    companion object {
        // Wires the shared-preferences implementation to the IO dispatcher and AcmConfig.
        fun create(sharedPreferences: SharedPreferences): InitCacheStore = SharedPrefsInitCache(sharedPreferences, Dispatchers().io, AcmConfig)
    }
}
