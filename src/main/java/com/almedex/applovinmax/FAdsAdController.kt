/*
 * Declares the contract for a full ad controller: querying loaded, showing, expired and ready
 * state, driving load, show, destroy, pause and resume, and injecting the config, parameters,
 * listener, callbacks, activity and mute setting.
 */
package com.almedex.applovinmax

import android.app.Activity

interface FAdsAdController {

    fun isLoaded(): Boolean

    fun isShowing(): Boolean

    fun isExpired(): Boolean

    fun isReady(): Boolean

    fun getTimestamp(): Long

    fun getActivity(): Activity?

    fun load()

    fun show()

    fun destroy()

    fun pause()

    fun resume()

    fun setConfig(config: FAdsAdConfig)

    fun setParameter(key: String, value: String)

    fun setListener(fadsApplovinMaxListener: FAdsApplovinMaxListener)

    fun setAutoReload(autoReload: Boolean)

    fun setCallback(key: String, callback: FunctionCallback)

    fun setActivity(activity: Activity)

    fun setMuted(muted: Boolean)
}
