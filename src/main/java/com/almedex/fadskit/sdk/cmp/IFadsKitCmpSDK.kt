package com.almedex.fadskit.sdk.cmp

/**
 * Public consent entry point; the shown implementation delegates to the service locator's use
 * case.
 */
interface IFadsKitCmpSDK {

    /**
     * Initialize FadsKitConsent SDK
     *
     *  @param consentAdUnit AdUnitName of Consent.
     **/
    fun fAdsKitConsentInitialize(consentAdUnit: String)
}
