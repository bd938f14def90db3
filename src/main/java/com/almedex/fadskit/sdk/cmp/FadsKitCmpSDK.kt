/*
 * Public entry point for consent initialization: it forwards the ad unit name to the use case that
 * the injected service locator's use-case module provides.
 */
package com.almedex.fadskit.sdk.cmp

import com.almedex.fadskit.sdk.cmp.injection.CmpServiceLocator

class FadsKitCmpSDK constructor(private val serviceLocator: CmpServiceLocator) : IFadsKitCmpSDK {

    /**
     * Initialize FadsKitConsent SDK
     *
     *  @param consentAdUnit AdUnitName of Consent.
     **/
    override fun fAdsKitConsentInitialize(consentAdUnit: String) {
        // The module builds this use case lazily, so the first call creates it.
        val useCase = serviceLocator.useCasesModule().cmpManager
        useCase.fAdsKitConsentInitialize(consentAdUnit)
    }
}
