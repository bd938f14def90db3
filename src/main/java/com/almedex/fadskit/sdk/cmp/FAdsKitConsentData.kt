/*
 * Immutable result of a consent check: success, whether GDPR applies, whether to show the consent
 * dialog, and privacy and vendor-list links.
 */
package com.almedex.fadskit.sdk.cmp

data class FAdsKitConsentData(
    val isSuccess: Boolean,
    val isGDPRApply: Boolean,
    val shouldShowConsentDialog: Boolean,
    val privacyURL: String,
    val vendorListURL: String
) {
    /**
     * Quotes both URLs so an empty link stays visible in logs.
     */
    override fun toString(): String {
        return "FAdsKitConsentData(isSuccess=$isSuccess, isGDPRApply=$isGDPRApply, " +
            "shouldShowConsentDialog=$shouldShowConsentDialog, privacyURL='$privacyURL', " +
            "vendorListURL='$vendorListURL')"
    }
}
