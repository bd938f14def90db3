/*
 * Boolean key-value storage with a separate read path for a second store.
 */
package com.almedex.fadskit.sdk.cmp.data

interface ICmpStorage {
    fun read(key: String): Boolean

    fun save(key: String, value: Boolean)

    fun readFromV1Storage(key: String): Boolean
}
