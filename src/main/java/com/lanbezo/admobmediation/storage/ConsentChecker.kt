package com.lanbezo.admobmediation.storage

/**
 * Minimal surface for consent checks over the SDK's preference stores.
 */
internal interface ConsentChecker {
    /**
     * Returns true if consent has been granted by the user
     * in any of the supported stores.
     */
    fun isConsented(): Boolean
    /**
     * Returns true if a consent decision record exists in storage.
     */
    fun hasConsentRecord(): Boolean
}
