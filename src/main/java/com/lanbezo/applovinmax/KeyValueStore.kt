/*
 * A key-value contract for strings, booleans and longs with a clear operation; SharedPrefsStore
 * implements it over SharedPreferences.
 */
package com.lanbezo.applovinmax

interface KeyValueStore {
    fun putString3(key: String, value: String)
    fun getString(key: String): String
    fun putBoolean3(key: String, value: Boolean)
    fun getBoolean(key: String): Boolean
    fun putLong3(key: String, value: Long)
    fun getLong(key: String): Long
    fun clear3()
}
