/*
 * Backs FadsSystemStorage with a private SharedPreferences file, returning fixed defaults for
 * missing keys and writing each value through its own asynchronous edit.
 */
package com.almedex.applovinmax

import android.content.Context
import android.content.SharedPreferences

class FadsSystemStorageImpl(appContext: Context): FadsSystemStorage {
    private val prefs: SharedPreferences = appContext.getSharedPreferences("fads_v1", Context.MODE_PRIVATE)

    /**
     * Missing keys read as -1, so callers can't tell a stored -1 from an absent key without
     * checkIsKeyExist.
     */
    override fun getInt(key: String): Int = prefs.getInt(key, -1)

    @Synchronized
    override fun getLong(key: String): Long = prefs.getLong(key, -1)

    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * A stored null or missing key both read as "".
     */
    override fun getString(key: String): String = prefs.getString(key, "") ?: ""

    override fun checkIsKeyExist(key: String): Boolean = prefs.contains(key)

    /**
     * apply() commits in memory at once and writes to disk later, without reporting failure.
     */
    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun saveInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun saveLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun saveBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun clear() {
        prefs.edit().clear().apply()
    }
}
