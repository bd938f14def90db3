/*
 * Key-value storage contract for booleans, longs and strings, where only string reads may return
 * null.
 */
package com.almedex.applovinmax

internal interface FAdsStorage {
    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long)

    fun putString(key: String, value: String)

    fun getBoolean(key: String): Boolean

    fun getString(key: String): String?

    fun getLong(key: String): Long
}
