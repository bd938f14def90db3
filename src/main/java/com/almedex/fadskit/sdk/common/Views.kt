package com.almedex.fadskit.sdk.common

import android.view.View
import android.view.ViewGroup

object Views {

    /**
     * Detaches the view from its parent, if it has one
     */
    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
