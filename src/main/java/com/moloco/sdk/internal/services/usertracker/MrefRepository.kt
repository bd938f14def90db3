package com.moloco.sdk.internal.services.usertracker

import com.moloco.sdk.internal.services.DataStoreService

/**
 * MrefStore implementation that saves and loads the MREF value
 * to/from DataStoreService.
 */
internal class MrefRepository(private val dataStore: DataStoreService) : MrefStore {
    override suspend fun saveMref(mref: String) {
        dataStore.save(key = KEY_MREF, value = mref)
    }

    override suspend fun getMref(): String? = dataStore.load(key = KEY_MREF)

    companion object {
        // The same key is used to save and load, so changing it leaves any previously saved value
        // unreadable.
        private const val KEY_MREF = "com.moloco.sdk.mref"
    }
}
