package com.lanbezo.applovinmax

import android.app.Activity

/**
 * Operations for one ad unit: load, show, pause and resume, destroy, plus setters for its
 * activity, listener and ad unit id.
 */
interface FAdsRewardedAd {

    fun destroy()

    fun getActivity(): Activity?

    fun getAdUnitId(): String?

    fun getNetworkName(): String?

    fun isReady(): Boolean

    fun isShowing(): Boolean

    fun reset()

    fun setParams(params: FAdsParams)

    /**
     * Revenue is a Long here, unlike the Double used by the interstitial wrappers.
     */
    fun getRevenue(): Long

    fun hasExpired(): Boolean

    fun isLoaded(): Boolean

    fun load()

    fun pause()

    fun resume()

    fun setActivity(activity: Activity?)

    fun setAdSource(source: String?, revenue: String?)

    fun setListener(listener: FAdsApplovinMaxListener?)

    fun setAdUnitId(adUnitId: String?)

    fun setMuted(value: Boolean)

    fun setOnDismissed(callback: () -> Unit)

    fun setOnReady(callback: () -> Unit)

    fun setPaused(value: Boolean)

    fun setTag(tag: String?)

    fun showAd(type: String?, placement: String?, callback: Action)
}
