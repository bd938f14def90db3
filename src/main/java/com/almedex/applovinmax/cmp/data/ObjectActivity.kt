/*
 * Holds a nullable Activity, with equality based on the held activity.
 */
package com.almedex.applovinmax.cmp.data

import android.app.Activity

internal data class ObjectActivity(
    val activity: Activity?
)
