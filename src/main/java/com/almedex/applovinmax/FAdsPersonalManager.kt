/*
 * Keeps process-wide privacy flags for GDPR, CCPA, consent and the consent dialog in a singleton,
 * with a setter and a getter for each. All flags start false until set.
 */
package com.almedex.applovinmax

object FAdsPersonalManager : FAdsPersonalManagerAPI {
    private var isGdprApply = false
    private var isCcpaApply = false
    private var isCcpaOptOut = false
    private var isConsented = false
    private var shouldShowConsentDialog = false
    /**
     * Free-form text that is stored and returned as given; nothing here checks its value.
     */
    private var consentDialogState: String = ""

    override fun isConsentAgree(): Boolean {
        return isConsented
    }

    override fun setUpShouldShowConsentDialog(isShow: Boolean) {
        shouldShowConsentDialog = isShow
    }

    override fun shouldShowConsentDialog(): Boolean {
        return shouldShowConsentDialog
    }

    override fun setUpConsentDialogState(state: String) {
        consentDialogState = state
    }

    override fun getConsentDialogState(): String {
        return consentDialogState
    }

    override fun grantConsent() {
        isConsented = true
    }

    override fun removeConsent() {
        isConsented = false
    }

    /**
     * GDPR is the gate. When it does not apply, the result is true whatever the CCPA flags say.
     * When it applies, consent must be granted and CCPA opt-out must be off. isCcpaApply is never
     * read here. Example: GDPR on, consented and opted out gives false; GDPR off and not consented
     * gives true.
     */
    override fun canCollectPersonalInformation(): Boolean {
        return (if (isGdprApply) {
            if (isConsented) !isCcpaOptOut else false
        } else true)
    }

    override fun ccpaApplies(): Boolean {
        return isCcpaApply
    }

    override fun ccpaOptOut(): Boolean {
        return isCcpaOptOut
    }

    override fun gdprApplies(): Boolean {
        return isGdprApply
    }

    override fun setCcpaApplies(isCcpaApply: Boolean) {
        this.isCcpaApply = isCcpaApply
    }

    override fun setCcpaOptOut(isCcpaOptOut: Boolean) {
        this.isCcpaOptOut = isCcpaOptOut
    }

    override fun setGdprApply(isGdprApply: Boolean) {
        this.isGdprApply = isGdprApply
    }
}
