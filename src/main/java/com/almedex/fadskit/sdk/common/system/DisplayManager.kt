package com.almedex.fadskit.sdk.common.system

import android.app.Activity
import kotlin.math.roundToInt

class DisplayManager(private val activity: Activity) {

    fun dpToPx(dp: Int): Int {
        val density = activity.resources.displayMetrics.density
        // 0.5 is added before rounding. At density 1.5, 10 dp gives 15.5, which rounds to 16 px.
        return (dp * density + 0.5f).roundToInt()
    }
}
