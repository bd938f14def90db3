/*
 * Lists the events an ad object reports while loading and showing. Every method has an empty
 * default, so implementers override only what they need, and onRequestTimeout carries no ad
 * object.
 */
package com.almedex.applovinmax.networks.bidmachine

interface FAdsAdObjectLoadListener<AdObjectType: FAdsAdObject> {
    fun onLoaded(adObject: AdObjectType) {}

    fun onFailToLoad(adObject: AdObjectType, errorMessage: String) {}
    fun onRequestTimeout() {}

    fun onAdImpression(adObject: AdObjectType) {}
    fun onAdShown(adObject: AdObjectType) {}
    fun onAdShowFailed(adObject: AdObjectType, errorMessage: String) {}
    fun onAdClosed(adObject: AdObjectType) {}
    fun onAdClicked(adObject: AdObjectType) {}
    fun onAdRewarded(adObject: AdObjectType) {}
    fun onAdExpired(adObject: AdObjectType) {}
}
