/*
 * Contract for starting consent initialization with a consent ad unit name.
 */
package com.almedex.fadskit.sdk.cmp

interface ICmpManagerUseCase {

    fun fAdsKitConsentInitialize(consentAdUnit: String)
}
