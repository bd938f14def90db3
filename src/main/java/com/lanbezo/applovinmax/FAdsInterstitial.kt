package com.lanbezo.applovinmax

import android.app.Activity

/**
 * Operations a controller for one ad unit exposes: loading, showing and its fail-to-show timer,
 * lifecycle and reporting values such as the last event time, revenue and creativeId.
 */
internal interface FAdsInterstitial {
    fun startFailToShowTimer(placement: String, customData: String?, listener: Action)
    fun destroy()
    fun getAdUnitId(): String?
    fun getNetworkName(): String?
    fun setListener(listener: FAdsApplovinMaxListener?)
    fun setParams(params: FAdsParams)
    fun setAutoShowCallback(callback: () -> Unit)
    fun setPlacement(placement: String?)
    fun getActivity(): Activity?
    fun setShowCalled(showCalled: Boolean)
    fun onShowFailed()
    fun getLastEventTime(): Long
    fun getRevenue(): Double
    fun isReady(): Boolean
    fun isShowCalled(): Boolean
    fun show()
    fun cancelFailToShowTimer()
    fun enableClosedStateProtection()
    fun setActive(active: Boolean)
    fun setTag(tag: String?)
    fun getCreativeId(): String
}
