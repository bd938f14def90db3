package com.almedex.applovinmax.cmp

/**
 * CMP data
 *
 * isSuccess - false when the consent state could not be determined. false means there is no
 * data about CMP status.
 *
 * isGDPRApply - false only when the consent dialog does not apply to the user.
 *
 * shouldShowConsentDialog - true means that we don't have a user consent yet and we need
 * to show a consent window.
 *
 */
data class FAdsApplovinMaxConsentData(
        val isSuccess: Boolean,
        val isGDPRApply: Boolean,
        val shouldShowConsentDialog: Boolean,
        val consentState: String
)
{
    /**
     * consentState is left out of the text form.
     */
    override fun toString(): String {
        return "FAdsApplovinMaxConsentData(isSuccess=${isSuccess}, isGDPRApply=${isGDPRApply}, shouldShowConsentDialog=${shouldShowConsentDialog})"
    }
}
