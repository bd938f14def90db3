/*
 * Declares shown and ready flags with load, reset and expiry operations.
 */
package com.lanbezo.applovinmax

interface AdStateHolder {

    fun setShown(isShown: Boolean)

    fun isShown(): Boolean

    fun setReady(isReady: Boolean)

    fun isReady(): Boolean

    fun load()

    fun reset()

    fun isExpired(): Boolean
}
