package app.ads

import android.view.View

/**
 * Tells whether a banner's view really shows on screen: attached, and visible with all its
 * parents. The banner tasks report such a banner as "Displayed".
 */
class FailToShowUseCase {
    companion object {
        @JvmStatic
        fun isDisplayed(view: View?): Boolean = view != null && view.isShown
    }
}
