/*
 * Reads and writes boolean consent flags in Android SharedPreferences: the default preferences
 * file plus three separately named files for V1, V3 and V4. Every read returns false when the key
 * is absent. Only the default file is written here, so the V1, V3 and V4 files are only read.
 */
package com.almedex.applovinmax.cmp.data

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

private const val CMP_SHARED_PREFERENCES_V1 = "fads_storage"
private const val CMP_SHARED_PREFERENCES_V3 = "fads_storage_v3"
private const val CMP_SHARED_PREFERENCES_V4 = "fads_storage_v4"

internal class CmpStorage(
    appContext: Context
) : ICmpStorage {

    /**
     * Each preference file is opened lazily on first access, so building this object does no disk
     * work until a read or save.
     */
    private val commonSharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    private val commonV1SharedPreferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(CMP_SHARED_PREFERENCES_V1, Context.MODE_PRIVATE)
    }

    private val commonV3SharedPreferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(CMP_SHARED_PREFERENCES_V3, Context.MODE_PRIVATE)
    }

    private val commonV4SharedPreferences: SharedPreferences by lazy {
        appContext.getSharedPreferences(CMP_SHARED_PREFERENCES_V4, Context.MODE_PRIVATE)
    }

    override fun read(key: String): Boolean {
        return commonSharedPreferences.getBoolean(key, false)
    }

    override fun readFromV1Storage(key: String): Boolean {
        return commonV1SharedPreferences.getBoolean(key, false)
    }

    override fun readFromV3Storage(key: String): Boolean {
        return commonV3SharedPreferences.getBoolean(key, false)
    }

    override fun readFromV4Storage(key: String): Boolean {
        return commonV4SharedPreferences.getBoolean(key, false)
    }

    /**
     * apply() commits to memory at once, so a following read() sees the value, but the disk write
     * finishes asynchronously.
     */
    override fun save(key: String, value: Boolean) {
        commonSharedPreferences.edit().putBoolean(key, value).apply()
    }
}
