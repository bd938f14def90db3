/*
 * Keeps the consent status, vendor consents and extra consent keys in ConsentPreferences, with the
 * status also cached in memory. clear() removes the status together with every key recorded by
 * saveAdditionalConsent.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

internal class ConsentStorage(private val privateSharedPref: ConsentPreferences) : ConsentDataStore {
    /**
     * A cached value of 0 means nothing is cached, so a stored status of 0 is read from
     * preferences again on every call.
     */
    private val cachedConsentStatus = AtomicInteger(0)

    override fun consentStatus(): Int {
        return when {
            cachedConsentStatus.get() != 0 -> cachedConsentStatus.get()
            else -> {
                // A missing key becomes -1, and any negative value is reported as 0. For example,
                // a stored 2 returns 2, and an absent key returns 0. The value read here is not
                // written into the cache.
                val status = privateSharedPref.getValue("consent_status", Int::class.java) ?: -1
                when {
                    status < 0 -> 0
                    else -> status
                }
            }
        }
    }

    override fun getVendorConsents(): Set<String>? {
        return privateSharedPref.getStringSet2("written_values")
    }

    override fun setConsentStatus(status: Int) {
        cachedConsentStatus.set(status)
        privateSharedPref.putValue("consent_status", status)
    }

    override fun clear() {
        cachedConsentStatus.set(0)
        val keysToRemove = mutableSetOf<String>()

        // Prepare CONSENT_STATUS for removal
        keysToRemove.add("consent_status")

        // The key list itself is kept unless it names itself.
        val keys = privateSharedPref.getStringSet2("written_values_internal")
        if(keys != null) {
            keysToRemove.addAll(keys)
        }
        privateSharedPref.removeAll(keysToRemove)
    }

    override fun saveAdditionalConsent(stringSet: Set<String>) {
        privateSharedPref.putStringSet("written_values_internal", stringSet)
    }

    /**
     * Stores the set under written_values, the key that getVendorConsents reads back.
     */
    override fun removeKeys(stringSet: Set<String>) {
        privateSharedPref.putStringSet("written_values", stringSet)
    }

    override fun <T> saveAll(list: Map<String, T>) {
       privateSharedPref.putAll(list)
    }
}
