package com.almedex.fadskit.sdk.common.system

import android.app.Activity
import kotlin.math.roundToInt

class DisplayManager(private val activity: Activity) {

    fun dpToPx(dp: Int): Int {
        val density = activity.resources.displayMetrics.density
        // The product is rounded to the nearest pixel. At density 1.5, 10 dp gives 15 px.
        return (dp * density).roundToInt()
    }
}
