/*
 * Keeps process-wide consent flags in a singleton and decides from them whether ads may be
 * requested.
 */
package com.lanbezo.admobmediation

object FAdsConsentManager : FAdsConsentSettings {

    private var gdprApplies = false
    private var childDirected = false
    private var ageRestricted = false
    /**
     * Null means consent was never granted or denied, and canRequestAds treats that like a denial.
     */
    private var consentStatus: Boolean? = null

    /**
     * If GDPR doesn't apply, ads are allowed whatever the other flags say. If it does apply,
     * consent must be true and age restriction off. For example, gdprApplies true, consent true
     * and ageRestricted false gives true, and setting ageRestricted gives false. childDirected
     * isn't consulted here.
     */
    override fun canRequestAds(): Boolean {

        if (!gdprApplies) return true

        if (consentStatus != true) return false

        if (ageRestricted) return false

        return true
    }

    override fun setGdprApplies(applies: Boolean) {
        gdprApplies = applies
    }

    override fun setChildDirected(directed: Boolean) {
        childDirected = directed
    }

    override fun setAgeRestricted(restricted: Boolean) {
        ageRestricted = restricted
    }

    override fun grantConsent() {
        consentStatus = true
    }

    override fun denyConsent() {
        consentStatus = false
    }

    override fun getGdprApplies() = gdprApplies
    override fun getChildDirected() = childDirected
    override fun getAgeRestricted() = ageRestricted
    override fun getConsentStatus() = consentStatus
}
