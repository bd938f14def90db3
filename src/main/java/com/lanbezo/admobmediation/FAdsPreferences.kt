package com.lanbezo.admobmediation

/**
 * Getters take no default value, so use contains to tell a stored value from a missing key.
 */
internal interface FAdsPreferences {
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
