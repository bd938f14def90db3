package com.almedex.fadskit.sdk.initialization

import com.almedex.fadskit.sdk.common.FullAdStateVisibility

/**
 * Hands fullscreen visibility changes to the controller's banner protection
 */
internal class FullAdVisibilityStateListener(private val controller: FadsKitController) : FullAdStateVisibility {
    override fun onVisibilityChanged(isVisible: Boolean) {
        controller.protectionForEmptyFullscreenDisabled(isVisible)
    }
}
