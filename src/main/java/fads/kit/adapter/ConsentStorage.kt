/*
 * Describes access to several separate consent stores. Each store offers a boolean flag read by
 * key and a check for whether a key exists.
 */
package fads.kit.adapter

internal interface ConsentStorage {
    fun readV3Flag(key: String): Boolean

    fun hasV3Key(key: String): Boolean

    fun readStorageFlag(key: String): Boolean

    fun readFadsKitFlag(key: String): Boolean

    fun hasV4Key(key: String): Boolean

    fun readV4Flag(key: String): Boolean

    fun hasStorageKey(key: String): Boolean

    fun hasFadsKitKey(key: String): Boolean
}
