/*
 * Declares the per-ad-unit counterpart of FAdsAdController. It adds the network name, ad unit id,
 * price and placement, and it has no isShowing, isExpired, setParameter or setActivity.
 */
package com.almedex.applovinmax

import android.app.Activity

interface FAdsAdUnitController {

    fun getTimestamp(): Long

    fun getActivity(): Activity?

    fun getNetworkName(): String

    fun getAdUnitId(): String

    fun getPrice(): Double

    fun isLoaded(): Boolean

    fun isReady(): Boolean

    fun load()

    fun show()

    fun destroy()

    fun pause()

    fun resume()

    fun setAdUnitId(adUnitId: String)

    fun setConfig(config: FAdsAdConfig)

    fun setPlacement(placement: String)

    fun setListener(fadsApplovinMaxListener: FAdsApplovinMaxListener)

    fun setAutoReload(autoReload: Boolean)

    fun setCallback(key: String, callback: FunctionCallback)

    fun setMuted(muted: Boolean)
}
