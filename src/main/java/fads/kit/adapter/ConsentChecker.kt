package fads.kit.adapter

import app.consent4.ConsentState

/**
 * Each getter stops at the first store that returns true. The fadskit store uses a different key
 * name from the other three stores.
 */
internal class ConsentChecker(
    private val cache: AtomicFlagHolder,
    private val storage: ConsentStorage
) : ConsentState {
    // True when any of the preference stores holds a granted consent flag.
    override val isGranted: Boolean
        get() = storage.readStorageFlag("fads_grant_consent") ||
                storage.readFadsKitFlag("fAdsKitSetGDPRisConsented") ||
                storage.readV3Flag("fads_grant_consent") ||
                storage.readV4Flag("fads_grant_consent")

    // True when any of the preference stores contains a consent entry at all.
    override val isRestricted: Boolean
        get() = storage.hasStorageKey("fads_grant_consent") ||
                storage.hasFadsKitKey("fAdsKitSetGDPRisConsented") ||
                storage.hasV3Key("fads_grant_consent") ||
                storage.hasV4Key("fads_grant_consent")
}
