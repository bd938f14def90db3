/*
 * Swaps the splash image for the controller's web view when invoked as a zero-argument callback:
 * the web view becomes visible, and then the image is detached from its parent.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

internal class ShowWebViewAndRemoveImage(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : () -> Unit {
    override fun invoke() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // Visibility is set first, so a throw here skips the removal; a null image or a
            // non-ViewGroup parent is skipped silently.
            controller.webView.visibility = View.VISIBLE
            (imageView?.parent as? ViewGroup)?.removeView(
                imageView
            )
        } catch (e: Throwable) {
            // Errors while swapping the splash image for the web view are logged, not rethrown
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> {}
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
