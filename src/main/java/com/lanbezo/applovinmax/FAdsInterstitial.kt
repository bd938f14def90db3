package com.lanbezo.applovinmax

import android.app.Activity

/**
 * Operations a controller for one ad unit exposes: loading, showing, lifecycle and reporting
 * values such as loadTime, revenue and creativeId.
 */
internal interface FAdsInterstitial {
    fun showAd(placement: String, customData: String?, listener: Action)
    fun loadAd()
    fun getAdUnitId(): String?
    fun getNetworkName(): String?
    fun setListener(listener: FAdsApplovinMaxListener?)
    fun setCallback(callback: FAdsParams)
    fun runOnReady(block: () -> Unit)
    fun setAdUnitId(adUnitId: String?)
    fun getActivity(): Activity?
    fun setAutoReload(autoReload: Boolean)
    fun destroy()
    fun getLoadTime(): Long
    fun getRevenue(): Double
    fun isReady(): Boolean
    fun isLoading(): Boolean
    fun reset()
    fun pause()
    fun resume()
    fun setMuted(mute: Boolean)
    fun setPlacement(placement: String?)
    fun getCreativeId(): String
}
