/*
 * Implements KeyValueStore over a private SharedPreferences file, and every write is applied
 * asynchronously through apply().
 */
package com.lanbezo.applovinmax

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class PreferencesKeyValueStore(appContext: Context) : KeyValueStore {
    private val prefs: SharedPreferences = appContext.getSharedPreferences("fads_ctr_b", Context.MODE_PRIVATE)

    /**
     * orEmpty turns a possible null into an empty string, so callers never receive null.
     */
    override fun getString(key: String): String = prefs.getString(key, "").orEmpty()

    override fun putString3(key: String, value: String) = prefs.edit().putString(key, value).apply()

    override fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    override fun putBoolean3(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @Synchronized
    override fun getLong(key: String): Long = prefs.getLong(key, -1L)

    override fun putLong3(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    override fun clear3() = prefs.edit().clear().apply()
}
