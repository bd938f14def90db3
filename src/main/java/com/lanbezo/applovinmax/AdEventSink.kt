package com.lanbezo.applovinmax

import java.util.HashMap

/**
 * Redeclares the events of [AdEventReporter] with non-null parameter maps.
 *
 * @see EventParamsBuilder for pre-built parameter maps
 */
interface AdEventSink : AdEventReporter {
    /**
     * Implementations get maps typed non-null, so a Java caller passing null fails Kotlin's
     * parameter check in the implementation.
     */
    override fun onAdDisplayed(eventParams: HashMap<String, String>)
    override fun onAdLoaded(eventParams: HashMap<String, String>)
    override fun onAdLoadFailed(eventParams: HashMap<String, String>)
    override fun onAdClicked(eventParams: HashMap<String, String>)
    override fun onAdRevenuePaid(eventParams: HashMap<String, String>)
    override fun onAdShowFailed(eventParams: HashMap<String, String>)
}
