package com.lanbezo.admobmediation.storage

object StorageKeys {
    // Default FAdsMediation local storage name
    const val defaultPrefsName = "fads_storage"

    // old default names that used previously
    internal const val v3PrefsName = "fads_storage_v3"
    /**
     * Older store names, still read so that consent saved by earlier versions keeps counting.
     */
    internal const val v4PrefsName = "fads_storage_v4"

    // FAdsKit stores consent under this name
    internal const val kitPrefsName = "fadskit"
    /**
     * This key is only looked up in the fadskit store. The other stores use consentKey.
     */
    const val gdprKey = "fAdsKitSetGDPRisConsented"

    // Consent Key
    internal const val consentKey = "fads_grant_consent"
}
