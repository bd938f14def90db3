package com.almedex.fadskit.sdk.common.system

import android.app.Activity

/**
 * An adapter's hook into the root activity's resume and pause
 */
interface FadsKitLifecycleListener {
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
}
