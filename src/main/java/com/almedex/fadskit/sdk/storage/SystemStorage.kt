/*
 * Declares the storage contract the SDK relies on: typed key-value settings, a saved unique ID,
 * the host app's version, and a JSON config that can be written to a file and read back.
 */
package com.almedex.fadskit.sdk.storage

import org.json.JSONObject

interface SystemStorage {
  fun appVersion(): String
  fun checkIsKeyExist(key: String): Boolean
  fun clear()
  fun getAll(): Map<String, *>
  fun getBoolean(key: String): Boolean
  fun getDefaultConfig(): JSONObject?
  fun getInt(key: String): Int
  fun getLong(key: String): Long
  fun getString(key: String): String
  fun getUniqueID(): String
  fun putString(key: String, value: String)
  fun saveBoolean(key: String, value: Boolean)
  fun saveInt(key: String, value: Int)
  fun saveLong(key: String, value: Long)
  fun saveUUID(randomUUID: String)
  fun storeCommonString(key: String, value: String)
  fun writeToFile(jsonBody: JSONObject): Boolean
}
