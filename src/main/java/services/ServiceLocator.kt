package services

import android.content.Context
import android.content.SharedPreferences

/**
 * The MAX module's services for a context: the platform (application context) and the consent
 * that the module was given, kept in its preferences.
 */
class ServiceLocator private constructor(context: Context) {
    val platform: Context? = context.applicationContext
    val consentManager = ConsentManager(context.getSharedPreferences("fads_storage_v3", Context.MODE_PRIVATE))

    companion object {
        @Volatile
        private var instance: ServiceLocator? = null

        @Synchronized
        fun get(context: Context): ServiceLocator = instance ?: ServiceLocator(context).also { instance = it }
    }
}

class ConsentManager(private val prefs: SharedPreferences) {
    fun setConsentGranted(granted: Boolean) = prefs.edit().putBoolean(KEY, granted).apply()
    fun isConsentSet(): Boolean = prefs.contains(KEY)
    fun isConsentGranted(): Boolean = prefs.getBoolean(KEY, false)

    private companion object {
        const val KEY = "granted_consent"
    }
}
