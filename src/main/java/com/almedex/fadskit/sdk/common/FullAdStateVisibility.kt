package com.almedex.fadskit.sdk.common

/**
 * Told when a fullscreen ad is shown or hidden
 */
interface FullAdStateVisibility {
    fun onVisibilityChanged(isVisible: Boolean)
}
