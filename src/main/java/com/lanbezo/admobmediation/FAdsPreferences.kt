/*
 * Key-value storage contract and its SharedPreferences implementation, backed by the private
 * "fads_v4" file. Reads of a missing key return fixed defaults: false, an empty string, or -1 for
 * Int and Long. A caller that must tell a stored -1 from a missing key should use contains. Writes
 * use apply, which updates the in-memory values at once and writes to disk asynchronously.
 */
package com.lanbezo.admobmediation

import android.content.Context
import android.content.SharedPreferences

interface FAdsStorage {
    fun getInt(key: String): Int
    fun clear2()
    fun putInt2(key:String, value: Int)
    fun putLong2(key:String, value: Long)
    fun putString2(key:String, value: String)
    fun putBoolean2(key:String, value: Boolean)
    fun getBoolean(key:String): Boolean
    fun getString(key:String): String
    fun getLong(key:String): Long
    fun contains(key: String): Boolean

}


class FAdsPreferences(appContext: Context): FAdsStorage {
    private val prefs: SharedPreferences = appContext.getSharedPreferences(
        "fads_v4", Context.MODE_PRIVATE
    )

    override fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    override fun getString(key: String): String {
        // The platform can still return null here, for example when null was stored, so it is
        // mapped to "".
        return prefs.getString(key, "") ?: ""
    }

    /**
     * Only getLong is synchronized on the instance; the other methods take no lock.
     */
    @Synchronized
    override fun getLong(key: String): Long {
        return prefs.getLong(key, -1L)
    }

    override fun putBoolean2(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun putLong2(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun putString2(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun putInt2(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun getInt(key: String): Int {
        return prefs.getInt(key, -1)
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun clear2() {
        // Removes every key in this preferences file, not only the keys written through this
        // class.
        prefs.edit().clear().apply()
    }

}
