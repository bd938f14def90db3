/*
 * Implements KeyValueStore over a private SharedPreferences file named fads_v1. Writes go through
 * apply, so they are committed asynchronously.
 */
package com.lanbezo.applovinmax

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsStore(appContext: Context) : KeyValueStore {
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences("fads_v1", Context.MODE_PRIVATE)

    override fun putString3(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getString(key: String): String {
        // A missing key, or a stored null, reads as an empty string.
        return (prefs.getString(key, "") ?: "")
    }

    override fun putBoolean3(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String): Boolean {
        // An absent key reads as false.
        return prefs.getBoolean(key, false)
    }

    override fun putLong3(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    @Synchronized
    override fun getLong(key: String): Long {
        // An absent key reads as -1, so a stored -1 cannot be told apart from a missing value.
        return prefs.getLong(key, -1)
    }

    override fun clear3() {
        prefs.edit().clear().apply()
    }
}
