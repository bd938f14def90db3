/*
 * Declares the loaded, showing and destroyed state of an ad, along with reset and destroy.
 */
package com.almedex.applovinmax

internal interface AdState {
    fun setLoaded(isL: Boolean)
    fun isLoaded(): Boolean
    fun setShowing(isS: Boolean)
    fun isShowing(): Boolean
    fun destroy()
    fun reset()
    fun isDestroyed(): Boolean
}
