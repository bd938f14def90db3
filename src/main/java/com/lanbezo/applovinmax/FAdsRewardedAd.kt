package com.lanbezo.applovinmax

import android.app.Activity

/**
 * Operations for one rewarded ad unit: load, show and its fail-to-show timer, lifecycle, plus
 * setters for its activity, listener, placement and tag.
 */
interface FAdsRewardedAd {

    fun destroy()

    fun getActivity(): Activity?

    fun getTag(): String?

    fun getPlacement(): String?

    fun isLoadInProgress(): Boolean

    fun isShowCalled(): Boolean

    fun loadAd()

    fun setParams(params: FAdsParams)

    /**
     * The time of the last show, reward or close.
     */
    fun getLastEventTime(): Long

    fun hasExpired(): Boolean

    fun isAdReady(): Boolean

    fun onShowFailed()

    fun cancelFailToShowTimer()

    fun enableClosedStateProtection()

    fun setActivity(activity: Activity?)

    fun show(placement: String?, customData: String?)

    fun setListener(listener: FAdsApplovinMaxListener?)

    fun setPlacement(placement: String?)

    fun setActive(active: Boolean)

    fun setOnDismissed(callback: () -> Unit)

    fun setOnReady(callback: () -> Unit)

    fun setShowCalled(showCalled: Boolean)

    fun setTag(tag: String?)

    fun startFailToShowTimer(type: String?, placement: String?, callback: Action)
}
