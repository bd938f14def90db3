/*
 * Contract for storing consent flags and deciding whether ads may be requested. getConsentStatus
 * is nullable, so consent has a third, unset state.
 */
package com.lanbezo.admobmediation

interface FAdsConsentSettings {
    fun canRequestAds(): Boolean
    fun getAgeRestricted(): Boolean
    fun getChildDirected(): Boolean
    fun getGdprApplies(): Boolean
    fun getConsentStatus(): Boolean?
    fun grantConsent()
    fun denyConsent()
    fun setGdprApplies(applies: Boolean)
    fun setChildDirected(directed: Boolean)
    fun setAgeRestricted(restricted: Boolean)
}
