/*
 * Storage contract for consent keys, a key hash, name and value, and typed values.
 */
package unnamed

interface KeyStorageRepository {
  fun saveKeys(keys: Set<String>)
  fun getKeyHash(): String
  fun getKeyName(): String
  fun getKeyValue(): String

  fun <T> saveValues(values: Map<String, T>)
}
