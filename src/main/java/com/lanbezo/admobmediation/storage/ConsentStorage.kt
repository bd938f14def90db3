package com.lanbezo.admobmediation.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads consent flags across preference stores used by different SDK versions.
 * isConsented() returns true if ANY of them indicates consent.
 */
internal class ConsentStorage(private val appContext: Context) : ConsentChecker {

    /**
     * Each store is opened only on first use, so building this object touches no preferences.
     */
    private val defaultPrefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(StorageKeys.defaultPrefsName, Context.MODE_PRIVATE)
    }

    private val kitPrefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(StorageKeys.kitPrefsName, Context.MODE_PRIVATE)
    }

    private val v3Prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(StorageKeys.v3PrefsName, Context.MODE_PRIVATE)
    }

    private val v4Prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(StorageKeys.v4PrefsName, Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads as false, so an absent entry never counts as consent.
     */
    private fun getDefaultBoolean(key: String): Boolean = defaultPrefs.getBoolean(key, false)
    private fun getKitBoolean(key: String): Boolean = kitPrefs.getBoolean(key, false)
    private fun getV3Boolean(key: String): Boolean = v3Prefs.getBoolean(key, false)
    private fun getV4Boolean(key: String): Boolean = v4Prefs.getBoolean(key, false)

    /**
     * contains() is true even when the stored value is false, so a recorded refusal still counts
     * as a record.
     */
    private fun containsDefault(key: String): Boolean = defaultPrefs.contains(key)
    private fun containsKit(key: String): Boolean = kitPrefs.contains(key)
    private fun containsV3(key: String): Boolean = v3Prefs.contains(key)
    private fun containsV4(key: String): Boolean = v4Prefs.contains(key)

    /**
     * Returns true if a consent decision is recorded in any of the
     * supported stores (current default prefs, FAdsKit prefs,
     * or previous SDK versions).
     */
    override fun hasConsentRecord(): Boolean =
        containsDefault(StorageKeys.consentKey)
            || containsKit(StorageKeys.gdprKey)
            || containsV3(StorageKeys.consentKey)
            || containsV4(StorageKeys.consentKey)

    /**
     * Any single true flag wins. A false in the default store never overrides a true in a legacy
     * or FAdsKit store.
     */
    override fun isConsented(): Boolean {
        // New SDK flag in default prefs, or FAdsKit flag, or previous SDK versions.
        return getDefaultBoolean(StorageKeys.consentKey)
            || getKitBoolean(StorageKeys.gdprKey)
            || getV3Boolean(StorageKeys.consentKey)
            || getV4Boolean(StorageKeys.consentKey)
    }
}
