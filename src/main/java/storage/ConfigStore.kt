package storage

import android.content.SharedPreferences

/**
 * The proxy's settings (mediation version, ab group, first launch, TCF string copy) over its
 * SharedPreferences; a missing value reads as "", 0 or false.
 */
interface ConfigStore {
    fun getString(key: String): String
    fun putString(key: String, value: String?)
    fun getInt(key: String): Int
    fun putInt(key: String, value: Int)
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
}

class ConfigStoreImpl(private val prefs: SharedPreferences?) : ConfigStore {
    override fun getString(key: String): String = prefs?.getString(key, "") ?: ""
    override fun putString(key: String, value: String?) { prefs?.edit()?.putString(key, value)?.apply() }
    override fun getInt(key: String): Int = prefs?.getInt(key, 0) ?: 0
    override fun putInt(key: String, value: Int) { prefs?.edit()?.putInt(key, value)?.apply() }
    override fun getBoolean(key: String): Boolean = prefs?.getBoolean(key, false) ?: false
    override fun putBoolean(key: String, value: Boolean) { prefs?.edit()?.putBoolean(key, value)?.apply() }
}
