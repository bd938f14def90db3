/*
 * Contract for persisting consent status, additional consent entries and vendor consents, with
 * bulk save, removal and clearing.
 */
package unnamed

interface ConsentDataStore {
    fun consentStatus(): Int
    fun setConsentStatus(status: Int)
    fun saveAdditionalConsent(list: Set<String>)
    fun clear()
    fun removeKeys(keys: Set<String>)
    fun <T> saveAll(map: Map<String, T>)
    fun getVendorConsents(): Set<String>?
}
