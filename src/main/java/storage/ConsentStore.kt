package storage

import android.content.SharedPreferences

/**
 * The A/B test state (test and group names, state-changed and engaged marks) over its
 * SharedPreferences; flags of the proxy itself, such as the first launch, come from the
 * ConfigStore.
 */
interface ConsentStore {
    fun getString(key: String): String
    fun putString(key: String, value: String?)
    fun getBoolean(key: String): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun isFlagSet(key: String): Boolean
    fun getFlag(key: String): Boolean
}

class ConsentStoreImpl(private val prefs: SharedPreferences?, private val configStore: ConfigStore) : ConsentStore {
    override fun getString(key: String): String = prefs?.getString(key, "") ?: ""
    override fun putString(key: String, value: String?) { prefs?.edit()?.putString(key, value)?.apply() }
    override fun getBoolean(key: String): Boolean = prefs?.getBoolean(key, false) ?: false
    override fun putBoolean(key: String, value: Boolean) { prefs?.edit()?.putBoolean(key, value)?.apply() }
    override fun isFlagSet(key: String): Boolean = getBoolean(key)
    override fun getFlag(key: String): Boolean = configStore.getBoolean(key)
}
