/*
 * Reads and writes boolean flags in two SharedPreferences stores: the app's default preferences
 * and a private file named fads_storage. Each store is opened lazily on first use.
 */
package com.almedex.fadskit.sdk.cmp.data

import android.content.Context
import androidx.preference.PreferenceManager

class CmpStorage(
    appContext: Context,
) : ICmpStorage {

    private val commonSharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    private val commonV1SharedPreferences by lazy {
        appContext.getSharedPreferences("fads_storage", Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as false here and in readFromV1Storage.
     */
    override fun read(key: String): Boolean {
        return commonSharedPreferences.getBoolean(
            key,
            false
        )
    }

    /**
     * apply() updates the in-memory value at once and writes to disk asynchronously.
     */
    override fun save(key: String, value: Boolean) {
        commonSharedPreferences.edit()
            .putBoolean(key, value)
            .apply()
    }

    override fun readFromV1Storage(key: String): Boolean {
        return commonV1SharedPreferences.getBoolean(key, false)
    }
}
