/*
 * Reads three fixed string entries from the shared preferences store, returning an empty string
 * when one is missing, and forwards bulk writes and key removals to that same store.
 */
package unnamed

class KeyStorageRepositoryImpl(
    private val commonSharedPref: SharedPreferencesStore
) : KeyStorageRepository {

    override fun getKeyValue(): String = commonSharedPref.getValue(KEY_VALUE, String::class.java) ?: ""

    override fun getKeyName(): String = commonSharedPref.getValue(KEY_NAME, String::class.java) ?: ""

    override fun getKeyHash(): String = commonSharedPref.getValue(KEY_HASH, String::class.java) ?: ""

    override fun saveKeys(setKeys: Set<String>) {
        commonSharedPref.removeAll(setKeys)
    }

    override fun <T> saveValues(list: Map<String, T>) {
        commonSharedPref.putAll(list)
    }

    /**
     * Preference keys read by the three getters above.
     */
    companion object {
        const val KEY_VALUE = "IABTCF_TCString"
        const val KEY_NAME = "IABTCF_ConsentId"
        const val KEY_HASH = "IABTCF_AddtlConsent"
    }
}
