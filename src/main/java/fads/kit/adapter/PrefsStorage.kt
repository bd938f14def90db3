/*
 * Backs ConsentStorage with Android SharedPreferences, one private file per store. Each file is
 * opened lazily on first use, so a store that is never queried is never opened. Flag reads default
 * to false when the key is missing, so each store also has a separate presence check to tell an
 * absent entry from a stored false.
 */
package fads.kit.adapter

import android.content.Context
import androidx.preference.PreferenceManager

internal class PrefsStorage(appContext: Context) : ConsentStorage {
    /**
     * Lazy keeps the default preferences unopened until its value is first read.
     */
    private val defaultPrefs = lazy { PreferenceManager.getDefaultSharedPreferences(appContext) }
    private val storagePrefs =
        lazy { appContext.getSharedPreferences("fads_storage", Context.MODE_PRIVATE) }
    private val fadsKitPrefs =
        lazy { appContext.getSharedPreferences("fadskit", Context.MODE_PRIVATE) }
    private val storageV3Prefs = lazy {
        appContext.getSharedPreferences(
            "fads_storage_v3",
            Context.MODE_PRIVATE
        )
    }
    private val storageV4Prefs =
        lazy {
            appContext.getSharedPreferences(
                "fads_storage_v4",
                Context.MODE_PRIVATE
            )
        }

    /**
     * Each accessor reads the lazy value, opening its file on the first call and reusing it
     * afterwards.
     */
    private fun fadsStoragePrefs() = storagePrefs.value

    private fun storageV3Access() = storageV3Prefs.value

    private fun fadsKitAccess() = fadsKitPrefs.value

    private fun storageV4Access() = storageV4Prefs.value

    /**
     * getBoolean throws ClassCastException if the key holds a value that is not a boolean.
     */
    override fun readV3Flag(key: String): Boolean = storageV3Access().getBoolean(key, false)

    override fun hasV3Key(key: String): Boolean = storageV3Access().contains(key)

    override fun readStorageFlag(key: String): Boolean = fadsStoragePrefs().getBoolean(key, false)

    override fun readFadsKitFlag(key: String): Boolean = fadsKitAccess().getBoolean(key, false)

    override fun hasV4Key(key: String): Boolean = storageV4Access().contains(key)

    override fun readV4Flag(key: String): Boolean = storageV4Access().getBoolean(key, false)

    override fun hasStorageKey(key: String): Boolean = fadsStoragePrefs().contains(key)

    override fun hasFadsKitKey(key: String): Boolean = fadsKitAccess().contains(key)
}
