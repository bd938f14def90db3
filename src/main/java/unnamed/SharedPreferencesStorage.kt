/*
 * Keeps typed values in a SharedPreferences supplied by subclasses, mapping each Kotlin primitive
 * to the matching preference type. Doubles are narrowed to Float on write and widened again on
 * read. putAll stores any other Number as an Int. Each write stages changes on a single editor and
 * finishes with apply(), so the disk write happens asynchronously. When an exception interrupts a
 * batch, the batch methods still apply whatever was already staged and log the failure through
 * Logger2.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.SharedPreferences

abstract class SharedPreferencesStorage : SharedPreferencesWrapper {
    abstract val preferences: SharedPreferences

    @SuppressLint("ApplySharedPref")
    override fun <T : Any> getValue(key: String, clazz: Class<T>): T? {
        // A missing key returns a fallback rather than null: -1 for the numeric types, an empty
        // string or false; an absent Int key, for example, yields -1. Unsupported classes yield
        // null.
        return when (clazz) {
            Float::class.java -> preferences.getFloat(key, -1f) as? T?
            Double::class.java -> preferences.getFloat(key, -1f).toDouble() as? T?
            String::class.java -> preferences.getString(key, "") as? T?
            Boolean::class.java -> preferences.getBoolean(key, false) as? T?
            Int::class.java -> preferences.getInt(key, -1) as? T?
            Long::class.java -> preferences.getLong(key, -1L) as? T?
            else -> null
        }
    }

    @SuppressLint("ApplySharedPref")
    override fun <T : Any> putValue(key: String, value: T) {
        val editor = preferences.edit()
        with(value) {
            // A value of any other type matches no branch, so nothing is staged and apply()
            // commits an empty edit.
            when (this) {
                is String -> editor.putString(key, this)
                is Boolean -> editor.putBoolean(key, this)
                is Float -> editor.putFloat(key, this)
                is Double -> editor.putFloat(key, this.toFloat())
                is Int -> editor.putInt(key, this)
                is Long -> editor.putLong(key, this)
            }
        }
        editor.apply()
    }

    fun <T> putAll(list: Map<String, T>) {
        val editor = preferences.edit()
        val res = runCatching {
            // Long and Float are checked before the Number branch, so a Double such as 2.7 falls
            // through to Number and is stored as the Int 2, because toInt truncates.
            list.forEach { (key: String, value: Any?) ->
                when (value) {
                    is String -> {editor.putString(key, value); Logger2.log("Writing to storage: [$key] $value")}
                    is Boolean -> {editor.putBoolean(key, value as Boolean); Logger2.log("Writing to storage: [$key] $value")}
                    is Long -> {editor.putLong(key, value); Logger2.log("Writing to storage: [$key] $value")}
                    is Float -> {editor.putFloat(key, value); Logger2.log("Writing to storage: [$key] $value")}
                    // The form's JSON numbers arrive as Doubles; the IAB TCF keys they carry are ints.
                    is Number -> {editor.putInt(key, (value as Number).toInt()); Logger2.log("Writing to storage: [$key] ${(value as Number).toInt()}")}
                }
            }
            editor.apply()
        }
        // If a put throws partway through, the keys staged before it are still applied, so the
        // batch can end up partly written.
        res.onFailure { error ->
            editor.apply()
            Logger2.log("Writing to storage error: ${error.message}", true)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun removeAll(setKeys: Set<String>) {
        val editor = preferences.edit()
        val res = runCatching {
            setKeys.forEach { key ->
                editor.remove(key)
            }
            editor.apply()
        }
        res.onFailure { error ->
            editor.apply()
            Logger2.log("Removing list of values from the storage error: ${error.message}", true)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun getStringSet2(key: String): Set<String>? {
        // An absent key yields an empty set rather than null.
        return preferences.getStringSet(key, emptySet())
    }

    @SuppressLint("ApplySharedPref")
    fun putStringSet(key: String, stringSet: Set<String>) {
        val editor = preferences.edit()
        runCatching {
            editor.putStringSet(key, stringSet)
            editor.apply()
        }.onFailure { error ->
            editor.apply()
            Logger2.log("Writing stringSet to storage error: ${error.message}", true)
        }
    }
}
